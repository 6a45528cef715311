/*
 * Each test loads a file into a fresh viewer and checks where figures land, either from element
 * coordinates or by painting onto a white image and looking for a figure's palette colour near an
 * expected pixel. Drags go through press, drag and release, so points, arcs and axes are checked
 * after complete moves; one test swaps System.err to check that unknown types and colour codes are
 * reported while the other elements still load.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import org.junit.Test;

public class ViewerTest {

    //10 pixels a unit; (ux, uy) is drawn at (10 ux + 251, 151 - 10 uy)
    static final String HEAD = "Format: new\nPrecision: 10\nWindow: 0 0 50 30\n";

    static CabriJava load(String elements) throws Exception {
	CabriJava c = new CabriJava();
	c.load(new StringReader(HEAD+elements));
	return c;
	}

    static Figure elem(CabriJava c, int i) {
	return (Figure)c.elements.elementAt(i);
	}

    /**
     * This helper releases the button, so each drag ends its grab and the next press picks a
     * figure afresh.
     */
    static void drag(CabriJava c, int x, int y, int x2, int y2) {
	c.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
	c.mouseDragged(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, 0, x2, y2, 1, false));
	c.mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false));
	}

    static BufferedImage paint(CabriJava c) {
	BufferedImage img = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
	Graphics g = img.getGraphics();
	g.setColor(Color.white);
	g.fillRect(0, 0, 500, 300);
	c.paint(g);
	return img;
	}

	//a pixel of the colour of code within one pixel of (x, y)
    static boolean drawn(BufferedImage img, int x, int y, int code) {
	for (int i=-1; i<=1; i++)
	    for (int j=-1; j<=1; j++)
		if (img.getRGB(x+i, y+j) == CabriJava.palette[code].getRGB())
		    return true;
	return false;
	}

    @Test
    public void figuresAreDrawnWhereTheFilePutsThem() throws Exception {
	CabriJava c = load(
	    "0: Pt 0 0\n0 0\n1: Pt 0 0\n10 0\n2: Pt 0 0\n0 10\n3: Pt 0 0\n-10 -5\n"
	    +"4: Seg 2 0 color=5\n0 1\n5: Line 2 0 color=6\n0 2\n6: Ray 2 0 color=7\n3 0\n"
	    +"7: Vec 2 0 color=8\n3 2\n8: Line 1 0 color=16\n1 1 2\n9: Seg 1 0 color=17\n3 1 1\n"
	    +"10: Pt 0 0\n12 -5\n11: Pt 0 0\n18 -5\n12: Pt 0 0\n15 -10\n"
	    +"13: Tr 3 0 color=10 fill=1 fillcolor=9\n10 11 12\n"
	    +"14: Pt 0 0\n-18 10\n15: Pt 0 0\n-12 10\n16: Pt 0 0\n-12 5\n17: Pt 0 0\n-18 5\n"
	    +"18: Pol 4 0 color=11\n14 15 16 17\n19: Pt 0 0\n-10 8\n20: Cir 1 0 color=12\n19 3\n"
	    +"21: Pt 0 0\n5 0\n22: Cir 2 0 color=13\n0 21\n"
	    +"23: Pt 0 0\n-15 -5\n24: Pt 0 0\n-10 -10\n25: Pt 0 0\n-5 -5\n26: Arc 3 0 color=14\n23 24 25\n"
	    +"27: Pt 0 0\n20 12\n28: Axes 1 0 color=15\n27 1 0 0 1\n");
	assertEquals(29, c.elements.size());
	Point d = (Point)elem(c, 3);
	assertEquals(151, d.x, 1e-9);
	assertEquals(201, d.y, 1e-9);
	BufferedImage img = paint(c);
	// Each row is x, y and palette code; for example the ray from D (151, 201) to A (251, 151)
	// steps by (100, -50), and (311, 121) is A plus 0.6 of that step, past A; (371, 111) is B plus
	// twice the screen step (10, -20) of direction (1, 2).
	int[][] expected = {
	    {331, 151, 5},	//segment A B
	    {251, 10, 6}, {251, 280, 6},	//line A C, beyond both points
	    {311, 121, 7},	//ray D A beyond A
	    {201, 126, 8},	//vector D C
	    {371, 111, 16},	//line through B in direction (1, 2)
	    {161, 191, 17},	//ray from D by (1, 1)
	    {401, 201, 10}, {401, 220, 9},	//triangle side and inside
	    {101, 51, 11},	//polygon side
	    {181, 71, 12},	//circle of radius 3 about (-10, 8)
	    {201, 151, 13},	//circle about A through (5, 0)
	    {151, 251, 14},	//arc through its middle point
	    {481, 31, 15}, {451, 100, 15}};	//the axes through (20, 12)
	for (int i=0; i<expected.length; i++)
	    assertTrue("figure "+i, drawn(img, expected[i][0], expected[i][1], expected[i][2]));
	// (91, 231) is D less the same 0.6 step and (141, 211) is D less (10, -10); (151, 151) lies on
	// the arc's circle, centre (151, 201) radius 50, but outside the part between its end points.
	assertFalse("ray behind its start", drawn(img, 91, 231, 7));
	assertFalse("ray by a direction behind its start", drawn(img, 141, 211, 17));
	assertFalse("arc off its three points", drawn(img, 151, 151, 14));
	}

    @Test
    public void namesAreDrawnBesideTheirFiguresInTheirRuns() throws Exception {
	// The label's two runs carry colours 5 and 9; TextLabel.paint draws one run's chunk, then
	// moves cx by that chunk's width before drawing the next, so the test expects colour-9 pixels
	// only right of the colour-5 ones, starting near x = 251 + 12.
	CabriJava c = load("0: Pt 0 0 name=AB lx=1 ly=-1\n0 0\np 0,\"Serif, s 14, c 5, t 1 p 1,\"Serif, s 14, c 9, t 0\n");
	TextLabel label = elem(c, 0).label;
	assertEquals(12, label.offsetX, 1e-9);
	assertEquals(10, label.offsetY, 1e-9);
	BufferedImage img = paint(c);
	int right5 = -1, left9 = 500;
	for (int x=251; x<300; x++)
	    for (int y=151; y<180; y++) {
		if (img.getRGB(x, y) == CabriJava.palette[5].getRGB())
		    right5 = Math.max(right5, x);
		if (img.getRGB(x, y) == CabriJava.palette[9].getRGB())
		    left9 = Math.min(left9, x);
		}
	assertTrue(right5 >= 263);
	assertTrue(left9 > right5 && left9 < 300);
	}

    /**
     * Free points with a segment, circle, three-point polygon, three-point arc and axes, and a
     * point on each of them at 15 to 19; 15, given at unit (4, 1), lands on the segment at x =
     * 291.
     */
    static final String PATHS = "0: Pt 0 0\n0 0\n1: Pt 0 0\n10 0\n2: Seg 2 0\n0 1\n"
	+"3: Pt 0 0\n-10 8\n4: Cir 1 0\n3 3\n"
	+"5: Pt 0 0\n-18 10\n6: Pt 0 0\n-12 10\n7: Pt 0 0\n-12 5\n8: Pol 3 0\n5 6 7\n"
	+"9: Pt 0 0\n-15 -5\n10: Pt 0 0\n-10 -10\n11: Pt 0 0\n-5 -5\n12: Arc 3 0\n9 10 11\n"
	+"13: Pt 0 0\n15 -8\n14: Axes 1 0\n13 1 0 0 1\n"
	+"15: PtOn 1 0\n2 4 1\n16: PtOn 1 0\n4 -10 12\n17: PtOn 1 0\n8 -15 11\n"
	+"18: PtOn 1 0\n12 -11 -11\n19: PtOn 1 2\n14 11 -2\n";

    /**
     * Point 17 is checked against a new Line2 through the polygon's first two vertices, the side
     * at unit y = 10 where 17 was placed at (-15, 11).
     */
    static void assertOnPaths(CabriJava c) {
	Point p = (Point)elem(c, 15);
	assertEquals(0, ((Line)elem(c, 2)).distanceTo(p.x, p.y), 1e-9);
	assertTrue(p.parameter() >= 0 && p.parameter() <= 1);
	Arc circle = (Arc)elem(c, 4);
	p = (Point)elem(c, 16);
	assertEquals(circle.radius, circle.center.distanceTo(p.x, p.y), 1e-9);
	p = (Point)elem(c, 17);
	Polygon poly = (Polygon)elem(c, 8);
	assertEquals(0, new Line2(poly.vertices[0], poly.vertices[1]).distanceTo(p.x, p.y), 1e-9);
	assertTrue(((World)elem(c, 12)).containsPoint(((Point)elem(c, 18)).x, ((Point)elem(c, 18)).y));
	p = (Point)elem(c, 19);
	assertEquals(0, ((Model)elem(c, 14)).axes[1].distanceTo(p.x, p.y), 1e-9);
	}

    @Test
    public void pointsOnObjectsStayOnThemWhenTheObjectsMove() throws Exception {
	CabriJava c = load(PATHS);
	assertOnPaths(c);
	assertEquals(291, ((Point)elem(c, 15)).x, 1e-9);
	assertEquals(51, ((Point)elem(c, 17)).y, 1e-9);
	drag(c, 351, 151, 361, 171);	//segment end
	drag(c, 151, 71, 141, 61);	//circle centre
	drag(c, 71, 51, 81, 31);	//polygon vertex
	drag(c, 201, 201, 211, 211);	//arc end
	drag(c, 401, 131, 421, 131);	//axis turned
	assertOnPaths(c);
	// Point 15 sat 0.4 of the way from A (251, 151) to B (351, 151); with B at (361, 171) it keeps
	// that share, 251 + 0.4 × 110 = 295.
	assertEquals(295, ((Point)elem(c, 15)).x, 1e-9);
	}

    @Test
    public void draggingMovesPointsArcsAndAxes() throws Exception {
	CabriJava c = load(PATHS);
	Point a = (Point)elem(c, 1), p = (Point)elem(c, 15);
	drag(c, 351, 151, 356, 146);	//free point goes where the mouse goes
	assertEquals(356, a.x, 1e-9);
	assertEquals(146, a.y, 1e-9);
	drag(c, (int)p.x, (int)p.y, (int)p.x, 100);	//point on the segment stays on it
	assertEquals(0, ((Line)elem(c, 2)).distanceTo(p.x, p.y), 1e-9);
	World arc = (World)elem(c, 12);
	double sx = arc.startPoint.x, cy = arc.center.y;
	// (116, 236) is about 49.5 pixels from the arc's centre (151, 201), on the arc but on none of
	// its three points, so the arc and all three points shift by (5, 10).
	drag(c, 151-35, 201+35, 151-30, 201+45);	//the arc moves its three points
	assertEquals(sx+5, arc.startPoint.x, 1e-9);
	assertEquals(cy+10, arc.center.y, 1e-9);
	Point end = (Point)elem(c, 11), start = (Point)elem(c, 9);
	double ex = end.x, mx = ((Point)elem(c, 10)).x;
	// Only end point 11 moves; start and middle stay, and the arc is rebuilt so its radius reaches
	// the new end.
	drag(c, (int)ex, (int)end.y, (int)ex+10, (int)end.y);	//an end point moves alone
	assertEquals(ex+10, end.x, 1e-9);
	assertEquals(sx+5, start.x, 1e-9);
	assertEquals(mx, ((Point)elem(c, 10)).x, 1e-9);
	assertEquals(arc.radius, arc.center.distanceTo(end.x, end.y), 1e-9);
	Model model = (Model)elem(c, 14);
	drag(c, 401, 231, 411, 221);	//the axes move with their origin
	assertEquals(411, model.origin.x, 1e-9);
	assertEquals(221, model.origin.y, 1e-9);

	// Axis 0 runs (4, 3) units, (40, -30) pixels, from the origin (251, 151), and axis 1 runs (0,
	// -50) pixels; the unit tick is at (291, 121).
	c = load("0: Pt 0 0\n0 0\n1: Axes 1 0\n0 4 3 0 5\n");
	Model axes = (Model)elem(c, 1);
	drag(c, 291, 121, 271, 136);	//the unit tick dragged half way halves the axes
	assertEquals(20, axes.dx[0], 1e-9);
	assertEquals(-15, axes.dy[0], 1e-9);
	assertEquals(-25, axes.dy[1], 1e-9);
	c.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 271, 136, 1, false));
	// The offset (62, -46) from the origin is 3.1 ticks of (20, -15), snapped to tick 3 at (60,
	// -45).
	c.mouseDragged(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.SHIFT_DOWN_MASK, 313, 105, 1, false));
	assertEquals(60, axes.dx[0], 1e-9);	//with Shift, to the whole tick 3
	assertEquals(-45, axes.dy[0], 1e-9);
	// (331, 91) is (80, -60) from the origin, a third of a tick past tick 1; the turn keeps the
	// length hypot(60, -45) = 75 and takes the direction (60, 80) of the release point from the
	// origin.
	drag(c, 331, 91, 311, 231);	//away from its ticks the axis turns towards the mouse
	assertEquals(0.75, axes.dx[0]/axes.dy[0], 1e-9);
	assertEquals(75, Math.hypot(axes.dx[0], axes.dy[0]), 1e-9);

	c = new CabriJava();	//at the default precision, a tick one unit from the origin
	c.load(new StringReader("Window: 0 0 16 10\n0: Pt 0 0\n0 0\n1: Axes 1 0\n0 1 0 0 1\n"));
	BufferedImage img = paint(c);
	Point o = ((Model)elem(c, 1)).origin;
	assertEquals(0xdd0000, img.getRGB((int)(o.x+37.8), (int)o.y-1) & 0xffffff);	//in the arrows' red
	assertNotEquals(0xdd0000, img.getRGB((int)(o.x+37.8)+4, (int)o.y-1) & 0xffffff);
	}

    @Test
    public void unknownTypesAndColourCodesAreReportedAndTheRestLoads() throws Exception {
	PrintStream err = System.err;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	// The autoflushing stream catches the reports, and finally restores System.err even if load
	// throws.
	System.setErr(new PrintStream(out, true));
	CabriJava c;
	try {
	    c = load("0: Pt 0 0\n0 0\n1: Blob 0 0\n1 1\n2: Pt 0 0 name=B\n10 0\np 0,\"Serif, s 12, c 41, t 0\n"
		+"3: Seg 2 0\n0 2\n4: Pt 0 0 color=45\n5 5\n5: Seg 2 0\n4 2\n");
	    }
	finally {
	    System.setErr(err);
	    }
	assertTrue(out.toString().indexOf("Blob") != -1);
	assertTrue(out.toString().indexOf("Color code 41 not supported") != -1);
	assertTrue(out.toString().indexOf("Color code 45 not supported") != -1);
	// The unknown Blob still takes index 1, so the points and segments keep their numbers; both
	// bad colour codes fall back to black, and segment 5 from (5, 5) starts at x = 301.
	assertEquals(6, c.elements.size());
	assertEquals(Color.black, elem(c, 4).color);
	assertEquals(301, ((Line2)elem(c, 5)).first.x, 1e-9);
	assertEquals(Color.black, ((TextRun)elem(c, 2).label.runs.firstElement()).color);
	Line2 seg = (Line2)elem(c, 3);
	assertTrue(seg.valid);
	assertEquals(351, seg.second.x, 1e-9);
	}

    @Test
    public void aTextShowingAnotherPrecisionMakesTheFileReadAgainWithIt() throws Exception {
	// No Window or Precision line is given; the text element makes the file be read again at
	// precision 40, after which A at (1, 1) sits at (361, 201) and the list holds just two
	// elements.
	CabriJava c = new CabriJava();
	c.load(new StringReader("0: Pt 0 0\n1 1\n1: Text 0 0\n80 -40 0 A P 0 2 1 0 10 0\n\"Hi\"\n"
	    +"p 0,\"Serif, s 12, c 0, t 0\n"));
	assertEquals(40, c.precisionRef, 1e-9);
	assertEquals(2, c.elements.size());
	assertEquals(361, ((Point)elem(c, 0)).x, 1e-9);
	assertEquals(201, ((Point)elem(c, 0)).y, 1e-9);
	}
}
