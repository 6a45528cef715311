/**
 * A crossing of two arcs through three points.
 */
public class WorldWorldIntersection extends IntersectionPoint {

    World worldA, worldB;
    long flags;
    Point other;

    public WorldWorldIntersection(World a, World b, long flags, boolean fixed) {
	worldA = a;
	worldB = b;
	this.flags = flags;
	this.fixed = fixed;
	}

    public WorldWorldIntersection(World a, World b, long flags, Point other, boolean fixed) {
	this(a, b, flags, fixed);
	this.other = other;
	}
}
