import java.awt.Graphics;

/**
 * The conic through five points, coef[0] x² + coef[1] xy + coef[2] y² + coef[3] x + coef[4] y +
 * coef[5] = 0 in screen coordinates. A point on it has as parameter the direction
 * (counter-clockwise on screen) of the line through the first point that meets the conic there.
 */
public class Curve extends Figure {

    Point[] points;
    double[] coef = new double[6];

    public Curve(Point p0, Point p1, Point p2, Point p3, Point p4) {
	points = new Point[] {p0, p1, p2, p3, p4};
	partCount = 5;
	parts = points;
	kind = "conic";
	}

    public void refresh() {
	Point o = points[0];
	double[][] m = new double[4][];
	double size = 0, most = 0;
	valid = o.valid;
	for (int i=0; i<4; i++) {
	    // Offsets from o: the conic passes through o, so it has no constant term there.
	    double x = points[i+1].x-o.x, y = points[i+1].y-o.y;
	    m[i] = new double[] {x*x, x*y, y*y, x, y};
	    // size is the largest offset (|x|+|y|), the scale for the degeneracy test.
	    size = Math.max(size, Math.abs(x)+Math.abs(y));
	    valid = valid && points[i+1].valid;
	    }
	//about o the conic has no constant term: its coefficients are the signed 4x4 minors
	double[] c = new double[5];
	// The conic is the 5x5 determinant with a row of monomials; coefficient k is the signed minor
	// without column k.
	for (int k=0; k<5; k++) {
	    double[][] a = new double[4][4];
	    for (int i=0; i<4; i++)
		for (int j=0; j<4; j++)
		    a[i][j] = m[i][j<k ? j : j+1];
	    c[k] = (k%2 == 0 ? 1 : -1)*det(a);
	    // Every minor is scaled to size^8: the quadratic ones by size², the linear ones by size.
	    most = Math.max(most, Math.abs(c[k])*(k<3 ? size*size : size));
	    }
	// When every minor is tiny relative to size^8, the five points fix no single conic. A zero
	// size also fails.
	valid = valid && most > 1e-9*Math.pow(size, 8);
	// Coefficients moved back from offsets about o to screen coordinates.
	coef = new double[] {c[0], c[1], c[2], c[3]-2*c[0]*o.x-c[1]*o.y, c[4]-c[1]*o.x-2*c[2]*o.y,
	    c[0]*o.x*o.x+c[1]*o.x*o.y+c[2]*o.y*o.y-c[3]*o.x-c[4]*o.y};
	}

    /**
     * Gaussian elimination with partial pivoting; it reorders and overwrites a.
     */
    static double det(double[][] a) {
	double d = 1;
	for (int i=0; i<a.length; i++) {
	    int p = i;
	    for (int r=i+1; r<a.length; r++)
		if (Math.abs(a[r][i]) > Math.abs(a[p][i]))
		    p = r;
	    double[] t = a[p];
	    a[p] = a[i];
	    a[i] = t;
	    // A row swap flips the sign.
	    d *= p == i ? a[i][i] : -a[i][i];
	    for (int r=i+1; r<a.length && d != 0; r++)
		for (int j=a.length-1; j>=i; j--)
		    a[r][j] -= a[r][i]/a[i][i]*a[i][j];
	    }
	return d;
	}

	//value of the conic q at (x, y), its slope there along (ux, uy), its quadratic part along it
    static double value(double[] q, double x, double y) {
	return q[0]*x*x+q[1]*x*y+q[2]*y*y+q[3]*x+q[4]*y+q[5];
	}

    static double slope(double[] q, double x, double y, double ux, double uy) {
	return (2*q[0]*x+q[1]*y+q[3])*ux+(q[1]*x+2*q[2]*y+q[4])*uy;
	}

    static double quad(double[] q, double ux, double uy) {
	return q[0]*ux*ux+q[1]*ux*uy+q[2]*uy*uy;
	}

	//put p where the line through the first point in direction theta meets the conic again; the
	//value returned changes sign where that point passes through infinity
    double at(double theta, Point p) {
	Point o = points[0];
	// uy is negated because screen y grows downward.
	double ux = Math.cos(theta), uy = -Math.sin(theta), den = quad(coef, ux, uy);
	// On o + s*u the conic is den*s² + slope*s (zero at o); the other root is -slope/den. A den of
	// 0 is an asymptotic direction.
	double s = -slope(coef, o.x, o.y, ux, uy)/den;
	p.x = o.x+s*ux;
	p.y = o.y+s*uy;
	return den;
	}

    static boolean finite(Point p) {
	// Anything beyond 1e6 counts as a point at infinity.
	return Math.abs(p.x)+Math.abs(p.y) < 1e6;
	}

	//the conic q at the point of direction theta, times the square of at()'s value: no poles
    double meet(double[] q, double theta) {
	Point o = points[0];
	double ux = Math.cos(theta), uy = -Math.sin(theta), den = quad(coef, ux, uy);
	double n = slope(coef, o.x, o.y, ux, uy);
	// q at o+s*u with s = -n/den, times den², so the result has no pole where den is 0.
	return (value(q, o.x, o.y)*den-n*slope(q, o.x, o.y, ux, uy))*den+n*n*quad(q, ux, uy);
	}

	//the crossings with the conic q into xs, ys (at most 4), by direction; their count
    int crossings(double[] q, double[] xs, double[] ys) {
	int n = 0;
	Point p = new Point();
	double a = 0, fa = meet(q, 0);
	// 720 steps over half a turn; it stops at 4 crossings.
	for (int i=1; i<=720 && n<4; i++) {
	    double b = i*Math.PI/720, fb = meet(q, b), lo = a, hi = b;
	    if (fa != 0 && fa*fb <= 0) {
		// 50 halvings shrink the bracket of pi/720 far below double precision.
		for (int k=0; k<50; k++) {
		    double mid = (lo+hi)/2;
		    if (meet(q, mid)*fa > 0)
			lo = mid;
		    else hi = mid;
		    }
		at(lo, p);
		// Roots in asymptotic directions are dropped.
		if (finite(p)) {
		    xs[n] = p.x;
		    ys[n++] = p.y;
		    }
		}
	    a = b;
	    fa = fb;
	    }
	return n;
	}

    public void paint(Graphics g, boolean highlight) {
	if (!valid)
	    return;
	g.setColor(color);
	Point p = new Point(), q = new Point();
	double dp = at(0, p);
	for (int i=1; i<=360; i++) {
	    double dq = at(i*Math.PI/360, q);
	    // A sign change of den means the point passed through infinity, so the two points are not
	    // joined.
	    if (dp*dq > 0 && finite(p) && finite(q))
		drawSegment(p.x, p.y, q.x, q.y, lineWidth, true, g);
	    // The two Points are swapped so both can be reused.
	    Point t = p;
	    p = q;
	    q = t;
	    dp = dq;
	    }
	}

    public boolean updatePoint(Point p) {
	at(p.parameter(), p);
	return finite(p);
	}

    public void dragHandle(double x, double y, Point p) {
	if (valid) {
	    // The y difference is flipped to match at()'s counter-clockwise direction.
	    p.setParameter(Math.atan2(points[0].y-y, x-points[0].x));
	    updatePoint(p);
	    }
	}
}
