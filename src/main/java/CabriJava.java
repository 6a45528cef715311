/*
 * Reads a construction file line by line into lines, then parses it with read(): header keys set
 * the window, scale, language and model, and each numbered entry becomes a Figure through
 * ConstructionReader, appended to elements. The lines vector and the lineIndex cursor are shared
 * by read(), readToken() and readElement(). Painting walks elements in order, and a mouse drag
 * moves the picked element and then refreshes every element before repainting.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The viewer: reads a construction file, draws it and lets the user drag it with the mouse.
 */
public class CabriJava extends Panel implements MouseListener, MouseMotionListener {

    /**
     * Parallel to TYPE_CODES: the name at index i maps to the code at the same index, so both
     * arrays must keep 45 entries in the same order.
     */
    static final String TYPE_NAMES[] = {"Pt", "PtOn", "Line", "Vec", "Seg", "Ray", "Tr", "Biss",
	"Par", "Int", "Cir", "Arc", "Pol", "Perp", "Mid", "PBiss", "Sym", "Refl", "Inv", "Transl",
	"Text", "Lgth", "Area", "Slope", "AngVal", "XCoord", "YCoord", "Num", "Transfer", "Rot",
	"Dil", "Axes", "Angle", "PReg", "PolReg", "Formula", "Locus", "Con", "Grid", "LLAngle",
	"LLDist", "PDist", "PAngle", "POAngle", "Table"};
    static final int TYPE_CODES[] = {0, 2, 5, 9, 12, 15, 18, 20,
	24, 28, 31, 34, 37, 40, 43, 46, 51, 54, 58, 61,
	65, 69, 72, 76, 80, 83, 89, 90, 94, 100,
	103, 106, 110, 115, 119, 125, 132, 137, 140, 144,
	149, 153, 158, 163, 167};
    /**
     * Example: 2 units become 75.6 pixels.
     */
    static final double PRECISION = 37.8;	//pixels per unit

    Vector elements, dependents, types, argLists, flags;
    Dimension cellSize = new Dimension(3, 3);
    int originX, originY;
    double viewX = 0, viewY = 0;
    static final int minTickSpacing = 38;	//the least spacing of the axes' ticks, in pixels
    /**
     * precisionRef is the scale every parse uses; precisionValue is the one load() switches to for
     * a second pass.
     */
    double precisionRef = PRECISION, precisionValue;
    boolean hasPrecision = false, precisionChanged = false;
    String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    String osName = System.getProperty("os.name");
    String language;
    Locale locale;
    boolean oldFormat, newFormat;
    Figure model;
    String mode;
    int currentStage = 0, modelStage = 0;
    StringTokenizer tokenizer;
    String formulaText;
    static Color[] palette = new Color[41];
    static ResourceBundle messages = ResourceBundle.getBundle("messages");
    static double unitScale = 1;
    static Random random = new Random();

    Vector lines = new Vector();	//the file
    int lineIndex;
    Figure picked;
    int lastX, lastY;

    static {
	//0 black, 1 white, greys, then the hue circle in three shades
	int[] greys = {0x000000, 0xffffff, 0x404040, 0x808080, 0xc0c0c0};
	// Five greys fill indices 0 to 4, and 36 hues follow.
	for (int i=0; i<5; i++)
	    palette[i] = new Color(greys[i]);
	// Hue steps by 30° over 12 entries; row i/12 (0, 1, 2) gives saturation 1, 0.7, 0.4 and
	// brightness 1, 0.75, 0.5. Index 18 (i=13) is hue 1/12, saturation 0.7, brightness 0.75.
	for (int i=0; i<36; i++)
	    palette[5+i] = Color.getHSBColor((i%12)/12f, 1f-(i/12)*0.3f, 1f-(i/12)*0.25f);
	}

    public CabriJava() {
	setBackground(Color.white);
	addMouseListener(this);
	addMouseMotionListener(this);
	}

    static double nextRandom() {
	return random.nextDouble();
	}

	//next line of the file, null at the end
    String readToken() {
	// Advances the shared cursor, so readElement() consuming an argument line hides that line from
	// read().
	return lineIndex < lines.size() ? (String)lines.elementAt(lineIndex++) : null;
	}

    double parseValue(String token) {
	// Malformed text throws NumberFormatException, which the loop in read() reports for that line.
	return new Double(token).doubleValue();
	}

    double parseCoord(String token, int origin) {
	// Example: "1.5" with origin 0 gives 1.5·37.8 = 56.7.
	return parseValue(token)*precisionRef-origin;
	}

    void error(String message, int level, String title) {
	System.err.println(title+": "+message);
	}

