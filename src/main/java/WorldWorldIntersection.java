/**
 * A crossing of two arcs through three points.
 */
public class WorldWorldIntersection extends IntersectionPoint {

    World worldA, worldB;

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

    /**
     * cross runs only once both arcs are valid, as && stops at the first false; afterwards (x, y)
     * must pass containsPoint on each of the two three-point arcs, so both tests are needed for
     * the point to count as valid.
     */
    public void refresh() {
	valid = worldA.valid && worldB.valid && cross(worldA.center.x, worldA.center.y, worldA.radius,
	    worldB.center.x, worldB.center.y, worldB.radius) && worldA.containsPoint(x, y)
	    && worldB.containsPoint(x, y);
	}
}
