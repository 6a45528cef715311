import java.util.Vector;
import java.awt.Color;
import java.util.Locale;

/**
 * A measure: a value computed from its children, shown with its unit.
 */
public class Offset extends TextLabel {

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
}
