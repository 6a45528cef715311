/**
 * The half line from first through second.
 */
public class Ray extends Line {

    public Ray(Point first, Point second) {
	super(first, second);
	kind = "ray";
	}

    public Ray(Point p, double dx, double dy) {
	super(p, dx, dy);
	kind = "ray";
	}

    void clip(Extent e) {
	computeExtent(e);
	e.right = first.x;
	e.bottom = first.y;
	}

    /**
     * Parameters below 0 lie behind first, so clamping to 0 keeps projected and dragged points on
     * the ray.
     */
    double clamp(double t) {
	return Math.max(0, t);
	}
}
