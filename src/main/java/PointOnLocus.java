/**
 * A point translated by a vector or a segment, from its first to its second point.
 */
public class PointOnLocus extends Point {

    Point point;
    Line2 vector;

    public PointOnLocus(Point point, Line2 vector) {
	super();
	movable = false;
	this.point = point;
	this.vector = vector;
	}

    public void refresh() {
	x = point.x+vector.second.x-vector.first.x;
	y = point.y+vector.second.y-vector.first.y;
	// vector.valid is not needed, so a zero vector still translates, by nothing
	valid = point.valid && vector.first.valid && vector.second.valid;
	}
}
