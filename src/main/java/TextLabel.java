import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * A text in runs of fonts: a figure's name, drawn at its parent's point plus the offset, or a
 * text of its own at (x, y). Each '£' in the text shows the value of the next child that has one.
 */
public class TextLabel extends Figure {

    /**
     * Each offset is clamped on its own axis, so a name stays within a 101 by 101 pixel square
     * around its anchor.
     */
    static final int MAX_OFFSET = 50;	//farthest a name may stand from its figure, in pixels

    String text;
    Vector runs;
    Figure parent;
    CabriJava host;
    double x, y, offsetX, offsetY;
    Vector children;
    boolean anchored = false;
    int mode = 0;	//0 text, 1 number read from the file, 2 measure, 3 formula

	//the name of parent, offset from its point
    public TextLabel(Figure parent, String text, Vector fonts, double offsetX, double offsetY,
	    int size, int style) {
	// x and y stay 0 here; paint uses them only when anchor() finds no point on the parent.
	this(text, fonts, 0, 0, style, size);
	this.parent = parent;
	this.offsetX = offsetX;
	this.offsetY = offsetY;
	kind = "label";
	}

    public TextLabel(String text, Vector fonts, double x, double y, int style, int size) {
	this.text = text;
	this.x = x;
	this.y = y;
	runs = fonts;
	// With no font runs, one run covers the whole text, at size 12 unless a positive size is
	// given.
	if (runs == null) {
	    TextRun run = new TextRun();
	    run.fontName = "SansSerif";
	    run.size = size > 0 ? size : 12;
	    run.style = style;
	    runs = new Vector();
	    runs.addElement(run);
	    }
	kind = "text";
	}

	//keep the name near its figure
    public void constrainOffset(double dx, double dy, Figure parent) {
	// For example, dx = 80 and dy = -70 give offsets 50 and -50.
	offsetX = Math.max(-MAX_OFFSET, Math.min(MAX_OFFSET, dx));
	offsetY = Math.max(-MAX_OFFSET, Math.min(MAX_OFFSET, dy));
	}

	//the value this label shows in a text, or null
    public String value() {
	return null;
	}

	//the point a name is placed from: the parent's point, first point or centre
    Point anchor() {
	if (parent instanceof Point)
	    return (Point)parent;
	if (parent instanceof Line)
	    return ((Line)parent).first;
	if (parent instanceof Arc)
	    return ((Arc)parent).center;
	if (parent instanceof World)
	    return ((World)parent).center;
	if (parent instanceof Polygon)
	    return ((Polygon)parent).vertices[0];
	return null;
	}

    /**
     * This returns the first run whose end lies past i or is open (-1); if none does, it returns
     * the last run.
     */
    TextRun runAt(int i) {
	for (int k=0; k<runs.size(); k++) {
	    TextRun run = (TextRun)runs.elementAt(k);
	    if (run.next == -1 || i < run.next)
		return run;
	    }
	return (TextRun)runs.lastElement();
	}

    Font fontOf(TextRun run) {
	// Masking with 3 keeps only the bold and italic bits of the style.
	return new Font(run.fontName, run.style & 3, run.size);
	}

    public void paint(Graphics g, boolean highlight) {
	// A name is hidden along with its parent.
	if (!valid || (parent != null && !parent.valid))
	    return;
	Point a = anchor();
	double x0 = a == null ? x : a.x+offsetX, top = a == null ? y : a.y+offsetY;
	CabriJava view = host != null ? host : owner;
	if (view != null && !anchored) {	//an anchored text keeps its place on screen
	    x0 -= view.viewX;
	    top -= view.viewY;
	    }
	// Every line steps by the tallest run's height, so runs of different sizes share one baseline
	// per line.
	int height = 0;
	for (int k=0; k<runs.size(); k++)
	    height = Math.max(height, g.getFontMetrics(fontOf((TextRun)runs.elementAt(k))).getHeight());
	int k = 0;
	// The baseline is at four fifths of the height below the top, in integer division: height 15
	// gives 12.
	double cx = x0, base = top+height*4/5;
	TextRun run = runAt(0);
	StringBuffer chunk = new StringBuffer();
	// The loop runs one step past the end with a '\n', so the last chunk is always flushed.
	for (int i=0; i<=text.length(); i++) {
	    char c = i < text.length() ? text.charAt(i) : '\n';
	    TextRun next = i < text.length() ? runAt(i) : run;
	    // A chunk is drawn whenever the font changes or a line ends, and the next chunk starts
	    // where its width ends.
	    if (next != run || c == '\n') {
		g.setFont(fontOf(run));
		g.setColor(run.color);
		g.drawString(chunk.toString(), (int)Math.round(cx), (int)Math.round(base));
		cx += g.getFontMetrics().stringWidth(chunk.toString());
		chunk.setLength(0);
		run = next;
		}
	    if (c == '\n') {
		cx = x0;
		base += height;
		}
	    else if (c != '£')
		chunk.append(c);
	    else {
		String value = null;
		// k carries across '£' signs, so each one takes the next child that has a value; when none
		// is left, '£' is drawn as it stands.
		while (value == null && children != null && k < children.size()) {
		    Object child = children.elementAt(k++);
		    if (child instanceof TextLabel)
			value = ((TextLabel)child).value();
		    }
		chunk.append(value == null ? "£" : value);
		}
	    }
	}
}
