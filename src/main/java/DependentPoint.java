/**
 * The symmetric of a point about a point, a line, a polygon side or an axis.
 */
public class DependentPoint extends Point {

    Point point;
    Figure figure;
    int side;

    public DependentPoint(Point point, Point center) {
	super();
	movable = false;
	this.point = point;
	this.figure = center;
	}

    public DependentPoint(Point point, Line line) {
	super();
	movable = false;
	this.point = point;
	this.figure = line;
	}

    public DependentPoint(Point point, Polygon polygon, int side) {
	super();
	movable = false;
	this.point = point;
	this.figure = polygon;
	this.side = side;
	}

    public DependentPoint(Point point, Model model, int axis) {
	super();
	movable = false;
	this.point = point;
	this.figure = model;
	this.side = axis;
	}
}
