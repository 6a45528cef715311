/**
 * A triangle: the polygon through three points.
 */
public class TriangleShape extends Polygon {

    public TriangleShape(Point[] vertices) {
	super(vertices);
	// This is set after super(), so it replaces any kind the polygon constructor gives.
	kind = "triangle";
	}
}
