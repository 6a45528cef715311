/**
 * A crossing of a conic and an arc through three points.
 */
public class CurveWorldIntersection extends IntersectionPoint {

    Curve curve;
    World world;
    long flags;

    public CurveWorldIntersection(Curve curve, World world, long flags) {
	this.curve = curve;
	this.world = world;
	this.flags = flags;
	}
}
