import java.awt.Color;

/**
 * One run of a text in one font: it ends where the next run starts (next), or at the text's end
 * when next is -1.
 */
public class TextRun {

    String fontName;
    int size, style;
    Color color = Color.black;
    /**
     * -1 marks the last run; otherwise next is the index of the character where the following run
     * begins.
     */
    int next = -1;
}
