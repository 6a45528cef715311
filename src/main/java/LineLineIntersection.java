/**
 * The crossing of two lines, or of a line and a polygon side.
 */
public class LineLineIntersection extends IntersectionPoint {

    public LineLineIntersection(Line a, Line b) {
	lineA = a;
	lineB = b;
	}

    public LineLineIntersection(Line a, Polygon polygon, int side) {
	this(a, new Line2(polygon.vertices[side], polygon.vertices[(side+1)%polygon.sides]));
	}

    public void refresh() {
	recomputeIntersection();
	}
}
