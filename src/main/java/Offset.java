import java.awt.Color;
import java.awt.Graphics;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

/**
 * A measure: a value computed in refresh() from its children by type (lengths and areas in units,
 * angles in degrees; Num keeps the value read; Formula evaluates the postfix list of the reader),
 * shown with its decimals in its locale, then its unit. A marked measure is shown by its Text.
 */
public class Offset extends TextLabel {

	//cm, cm2 or degrees in one of each unit of ConstructionReader.UNIT_NAMES, in that order
    static final double[] UNIT_FACTORS = {1e10, .01, 1, 1e4, .1, 1, 1e5, 6.4516, 929.0304, 929.0304,
	2.589988110336e10, 2.54, 30.48, 30.48, 2.589988110336e10, 160934.4, 100, 1, 1, .9,
	180/Math.PI, 180/Math.PI};

    String unit = "";
    int decimals;
    double value;
    boolean marked;
    Color textColor;
    Locale locale;

    public Offset(String text, Vector fonts, double x, double y, int style, int size) {
	super(text, fonts, x, y, style, size);
	}

    public Offset(String type, Vector measured, long flags, Vector fonts, double x, double y) {
	super("", fonts, x, y, 0, 0);
	this.type = type;
	children = measured;
	}

    public void refresh() {
	valid = true;
	for (int i=0; i<children.size(); i++)
	    if (children.elementAt(i) instanceof Figure)
		valid = valid && ((Figure)children.elementAt(i)).valid;
	// Formula is recomputed whenever valid, other types except Num only in mode 2; otherwise value
	// stays as it was
	if (valid && type.equals("Formula"))
	    value = evaluate();
	else if (valid && mode == 2 && !type.equals("Num"))
	    value = measure();
	// evaluate gives NaN for too few operands, an unknown operator or a non-measure operand
	valid = valid && !Double.isNaN(value);
	}

	//the value of a measure of the figures by type, in units or degrees
    double measure() {
	Figure f = (Figure)children.elementAt(0), g = children.size() > 1 ? (Figure)children.elementAt(1) : null;
	double p = owner.precisionRef;
	if (type.equals("XCoord") || type.equals("YCoord")) {
	    Point q = (Point)f;
	    boolean isX = type.equals("XCoord");
	    // screen to coordinates with y upward; (w-1)/2 is integer division, 2 for a cell 5 wide
	    if (g == null)
		return isX ? (q.x-(owner.cellSize.width-1)/2+owner.originX)/p
		    : (owner.originY+(owner.cellSize.height-1)/2-q.y)/p;
	    Model m = (Model)g;
	    // Cramer's rule in the model's axes; e.g. dx = {10, 0}, dy = {0, -10} and offset (20, -30)
	    // give det = -100, X = 2, Y = 3
	    double x = q.x-m.origin.x, y = q.y-m.origin.y, det = m.dx[0]*m.dy[1]-m.dx[1]*m.dy[0];
	    return (isX ? x*m.dy[1]-y*m.dx[1] : y*m.dx[0]-x*m.dy[0])/det;
	    }
	if (type.equals("AngVal"))
	    return Math.toDegrees(g == null ? ((Sector)f).angle()
		: angle((Point)f, (Point)g, (Point)children.elementAt(2), false));
	if (type.equals("Slope")) {
	    Line l = (Line)f;
	    // y is flipped so upward is positive: (0, 0) to (10, -5) gives 0.5; a vertical line gives
	    // an infinity
	    return (l.first.y-l.second.y)/(l.second.x-l.first.x);
	    }
	if (g != null)	//length between two points, or a point and a line
	    return (f instanceof Point ? distance((Point)f, g) : distance((Point)g, f))/p;
	boolean area = type.equals("Area");
	if (f instanceof Arc) {
	    double r = ((Arc)f).radius/p;
	    return area ? Math.PI*r*r : 2*Math.PI*r;
	    }
	if (f instanceof World)
	    return ((World)f).radius*Math.abs(((World)f).sweepAngle)/p;
	if (f instanceof Line)
	    return ((Line)f).first.distanceTo(((Line)f).second.x, ((Line)f).second.y)/p;
	// shoelace sum for area, perimeter otherwise; % closes the last side. A square of side 10 sums
	// to 200, area 100 before p*p
	Point[] v = ((Polygon)f).vertices;
	double sum = 0;
	for (int i=0; i<v.length; i++) {
	    Point a = v[i], b = v[(i+1)%v.length];
	    sum += area ? a.x*b.y-b.x*a.y : a.distanceTo(b.x, b.y);
	    }
	return area ? Math.abs(sum)/2/(p*p) : sum/p;
	}

	//the angle at b from side a to side c: counter-clockwise on screen if oriented, else at most pi
    static double angle(Point a, Point b, Point c, boolean oriented) {
	// the angle from a to c; unoriented, 270 degrees becomes 90
	double t = b.angleOf(c, a);
	return oriented || t <= Math.PI ? t : 2*Math.PI-t;
	}

