/**
 * The bisector of the angle at the middle point.
 */
public class Triangle extends Line {

    Point a, vertex, b;

    public Triangle(Point vertex, Point a, Point b) {
	super(new Point(), new Point());
	this.vertex = vertex;
	this.a = a;
	this.b = b;
	}
}
