/**
 * The two ends of a drawn line, as left, top (first end) and right, bottom (second end).
 */
public class Extent {

    /**
     * After computeExtent, left and top hold the end further along the direction.
     */
    double left, top, right, bottom;

    public Extent(double x1, double y1, double x2, double y2) {
	left = x1; top = y1;
	right = x2; bottom = y2;
	}
}
