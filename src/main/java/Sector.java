/**
 * The mark of the angle at the middle point.
 */
public class Sector extends Figure {

    Point a, vertex, b;
    double radius;

    public Sector(Point a, Point vertex, Point b, double radius) {
	this(a, vertex, b);
	this.radius = radius;
	}

    public Sector(Point a, Point vertex, Point b) {
	this.a = a;
	this.vertex = vertex;
	this.b = b;
	}
}
