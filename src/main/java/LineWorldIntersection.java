/**
 * A crossing of a line and an arc through three points.
 */
public class LineWorldIntersection extends IntersectionPoint {

    World world;

    public LineWorldIntersection(Line line, World world, long flags, boolean fixed) {
	lineA = line;
	this.world = world;
	this.flags = flags;
	this.fixed = fixed;
	}

    public LineWorldIntersection(Line line, World world, long flags, Point other, boolean fixed) {
	this(line, world, flags, fixed);
	this.other = other;
	}

    public LineWorldIntersection(World world, long flags, Polygon polygon, int side, boolean fixed) {
	this(polygon.side(side), world, flags, fixed);
	}

    public void refresh() {
	// The full circle of the arc is crossed first. The result must also lie on the drawn arc,
	// which containsPoint tests at this point's x and y after cross has run, since && evaluates
	// left to right.
	valid = world.valid && cross(0, 0, 0, world.center.x, world.center.y, world.radius)
	    && world.containsPoint(x, y);
	}
}
