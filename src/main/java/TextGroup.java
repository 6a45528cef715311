import java.awt.Graphics;
import java.util.Vector;

/**
 * A measure between figures shown at each '£' of its two labels, by kind: 0 the angle between
 * two lines, 1 the distance between them (0 unless parallel), 2 the distance from a point to a
 * figure, 3 the angle at the middle point, 4 the same oriented. Degrees or units.
 */
public class TextGroup extends Figure {

    int groupKind;
    TextLabel[] labels;
    Figure a, b, c;
    /**
     * one measure shared as the only child of both labels
     */
    Offset shown = new Offset("", null, 0, 0, 0, 0);

    public TextGroup(int kind, TextLabel[] labels, Point a, Point b, Point c) {
	this.groupKind = kind;
	this.labels = labels;
	this.a = a;
	this.b = b;
	this.c = c;
	}

    public TextGroup(int kind, TextLabel[] labels, Point a, Figure b) {
	this.groupKind = kind;
	this.labels = labels;
	this.a = a;
	this.b = b;
	}

    public TextGroup(int kind, TextLabel[] labels, Line a, Line b) {
	this.groupKind = kind;
	this.labels = labels;
	this.a = a;
	this.b = b;
	}

    public TextGroup(int kind, TextLabel[] labels, Polygon a, int side, Line b) {
	this(kind, labels, a.side(side), b);
	}

    public TextGroup(int kind, TextLabel[] labels, Polygon a, int sideA, Polygon b, int sideB) {
	this(kind, labels, a, sideA, b.side(sideB));
	}

    public void refresh() {
	valid = a.valid && b.valid && (c == null || c.valid);
	double p = owner.precisionRef;
	// kinds 3 and 4: the angle at b, oriented only for 4
	if (groupKind > 2)
	    shown.value = Math.toDegrees(Offset.angle((Point)a, (Point)b, (Point)c, groupKind == 4));
	else if (groupKind == 2)
	    shown.value = Offset.distance((Point)a, b)/p;
	else {
	    Line l = (Line)a, m = (Line)b;
	    double ux = l.second.x-l.first.x, uy = l.second.y-l.first.y;
	    double vx = m.second.x-m.first.x, vy = m.second.y-m.first.y, cross = ux*vy-uy*vx;
	    // |cross/dot| keeps 0 to 90 degrees, and perpendicular lines give atan of infinity, 90;
	    // parallel means |cross| at most 1e-9 times both lengths, and only then is the distance
	    // from m.first to the whole line l taken
	    if (groupKind == 0)
		shown.value = Math.toDegrees(Math.atan(Math.abs(cross/(ux*vx+uy*vy))));
	    else shown.value = Math.abs(cross) > 1e-9*Math.hypot(ux, uy)*Math.hypot(vx, vy) ? 0
		: l.distanceTo(m.first.x, m.first.y)/p;
	    }
	shown.decimals = 2;
	shown.locale = owner.locale;
	Vector values = new Vector();
	values.addElement(shown);
	// only the first two labels get the value
	for (int i=0; i<2; i++)
	    labels[i].children = values;
	}

    public void paint(Graphics g, boolean highlight) {
	if (valid)
	    for (int i=0; i<2; i++)
		labels[i].paint(g, highlight);
	}
}
