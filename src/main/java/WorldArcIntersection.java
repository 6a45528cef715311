/**
 * A crossing of an arc through three points and a circle.
 */
public class WorldArcIntersection extends IntersectionPoint {

    World world;
    Arc arc;
    long flags;
    Point other;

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
}
