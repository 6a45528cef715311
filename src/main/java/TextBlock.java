import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * A table at (x, y): the heads in the first row, then the rows of the text (cells split by tabs,
 * rows by newlines), each column as wide as its widest cell, with the lines of a grid.
 */
public class TextBlock extends TextLabel {

    static final int PAD = 4;

    Vector heads;

    public TextBlock(Vector heads, String text, Vector fonts, double x, double y, int style, int size) {
	super(text, fonts, x, y, style, size);
	this.heads = heads;
	}

    public void paint(Graphics g, boolean highlight) {
	Vector rows = new Vector();
	String[] head = new String[heads.size()];
	heads.copyInto(head);
	rows.addElement(head);
	String[] lines = text.split("\n");
	// the length test skips the one empty row that "".split gives
	for (int i=0; i<lines.length && text.length() > 0; i++)
	    rows.addElement(lines[i].split("\t"));
	g.setFont(fontOf(runAt(0)));
	g.setColor(runAt(0).color);
	FontMetrics fm = g.getFontMetrics();
	int[] widths = new int[0];
	for (int r=0; r<rows.size(); r++) {
	    String[] cells = (String[])rows.elementAt(r);
	    // rows may differ in length; widths grows to the longest, new columns starting at 0
	    if (cells.length > widths.length) {
		int[] w = new int[cells.length];
		System.arraycopy(widths, 0, w, 0, widths.length);
		widths = w;
		}
	    for (int k=0; k<cells.length; k++)
		widths[k] = Math.max(widths[k], fm.stringWidth(cells[k])+2*PAD);
	    }
	int x0 = (int)Math.round(x-owner.viewX), y0 = (int)Math.round(y-owner.viewY);
	// row height adds PAD; each baseline sits PAD/2 plus the ascent below its row's top line
	int h = fm.getHeight()+PAD, right = x0;
	for (int k=0; k<widths.length; k++)
	    right += widths[k];
	// one pass more than rows, drawing just the bottom line
	for (int r=0; r<=rows.size(); r++) {
	    g.drawLine(x0, y0+r*h, right, y0+r*h);
	    String[] cells = r < rows.size() ? (String[])rows.elementAt(r) : new String[0];
	    for (int k=0, cx=x0; k<cells.length; cx+=widths[k++])
		g.drawString(cells[k], cx+PAD, y0+r*h+PAD/2+fm.getAscent());
	    }
	// e.g. widths 30 and 50 give lines at x0, x0+30 and x0+80
	for (int k=0, cx=x0; k<=widths.length; k++) {
	    g.drawLine(cx, y0, cx, y0+rows.size()*h);
	    if (k < widths.length)
		cx += widths[k];
	    }
	}
}
