/**
 * The midpoint of two points, of a segment or of a polygon side.
 */
public class Circle extends Point {

    Point a, b;
    Polygon polygon;
    int side;

    public Circle(Point a, Point b) {
	super();
	movable = false;
	this.a = a;
	this.b = b;
	}

    public Circle(Polygon polygon, int side) {
	super();
	movable = false;
	this.polygon = polygon;
	this.side = side;
	}

    public Circle(Line2 segment) {
	this(segment.first, segment.second);
	}
}
