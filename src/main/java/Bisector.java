/**
 * The perpendicular bisector of two points, of a segment or of a polygon side: the line through
 * their midpoint (its first point) square to them.
 */
public class Bisector extends Line {

    public Bisector(Point a, Point b) {
	this(new Circle(a, b));
	}

    public Bisector(Polygon polygon, int side) {
	this(new Circle(polygon, side));
	}

    public Bisector(Line2 segment) {
	this(segment.first, segment.second);
	}

    private Bisector(Circle middle) {
	super(middle, new Point());
	}

    public void refresh() {
	Circle m = (Circle)first;
	m.refresh();
	// The direction (a.y-b.y, b.x-a.x) is b-a turned a quarter, so the second point lies on the
	// square line.
	second.x = m.x+m.a.y-m.b.y;
	second.y = m.y+m.b.x-m.a.x;
	// Coinciding points give a zero turn, and then the line is invalid.
	valid = m.valid && m.distanceTo(second.x, second.y) > 0;
	}
}
