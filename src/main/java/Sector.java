import java.awt.Graphics;

/**
 * The mark of the angle at the middle point: an arc of the radius (pixels) about the vertex,
 * counter-clockwise on screen from side a to side b; filled when style is not 0.
 */
public class Sector extends Figure {

    Point a, vertex, b;
    double radius;

    public Sector(Point a, Point vertex, Point b, double radius) {
	this(a, vertex, b);
	this.radius = radius;
	}

    public Sector(Point a, Point vertex, Point b) {
	this.a = a;
	this.vertex = vertex;
	this.b = b;
	partCount = 3;
	parts = new Figure[] {a, vertex, b};
	kind = "angle";
	}

    public void refresh() {
	valid = a.valid && vertex.valid && b.valid;
	}

	//from side a to side b, counter-clockwise on screen, in [0, 2pi)
    double angle() {
	return vertex.angleOf(b, a);
	}

    public void paint(Graphics g, boolean highlight) {
	if (!valid)
	    return;
	// top left of the 2r square about the vertex
	int r = (int)Math.round(radius), x = (int)Math.round(vertex.x-owner.viewX)-r,
	    y = (int)Math.round(vertex.y-owner.viewY)-r;
	// as Graphics.fillArc takes it: degrees counter-clockwise from three o'clock, so y is flipped
	int start = (int)Math.round(Math.toDegrees(Math.atan2(vertex.y-a.y, a.x-vertex.x)));
	// from 0 to 360, rounded apart from start
	int sweep = (int)Math.round(Math.toDegrees(angle()));
	if (style != 0) {
	    g.setColor(fillColor);
	    g.fillArc(x, y, 2*r, 2*r, start, sweep);
	    }
	g.setColor(color);
	drawArc(x, y, 2*r, 2*r, start, sweep, g);
	}
}
