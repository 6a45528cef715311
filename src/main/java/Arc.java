/*
 * Models a circle from a centre point and a radius, valid exactly when its centre is. It paints an
 * optional fill and then an outline, and it places points on it by angle. Screen y grows downward,
 * so angle 0 gives (cx+r, cy) and π/2 gives (cx, cy−r), just above the centre.
 */
import java.awt.Graphics;

/**
 * A circle of a centre and a radius. A point on it has its angle as parameter.
 */
public class Arc extends Figure {

    Point center;
    double radius;

    public Arc(Point center, double radius) {
	this.center = center;
	this.radius = radius;
	partCount = 1;
	parts = new Figure[] {center};
	kind = "circle";
	}

    public void refresh() {
	valid = center.valid;
	}

    public void paint(Graphics g, boolean highlight) {
	if (!valid)
	    return;
	int x = (int)Math.round(center.x-radius-owner.viewX), y = (int)Math.round(center.y-radius-owner.viewY);
	int d = (int)Math.round(2*radius);
	if (style != 0) {
	    g.setColor(fillColor);
	    g.fillOval(x, y, d, d);
	    }
	g.setColor(color);
	for (int k=0; k<Math.max(lineWidth, 1); k++) {
	    // Centres the outlines on the nominal circle: for lineWidth 3, k1 runs −1, 0, 1, giving
	    // one circle inside, one on and one outside the radius.
	    int k1 = k-(lineWidth-1)/2;
	    drawArc(x-k1, y-k1, d+2*k1, d+2*k1, 0, 360, g);
	    }
	}

    public boolean updatePoint(Point p) {
	p.x = center.x+radius*Math.cos(p.parameter());
	p.y = center.y-radius*Math.sin(p.parameter());
	return true;
	}

    public void dragHandle(double x, double y, Point p) {
	// A drag onto the centre itself leaves the point where it was, because the direction would be
	// undefined there.
	if (valid && (x != center.x || y != center.y)) {
	    p.setParameter(Math.atan2(center.y-y, x-center.x));
	    updatePoint(p);
	    }
	}
}
