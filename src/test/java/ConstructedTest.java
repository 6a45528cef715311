/*
 * Each test loads a construction text into a new viewer and checks elements by index; most then
 * drag a base point with synthetic mouse events and check that dependent points and lines follow.
 * Coordinates in the text are units of 10 pixels with y flipped, so A's (10, -10) is (100, 100) on
 * screen.
 */
import static org.junit.Assert.*;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.util.Random;
import org.junit.Test;

//constructed points and lines, loaded from a file; A = (100, 100), B = (200, 100), C = (100, 200)
public class ConstructedTest {

    /**
     * Elements 0 to 2 are A, B and C; each test appends elements numbered from 3, and e(i) finds
     * element i by its position in the loaded list.
     */
    static final String BASE = "Precision: 10\nWindow: 32.1 -24.1 64 48\n"
	+"0: Pt 0 0\n10 -10\n1: Pt 0 0\n20 -10\n2: Pt 0 0\n10 -20\n";
    static final String FONT = "p 0,\"Serif, s 12, c 0, t 0\n";
    CabriJava c;

    void load(String text) throws Exception {
	c = new CabriJava();
	c.load(new StringReader(text));
	}

    Figure e(int i) {
	return (Figure)c.elements.elementAt(i);
	}

    void press(int x, int y) {
	c.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
	}

