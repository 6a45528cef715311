/**
 * A regular polygon through its vertices, with its centre.
 */
public class Centroid extends Polygon {

    Point center;

    public Centroid(Point[] vertices, Point center) {
	// The centre is kept apart from the vertices handed to Polygon.
	super(vertices);
	this.center = center;
	kind = "regular_polygon";
	}
}
