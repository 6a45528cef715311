import java.util.Vector;

/**
 * A table: rows of values under the heads.
 */
public class TextBlock extends TextLabel {

    Vector heads;

    public TextBlock(Vector heads, String text, Vector fonts, double x, double y, int style, int size) {
	super(text, fonts, x, y, style, size);
	this.heads = heads;
	}
}
