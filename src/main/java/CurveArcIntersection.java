/**
 * A crossing of a conic and a circle.
 */
public class CurveArcIntersection extends IntersectionPoint {

    Curve curve;
    Arc arc;

    public CurveArcIntersection(Curve curve, Arc arc, long flags) {
	this.curve = curve;
	this.arc = arc;
	this.flags = flags;
	}

    public void refresh() {
	// The circle as a conic; flags choose among up to four crossings.
	valid = curve.valid && arc.valid && cross(curve, conic(arc.center.x, arc.center.y, arc.radius));
	}
}
