/**
 * The perpendicular bisector of two points, of a segment or of a polygon side.
 */
public class Bisector extends Line {

    Point a, b;
    Polygon polygon;
    int side;

    public Bisector(Point a, Point b) {
	super(new Point(), new Point());
	this.a = a;
	this.b = b;
	}

    public Bisector(Polygon polygon, int side) {
	super(new Point(), new Point());
	this.polygon = polygon;
	this.side = side;
	}

    public Bisector(Line2 segment) {
	this(segment.first, segment.second);
	}
}
