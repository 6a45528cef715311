/**
 * The line through a point in a given direction; origin and tip are its first and second points.
 */
public class Link extends Line {

    Point origin, tip;

    public Link(Point p, double dx, double dy) {
	super(p, dx, dy);
	// aliases of first and second, so they follow refresh
	origin = first;
	tip = second;
	}
}
