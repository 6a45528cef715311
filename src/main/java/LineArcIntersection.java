/**
 * A crossing of a line and a circle.
 */
public class LineArcIntersection extends IntersectionPoint {

    Arc arc;

    public LineArcIntersection(Line line, Arc arc, long flags, boolean fixed) {
	lineA = line;
	this.arc = arc;
	this.flags = flags;
	this.fixed = fixed;
	}

    public LineArcIntersection(Line line, Arc arc, long flags, Point other, boolean fixed) {
	this(line, arc, flags, fixed);
	this.other = other;
	}

    public LineArcIntersection(Arc arc, Polygon polygon, int side, long flags, boolean fixed) {
	// polygon.side returns a new segment that holds the two vertex points themselves, so it
	// follows them as they move.
	this(polygon.side(side), arc, flags, fixed);
	}

    public void refresh() {
	// Valid only when the arc is valid and cross succeeds against the circle given by the arc's
	// centre and radius.
	valid = arc.valid && cross(0, 0, 0, arc.center.x, arc.center.y, arc.radius);
	}
}
