/**
 * The parallel through a point to a line, a polygon side or an axis.
 */
public class OffsetPoint extends Line {

    Point point;
    Figure figure;
    int side;

    public OffsetPoint(Point point, Line line) {
	super(new Point(), new Point());
	this.point = point;
	this.figure = line;
	}

    public OffsetPoint(Point point, Polygon polygon, int side) {
	super(new Point(), new Point());
	this.point = point;
	this.figure = polygon;
	this.side = side;
	}

    public OffsetPoint(Point point, Model model, int axis) {
	super(new Point(), new Point());
	this.point = point;
	this.figure = model;
	this.side = axis;
	}
}
