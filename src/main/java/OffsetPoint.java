/**
 * The parallel through a point (its first point) to a line, a polygon side or an axis. Side -1
 * of a polygon is the side nearest to the point (the one it is on, for a point on the polygon).
 */
public class OffsetPoint extends Line {

    Figure figure;
    int side;
    boolean square;	//perpendicular instead

    public OffsetPoint(Point point, Line line) {
	// second is a fresh point that refresh places; the constructors below set figure after this
	super(point, new Point());
	this.figure = line;
	}

    public OffsetPoint(Point point, Polygon polygon, int side) {
	this(point, (Line)null);
	this.figure = polygon;
	this.side = side;
	}

    public OffsetPoint(Point point, Model model, int axis) {
	this(point, (Line)null);
	this.figure = model;
	this.side = axis;
	}

	//the line of figure: itself, its side (nearest to p for -1) or its axis
    static Line lineOf(Figure figure, int side, Point p) {
	if (figure instanceof Model)
	    return ((Model)figure).axes[side];
	if (!(figure instanceof Polygon))
	    return (Line)figure;
	Polygon polygon = (Polygon)figure;
	if (side < 0) {
	    Point q = new Point();
	    polygon.dragHandle(p.x, p.y, q);
	    // the side index is the integer part of the parameter a scratch point gets when dragged
	    // onto the polygon
	    side = (int)q.parameter();
	    }
	return polygon.side(side);
	}

    public void refresh() {
	Line line = lineOf(figure, side, first);
	double dx = line.second.x-line.first.x, dy = line.second.y-line.first.y;
	// a quarter turn of (dx, dy) to (dy, -dx)
	second.x = first.x+(square ? dy : dx);
	second.y = first.y+(square ? -dx : dy);
	valid = first.valid && figure.valid && (dx != 0 || dy != 0);
	}
}
