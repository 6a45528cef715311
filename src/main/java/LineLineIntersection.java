/**
 * The crossing of two lines, or of a line and a polygon side.
 */
public class LineLineIntersection extends IntersectionPoint {

    public LineLineIntersection(Line a, Line b) {
	lineA = a;
	lineB = b;
	}

    public LineLineIntersection(Line a, Polygon polygon, int side) {
	// a new Line2 sharing the polygon's vertices, so it follows them
	this(a, polygon.side(side));
	}

    public void refresh() {
	recomputeIntersection();
	}
}
