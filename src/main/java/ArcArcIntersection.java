/**
 * A crossing of two circles.
 */
public class ArcArcIntersection extends IntersectionPoint {

    Arc arcA, arcB;
    long flags;
    Point other;

    public ArcArcIntersection(Arc a, Arc b, long flags) {
	arcA = a;
	arcB = b;
	this.flags = flags;
	}

    public ArcArcIntersection(Arc a, Arc b, long flags, Point other) {
	this(a, b, flags);
	this.other = other;
	}
}
