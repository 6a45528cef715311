/**
 * A crossing of two figures. It holds the crossing of two lines, the crossings of a line or a
 * circle with a circle and the choice among crossings that every intersection class uses.
 */
public class IntersectionPoint extends Point {

    Line lineA, lineB;
    long flags;		//bit 0 (two bits with a conic): which crossing
    Point other;	//when set, the crossing taken is the one away from it

    public IntersectionPoint() {
	super();
	movable = false;
	}

	//the crossing of lineA and lineB, valid only where each contains it (parallel: none)
    void recomputeIntersection() {
	Point a = lineA.first, b = lineB.first;
	double ax = lineA.second.x-a.x, ay = lineA.second.y-a.y;
	double bx = lineB.second.x-b.x, by = lineB.second.y-b.y, den = ax*by-ay*bx;
	// t solves a + t*A = b + s*B; den is 0 for parallel lines.
	double t = ((b.x-a.x)*by-(b.y-a.y)*bx)/den;
	x = a.x+t*ax;
	y = a.y+t*ay;
	valid = ready(lineA) && ready(lineB) && within(lineA) && within(lineB);
	}

	//a line that can be crossed; a polygon side or an axis is no element and is not refreshed:
	//the axes' tips are the Model's
    static boolean ready(Line line) {
	return line.valid && line.first.valid && line.second.valid;
	}

	//this point lies on the line's kind (segment, ray)
    boolean within(Line line) {
	double t = line.project(x, y);
	// A tolerance of 1e-9 in the line's parameter.
	return Math.abs(line.clamp(t)-t) < 1e-9;
	}

	//the crossing of lineA (when set, else of the circle (x1, y1, r1)) with the circle (x2, y2, r2);
	//crossing 0 is the first along the line, or the one left of the first centre to the second
	//on screen; false when there is none or lineA does not contain it
    boolean cross(double x1, double y1, double r1, double x2, double y2, double r2) {
	double mx, my, vx, vy, h2;
	if (lineA != null) {
	    // The circle centre's foot on the line. The crossings lie ±sqrt(r2² - e²) from it along
	    // the unit direction.
	    Point f = lineA.pointAt(x2, y2), p = lineA.first;
	    double d = p.distanceTo(lineA.second.x, lineA.second.y), e = f.distanceTo(x2, y2);
	    mx = f.x;
	    my = f.y;
	    vx = (lineA.second.x-p.x)/d;
	    vy = (lineA.second.y-p.y)/d;
	    h2 = ready(lineA) ? r2*r2-e*e : -1;
	    }
	else {
	    // The chord midpoint lies a from the first centre: with d = 10 and r1 = r2 = 10, a = 5 and
	    // h = sqrt(75).
	    double d = Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1)), a = (d*d+r1*r1-r2*r2)/(2*d);
	    mx = x1+a*(x2-x1)/d;
	    my = y1+a*(y2-y1)/d;
	    // The line of centres turned a quarter.
	    vx = (y1-y2)/d;
	    vy = (x2-x1)/d;
	    h2 = r1*r1-a*a;
	    }
	// Written this way it also rejects NaN, as from coinciding centres.
	if (!(h2 >= 0))
	    return false;
	double h = Math.sqrt(h2);
	return pick(new double[] {mx-h*vx, mx+h*vx}, new double[] {my-h*vy, my+h*vy}, 2, 1)
	    && (lineA == null || within(lineA));
	}

	//the crossing of curve with the conic q (six coefficients), crossing 0 to 3 by direction
	//from the curve's first point
    boolean cross(Curve curve, double[] q) {
	double[] xs = new double[4], ys = new double[4];
	return pick(xs, ys, curve.crossings(q, xs, ys), 3);
	}

	//move to candidate flags & mask of the n, or to the one farthest from other
    boolean pick(double[] xs, double[] ys, int n, int mask) {
	// When other is set, flags are ignored; with n = 0 the next test fails.
	int i = other == null ? (int)flags & mask : 0;
	for (int k=1; other != null && k<n; k++)
	    if (other.distanceTo(xs[k], ys[k]) > other.distanceTo(xs[i], ys[i]))
		i = k;
	// The requested crossing does not exist.
	if (i >= n)
	    return false;
	x = xs[i];
	y = ys[i];
	return true;
	}

	//the conics (six coefficients, screen coordinates) of a line and of a circle
    static double[] conic(Line line) {
	Point p = line.first;
	double dx = line.second.x-p.x, dy = line.second.y-p.y;
	// dy*x - dx*y + c, which is zero at the first point.
	return new double[] {0, 0, 0, dy, -dx, dx*p.y-dy*p.x};
	}

    static double[] conic(double cx, double cy, double r) {
	// (x-cx)² + (y-cy)² - r².
	return new double[] {1, 0, 1, -2*cx, -2*cy, cx*cx+cy*cy-r*r};
	}
}
