/**
 * The segment from first to second.
 */
public class Line2 extends Line {

    public Line2(Point first, Point second) {
	super(first, second);
	kind = "segment";
	}

    /**
     * the extent stays first to second, so only the segment is drawn
     */
    void clip(Extent e) {
	}

    double clamp(double t) {
	return Math.max(0, Math.min(1, t));
	}
}
