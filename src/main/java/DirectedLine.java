/**
 * The ray from a point in a given direction.
 */
public class DirectedLine extends Ray {

    public DirectedLine(Point p, double dx, double dy) {
	// The direction goes to Ray unchanged.
	super(p, dx, dy);
	}
}
