/**
 * A circle about a centre through a point, end.
 */
public class RotatingArc extends Arc {

    Point end;

    public RotatingArc(Point center, Point end) {
	super(center, center.distanceTo(end.x, end.y));
	this.end = end;
	partCount = 2;
	parts = new Figure[] {center, end};
	}

    public void refresh() {
	valid = center.valid && end.valid;
	// radius follows end on every refresh, even when invalid
	radius = center.distanceTo(end.x, end.y);
	}
}
