/**
 * A point translated by a vector or a segment.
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
}
