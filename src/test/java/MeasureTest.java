import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import javax.swing.DebugGraphics;
import org.junit.Test;

//Measures, formulas, texts, text groups, tables, angle marks, transfers and the linked model,
//through the reader. A unit is 40 pixels: (u, v) is at (321+40u, 241-40v) on screen.
public class MeasureTest {

    /**
     * Precision 40 means 40 pixels a unit.
     */
    static final String HEAD = "Window: 0 0 16 12\nPrecision: 40\nLanguage: en\n";
    static final String FONT = "p 0,\"Serif, s 12, c 0, t 0\n";
    static final String AT = " -200 -200 0 A P 0\n"+FONT;	//a measure's place and font
    static final String LINKED = " 0 0 0 A P 0 1 1 0 0.3 0\n";

    static String pt(double x, double y) {
	return "0: Pt 0 0\n"+x+" "+y+"\n";
	}

    static String el(String head, String args) {
	return "0: "+head+"\n"+args+"\n";
	}

    static CabriJava load(String text) throws Exception {
	CabriJava c = new CabriJava();
	c.load(new StringReader(HEAD+text));
	return c;
	}

    static double value(CabriJava c, int i) {
	// Only elements that are Offset can be read here.
	return ((Offset)c.elements.elementAt(i)).value;
	}

