/**
 * A crossing of a conic and an arc through three points.
 */
public class CurveWorldIntersection extends IntersectionPoint {

    Curve curve;
    World world;

    public CurveWorldIntersection(Curve curve, World world, long flags) {
	this.curve = curve;
	this.world = world;
	this.flags = flags;
	}

    public void refresh() {
	valid = curve.valid && world.valid
	    && cross(curve, conic(world.center.x, world.center.y, world.radius)) && world.containsPoint(x, y);
	}
}
