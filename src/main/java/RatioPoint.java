/**
 * A point scaled about a centre by the value of a measure.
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

    public void refresh() {
	double k = measure.value;
	// e.g. k = 2 doubles the distance from center
	x = center.x+k*(point.x-center.x);
	y = center.y+k*(point.y-center.y);
	// false for NaN too, so only a finite ratio is valid
	valid = point.valid && center.valid && measure.valid && Math.abs(k) < Double.POSITIVE_INFINITY;
	}
}