    static void drag(CabriJava c, int x, int y, int x2, int y2) {
	c.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
	c.mouseDragged(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, 0, x2, y2, 1, false));
	}

	//the strings drawn by painting c, with their places
    static String painted(CabriJava c) {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	// setLogStream is static. With LOG_OPTION, each drawString is logged with its string in quotes
	// and its point, and place() relies on that format.
	DebugGraphics.setLogStream(new PrintStream(out));
	DebugGraphics g = new DebugGraphics(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB).getGraphics());
	g.setDebugOptions(DebugGraphics.LOG_OPTION);
	c.paint(g);
	return out.toString();
	}

    @Test
    public void measuresGiveTheirValuesAndFollowADrag() throws Exception {
	//A(0,0) B(3,0) C(0,4); 3 AB; 4 ABC; 5 circle A r 2; 6 line BC
	CabriJava c = load(pt(0, 0)+pt(3, 0)+pt(0, 4)+el("Seg 2 0", "0 1")+el("Pol 3 0", "0 1 2")
	    +el("Cir 1 0", "0 2")+el("Line 2 0", "1 2")
	    +el("Lgth 2 0", "0 1"+AT)+el("Lgth 1 0", "3"+AT)+el("Lgth 1 0", "4"+AT)+el("Lgth 1 0", "5"+AT)
	    +el("Lgth 2 0", "2 3"+AT)+el("Area 1 0", "4"+AT)+el("Area 1 0", "5"+AT)
	    +el("Slope 1 0", "6"+AT)+el("AngVal 3 0", "1 0 2"+AT)+el("XCoord 1 0", "1"+AT)
	    +el("YCoord 1 0", "2"+AT)+el("Num 0 0", " 10 10 2.5 A P 0\n"+FONT));
	// Values in order: AB, the segment's length, the perimeter 3+4+5, the circle's perimeter, C's
	// distance to AB, the triangle's and circle's areas, BC's slope -4/3, the angle at A, B's x,
	// C's y, the number.
	double[] before = {3, 3, 12, 4*Math.PI, 4, 6, 4*Math.PI, -4/3.0, 90, 3, 4, 2.5};
	for (int i=0; i<before.length; i++)
	    assertEquals("element "+(7+i), before[i], value(c, 7+i), 1e-9);
	// With B at (4, 3), BC is √17, the area is 8, C is 16/5 from AB, and BC's slope is 1/-4.
	drag(c, 441, 241, 481, 121);	//B to (4,3)
	double[] after = {5, 5, 9+Math.sqrt(17), 4*Math.PI, 3.2, 8, 4*Math.PI, -0.25,
	    90-Math.toDegrees(Math.atan2(3, 4)), 4, 4, 2.5};
	for (int i=0; i<after.length; i++)
	    assertEquals("element "+(7+i), after[i], value(c, 7+i), 1e-9);
	}

    @Test
    public void formulaEvaluatesFunctionsPowersUnitsAndMeasures() throws Exception {
	//a = 4, b = 1.5: -2 + 2.25*(0.1 m = 10 cm) + 3 + 0.5 - 2 + 4
	CabriJava c = load(pt(0, 0)+pt(4, 0)+el("Lgth 2 0", "0 1"+AT)
	    +el("Num 0 0", LINKED+"1.5")+FONT
	    +el("Formula 2 0 dec=3", "2 3"+LINKED+"-sqrt(a)+b^2*0.1m+abs(-3)+cos(60)-a÷2+max(b,a)")+FONT);
	// √4 = 2, 2.25 × 0.1 m = 2.25 × 10 cm = 22.5, cos takes degrees, a÷2 = 2, max = 4.
	assertEquals(-2+22.5+3+0.5-2+4, value(c, 4), 1e-9);
	// dec=3 gives three decimals.
	assertEquals("26.000", ((Offset)c.elements.elementAt(4)).value());
	drag(c, 481, 241, 441, 241);	//a = 3
	assertEquals(-Math.sqrt(3)+22.5+3+0.5-1.5+3, value(c, 4), 1e-9);
	//a number with dot thousands and a decimal comma
	assertEquals(1234.5, value(load("Format: new\n"+el("Num 0 0 dec=2", LINKED+"1.234,50")+FONT), 0), 1e-9);
	}

    @Test
    public void unknownFunctionAndBadNumberAreReportedAndTheRestLoads() throws Exception {
	// Output is restored in finally even if load throws.
	PrintStream old = System.out;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	System.setOut(new PrintStream(out));
	CabriJava c;
	try {
	    c = load(el("Num 0 0", LINKED+"x1")+FONT+el("Num 0 0", LINKED+"3")+FONT
		+el("Formula 1 0", "1"+LINKED+"foo(a)+2")+FONT+pt(1, 1));
	    }
	finally {
	    System.setOut(old);
	    }
	assertTrue(out.toString().indexOf("Number parsing error") >= 0);
	assertTrue(out.toString().indexOf("Illegal function in formula : foo") >= 0);
	// "x1" does not parse, so that number is invalid.
	assertFalse(((Figure)c.elements.elementAt(0)).valid);
	assertEquals(5, value(c, 2), 1e-9);
	Point p = (Point)c.elements.elementAt(3);
	// A point after the bad lines still loads at unit (1, 1).
	assertEquals(361, p.x, 1e-9);
	assertEquals(201, p.y, 1e-9);
	}

    @Test
    public void textShowsItsMeasureOnceAndUpdates() throws Exception {
	// dec=1 with unit=cm shows 3 as "3.0 cm".
	CabriJava c = load(pt(0, 0)+pt(3, 0)+el("Lgth 2 0 dec=1 unit=cm", "0 1"+AT)
	    +el("Text 1 0", "2 0 0 0 A P 0 5 5 0 0.3 0")+"\"AB = \"# !\"\n"+FONT);
	String s = painted(c);
	assertTrue(s.indexOf("\"AB = 3.0 cm !\"") >= 0);
	// The value is drawn only once.
	assertEquals(s.indexOf("3.0 cm"), s.lastIndexOf("3.0 cm"));
	drag(c, 441, 241, 481, 241);
	assertTrue(painted(c).indexOf("\"AB = 4.0 cm !\"") >= 0);
	}

	//a text group: its kind's type, its elements and two labels "N/1 value", "N/2 value"
    static String group(String type, String args, int n) {
	String s = el(type, args);
	for (int i=1; i<3; i++)
	    s += "L 0 1 "+i+" 0 0.3 0\n\""+n+"/"+i+" \"#\"\n"+FONT;
	return s;
	}

    @Test
    public void textGroupsAndTableShowTheirValues() throws Exception {
	//A(0,0) B(3,0) C(0,4); 3 AB; 4 BC; 5 horizontal through C; 6 circle A r 2; 7 text
	CabriJava c = load(pt(0, 0)+pt(3, 0)+pt(0, 4)+el("Line 2 0", "0 1")+el("Line 2 0", "1 2")
	    +el("Line 1 0", "2 1 0")+el("Cir 1 0", "0 2")
	    +el("Text 0 0", "0 0 0 A P 0 5 5 0 0.3 0")+"\"AB = \"#\"\n"+FONT
	    +group("LLAngle 2 0", "3 4", 8)+group("LLDist 2 0", "3 5", 9)+group("PDist 2 0", "1 6", 10)
	    +group("PAngle 3 0", "2 1 0", 11)+group("POAngle 3 0", "0 1 2", 12)
	    +el("Table 1 0", "7 0 0 0 0.3 0")+"3.5\t2\n4\t5\n"+FONT+"\n");
	String s = painted(c);
	// atan(4/3) is 53.13 degrees; the lines AB and y = 4 are 4 apart; B is 3 - 2 = 1 from the
	// circle; 306.87 is 360 - 53.13.
	String[] shown = {"8/1 53.13", "8/2 53.13", "9/1 4.00", "10/2 1.00", "11/1 53.13", "12/1 306.87"};
	for (int i=0; i<shown.length; i++)
	    assertTrue(shown[i], s.indexOf("\""+shown[i]+"\"") >= 0);
	//the table: "AB = " heading the first column, then 3.5 and 4 below it, 2 and 5 to the right
	int[] head = place(s, "AB = "), a = place(s, "3.5"), b = place(s, "4"), d = place(s, "2"), e = place(s, "5");
	assertEquals(head[0], a[0]);
	assertEquals(head[0], b[0]);
	assertEquals(d[0], e[0]);
	assertTrue(d[0] > a[0]);
	// y grows downward, so the heading is above the rows.
	assertTrue(head[1] < a[1] && a[1] < b[1] && a[1] == d[1] && b[1] == e[1]);
	}

	//where the string was drawn
    static int[] place(String log, String text) {
	int i = log.indexOf("\""+text+"\" at: java.awt.Point[x=");
	assertTrue(text, i >= 0);
	// "x=5,y=7]" splits into x, 5, y, 7, so x is at index 1 and y at index 3.
	String[] xy = log.substring(log.indexOf("x=", i)).split("[=,\\]]");
	return new int[] {Integer.parseInt(xy[1]), Integer.parseInt(xy[3])};
	}

    @Test
    public void angleMarkAndTransfersOntoACircleAndARay() throws Exception {
	//A(0,0) B(2,0) C(0,3); 3 mark B-A-C radius 30; 5 AB = 2; 6 circle A r 2; 8 ray AC
	CabriJava c = load(pt(0, 0)+pt(2, 0)+pt(0, 3)+el("Angle 3 0", "1 0 2 1 30")
	    +el("AngVal 1 0", "3"+AT)+el("Lgth 2 0", "0 1"+AT)+el("Cir 1 0", "0 2")
	    +el("Transfer 3 0", "6 1 5")+el("Ray 2 0", "0 2")+el("Transfer 2 0", "8 5"));
	assertEquals(90, value(c, 4), 1e-9);
	Point onCircle = (Point)c.elements.elementAt(7), onRay = (Point)c.elements.elementAt(9);
	assertEquals(321+80*Math.cos(1), onCircle.x, 1e-9);	//80 px along r 80: 1 radian up from B
	assertEquals(241-80*Math.sin(1), onCircle.y, 1e-9);
	// The length 2 is 80 pixels up the ray from A.
	assertEquals(321, onRay.x, 1e-9);
	assertEquals(161, onRay.y, 1e-9);
	BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
	java.awt.Graphics g = img.getGraphics();
	g.setColor(java.awt.Color.white);
	g.fillRect(0, 0, 640, 480);
	c.paint(g);
	// 21 pixels diagonally is about 30, the mark's radius, in the quarter between B and C.
	assertTrue(dark(img, 321+21, 241-21));	//the arc between B's side and C's side
	assertFalse(dark(img, 321-21, 241+21));
	assertFalse(dark(img, 321+21, 241+21));
	}

    static boolean dark(BufferedImage img, int x, int y) {
	// A 3 by 3 square allows for a pixel of drift.
	for (int i=-1; i<=1; i++)
	    for (int j=-1; j<=1; j++)
		if ((img.getRGB(x+i, y+j) & 0xffffff) != 0xffffff)
		    return true;
	return false;
	}

    @Test
    public void linkedModelPlacesPointsOnTheirObjects() throws Exception {
	//a free point read as it stands, a point on a circle and one on a line at random, a fixed
	//length, elements linked
	CabriJava c = load("Model: Fig Rnd\n"+pt(1, 1)
	    +el("Cir 1 0", "0 2")+el("PtOn 1 0", "1 0 0")+el("Line 1 0", "0 1 0")+el("PtOn 1 0", "3 0 0")
	    +el("Lgth 2 0 fixed", "0 2"));
	Point a = (Point)c.elements.elementAt(0);
	// A free point keeps its place, unit (1, 1).
	assertEquals(361, a.x, 1e-9);
	assertEquals(201, a.y, 1e-9);
	Arc circle = (Arc)c.elements.elementAt(1);
	Point p = (Point)c.elements.elementAt(2), q = (Point)c.elements.elementAt(4);
	assertEquals(circle.radius, circle.center.distanceTo(p.x, p.y), 1e-9);
	assertEquals(0, ((Line)c.elements.elementAt(3)).distanceTo(q.x, q.y), 1e-9);
	Offset fixed = (Offset)c.elements.elementAt(5);
	// The fixed length is the radius in pixels over 40, in centimetres.
	assertEquals(circle.radius/40, fixed.value, 1e-9);
	assertEquals("cm", fixed.unit);
	assertTrue(fixed.linked && "Fig".equals(fixed.linkType));
	}
}
