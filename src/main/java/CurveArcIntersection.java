/**
 * A crossing of a conic and a circle.
 */
public class CurveArcIntersection extends IntersectionPoint {

    Curve curve;
    Arc arc;
    long flags;

    public CurveArcIntersection(Curve curve, Arc arc, long flags) {
	this.curve = curve;
	this.arc = arc;
	this.flags = flags;
	}
}
