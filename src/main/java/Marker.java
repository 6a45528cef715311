/**
 * The point at a measure's distance along a figure: along a circle from the start point
 * (counter-clockwise on screen), along an axis from the origin (in the axis' units), from a point
 * in a direction, along a line from its first point.
 */
public class Marker extends Point {

    Figure figure;
    Point start;
    Offset measure;
    int axis;
    double angle;	//direction from the point, in screen coordinates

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

    public void refresh() {
	valid = figure.valid && measure.valid && (start == null || start.valid);
	double d = measure.value*owner.precisionRef;
	if (figure instanceof Arc) {
	    Arc c = (Arc)figure;
	    // screen y is flipped, so angles grow counter-clockwise; d/radius turns arc length into
	    // radians, e.g. 50 px on radius 100 is 0.5
	    setParameter(Math.atan2(c.center.y-start.y, start.x-c.center.x)+d/c.radius);
	    c.updatePoint(this);
	    }
	else if (figure instanceof Model) {
	    Model m = (Model)figure;
	    // axis units, so value is used without precisionRef
	    x = m.origin.x+measure.value*m.dx[axis];
	    y = m.origin.y+measure.value*m.dy[axis];
	    }
	else if (figure instanceof Point) {
	    x = ((Point)figure).x+d*Math.cos(angle);
	    y = ((Point)figure).y+d*Math.sin(angle);
	    }
	else {
	    Line l = (Line)figure;
	    // e.g. 300 px along a 200 px segment is t = 1.5, which Line2 clamps, so the marker is
	    // invalid
	    double t = d/l.first.distanceTo(l.second.x, l.second.y);
	    valid = valid && l.clamp(t) == t;
	    setParameter(t);
	    l.updatePoint(this);
	    }
	}
}