    void move(int x, int y) {
	c.mouseDragged(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, 0, x, y, 1, false));
	}

    /**
     * Press, then one drag event with no release, so the grabbed point stays held; the grid test
     * relies on this to move a point in several steps.
     */
    void drag(int x, int y, int x2, int y2) {
	press(x, y);
	move(x2, y2);
	}

    void at(int i, double x, double y) {
	Point p = (Point)e(i);
	assertTrue(p.valid);
	assertEquals(x, p.x, 1e-6);
	assertEquals(y, p.y, 1e-6);
	}

    void through(int i, double x1, double y1, double x2, double y2) {
	Line l = (Line)e(i);
	assertTrue(l.valid);
	assertEquals(0, l.distanceTo(x1, y1), 1e-6);
	assertEquals(0, l.distanceTo(x2, y2), 1e-6);
	}

    @Test public void midpointOfPointsSegmentAndSide() throws Exception {
	// Mid 1 1 takes side 1 of the triangle, B to C, giving (150, 150); with B at (300, 100) it
	// becomes (200, 150).
	load(BASE+"3: Mid 2 0\n0 1\n4: Seg 2 0\n0 2\n5: Mid 1 0\n4\n6: Tr 3 0\n0 1 2\n7: Mid 1 1\n6\n");
	at(3, 150, 100); at(5, 100, 150); at(7, 150, 150);
	drag(200, 100, 300, 100);
	at(3, 200, 100); at(7, 200, 150);
	}

    @Test public void perpendicularBisector() throws Exception {
	load(BASE+"3: PBiss 2 0\n0 1\n4: Tr 3 0\n0 1 2\n5: PBiss 1 1\n4\n");
	// The bisector of BC passes (150, 150) in direction (1, 1); with B at (300, 100), BC runs by
	// (-200, 100), so the perpendicular from (200, 150) reaches (300, 350).
	through(3, 150, 100, 150, 0); through(5, 150, 150, 250, 250);
	drag(200, 100, 300, 100);
	through(3, 200, 100, 200, 0); through(5, 200, 150, 300, 350);
	}

    @Test public void angleBisectorAtTheMiddlePoint() throws Exception {
	load(BASE+"3: Biss 3 0\n1 0 2\n");
	through(3, 100, 100, 200, 200);
	drag(100, 200, 100, 0);
	through(3, 100, 100, 200, 0);
	}

	//side -1: the side the point is on
    @Test public void parallelAndPerpendicular() throws Exception {
	load(BASE+"3: Line 2 0\n0 1\n4: Par 2 0\n2 3\n5: Tr 3 0\n0 1 2\n6: Perp 2 1\n2 5\n"
	    +"7: PtOn 1 0\n5 15 -15\n8: Par 2 128\n7 5\n9: Pt 0 0\n30 -30\n10: Axes 1 0\n9 1 0 0 1\n"
	    +"11: Perp 2 1\n0 10\n");
	through(4, 100, 200, 300, 200); through(6, 100, 200, 200, 300);
	through(8, 150, 150, 50, 250); through(11, 100, 100, 100, 0);
	drag(200, 100, 300, 100);
	through(6, 100, 200, 200, 400); through(8, 200, 150, 0, 250);
	}

    @Test public void symmetricAboutPointLineSideAndAxis() throws Exception {
	load(BASE+"3: Sym 2 0\n1 0\n4: Line 2 0\n0 1\n5: Refl 2 0\n2 4\n6: Tr 3 0\n0 1 2\n"
	    +"7: Refl 2 1\n0 6\n8: Pt 0 0\n30 -30\n9: Axes 1 0\n8 1 0 0 1\n10: Refl 2 2\n1 9\n");
	at(3, 0, 100); at(5, 100, 0); at(7, 200, 200); at(10, 400, 100);
	drag(100, 100, 100, 50);
	// With A at (100, 50), C - A = (0, 150) projects onto AB's direction (2, 1) as (60, 30), so
	// the foot is (160, 80) and C's mirror image is (220, -40).
	at(3, 0, 0); at(5, 220, -40);
	}

    @Test public void inverseInCircleAndArc() throws Exception {
	load(BASE+"3: Cir 1 0\n0 5\n4: Inv 2 0\n1 3\n5: Pt 0 0\n30 -30\n6: Pt 0 0\n20 -40\n"
	    +"7: Pt 0 0\n10 -30\n8: Arc 3 0\n5 6 7\n9: Pt 0 0\n25 -30\n10: Inv 2 0\n9 8\n");
	// The circle's radius is 50 pixels, so B at 100 inverts to 2500/100 = 25 from A; the arc's
	// circle has centre (200, 300) and radius 100, so point 9 at 50 maps 200 away, to (400, 300).
	at(4, 125, 100); at(10, 400, 300);
	drag(200, 100, 300, 100);
	at(4, 112.5, 100);
	}

    @Test public void translationByAVector() throws Exception {
	load(BASE+"3: Vec 2 0\n2 1\n4: Transl 2 0\n0 3\n");
	at(4, 200, 0);
	drag(200, 100, 300, 100);
	at(4, 300, 0);
	}

    @Test public void rotationAndDilationByMeasures() throws Exception {
	load(BASE+"3: Num 0 0 unit=deg\n0 0 90 A P 0\n"+FONT+"4: Rot 3 0\n1 0 3\n"
	    +"5: Num 0 0\n0 0 2 A P 0\n"+FONT+"6: Dil 3 0\n1 0 5\n");
	at(4, 100, 0); at(6, 300, 100);
	drag(100, 100, 100, 50);
	// B - A = (100, 50) turned a quarter counter-clockwise on screen is (50, -100), giving (150,
	// -50); scaled by 2 it gives (300, 150).
	at(4, 150, -50); at(6, 300, 150);
	}

	//8 sides, step 2: a quarter turn counter-clockwise on screen
    @Test public void regularPolygonWithItsCentre() throws Exception {
	load(BASE+"3: PReg 2 520\n0 1\n4: PReg 1 520\n3\n5: PReg 1 520\n4\n6: PolReg 4 0\n1 3 4 5\n");
	at(3, 100, 0); at(4, 0, 100); at(5, 100, 200);
	assertSame(e(0), ((Centroid)e(6)).center);
	drag(200, 100, 300, 100);
	at(3, 100, -100); at(4, -100, 100); at(5, 100, 300);
	}

	//nodes every 20 pixels from A
    @Test public void gridNodesAndAPointSnappedToThem() throws Exception {
	load(BASE+"3: Axes 1 0 hidden\n0 2 0 0 2\n4: Grid 1 0\n3\n5: PtOn 1 0\n4 13.1 -13.7\n");
	// (13.1, -13.7) units is (131, 137) on screen, and the nearest node on the 20-pixel grid from
	// A is (140, 140).
	at(5, 140, 140);
	BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
	Graphics g = image.getGraphics();
	g.fillRect(0, 0, 640, 480);
	c.paint(g);
	// (160, 160) is a node, three steps of 20 from A, drawn black; (150, 160) lies between nodes
	// and stays white.
	assertEquals(0, image.getRGB(160, 160) & 0xffffff);
	assertEquals(0xffffff, image.getRGB(150, 160) & 0xffffff);
	drag(100, 100, 110, 100);
	at(5, 150, 140);
	// The press grabs the snapped point; eight 3-pixel moves reach x = 174, whose nearest node on
	// the shifted grid is 170.
	press(150, 140);
	for (int k=1; k<=8; k++)
	    move(150+3*k, 140);
	at(5, 170, 140);
	}

    @Test public void gridPlacesARandomPointOnANode() throws Exception {
	CabriJava.random = new Random(1);
	load("Model: T M\nPrecision: 10\n0: Num 0 0\n0 0 1 A P 0\n"+FONT
	    +"1: Pt 0 0\n0 0\n2: Axes 1 0\n1 2 0 0 2\n3: Grid 1 0\n2\n4: PtOn 1 0\n3\n");
	Point p = (Point)e(4), o = (Point)e(1);
	double i = (p.x-o.x)/20, j = (p.y-o.y)/20;
	assertTrue(i != 0 || j != 0);
	assertEquals(Math.rint(i), i, 1e-9);
	assertEquals(Math.rint(j), j, 1e-9);
	}

	//the inverse of the centre, and the midpoint of a side of a polygon through it
    @Test public void invalidWhileAnArgumentCannotBeBuilt() throws Exception {
	load(BASE+"3: Cir 1 0\n0 5\n4: Pt 0 0\n18 -16\n5: Inv 2 0\n4 3\n6: Tr 3 0\n1 2 5\n7: Mid 1 0\n6\n");
	at(5, 120, 115); at(7, 150, 150);
	// Point 4 dragged onto the circle's centre A has no inverse, so 5 turns invalid, and so does
	// the midpoint 7 of side B to C of the triangle built on 5.
	drag(180, 160, 100, 100);
	assertFalse(e(5).valid);
	assertFalse(e(7).valid);
	// The press at (100, 100), where A and point 4 now coincide, moves point 4 to (300, 100); its
	// inverse comes back at 100 + 2500/200 = 112.5.
	drag(100, 100, 300, 100);
	at(5, 112.5, 100); at(7, 150, 150);
	}
}
