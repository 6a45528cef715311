/*
 * Draws a closed polygon over shared vertex points and places points on its outline, where a
 * point's parameter is a side index plus a fraction along that side. dragHandle finds the nearest
 * side and sets the parameter, then updatePoint turns the parameter back into x and y.
 */
import java.awt.Graphics;

/**
 * A closed polygon through its vertices. A point on it has the parameter side + fraction.
 */
public class Polygon extends Figure {

    Point[] vertices;
    int sides;

    public Polygon(Point[] vertices) {
	this.vertices = vertices;
	sides = vertices.length;
	partCount = sides;
	parts = vertices;
	kind = "polygon";
	}

    public void refresh() {
	valid = true;
	for (int i=0; i<sides; i++)
	    valid = valid && vertices[i].valid;
	}

    public void paint(Graphics g, boolean highlight) {
	if (!valid)
	    return;
	if (style != 0) {
	    int[] xs = new int[sides], ys = new int[sides];
	    for (int i=0; i<sides; i++) {
		xs[i] = (int)Math.round(vertices[i].x-owner.viewX);
		ys[i] = (int)Math.round(vertices[i].y-owner.viewY);
		}
	    g.setColor(fillColor);
	    g.fillPolygon(xs, ys, sides);
	    }
	g.setColor(color);
	for (int i=0; i<sides; i++) {
	    Point a = vertices[i], b = vertices[(i+1)%sides];
	    drawSegment(a.x, a.y, b.x, b.y, lineWidth, true, g);
	    }
	}

	//side i, from vertex i to the next
    public Line2 side(int i) {
	return new Line2(vertices[i], vertices[(i+1)%sides]);
	}

    public boolean updatePoint(Point p) {
	int side = (int)Math.floor(p.parameter());
	double f = p.parameter()-side;
	// side%sides wraps a parameter past the last side, so a parameter of 4.5 on a square lands at
	// the midpoint of side 0.
	Point a = vertices[side%sides], b = vertices[(side+1)%sides];
	p.x = a.x+f*(b.x-a.x);
	p.y = a.y+f*(b.y-a.y);
	return true;
	}

	//onto the nearest side
    public void dragHandle(double x, double y, Point p) {
	if (!valid)
	    return;
	double best = Double.MAX_VALUE;
	for (int i=0; i<sides; i++) {
	    Line2 side = side(i);
	    double d = side.distanceWithin(x, y);
	    if (d < best) {
		best = d;
		// Adding the clamped t, which is in [0, 1], to i gives the parameter, so a t of 1 names
		// the start of the next side.
		p.setParameter(i+side.clamp(side.project(x, y)));
		}
	    }
	updatePoint(p);
	}
}
