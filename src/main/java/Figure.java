import java.awt.Color;
import java.awt.Graphics;

/**
 * What every element of a construction holds, the behaviour that a figure without its own gets,
 * and the drawing helpers.
 */
public class Figure {

    /**
     * An invalid figure is not drawn or hit, and the figures built on it become invalid too.
     */
    boolean valid = true, movable = true, fixed = false;
    Color color = Color.black, fillColor = Color.white;
    int lineWidth = 1;
    int style = 0;	//fill style, 0 for none
    boolean shown = true, hidden = false, selectable = true;
    boolean linked = false, free = true, labelled = false;
    String linkType;
    CabriJava owner;
    TextLabel label;
    String kind;
    String type = "";
    /**
     * Only the first partCount entries are used.
     */
    Figure[] parts = new Figure[0];	//defining figures
    int partCount = 0;
    int axisMode = 0;

    public void setColor(Color c) {
	color = c;
	}

    public void setFillColor(Color c) {
	fillColor = c;
	}

    public void setLineWidth(int width) {
	lineWidth = width;
	}

    public void setStyle(int style) {
	this.style = style;
	}

	//recompute from the parts
    public void refresh() {
	}

    public void paint(Graphics g, boolean highlight) {
	}

    public boolean hitTest(int x, int y, double tolerance) {
	return false;
	}

	//move the movable points among the parts by the drag
    public void translate(int downX, int downY, double x, double y) {
	for (int i=0; i<partCount; i++)
	    if (parts[i] instanceof Point && parts[i].movable) {
		Point p = (Point)parts[i];
		// Each movable point moves by the mouse offset since the last event.
		p.moveTo(downX, downY, p.x+x-downX, p.y+y-downY);
		}
	}

    public void dragPointSnapped(int downX, int downY, double x, double y) {
	translate(downX, downY, x, y);
	}

	//put p on this figure from its parameter
    public boolean updatePoint(Point p) {
	return true;
	}

	//move p onto this figure near (x, y) and store its parameter
    public void dragHandle(double x, double y, Point p) {
	}

	//a line width pixels thick; shift subtracts the view origin
    public void drawSegment(double x1, double y1, double x2, double y2,
	    int width, boolean shift, Graphics g) {
	if (shift && owner != null) {
	    x1 -= owner.viewX; x2 -= owner.viewX;
	    y1 -= owner.viewY; y2 -= owner.viewY;
	    }
	// The copies are offset across the line: along y for a mostly horizontal line, otherwise along
	// x.
	boolean flat = Math.abs(x2-x1) > Math.abs(y2-y1);
	for (int k=0; k<Math.max(width, 1); k++) {
	    // Width 3 gives offsets -1, 0, 1; width 0 still draws one line, at offset 0.
	    int d = k-(width-1)/2;
	    int dx = flat ? 0 : d, dy = flat ? d : 0;
	    g.drawLine((int)Math.round(x1)+dx, (int)Math.round(y1)+dy,
		(int)Math.round(x2)+dx, (int)Math.round(y2)+dy);
	    }
	}

    public void drawArc(int x, int y, int width, int height, int start, int sweep, Graphics g) {
	g.drawArc(x, y, width, height, start, sweep);
	}

    public void drawLine(int x1, int y1, int x2, int y2, Graphics g) {
	g.drawLine(x1, y1, x2, y2);
	}

    public void drawText(String text, int x, int y, Graphics g) {
	g.drawString(text, x, y);
	}

	//clip the line through the two ends of e to the canvas,
	//the end in the direction from the first to the second end first
    public void computeExtent(Extent e) {
	// The line is x + t*dx; each axis limits t to the canvas slab, in view coordinates.
	double x = e.left, y = e.top, dx = e.right-x, dy = e.bottom-y;
	double vx = owner.viewX, vy = owner.viewY, w = owner.getWidth(), h = owner.getHeight();
	// These bounds stand when the line runs parallel to an axis.
	double low = -1e9, high = 1e9;
	// Coinciding ends leave e unchanged.
	if (dx == 0 && dy == 0)
	    return;
	if (dx != 0) {
	    low = Math.max(low, Math.min((vx-x)/dx, (vx+w-x)/dx));
	    high = Math.min(high, Math.max((vx-x)/dx, (vx+w-x)/dx));
	    }
	if (dy != 0) {
	    low = Math.max(low, Math.min((vy-y)/dy, (vy+h-y)/dy));
	    high = Math.min(high, Math.max((vy-y)/dy, (vy+h-y)/dy));
	    }
	e.left = x+high*dx; e.top = y+high*dy;
	e.right = x+low*dx; e.bottom = y+low*dy;
	}
}
