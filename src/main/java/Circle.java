/**
 * The midpoint of two points, of a segment or of a polygon side.
 */
public class Circle extends Point {

    Point a, b;
    Polygon polygon;

    public Circle(Point a, Point b) {
	super();
	movable = false;
	this.a = a;
	this.b = b;
	}

    public Circle(Polygon polygon, int side) {
	// The side's two ends become a and b; polygon is kept so that its validity counts.
	this(polygon.side(side));
	this.polygon = polygon;
	}

    public Circle(Line2 segment) {
	this(segment.first, segment.second);
	}

    public void refresh() {
	valid = a.valid && b.valid && (polygon == null || polygon.valid);
	// x and y are computed even when invalid.
	x = (a.x+b.x)/2;
	y = (a.y+b.y)/2;
	}
}
