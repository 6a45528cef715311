import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import org.junit.Test;

//intersections, the conic through five points and loci, through loaded files; 10 pixels a unit,
//unit (0, 0) at pixel (321, 241)
public class IntersectionTest {

    static CabriJava load(String elements) throws Exception {
	CabriJava c = new CabriJava();
	// Window 0 0 puts unit (0, 0) at pixel (321, 241).
	c.load(new StringReader("Precision: 10\nWindow: 0 0 64 48\n"+elements));
	return c;
	}

	//drag the point at unit (u, v) by (du, dv) units
    static void drag(CabriJava c, double u, double v, double du, double dv) {
	// The cast truncates, so u, v and the move should give whole pixels.
	int x = (int)(321+10*u), y = (int)(241-10*v);
	c.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
	c.mouseDragged(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, 0, x+(int)(10*du), y-(int)(10*dv), 1, false));
	}

    static void at(CabriJava c, int i, double u, double v, double eps) {
	Point p = (Point)c.elements.elementAt(i);
	assertTrue("element "+i, p.valid);
	assertEquals("x of "+i, 321+10*u, p.x, eps);
	assertEquals("y of "+i, 241-10*v, p.y, eps);
	}

    static final double R3 = Math.sqrt(3);
    /**
     * Each row holds an element index and its expected unit x and y. Row 10 is where the line
     * through (-5, 0) and (3, 4), of slope 0.5, meets x = 0 at 2.5.
     */
    static final double[][] KINDS = {{5, -5, 0}, {6, 5, 0}, {7, 0, 5}, {8, 3, 4}, {10, 0, 2.5},
	{12, 1.5+2*R3, 2-1.5*R3}, {14, 1.5-2*R3, 2+1.5*R3}, {20, 2.5, 2.5*R3}, {21, 3.6, 4.8}, {22, 5, 0}};

    @Test
    public void intersectionsOfEachKindAreInPlaceAndFollowADrag() throws Exception {
	CabriJava c = load("0: Pt 0 0\n0 0\n1: Cir 1 0 hidden\n0 5\n2: Line 1 0 hidden\n0 1 0\n"
	    +"3: Line 1 0 hidden\n0 0 1\n4: Line 1 0 hidden\n0 3 4\n5: Int 2 0\n2 1\n6: Int 2 1\n2 1\n"
	    +"7: Int 2 1\n3 1\n8: Int 2 1\n4 1\n9: Line 2 0 hidden\n5 8\n10: Int 2 0\n9 3\n"
	    +"11: Cir 1 0 hidden\n8 5\n12: Int 2 1\n1 11\n13: Arc 3 0 hidden\n5 7 6\n14: Int 2 0\n13 11\n"
	    +"15: Cir 1 0 hidden\n6 5\n16: Line 1 0 hidden\n6 0 1\n17: Int 2 1\n16 15\n18: Int 2 1\n2 15\n"
	    +"19: Arc 3 0 hidden\n0 17 18\n20: Int 2 0\n13 19\n21: Int 2 1\n4 19\n22: Int 3 0\n2 1 5\n");
	for (int i=0; i<KINDS.length; i++)
	    at(c, (int)KINDS[i][0], KINDS[i][1], KINDS[i][2], 1e-6);
	drag(c, 0, 0, -2, 2);	//everything is built on the point dragged, so moves with it
	for (int i=0; i<KINDS.length; i++)
	    at(c, (int)KINDS[i][0], KINDS[i][1]-2, KINDS[i][2]+2, 1e-6);
	}

    /**
     * Each point must be invalid, and the pixel where it last stood must stay the white
     * background.
     */
    static void gone(CabriJava c, int[] elements) {
	BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
	image.getGraphics().fillRect(0, 0, 640, 480);
	c.paint(image.getGraphics());
	for (int i=0; i<elements.length; i++) {
	    Point p = (Point)c.elements.elementAt(elements[i]);
	    assertFalse("element "+elements[i], p.valid);
	    assertEquals(0xffffff, image.getRGB((int)Math.round(p.x), (int)Math.round(p.y)) & 0xffffff);
	    }
	}

    @Test
    public void aCrossingThatStopsExistingIsInvalidUndrawnAndComesBack() throws Exception {
	CabriJava c = load("0: Pt 0 0\n0 0\n1: Pt 0 0\n10 0\n2: Seg 2 0 hidden\n0 1\n3: Pt 0 0\n5 -5\n"
	    +"4: Pt 0 0\n5 5\n5: Line 2 0 hidden\n3 4\n6: Int 2 0\n2 5\n7: Cir 1 0 hidden\n0 5\n"
	    +"8: Pt 0 0\n0 8\n9: Cir 1 0 hidden\n8 5\n10: Int 2 0\n7 9\n11: Pt 0 0\n-25 0\n12: Pt 0 0\n-20 5\n"
	    +"13: Pt 0 0\n-15 0\n14: Arc 3 0 hidden\n11 12 13\n15: Pt 0 0\n-12 0\n16: Cir 1 0 hidden\n15 5\n"
	    +"17: Int 2 0\n14 16\n18: Int 2 0\n2 7\n");
	assertFalse(((Point)c.elements.elementAt(18)).valid);	//(-5, 0), off the segment
	// The line from (25, -5) to (5, 5) meets y = 0 at x = 15, past the segment's end at 10.
	drag(c, 5, -5, 20, 0);	//the line crosses the segment's line beyond its end
	// The centres are 12 apart, more than 5 + 5.
	drag(c, 0, 8, 0, 4);	//circles apart
	// The circles about (-20, 0) and (-20, -8) cross at y = -4, under the arc, which is the upper
	// half.
	drag(c, -12, 0, -8, -8);	//the crossing falls on the circle's other half
	gone(c, new int[] {6, 10, 17});
	drag(c, 25, -5, -20, 0);
	drag(c, 0, 12, 0, -4);
	drag(c, -20, -8, 8, 8);
	at(c, 6, 5, 0, 1e-6);
	// Circles of radius 5 about (0, 0) and (0, 8) cross at y = 4, x = ±3.
	at(c, 10, -3, 4, 1e-6);
	// Circles of radius 5 about (-20, 0) and (-12, 0) cross at x = -16, y = ±3.
	at(c, 17, -16, 3, 1e-6);
	// Point 4 moves to (15, -5), so the line becomes y = -5.
	drag(c, 5, 5, 10, -10);	//parallel lines
	gone(c, new int[] {6});
	drag(c, 15, -5, -10, 10);
	at(c, 6, 5, 0, 1e-6);
	}

    @Test
    public void theConicThroughFivePointsOfAnEllipseAndItsCrossings() throws Exception {
	//x²/25 + y²/9 = 1, and x²/9 + y²/25 = 1
	CabriJava c = load("0: Pt 0 0\n5 0\n1: Pt 0 0\n-5 0\n2: Pt 0 0\n0 3\n3: Pt 0 0\n0 -3\n"
	    +"4: Pt 0 0\n4 1.8\n5: Con 5 0\n0 1 2 3 4\n6: PtOn 1 0\n5 0 10\n7: Pt 0 0\n-10 1.8\n"
	    +"8: Pt 0 0\n10 1.8\n9: Line 2 0\n7 8\n10: Int 2 1\n5 9\n11: Pt 0 0\n0 0\n12: Cir 1 0\n11 4\n"
	    +"13: Int 2 2\n5 12\n14: Pt 0 0\n4 0\n15: Pt 0 0\n0 4\n16: Pt 0 0\n-4 0\n17: Arc 3 0\n14 15 16\n"
	    +"18: Int 2 3\n5 17\n19: Pt 0 0\n3 0\n20: Pt 0 0\n-3 0\n21: Pt 0 0\n0 5\n22: Pt 0 0\n0 -5\n"
	    +"23: Pt 0 0\n1.8 4\n24: Con 5 0\n19 20 21 22 23\n25: Int 2 1\n5 24\n");
	//the line from the first point (5, 0) towards (0, 10) meets it again at t = 90/109
	at(c, 6, 455.0/109, 180.0/109, 1e-6);
	//crossings ordered by their direction from (5, 0), counter-clockwise from 0 to 180 degrees
	double a = Math.sqrt(10.9375), b = 15/Math.sqrt(34);
	// y = 1.8 meets the ellipse at x = ±4.
	at(c, 10, -4, 1.8, 1e-6);
	// The circle of radius 4 gives 25 - 16y²/9 = 16, so y = 2.25 and x² = 16 - 5.0625.
	at(c, 13, a, 2.25, 1e-6);
	at(c, 18, -a, 2.25, 1e-6);
	// The ellipses meet where x² = y², with x² = 225/34.
	at(c, 25, b, -b, 1e-6);
	BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
	image.getGraphics().fillRect(0, 0, 640, 480);
	c.paint(image.getGraphics());
	// 9/25 + 5.76/9 = 1, at pixel (321+30, 241-24).
	assertEquals(0, image.getRGB(351, 217) & 0xffffff);	//(3, 2.4) is on it
	}

    @Test
    public void theLocusOfAMidpointAndAPointOnIt() throws Exception {
	//M, midpoint of A (-6, 0) and P on the circle about (4, 0) of radius 4, runs on the circle
	//about (-1, 0) of radius 2
	CabriJava c = load("0: Pt 0 0\n-6 0\n1: Pt 0 0\n4 0\n2: Cir 1 0 hidden\n1 4\n3: PtOn 1 0\n2 4 4\n"
	    +"4: Mid 2 0\n0 3\n5: Locus 2 0 code=60\n3 4\n6: PtOn 1 0\n5 -1 5\n"
	    +"7: Line 1 0 hidden\n3 0 1\n8: Pt 0 0\n2.5 -8\n9: Pt 0 0\n10 -8\n10: Seg 2 0 hidden\n8 9\n"
	    +"11: Int 2 0\n7 10\n12: Locus 2 0 code=60\n3 11\n");
	Conic locus = (Conic)c.elements.elementAt(5);
	// code=60 gives 61 samples, both ends included.
	assertEquals(61, locus.count);
	assertEquals(331, locus.xs[0], 1e-6);	//P at angle 0, (8, 0): M at (1, 0)
	for (int k=0; k<locus.count; k++)
	    assertEquals(20, Math.hypot(locus.xs[k]-311, locus.ys[k]-241), 1e-6);
	at(c, 3, 4, 4, 1e-6);	//the driving point and what hangs on it are put back
	at(c, 4, -1, 2, 1e-6);
	at(c, 6, -1, 2, 0.05);	//on the locus, near (-1, 5)
	//the crossing exists while P is right of x = 2.5: samples 0 to 18 and 42 to 60
	Conic cut = (Conic)c.elements.elementAt(12);
	// 19 samples in each of the two pieces.
	assertEquals(38, cut.count);
	// Adding 65536 to x marks the first sample of a new piece.
	assertTrue(cut.xs[18] < 65536 && cut.xs[19] > 65535);
	// Sample 42 of 60 is angle 42·2π/60, and the crossing has the same x as P.
	assertEquals(321+40+40*Math.cos(42*Math.PI/30), cut.xs[19]-65536, 1e-6);
	}

    @Test
    public void theLocusOfALineDrawsTheLineAtEachSample() throws Exception {
	//perpendicular bisectors of F (1, 0) and P on the circle about (0, 0) of radius 2, in red
	CabriJava c = load("0: Pt 0 0\n0 0\n1: Cir 1 0\n0 2\n2: PtOn 1 0\n1 0 2\n3: Pt 0 0\n1 0\n"
	    +"4: PBiss 2 0 hidden\n2 3\n5: Locus 2 0 code=40 color=5\n2 4\n");
	assertTrue(c.elements.elementAt(5) instanceof Conic && ((Figure)c.elements.elementAt(5)).valid);
	BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
	c.paint(image.getGraphics());
	int red = 0;
	for (int x=0; x<640; x++)
	    for (int y=0; y<480; y++)
		if (Math.hypot(x-321, y-241) > 30 && (image.getRGB(x, y) & 0xffffff) == 0xff0000)
		    red++;
	// Over 1000 red pixels outside 30 pixels of the centre show whole lines, not one curve.
	assertTrue(red > 1000);
	}

    @Test
    public void aCrossingWithAnAxisFollowsTheAxisTurned() throws Exception {
	//axis 0 from (0, 0) by (1, 0), turned 45 degrees; the line x = 5
	CabriJava c = load("0: Pt 0 0\n0 0\n1: Axes 1 0\n0 1 0 0 1\n2: Pt 0 0\n5 -10\n3: Pt 0 0\n5 10\n"
	    +"4: Line 2 0\n2 3\n5: Int 2 1\n1 4\n");
	at(c, 5, 5, 0, 1e-9);
	drag(c, 12, 0, 0, 12);	//between ticks, which are 5 units apart
	// The axis turned to 45 degrees is y = x, which meets x = 5 at (5, 5).
	at(c, 5, 5, 5, 1e-9);
	}
}