	//distance in pixels from p to a point, circle, polygon or line (within its kind)
    static double distance(Point p, Figure f) {
	if (f instanceof Point)
	    return p.distanceTo(((Point)f).x, ((Point)f).y);
	if (f instanceof Arc)
	    return Math.abs(((Arc)f).center.distanceTo(p.x, p.y)-((Arc)f).radius);
	if (f instanceof Polygon) {
	    double d = Double.MAX_VALUE;
	    for (int i=0; i<((Polygon)f).sides; i++)
		d = Math.min(d, distance(p, ((Polygon)f).side(i)));
	    return d;
	    }
	// any other figure is taken as a line, clamped to its kind
	return ((Line)f).distanceWithin(p.x, p.y);
	}

	//the postfix list: numbers (each followed by its unit), measures, operators and functions
    double evaluate() {
	// each child pushes at most one value, so the stack cannot overflow; underflow throws and is
	// caught below
	double[] s = new double[children.size()+1];
	int n = 0;
	try {
	    for (int i=0; i<children.size(); i++) {
		Object o = children.elementAt(i);
		if (o instanceof Double) {
		    // the element after a number is taken as its unit and skipped; a name not in
		    // UNIT_NAMES means factor 1
		    int k = Arrays.asList(ConstructionReader.UNIT_NAMES).indexOf(children.elementAt(++i));
		    s[n++] = ((Double)o).doubleValue()*(k < 0 ? 1 : UNIT_FACTORS[k]);
		    continue;
		    }
		if (!(o instanceof Character)) {
		    s[n++] = o instanceof Offset ? ((Offset)o).value : Double.NaN;
		    continue;
		    }
		char c = ((Character)o).charValue();
		if (c == 'D') {
		    s[n++] = CabriJava.nextRandom();
		    continue;
		    }
		// b is the top, so "7 2 -" gives 5; the other operators are unary and a stays 0
		double b = s[--n], a = "+-*/÷^XMY".indexOf(c) >= 0 ? s[--n] : 0, r;
		switch (c) {
		    case '+': r = a+b; break;
		    case '-': r = a-b; break;
		    case '*': r = a*b; break;
		    case '/': case '÷': r = a/b; break;
		    case '^': r = Math.pow(a, b); break;
		    case 'X': r = Math.min(a, b); break;
		    case 'M': r = Math.max(a, b); break;
		    case 'Y': r = a+(b-a)*CabriJava.nextRandom(); break;
		    case '_': r = -b; break;
		    case 'S': r = Math.sin(Math.toRadians(b)); break;
		    case 'C': r = Math.cos(Math.toRadians(b)); break;
		    case 'T': r = Math.tan(Math.toRadians(b)); break;
		    case 'Q': r = b*b; break;
		    case 'R': r = Math.sqrt(b); break;
		    case 'N': r = Math.log(b); break;
		    case 'L': r = Math.log10(b); break;
		    case 'A': r = Math.abs(b); break;
		    case 'I': r = Math.toDegrees(Math.asin(b)); break;
		    case 'O': r = Math.toDegrees(Math.acos(b)); break;
		    case 'G': r = Math.toDegrees(Math.atan(b)); break;
		    case 'E': r = Math.exp(b); break;
		    case 'F': r = Math.floor(b); break;
		    case 'B': r = Math.ceil(b); break;
		    // halves round up: -2.5 gives -2
		    case 'J': r = Math.floor(b+.5); break;
		    case 'H': r = Math.sinh(b); break;
		    case 'K': r = Math.cosh(b); break;
		    case 'P': r = Math.tanh(b); break;
		    case 'U': r = Math.log(b+Math.sqrt(b*b+1)); break;
		    case 'V': r = Math.log(b+Math.sqrt(b*b-1)); break;
		    case 'W': r = Math.log((1+b)/(1-b))/2; break;
		    case 'Z': r = Math.signum(b); break;
		    default: r = Double.NaN;
		    }
		s[n++] = r;
		}
	    // an empty list reads s[-1] and throws, giving NaN
	    return s[n-1];
	    }
	catch (ArrayIndexOutOfBoundsException e) {	//too few operands
	    return Double.NaN;
	    }
	}

    public String value() {
	NumberFormat format = NumberFormat.getNumberInstance(locale);
	// minimum equals maximum, so 2 decimals show 3 as 3.00
	format.setMinimumFractionDigits(decimals);
	format.setMaximumFractionDigits(decimals);
	return format.format(value)+(unit.length() > 0 ? " "+unit : "");
	}

    public void paint(Graphics g, boolean highlight) {
	if (!marked) {
	    text = value();
	    super.paint(g, highlight);
	    }
	}
}
