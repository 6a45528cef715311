/**
 * A measure between figures shown in two labels.
 */
public class TextGroup extends Figure {

    int groupKind;
    TextLabel[] labels;
    Figure a, b, c;
    int sideA, sideB;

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
	this(kind, labels, new Line2(a.vertices[side], a.vertices[(side+1)%a.sides]), b);
	}

    public TextGroup(int kind, TextLabel[] labels, Polygon a, int sideA, Polygon b, int sideB) {
	this(kind, labels, a, sideA, new Line2(b.vertices[sideB], b.vertices[(sideB+1)%b.sides]));
	}
}
