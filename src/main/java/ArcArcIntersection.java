/**
 * A crossing of two circles.
 */
public class ArcArcIntersection extends IntersectionPoint {

    Arc arcA, arcB;

    public ArcArcIntersection(Arc a, Arc b, long flags) {
	arcA = a;
	arcB = b;
	this.flags = flags;
	}

    public ArcArcIntersection(Arc a, Arc b, long flags, Point other) {
	this(a, b, flags);
	// When other is set, pick() takes the crossing farther from it instead of reading flags.
	this.other = other;
	}

    public void refresh() {
	// With lineA unset, cross() takes its circle–circle branch, and bit 0 of flags chooses between
	// the two crossings.
	valid = arcA.valid && arcB.valid
	    && cross(arcA.center.x, arcA.center.y, arcA.radius, arcB.center.x, arcB.center.y, arcB.radius);
	}
}