	//read a construction, again with the precision its texts show when that differs
    public void load(Reader in) throws IOException {
	BufferedReader reader = new BufferedReader(in);
	String line;
	while ((line = reader.readLine()) != null)
	    lines.addElement(line);
	// The first pass may set precisionChanged; read() restarts at lineIndex 0 with fresh vectors,
	// so the elements from the first pass are discarded.
	read();
	if (precisionChanged) {
	    precisionRef = precisionValue;
	    hasPrecision = true;
	    read();
	    }
	}

    void read() {
	elements = new Vector(); dependents = new Vector(); types = new Vector();
	argLists = new Vector(); flags = new Vector();
	lineIndex = 0;
	model = null;
	oldFormat = newFormat = false;
	locale = Locale.getDefault();
	language = locale.getLanguage();
	// The default canvas is 640×480 pixels expressed in units, about 16.93×12.7 at the default
	// scale.
	double cx = 0, cy = 0, width = 640/precisionRef, height = 480/precisionRef;
	setWindow(cx, cy, width, height);
	String line;
	while ((line = readToken()) != null) {
	    int colon = line.indexOf(':');
	    // Lines with no colon, or with nothing before it, are skipped.
	    String key = colon < 0 ? "" : line.substring(0, colon).trim();
	    if (key.length() == 0)
		continue;
	    StringTokenizer tok = new StringTokenizer(line.substring(colon+1));
	    try {
		if (Character.isDigit(key.charAt(0)))
		    readElement(tok);
		else if (key.equals("Format")) {
		    String format = tok.nextToken();
		    oldFormat = format.equals("old");
		    newFormat = format.equals("new");
		    }
		else if (key.equals("Window")) {
		    cx = parseValue(tok.nextToken());
		    cy = parseValue(tok.nextToken());
		    width = parseValue(tok.nextToken());
		    height = parseValue(tok.nextToken());
		    }
		else if (key.equals("Precision")) {
		    precisionRef = parseValue(tok.nextToken());
		    hasPrecision = true;
		    }
		else if (key.equals("Language")) {
		    language = tok.nextToken();
		    locale = new Locale(language);
		    }
		else if (key.equals("Model")) {
		    model = new Figure();
		    model.type = tok.nextToken();
		    mode = tok.nextToken();
		    }
		}
	    catch (Exception e) {
		// The failing line is reported and reading goes on with the next line.
		error(e.toString(), 2, "Illegal line "+line);
		}
	    // Reapplies the window after every header line, so a later Precision also rescales an
	    // earlier Window; charAt(0) is safe because empty keys were skipped.
	    if (!Character.isDigit(key.charAt(0)))
		setWindow(cx, cy, width, height);
	    }
	}

	//the canvas showing width by height units about (cx, cy)
    void setWindow(double cx, double cy, double width, double height) {
	// Example at 37.8: width 16.93 units gives w=640, and cx=0 gives originX = −320; with h=480,
	// originY = 240, because y is flipped.
	int w = (int)Math.round(width*precisionRef), h = (int)Math.round(height*precisionRef);
	originX = (int)Math.round(cx*precisionRef-w/2);
	originY = (int)Math.round(cy*precisionRef+h/2);
	setSize(w, h);
	}

