/**
 * The inverse of a point in a circle or in the circle of an arc.
 */
public class Projection extends Point {

    Point point, center;
    Figure circle;

    public Projection(Point point, Arc circle) {
	this(point, circle, circle.center);
	}

    public Projection(Point point, World arc) {
	this(point, arc, arc.center);
	}

    private Projection(Point point, Figure circle, Point center) {
	super();
	movable = false;
	this.point = point;
	this.circle = circle;
	this.center = center;
	}

    public void refresh() {
	double r = circle instanceof Arc ? ((Arc)circle).radius : ((World)circle).radius;
	// k is r squared over the squared distance, so the image lies on the same ray from the centre
	// at distance r*r/d. For example, r 10 and d 5 give k 4 and a distance of 20.
	double dx = point.x-center.x, dy = point.y-center.y, k = r*r/(dx*dx+dy*dy);
	x = center.x+k*dx;
	y = center.y+k*dy;
	// A point at the centre makes k a division by zero, so that case is marked invalid, as is a
	// degenerate World.
	valid = point.valid && circle.valid && dx*dx+dy*dy > 0
	    && !(circle instanceof World && ((World)circle).degenerate);
	}
}
