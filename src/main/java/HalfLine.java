/**
 * The perpendicular through a point to a line, a polygon side or an axis.
 */
public class HalfLine extends OffsetPoint {

    public HalfLine(Point point, Line line) {
	super(point, line);
	// This is set only after super() returns, so the OffsetPoint constructor runs with square
	// still false.
	square = true;
	}

    public HalfLine(Point point, Polygon polygon, int side) {
	super(point, polygon, side);
	square = true;
	}

    public HalfLine(Point point, Model model, int axis) {
	super(point, model, axis);
	square = true;
	}
}
