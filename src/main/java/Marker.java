/**
 * The point at a measure's distance along a figure.
 */
public class Marker extends Point {

    Figure figure;
    Point start;
    Offset measure;
    int axis;
    double angle;

    public Marker(Arc circle, Point start, Offset measure) {
	this(circle, measure);
	this.start = start;
	}

    public Marker(Model axes, int axis, Offset measure) {
	this(axes, measure);
	this.axis = axis;
	}

    public Marker(Point point, Offset measure, double angle) {
	this(point, measure);
	this.angle = angle;
	}

    public Marker(Figure figure, Offset measure) {
	super();
	movable = false;
	this.figure = figure;
	this.measure = measure;
	}
}
