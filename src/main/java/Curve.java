/**
 * The conic through five points.
 */
public class Curve extends Figure {

    Point[] points;

    public Curve(Point p0, Point p1, Point p2, Point p3, Point p4) {
	points = new Point[] {p0, p1, p2, p3, p4};
	}
}
