import java.awt.Graphics;

/**
 * An infinite line through first and second, or through first in a given direction. A point on
 * it has the parameter t along first->second.
 */
public class Line extends Figure {

    Point first, second;
    boolean directed = false;	//second is first plus (dx, dy)
    double dx, dy;

    public Line() {
	kind = "line";
	}

    public Line(Point first, Point second) {
	this();
	this.first = first;
	this.second = second;
	partCount = 2;
	parts = new Figure[] {first, second};
	}

    public Line(Point p, double dx, double dy) {
	this(p, new Point(p.x+dx, p.y+dy));
	directed = true;
	this.dx = dx;
	this.dy = dy;
	// only first is a part; second is derived from it in refresh
	partCount = 1;
	}

    public void refresh() {
	if (directed) {
	    // recomputed on every refresh, so second follows first when first moves
	    second.x = first.x+dx;
	    second.y = first.y+dy;
	    }
	// first and second must differ, else project divides by zero
	valid = first.valid && second.valid && first.distanceTo(second.x, second.y) > 0;
	}

    public void paint(Graphics g, boolean highlight) {
	if (!valid)
	    return;
	g.setColor(color);
	Extent e = new Extent(first.x, first.y, second.x, second.y);
	clip(e);
	drawSegment(e.left, e.top, e.right, e.bottom, lineWidth, true, g);
	}

	//the drawn part: the whole line across the canvas
    void clip(Extent e) {
	computeExtent(e);
	}

	//the parameters that lie on this line
    double clamp(double t) {
	return t;
	}

	//parameter of the foot of the perpendicular from (x, y)
    double project(double x, double y) {
	// e.g. first (0, 0), second (2, 0) and (x, y) = (1, 5) give t = 2/4 = 0.5
	double ux = second.x-first.x, uy = second.y-first.y;
	return ((x-first.x)*ux+(y-first.y)*uy)/(ux*ux+uy*uy);
	}

	//distance from (x, y) to the nearest point of this line's kind
    double distanceWithin(double x, double y) {
	double t = clamp(project(x, y));
	return Math.hypot(first.x+t*(second.x-first.x)-x, first.y+t*(second.y-first.y)-y);
	}

    /**
     * unclamped, so distanceTo measures to the whole line, even for a ray or a segment
     */
    public Point pointAt(double x, double y) {
	double t = project(x, y);
	return new Point(first.x+t*(second.x-first.x), first.y+t*(second.y-first.y));
	}

    public double distanceTo(double x, double y) {
	return pointAt(x, y).distanceTo(x, y);
	}

    public boolean updatePoint(Point p) {
	double t = clamp(p.parameter());
	p.x = first.x+t*(second.x-first.x);
	p.y = first.y+t*(second.y-first.y);
	return true;
	}

    public void dragHandle(double x, double y, Point p) {
	if (valid) {
	    p.setParameter(clamp(project(x, y)));
	    updatePoint(p);
	    }
	}
}
