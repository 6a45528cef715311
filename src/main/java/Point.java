import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A point: free, on an object (path), or a vertex of a regular polygon turned about centerPoint.
 */
public class Point extends Figure {

    double x, y;
    double parameter;	//position on the path
    int index;		//axis of a point on axes
    Figure path;
    Point centerPoint, source;	//regular polygon: centre, and the vertex turned about it
    double angle;	//turn about centerPoint
    boolean locked = false;

    public Point() {
	kind = "point";
	}

    public Point(double x, double y) {
	this();
	this.x = x;
	this.y = y;
	}

	//vertex of a regular polygon: vertex turned about center by step*2pi/n
    public Point(Point center, Point vertex, long flags) {
	this(center, vertex, turn(flags));
	}

	//next vertex of a regular polygon: previous turned about its centre
    public Point(Point previous, long flags) {
	// shares the previous vertex's centre, so the vertices chain about one centre
	this(previous.centerPoint, previous, turn(flags));
	}

	//step*2pi/n, with n sides in the low byte of flags and the step in the next
    private static double turn(long flags) {
	// e.g. flags 0x0205: step 2 of 5 sides, 144 degrees
	return (flags>>8 & 0xFF)*2*Math.PI/(flags & 0xFF);
	}

    private Point(Point center, Point vertex, double angle) {
	this();
	movable = false;
	centerPoint = center;
	source = vertex;
	this.angle = angle;
	}

    public void refresh() {
	if (source != null) {
	    valid = source.valid && centerPoint.valid;
	    x = source.x;
	    y = source.y;
	    // -sin because screen y points down: positive angles turn counter-clockwise on screen
	    placeOnCircle(centerPoint, Math.cos(angle), -Math.sin(angle));
	    }
	else if (path != null)
	    valid = path.valid && path.updatePoint(this);
	}

    public void paint(Graphics g, boolean highlight) {
	if (!valid)
	    return;
	int w = owner.cellSize.width, h = owner.cellSize.height;
	// a cell-sized square centred on the rounded position; width 5 covers x-2 to x+2
	int px = (int)Math.round(x-owner.viewX)-(w-1)/2, py = (int)Math.round(y-owner.viewY)-(h-1)/2;
	g.setColor(color);
	g.fillRect(px, py, w, h);
	// drawRect spans w+4 pixels here, leaving a one-pixel gap around the square
	if (highlight)
	    g.drawRect(px-2, py-2, w+3, h+3);
	}

    public boolean hitTest(int x, int y, double tolerance) {
	return valid && distanceTo(x, y) <= tolerance;
	}

    public void translate(int downX, int downY, double x, double y) {
	// keeps the offset between the grab point and this point
	moveTo(downX, downY, this.x+x-downX, this.y+y-downY);
	}

	//a free point goes to (x, y), a point on an object is moved by its object
    public void moveTo(int downX, int downY, double x, double y) {
	if (!movable)
	    return;
	if (path != null)
	    path.dragHandle(x, y, this);
	else {
	    this.x = x;
	    this.y = y;
	    }
	}

	//become a point on figure, its parameter taken from the present position
    public void attachTo(Figure figure, long flags) {
	path = figure;
	if (figure instanceof Model)
	    index = (int)(flags%0xFF-1);
	// the parameter comes from the present position
	figure.dragHandle(x, y, this);
	}

    public void setParameter(double t) {
	parameter = t;
	}

    public double parameter() {
	return parameter;
	}

    public double distanceTo(double x, double y) {
	return Math.sqrt((x-this.x)*(x-this.x)+(y-this.y)*(y-this.y));
	}

	//angle from the direction of q to that of p about this point
    public double angleOf(Point p, Point q) {
	return angleAround(p.x, p.y, q.x, q.y);
	}

	//angle from the direction of (sx, sy) to that of (x, y), counter-clockwise on screen, in [0, 2pi)
    public double angleAround(double x, double y, double sx, double sy) {
	// screen y is negated so angles grow counter-clockwise; the difference lies in (-2pi, 2pi),
	// and the last test catches rounding up to 2pi
	double a = Math.atan2(this.y-y, x-this.x)-Math.atan2(this.y-sy, sx-this.x);
	if (a < 0)
	    a += 2*Math.PI;
	return a >= 2*Math.PI ? a-2*Math.PI : a;
	}

	//signed angle from (x1, y1) to (x2, y2) about this point, in screen coordinates
    public double angleBetween(double x1, double y1, double x2, double y2) {
	// screen y unflipped: positive is clockwise on screen, in (-pi, pi]
	double a = Math.atan2(y2-y, x2-x)-Math.atan2(y1-y, x1-x);
	if (a > Math.PI)
	    a -= 2*Math.PI;
	else if (a <= -Math.PI)
	    a += 2*Math.PI;
	return a;
	}

	//turn this point about c, in screen coordinates
    public void placeOnCircle(Point c, double cos, double sin) {
	double dx = x-c.x, dy = y-c.y;
	x = c.x+cos*dx-sin*dy;
	y = c.y+sin*dx+cos*dy;
	}

    public boolean intersects(Extent e, Rectangle r) {
	return r.intersectsLine(e.left, e.top, e.right, e.bottom);
	}
}
