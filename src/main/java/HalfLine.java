/**
 * The perpendicular through a point to a line, a polygon side or an axis.
 */
public class HalfLine extends Line {

    Point point;
    Figure figure;
    int side;

    public HalfLine(Point point, Line line) {
	super(new Point(), new Point());
	this.point = point;
	this.figure = line;
	}

    public HalfLine(Point point, Polygon polygon, int side) {
	super(new Point(), new Point());
	this.point = point;
	this.figure = polygon;
	this.side = side;
	}

    public HalfLine(Point point, Model model, int axis) {
	super(new Point(), new Point());
	this.point = point;
	this.figure = model;
	this.side = axis;
	}
}
