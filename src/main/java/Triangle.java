/**
 * The bisector of the angle at the middle point: the line from vertex (its first point) through
 * a turned half way towards b.
 */
public class Triangle extends Line {

    Point a, b;

    public Triangle(Point vertex, Point a, Point b) {
	super(vertex, new Point());
	this.a = a;
	this.b = b;
	}

    public void refresh() {
	// second starts at a and is turned about the vertex by half the angle between a and b.
	double half = first.angleOf(b, a)/2;
	second.x = a.x;
	second.y = a.y;
	second.placeOnCircle(first, Math.cos(half), -Math.sin(half));
	super.refresh();
	// The line also needs a and b valid, and b apart from the vertex.
	valid = valid && a.valid && b.valid && first.distanceTo(b.x, b.y) > 0;
	}
}
