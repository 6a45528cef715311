/**
 * The symmetric of a point about a point, a line, a polygon side or an axis: the point doubled
 * about the centre or about its foot on the line.
 */
public class DependentPoint extends Point {

    Point point;
    Figure figure;
    int side;

    public DependentPoint(Point point, Figure figure) {
	super();
	movable = false;
	this.point = point;
	this.figure = figure;
	}

    public DependentPoint(Point point, Polygon polygon, int side) {
	this(point, polygon);
	this.side = side;
	}

    public DependentPoint(Point point, Model model, int axis) {
	this(point, model);
	this.side = axis;
	}

    public void refresh() {
	// c is the centre, or the point's foot on the line.
	Point c = figure instanceof Point ? (Point)figure
	    : OffsetPoint.lineOf(figure, side, point).pointAt(point.x, point.y);
	// The reflection: 2c - p.
	x = 2*c.x-point.x;
	y = 2*c.y-point.y;
	// A degenerate line gives NaN, which this rejects.
	valid = point.valid && figure.valid && !Double.isNaN(x+y);
	}
}
