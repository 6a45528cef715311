import java.awt.Graphics;

/**
 * The vector from first to second: a segment with an arrowhead at second.
 */
public class VectorLine extends Line2 {

    public VectorLine(Point first, Point second) {
	super(first, second);
	kind = "vector";
	}

    public void paint(Graphics g, boolean highlight) {
	super.paint(g, highlight);
	if (!valid)
	    return;
	double d = first.distanceTo(second.x, second.y);
	// (ux, uy) is 8 pixels along the vector; each wing goes 8 back and 4 sideways, so a vector
	// along x gets wings to (x-8, y±4).
	double ux = 8*(second.x-first.x)/d, uy = 8*(second.y-first.y)/d;
	drawSegment(second.x, second.y, second.x-ux-uy/2, second.y-uy+ux/2, lineWidth, true, g);
	drawSegment(second.x, second.y, second.x-ux+uy/2, second.y-uy-ux/2, lineWidth, true, g);
	}
}
