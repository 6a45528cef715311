/**
 * A crossing of an arc through three points and a circle.
 */
public class WorldArcIntersection extends IntersectionPoint {

    World world;
    Arc arc;

    public WorldArcIntersection(World world, Arc arc, long flags, boolean fixed) {
	this.world = world;
	this.arc = arc;
	this.flags = flags;
	this.fixed = fixed;
	}

    public WorldArcIntersection(World world, Arc arc, long flags, Point other, boolean fixed) {
	this(world, arc, flags, fixed);
	this.other = other;
	}

    /**
     * cross runs only when both parents are valid, since && stops at the first false; it is given
     * both centres and radii, and then (x, y) must pass containsPoint on the three-point arc
     * alone.
     */
    public void refresh() {
	valid = world.valid && arc.valid
	    && cross(world.center.x, world.center.y, world.radius, arc.center.x, arc.center.y, arc.radius)
	    && world.containsPoint(x, y);
	}
}