	//one element: its header line (already split), its line of arguments and what its type reads
    void readElement(StringTokenizer tok) {
	ConstructionReader reader = new ConstructionReader(this);
	reader.type = tok.nextToken();
	reader.argCount = Integer.parseInt(tok.nextToken());
	reader.flags = Long.parseLong(tok.nextToken());
	// The new element's index is its position in elements, which placeholders below keep in step.
	reader.index = elements.size();
	reader.lineWidth = 1;
	reader.unit = "WU";
	reader.text = "";
	int code = -1;
	// No match leaves code −1; with duplicates, the last match wins.
	for (int i=0; i<TYPE_NAMES.length; i++)
	    if (TYPE_NAMES[i].equals(reader.type))
		code = TYPE_CODES[i];
	boolean labelled = false;
	while (tok.hasMoreTokens()) {
	    String token = tok.nextToken();
	    int eq = token.indexOf('=');
	    // A bare token such as hidden gets the whole token as both key and value, because eq+1 is
	    // 0.
	    String key = eq < 0 ? token : token.substring(0, eq), value = token.substring(eq+1);
	    if (key.equals("code"))
		reader.typeCode = Integer.parseInt(value);
	    else if (key.equals("color"))
		reader.lineColor = reader.colorFromCode(Integer.parseInt(value));
	    else if (key.equals("fill"))
		reader.fillIndex = Integer.parseInt(value);
	    else if (key.equals("fillcolor"))
		reader.fillColor = reader.colorFromCode(Integer.parseInt(value));
	    else if (key.equals("width"))
		reader.lineWidth = Integer.parseInt(value);
	    else if (key.equals("hidden"))
		reader.visible = false;
	    else if (key.equals("traced"))
		reader.traced = true;
	    else if (key.equals("fixed"))
		reader.free = false;
	    else if (key.equals("name")) {
		reader.text = value;
		reader.valueVisible = true;
		}
	    else if (key.equals("lx")) {
		reader.labelX = parseCoord(value, 0);
		labelled = true;
		}
	    else if (key.equals("ly")) {
		// Negated because label y in the file points the other way to screen y.
		reader.labelY = - parseCoord(value, 0);
		labelled = true;
		}
	    else if (key.equals("size"))
		reader.textSize = Integer.parseInt(value);
	    else if (key.equals("style"))
		reader.fontStyle = Integer.parseInt(value);
	    else if (key.equals("dec"))
		reader.decimals = Integer.parseInt(value);
	    else if (key.equals("unit"))
		reader.unit = value;
	    else if (key.equals("formula"))
		reader.formula = value;
	    }
	reader.args = new Vector();
	// The argument line follows the header; at end of file readToken() gives null, which
	// StringTokenizer rejects, and read() catches that.
	StringTokenizer args = new StringTokenizer(readToken());
	// The first argCount tokens become Integers and the rest stay strings: with argCount 2, "3 5
	// abc" gives 3, 5, "abc".
	for (int i=0; args.hasMoreTokens(); i++)
	    if (i < reader.argCount)
		reader.args.addElement(new Integer(args.nextToken()));
	    else reader.args.addElement(args.nextToken());
	Figure elem = reader.createElement(code);
	// A placeholder keeps later element indices aligned when the type is not built.
	if (elem == null) {
	    //keep the numbering of the elements that follow
	    elem = new Figure();
	    elem.valid = false;
	    reader.valueVisible = false;
	    }
	elem.labelled = labelled;
	reader.addToConstruction(elem);
	}

	//every element, in construction order
    void refreshAll() {
	// Each element is refreshed after those stored before it, in one pass.
	for (int i=0; i<elements.size(); i++)
	    ((Figure)elements.elementAt(i)).refresh();
	}

    public void paint(Graphics g) {
	// GridLayer reads getClipBounds(), so an unclipped Graphics gets the whole panel as its clip.
	if (g.getClipBounds() == null)
	    g.setClip(0, 0, getSize().width, getSize().height);
	for (int i=0; i<elements.size(); i++) {
	    Figure elem = (Figure)elements.elementAt(i);
	    if (elem.shown && !elem.hidden) {
		elem.paint(g, elem == picked);
		if (elem.label != null)
		    elem.label.paint(g, false);
		}
	    }
	}

    public Dimension getPreferredSize() {
	return getSize();
	}

    public void mousePressed(MouseEvent e) {
	picked = null;
	// The last hit element in order wins, except that any hit Point wins over it: a segment and
	// its endpoint both within 3 pixels give the endpoint.
	Figure point = null;	//a point under the mouse comes before the figures built on it
	for (int i=0; i<elements.size(); i++) {
	    Figure elem = (Figure)elements.elementAt(i);
	    if (elem.shown && !elem.hidden && elem.selectable && elem.hitTest(e.getX(), e.getY(), 3)) {
		picked = elem;
		if (elem instanceof Point)
		    point = elem;
		}
	    }
	if (point != null)
	    picked = point;
	lastX = e.getX();
	lastY = e.getY();
	repaint();
	}

    public void mouseDragged(MouseEvent e) {
	if (picked == null)
	    return;
	// With Shift held, the drag goes through dragPointSnapped().
	if (e.isShiftDown())
	    picked.dragPointSnapped(lastX, lastY, e.getX(), e.getY());
	else picked.translate(lastX, lastY, e.getX(), e.getY());
	// Refresh runs after the move so that dependent elements follow it before the repaint.
	refreshAll();
	// Each drag step is measured from the previous event, not from the press.
	lastX = e.getX();
	lastY = e.getY();
	repaint();
	}

    public void mouseReleased(MouseEvent e) {
	picked = null;
	repaint();
	}

    public void mouseClicked(MouseEvent e) {
	}

    public void mouseEntered(MouseEvent e) {
	}

    public void mouseExited(MouseEvent e) {
	}

    public void mouseMoved(MouseEvent e) {
	}

    public static void main(String[] args) throws IOException {
	CabriJava cabri = new CabriJava();
	// Reads args[0] as a UTF-8 file before the panel is shown.
	cabri.load(new InputStreamReader(new FileInputStream(args[0]), "UTF-8"));
	Frame frame = new Frame(args[0]);
	frame.add(cabri);
	frame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		System.exit(0);
		}
	    });
	// pack() takes getPreferredSize(), which is the size setWindow() gave the panel.
	frame.pack();
	frame.setVisible(true);
	}
}
