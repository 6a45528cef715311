import java.awt.Color;
import java.awt.Graphics;

/**
 * The path of a figure while a point runs along its object: the traced point's positions for
 * samples + 1 values of the driving point's parameter over its path, in xs, ys. A sample after an
 * invalid one starts a new stroke and has 65536 added to its x. A point on it has the parameter
 * (segment << 10) + fraction. A traced line or circle is drawn in its place at each sample.
 */
public class Conic extends Figure {

    Point driver;
    Figure traced;
    int samples;
    double t0, t1;
    boolean noDraw, isCard;
    double[] xs, ys;
    int count;

    public Conic(Point driver, Figure traced, int samples, boolean noDraw, boolean isCard, CabriJava owner) {
	this.driver = driver;
	this.traced = traced;
	this.samples = samples;
	this.noDraw = noDraw;
	this.isCard = isCard;
	this.owner = owner;
	xs = new double[2];
	ys = new double[2];
	kind = "locus";
	}

    public void refresh() {
	Figure path = driver.path;
	double saved = driver.parameter();
	// The default parameter range is 0 to 1. A line is clipped to the canvas so that the sweep
	// covers only its visible part.
	t0 = 0;
	t1 = 1;
	if (path instanceof Line) {
	    Line line = (Line)path;
	    Extent e = new Extent(line.first.x, line.first.y, line.second.x, line.second.y);
	    line.clip(e);
	    t0 = line.project(e.left, e.top);
	    t1 = line.project(e.right, e.bottom);
	    }
	else if (path instanceof Arc)
	    t1 = 2*Math.PI;
	else if (path instanceof Polygon)
	    t1 = ((Polygon)path).sides;
	else if (path instanceof Curve)
	    t1 = Math.PI;
	xs = new double[samples+1];
	ys = new double[samples+1];
	count = 0;
	boolean gap = false;
	// The pass k = samples+1 puts the driver back at its saved parameter and recomputes the
	// figures it drove.
	for (int k=0; k<=samples+1; k++) {
	    drive(k <= samples ? t0+(t1-t0)*k/samples : saved);
	    if (k <= samples && traced.valid) {
		if (traced instanceof Point) {
		    // The 65536 marks the start of a stroke; x() and joined() undo and read it.
		    xs[count] = ((Point)traced).x+(gap ? 65536 : 0);
		    ys[count] = ((Point)traced).y;
		    }
		count++;
		}
	    // Taken after this sample, so the next valid sample after an invalid one is marked.
	    gap = !traced.valid;
	    }
	// A stroke needs at least two samples.
	valid = count > 1;
	}

	//puts the driving point at t, and refreshes it and the elements up to the traced figure
    void drive(double t) {
	driver.setParameter(t);
	// Only the elements from the driver to the traced figure, in list order.
	for (int i=owner.elements.indexOf(driver), to=owner.elements.indexOf(traced); i<=to; i++)
	    ((Figure)owner.elements.elementAt(i)).refresh();
	}

	//x of sample k, and whether it starts a stroke
    double x(int k) {
	return xs[k]%65536;
	}

    boolean joined(int k) {
	return k > 0 && xs[k] <= 65535;
	}

    public void paint(Graphics g, boolean highlight) {
	if (!valid)
	    return;
	// Any other figure is drawn at each sample in the locus colour; its own colour and the driver
	// are then restored.
	if (!(traced instanceof Point)) {
	    double saved = driver.parameter();
	    Color own = traced.color;
	    traced.color = color;
	    for (int k=0; k<=samples; k++) {
		drive(t0+(t1-t0)*k/samples);
		if (traced.valid)
		    traced.paint(g, false);
		}
	    traced.color = own;
	    drive(saved);
	    return;
	    }
	g.setColor(color);
	for (int k=0; k<count; k++)
	    if (noDraw)
		drawSegment(x(k), ys[k], x(k), ys[k], lineWidth, true, g);
	    else if (joined(k) && !isCard)
		drawSegment(x(k-1), ys[k-1], x(k), ys[k], lineWidth, true, g);
	    else if (joined(k)) {
		//Catmull-Rom piece from k-1 to k, its neighbours taken within the stroke
		int a = joined(k-1) ? k-2 : k-1, b = k+1 < count && joined(k+1) ? k+1 : k;
		double px = x(k-1), py = ys[k-1];
		for (int i=1; i<=8; i++) {
		    double t = i/8.0, qx = spline(x(a), x(k-1), x(k), x(b), t);
		    double qy = spline(ys[a], ys[k-1], ys[k], ys[b], t);
		    drawSegment(px, py, qx, qy, lineWidth, true, g);
		    px = qx;
		    py = qy;
		    }
		}
	}

    static double spline(double p0, double p1, double p2, double p3, double t) {
	// Catmull-Rom: t = 0 gives p1 and t = 1 gives p2.
	return p1+t*((p2-p0)+t*((2*p0-5*p1+4*p2-p3)+t*(3*p1-p0-3*p2+p3)))/2;
	}

    public boolean updatePoint(Point p) {
	// The segment is in the bits above 10 and the fraction below: 3*1024+0.25 is segment 3,
	// fraction 0.25.
	int k = (int)p.parameter() >> 10;
	double f = p.parameter()-(k << 10);
	// The last sample has no following one.
	if (k+1 >= count)
	    return false;
	p.x = x(k)+f*(x(k+1)-x(k));
	p.y = ys[k]+f*(ys[k+1]-ys[k]);
	return true;
	}

	//onto the nearest joined segment
    public void dragHandle(double x, double y, Point p) {
	double best = Double.MAX_VALUE, t = 0;
	// An invalid locus leaves the parameter at 0.
	for (int k=1; valid && k<count; k++)
	    if (joined(k)) {
		Line2 s = new Line2(new Point(x(k-1), ys[k-1]), new Point(x(k), ys[k]));
		double d = s.distanceWithin(x, y);
		if (d < best) {
		    best = d;
		    // The shift binds looser than the minus, so this is (k-1) << 10 plus the clamped
		    // fraction.
		    t = (k-1 << 10)+s.clamp(s.project(x, y));
		    }
		}
	p.setParameter(t);
	updatePoint(p);
	}
}
