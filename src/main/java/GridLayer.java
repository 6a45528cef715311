import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The nodes of the axes, drawn as dots. A point on it sits on a node, its parameter
 * i*65536 + j for the node origin + i*axis 0 + j*axis 1 (|j| < 32768).
 */
public class GridLayer extends Figure {

    Model axes;
    Point last;	//the point dragged last,
    double restX, restY;	//and how far the drag has gone past its node

    public GridLayer(Model axes) {
	this.axes = axes;
	}

    public void refresh() {
	valid = axes.valid;
	}

	//the axes coordinates of (x, y)
    double[] coordinates(double x, double y) {
	double[] dx = axes.dx, dy = axes.dy;
	// Parallel axes make det 0 and these coordinates infinite or NaN.
	double det = dx[0]*dy[1]-dx[1]*dy[0];
	x -= axes.origin.x;
	y -= axes.origin.y;
	// Cramer's rule for x = i*dx[0] + j*dx[1], y = i*dy[0] + j*dy[1].
	return new double[] {(x*dy[1]-y*dx[1])/det, (y*dx[0]-x*dy[0])/det};
	}

    public void paint(Graphics g, boolean highlight) {
	if (!valid)
	    return;
	g.setColor(color);
	Rectangle r = g.getClipBounds();
	double[] low = {1e9, 1e9}, high = {-1e9, -1e9};
	for (int k=0; k<4; k++) {
	    // The four clip corners (bits of k) in axis coordinates; all nodes inside their range are
	    // drawn.
	    double[] c = coordinates(r.x+(k&1)*r.width+owner.viewX, r.y+(k>>1)*r.height+owner.viewY);
	    for (int m=0; m<2; m++) {
		// Rounded up to a whole node; the loop runs up to high.
		low[m] = Math.min(low[m], Math.ceil(c[m]));
		high[m] = Math.max(high[m], c[m]);
		}
	    }
	Point p = new Point();
	for (double i=low[0]; i<=high[0]; i++)
	    for (double j=low[1]; j<=high[1]; j++) {
		p.setParameter(i*65536+j);
		updatePoint(p);
		int x = (int)Math.round(p.x-owner.viewX), y = (int)Math.round(p.y-owner.viewY);
		// A zero-length line draws a single dot.
		drawLine(x, y, x, y, g);
		}
	}

    public boolean updatePoint(Point p) {
	// Rounding to nearest keeps a negative j: i = 2, j = -3 is stored as 131069, and 131069/65536
	// rounds to 2, leaving -3.
	double i = Math.rint(p.parameter()/65536), j = p.parameter()-i*65536;
	p.x = axes.origin.x+i*axes.dx[0]+j*axes.dx[1];
	p.y = axes.origin.y+i*axes.dy[0]+j*axes.dy[1];
	return true;
	}

	//onto the nearest node; a point dragged again goes on from where its drag left off
    public void dragHandle(double x, double y, Point p) {
	if (!valid)
	    return;
	// The leftover is carried on, so slow drags add up until they reach the next node.
	if (p == last) {
	    x += restX;
	    y += restY;
	    }
	double[] c = coordinates(x, y);
	p.setParameter(Math.rint(c[0])*65536+Math.rint(c[1]));
	updatePoint(p);
	last = p;
	restX = x-p.x;
	restY = y-p.y;
	}
}
