/**
 * The inverse of a point in a circle or in the circle of an arc.
 */
public class Projection extends Point {

    Point point;
    Figure circle;

    public Projection(Point point, Arc circle) {
	super();
	movable = false;
	this.point = point;
	this.circle = circle;
	}

    public Projection(Point point, World arc) {
	super();
	movable = false;
	this.point = point;
	this.circle = arc;
	}
}
