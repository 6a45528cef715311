/**
 * A crossing of a conic and a line or a polygon side.
 */
public class CurveLineIntersection extends IntersectionPoint {

    Curve curve;

    public CurveLineIntersection(Curve curve, Line line, long flags) {
	this.curve = curve;
	lineA = line;
	this.flags = flags;
	}

    public CurveLineIntersection(Curve curve, Line line, long flags, Point other) {
	this(curve, line, flags);
	this.other = other;
	}

    public CurveLineIntersection(Curve curve, Polygon polygon, int side, long flags) {
	// The side becomes lineA, so within() limits crossings to the side.
	this(curve, polygon.side(side), flags);
	}

    public void refresh() {
	// within() reads the x and y that cross() has just set, so it must come after cross().
	valid = curve.valid && ready(lineA) && cross(curve, conic(lineA)) && within(lineA);
	}
}
