/**
 * A point scaled about a centre by a measure.
 */
public class RatioPoint extends Point {

    Point point, center;
    Offset measure;

    public RatioPoint(Point point, Point center, Offset measure) {
	super();
	movable = false;
	this.point = point;
	this.center = center;
	this.measure = measure;
	}
}
