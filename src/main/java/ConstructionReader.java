/*
 * Builds CabriJava figures from one parsed element record at a time. The fields describing the
 * current element (type, colors, flags, argCount, args, label data) are read here but mostly
 * assigned elsewhere, so they must be set before createElement is called. createElement picks a
 * create* builder from a numeric code; each builder resolves the Integer entries of args into
 * figures already in cabri.elements and reads the remaining String tokens in a fixed order.
 * addToConstruction then styles the new figure, appends it to the host's parallel lists, records
 * dependency links and, when valueVisible, attaches a label. Text, font runs and numbers come from
 * cabri.readToken and cabri.formulaText through readText, parseFonts and parseNumber, and
 * convertFormula turns infix formulas into reverse Polish lists.
 */
import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One instance serves every element in turn, so scratch fields such as fonts, rawText, decimals
 * and partial keep their last values until a later element overwrites them.
 */
public class ConstructionReader {

    /**
     * Host that owns the element, dependents, types, argLists and flags vectors, the token reader,
     * the coordinate parsers and the palette used below.
     */
    CabriJava cabri;
    String type; //element type
    /**
     * Copied onto labels and, for files in neither the old nor the new format, onto the first font
     * run of an attached label.
     */
    Color lineColor = Color.black; 
    /**
     * Applied only when fillIndex is nonzero.
     */
    Color fillColor = Color.white; 
    /**
     * List of TextRun objects rebuilt by each parseFonts call; some callers then adjust the first
     * run's color or style.
     */
    Vector fonts = null;
    	//color index and fill style;
    int fillIndex, lineWidth, decimals;
    /**
     * unit is cut from raw number text unless it is "WU". text must hold the current label text
     * before parseFonts runs, because a run start at or past its length is turned into -1.
     */
    String unit, text;	
    int stage = 0;
    /**
     * A traced element is hidden and made unselectable together with its defining points through
     * hideElement.
     */
    boolean visible=true, traced=false;
    boolean absolute = false, partial = false;  //anchoring for text/label

    /**
     * argCount tells how many leading entries of args are Integer indices into cabri.elements.
     * typeCode is read by createLabel (3 marks a number label) and by createLocus.
     */
    int argCount, typeCode, index;
    /**
     * Bit field whose low byte, and for two-figure elements the next byte, selects polygon sides
     * or model axes. Several builders reduce it in place, so addToConstruction stores the reduced
     * value when it runs after them.
     */
    long flags;
    /**
     * The first argCount entries are Integer element indices and the rest are String tokens, which
     * each builder reads in a fixed order with a running index.
     */
    Vector args;

    double labelX = 0, labelY = 0; //offset for label/text
    int textSize, fontStyle; //size and style for text, label, measurement
    /**
     * free is false for elements fixed in a model; when a model is present, such elements are
     * built without reading stored values.
     */
    boolean valueVisible = false, free = true;
    /**
     * Shown in the error messages of addTextLabel and createElement.
     */
    double value;
    /**
     * Infix formula text that convertFormula turns into reverse Polish form for "Formula"
     * measurements.
     */
    String formula;
    
    /**
     * Shared scratch state: parseFonts passes its tokenizer on to cabri.tokenizer, and rawText
     * holds the text that parseNumber and parseFonts work on.
     */
    StringTokenizer tokens;
    String token = "";
    String rawText = "";
    static final int CODE_0 = 0, CODE_1 = 1, CODE_2 = 2, CODE_3 = 3,
		     CODE_4 = 4;
    /**
     * Text sizes are multiplied by FONT_SCALE and truncated, e.g. 11 becomes 13 (13.2), unless the
     * file is in the old format and the OS name contains "Mac".
     */
    static final double FONT_SCALE = 1.2,
			PERCENT_SCALE = 100; 
    /**
     * Searched with indexOf(type), so any type text found anywhere in this string counts as a
     * construction, which makes addToConstruction record that element's arguments in its own
     * dependents list.
     */
    static final String CONSTRUCTION_CODES
	="LineVecSegRayParPerpMidTrPolCirArcInvSymBissPBissAnglePRegPolRegConAxes";
    /**
     * convertFormula switches on the offset of a name's first occurrence here, so inserting or
     * reordering names moves every case label. For example "sqr" is found at 9 and becomes 'Q',
     * while "sqrt" is first found at 12 and becomes 'R'.
     */
    static final String FUNCTION_NAMES="sincostansqrsqrtlnlog10absarcsinarccosarctanexprandomraclg10minmaxasinacosatanfloorceilingroundsinhshcoshtanhchthargshargchargtharcsharccharcsinharccoshasinhacosh√signearctharctanhatanh";
	//warning : substring match
    static final String[] UNIT_NAMES
	={"km2", "mm2", "cm2", "m2", "mm", "cm", "km", "inch2", "feet2",
			"foot2", "mile2", "inch", "feet", "foot", "miles2",
			"mile", "m", "°", "deg", "gr", "rd", "rad"};
	//warning : matched by substring in this order
    
    public ConstructionReader(CabriJava cj) {
	cabri = cj;
	}

	//Convert predefined color code to AWT color
    Color colorFromCode(int code) {
	// Codes outside 0..40, e.g. 41, are reported through cabri.error and black is returned in
	// their place.
	Color col = Color.black;
	if (code<0 || code>40)
	    cabri.error("Color code "+code+" not supported", 1,
		 "Illegal color");
	else col = CabriJava.palette[code];
	return col;
	}
    
	//Parse string expression for rich text
	//text runs with optional font family, size, color and style
    private void parseFonts(String text) {
	// The run description is read as repeating groups of tokens. In each group the first token is
	// skipped, the second gives the run's start offset (which ends the previous run), and then
	// come a font name, size, color code and style.
	tokens = new StringTokenizer(text, " :,");
	TextRun run, prevRun=null;
	fonts = new Vector();
	boolean isSystem;
	while (tokens.hasMoreTokens()) {
	    run = new TextRun();
	    token = tokens.nextToken();
	    token = tokens.nextToken();
	    // The first group's offset is read but not stored, since there is no earlier run to end. A
	    // later offset of, say, 12 with a 10-character text becomes -1.
	    if (prevRun != null) {
		prevRun.next = Integer.parseInt(token);
		if (prevRun.next >= this.text.length())
		    prevRun.next = -1;
		}
	    // Switching the delimiters to "," makes the font name a single token even when it contains
	    // spaces, and substring(1) drops its leading character.
	    run.fontName = tokens.nextToken(",");
		//skip leading quote
	    run.fontName = run.fontName.substring(1);
	    // The name is looked up in three steps: an exact match in cabri.fontNames, then an
	    // installed name containing the first word, then a fixed mapping to Java logical fonts.
	    boolean found = false;
		//search for font name
	    for (int i=0; i<cabri.fontNames.length; i++)
		if (cabri.fontNames[i].equals(run.fontName)) {
		    found = true; break; }
	    if (!found) {
		StringTokenizer tok
			= new StringTokenizer(run.fontName, " ");
		String firstWord = tok.nextToken();
		for (int i=0; i<cabri.fontNames.length; i++)
		    if (cabri.fontNames[i].indexOf(firstWord)>-1) {
			found = true;
			run.fontName = cabri.fontNames[i];
			break;
			}
		}
	    isSystem = false;
	    if (!found) {	//map to Java logical fonts
		if (run.fontName.indexOf("imes") != -1)
		    run.fontName = "Serif";
		else if (run.fontName.indexOf("ourier") != -1)
		    run.fontName = "Monospaced";
		else if (run.fontName.indexOf("elvetica") != -1)
		    run.fontName = "SansSerif";
		else if (run.fontName.indexOf("System") != -1) {
		    isSystem = true;
		    if (cabri.osName.indexOf("Mac") > -1)
			run.fontName = "Charcoal";
		    else if (cabri.osName.indexOf("Win") > -1)
			run.fontName = "System";
		    else run.fontName = "SansSerif";
		    }
		else run.fontName = "SansSerif";
		}
	    // From here on each attribute is a name/value pair, so one token is discarded before each
	    // value. Quotes join the delimiter set so that quoted values parse as numbers.
	    token = tokens.nextToken(" ,:\"");
	    token = tokens.nextToken(" ,:\"");
	    run.size = Integer.parseInt(token);
	    token = tokens.nextToken(" ,:\"");
	    token = tokens.nextToken(" ,:\"");
	    run.color = colorFromCode(Integer.parseInt(token));
	    token = tokens.nextToken(" ,:\"");
	    token = tokens.nextToken(" ,:\"");
	    // A size of 0 or a system font ignores the stored style and uses size 12, bold when the OS
	    // name contains "Win" and plain otherwise.
	    if (run.size != 0 && !isSystem)
		run.style = Integer.parseInt(token);
	    else {
		run.size = 12;
		if (cabri.osName.indexOf("Win") > -1)
		    run.style = Font.BOLD;
		else run.style = Font.PLAIN;
		}
	    fonts.addElement(run);
	    prevRun = run;
	    }
	// The host gets the tokenizer with its last delimiter set, so any later reading through
	// cabri.tokenizer carries on after the font data.
	cabri.tokenizer = tokens;
	}

	//Convert Cabri text to formatted TextLabel
    private void addTextLabel(Figure parent, double x, double y) {
	// Any parse failure, including running out of font tokens, is reported through cabri.error and
	// the parent keeps no new label.
	try {
	    // While a model is being used outside "Val" mode, the font data is already in
	    // cabri.formulaText; otherwise it is the next token.
	    if (cabri.model != null && !cabri.mode.equals("Val"))
		rawText = cabri.formulaText;
	    else rawText = cabri.readToken();
	    parseFonts(rawText);
	    // Unlabelled parents and anchor coordinates of magnitude 1e7 or more get the fixed offset
	    // (5, 1) instead of a derived one.
	    if (!parent.labelled || Math.abs(x)>=1e7 || Math.abs(y)>=1e7) {
		labelX = 5; labelY = 1;
		}
	    else {
		// Converts the stored position into an offset from the anchor. For example labelX 100, x
		// 50, originX 0 and cell width 1 give 100+2-50-0+0 = 52; labelY 40, y 30, originY 0 and
		// cell height 1 give 40-30+0+0 = 10.
		labelX = labelX+2-x-cabri.originX+(cabri.cellSize.width-1)/2;
		labelY = labelY-y+cabri.originY+(cabri.cellSize.height-1)/2;
		}
		//inherit color from element
	    if (!cabri.oldFormat && !cabri.newFormat && fonts != null)
		((TextRun)fonts.firstElement()).color = lineColor;
	    parent.label = new TextLabel(parent, text, fonts,
		    labelX, labelY, textSize, fontStyle);
	    parent.label.host = cabri;
	    // Only labelled parents have the offset adjusted by the parent through constrainOffset.
	    if (parent.labelled)
		 parent.label.constrainOffset(labelX, labelY, parent);
	    }
	catch (Exception ee) {
	    cabri.error("Text label "+value+" not supported form\n (" + ee+")",
		2, "Illegal text label");
	    }
	}

    public void addToConstruction(Figure elem) {
	// Styling comes first; for example fillIndex 18 sets the fill color and style 18 % 16 = 2,
	// while fillIndex 0 leaves the fill color unset.
	elem.setColor(lineColor);
	if (fillIndex != 0)
	    elem.setFillColor(fillColor);
	elem.setLineWidth(lineWidth);
	elem.setStyle(fillIndex % 16);
	elem.shown = visible;
	// A traced element and the points that define it are hidden and made unselectable, while shown
	// still follows the visible flag.
	if (traced) {
	    elem.hidden = true;
	    elem.selectable = false;
	    hideElement(elem);
	    }
	    //element in linked construction 
	if (cabri.model != null && visible
		&& cabri.currentStage == cabri.modelStage 
		&& !cabri.model.type.equals("")) {
	    // The element is marked linked only when all four conditions hold: a model exists, the
	    // element is visible, the current stage is the model stage and the model type is
	    // non-empty.
	    elem.linked = true;
	    elem.linkType = cabri.model.type;
	    }
	elem.owner = cabri;
	elem.free = free;
	// elements, dependents, types, argLists and flags are parallel lists. One entry is appended to
	// each, so an element has the same index in all five.
	cabri.elements.addElement(elem);
	Vector deps = new Vector();
	cabri.dependents.addElement(deps);
	cabri.types.addElement(type);
	cabri.argLists.addElement(args);
	cabri.flags.addElement(new Long(flags));
	// A Locus skips its first argument, so no dependency link is made for that argument.
	int i1 = 0;
	if (type.equals("Locus"))
	    i1 = 1;
	Integer index;
	// Each argument element gets the new element's index in its dependents list. For example, a
	// new element at index 7 with arguments 2 and 5 adds 7 to dependents[2] and dependents[5], and
	// a construction type also gets [2, 5] in dependents[7].
	for (int i=i1; i<argCount; i++) {
		//add element to dependents
	    index = (Integer)args.elementAt(i);
	    Vector deps1 = (Vector)cabri.dependents.elementAt(index.intValue());
	    deps1.addElement(new Integer(cabri.dependents.size()-1));
	    cabri.dependents.setElementAt(deps1, index.intValue());
	    if (CONSTRUCTION_CODES.indexOf(type)>=0) {
		deps.addElement(index);
		cabri.dependents.setElementAt(deps, cabri.dependents.size()-1);
		}
	    }
	// Labels are added only after this call, because label placement reads the element's point,
	// first endpoint or center coordinates.
	elem.refresh();
	// Only points, lines and arcs get a label here; other figure kinds ignore valueVisible.
	if (valueVisible) {
    	    if (elem instanceof Point)
		if (!type.equals("PReg")) {
		    addTextLabel(elem, ((Point)elem).x, ((Point)elem).y);
		    }
		else {
		    // A PReg point places its label as if anchored at (0, 0), then makes the result
		    // relative to the point's own position.
		    addTextLabel(elem, 0, 0);
    		    elem.label.offsetX = labelX-((Point)elem).x;
    		    elem.label.offsetY = labelY-((Point)elem).y;
		    }
	    else if (elem instanceof Line)
		addTextLabel(elem, ((Line)elem).first.x, ((Line)elem).first.y);
	    else if (elem instanceof Arc)
		addTextLabel(elem, ((Arc)elem).center.x, ((Arc)elem).center.y);
	    }
	}

	//Read Cabri text element, handling nested quotes
    public String readText() {
	// Reads a quoted text that may span several tokens, starting from cabri.formulaText after the
	// opening quote has been removed; it reads more tokens until it finds the closing quote.
	String text = "";
	try { 
	    boolean done = false;
	    // Replacing every '£' already in the input means that, once this method finishes, each '£'
	    // in the text comes from a "# pair.
	    cabri.formulaText = cabri.formulaText.replace('£','L');
	    while (!done) {
		while (cabri.formulaText.indexOf("\"\"") != -1) {
		    int pos = cabri.formulaText.indexOf("\"\"");
		    cabri.formulaText =
			cabri.formulaText.substring(0, pos) + '\u0178'
				+ cabri.formulaText.substring(pos+2, cabri.formulaText.length());
		    }
		// The last quote closes the text unless '#' follows it or the token is nothing but that
		// quote.
		int pos = cabri.formulaText.lastIndexOf("\"");
		if (pos != -1 && (pos != 0 || cabri.formulaText.length() != 1)
			&& (cabri.formulaText.length() <= pos+1
			|| !cabri.formulaText.substring(pos+1, pos+2).equals("#"))) {
		    text = text + cabri.formulaText.substring(0, pos);
		    done = true;
		    }
		else {
		    // A token that is only a quote closes text already gathered from earlier tokens.
		    if (pos == 0 && cabri.formulaText.length() == 1)
			done = true;
		    else {
			// With no closing quote, the whole token is one line of the text and reading continues
			// with the next token.
			text = text + cabri.formulaText + "\n";
			cabri.formulaText = cabri.readToken();
			cabri.formulaText = cabri.formulaText.replace('£','L');
			}
		    }
		}
	    // Each quote followed by '#' is replaced by a single '£' and the '#' is dropped, e.g. A"#B
	    // becomes A£B; other quotes are kept.
	    String newText = "";
	    int pos = text.indexOf("\"");
	    while (pos != -1) {
		if (text.substring(pos+1, pos+2).equals("#")) {
		    newText = newText + text.substring(0, pos)
			+ '£';
		    pos++;
		    }
		else newText = newText + text.substring(0, pos+1);
		if (text.length() > pos+1)
		    text = text.substring(pos+1);
		else text = "";
		pos = text.indexOf("\"");
		}
	    text = newText + text;
	    // Escaped quotes return as plain quotes, e.g. say ""hi"" ends as say "hi".
	    text = text.replace('\u0178', '\"');
	    // With flags 2 and a text that is exactly "(£, £)", any language other than "en" gets "(£;
	    // £)".
	    if (flags==2 && text.equals("(£, £)") && !cabri.language.equals("en"))
		text = text.replace(',',';');
	    return text;
	    }
	catch (Exception ee) {
	    cabri.error("Text/Label not supported form\n (" + ee+")",
		2, "Illegal element");
	    }
	// After an error is reported, whatever text was gathered so far is returned.
	return text;
	}

	//Operator precedence
    private int operatorPrecedence(char op) {
	// Function codes (letters) rank 6, '^' 4, multiplicative operators 3, additive operators and
	// unary minus '_' 2, and everything else, including '(' and ',', 0.
	int precedence = 0;
	if (Character.isLetter(op))
	    precedence = 6;
	else if (op=='+' || op=='-' || op=='_')
	    precedence = 2;
	else if (op=='*' || op=='/' || op=='÷')
	    precedence = 3;
	else if (op=='^')
	    precedence = 4;
	return precedence;
	}

	//Convert infix formula expression to reverse Polish notation
    private Vector convertFormula(String formula, Vector args) {
	// Shunting-yard conversion. The output holds Double values, each followed by a unit string,
	// Integer parameter slots for the letters a to z, and Character operator or function codes;
	// the result replaces the contents of args.
	String text;
	int paramCount = 0;
	double value;
	Vector stack = new Vector();
	Vector elements = new Vector();
	// A copy is needed because args is cleared before parameter slots are swapped for the figures
	// they name.
	Vector oldArgs = new Vector();
	for (int i=0; i<args.size(); i++)
	    oldArgs.addElement(args.elementAt(i));
	// Returning the delimiters as tokens lets operators, parentheses and commas drive the stack.
	StringTokenizer tok
		= new StringTokenizer(formula, "+-*/÷^(),", true);
	// True at the start, after '(' and after an operator, so a '+' or '-' in those places counts
	// as a sign.
	boolean isUnary = true;
	char ch1, ch2;
	// Marks which parameter letters appear; -1 means unused.
	int[] param = new int[26];
	for (int i=0; i<26; i++)
	    param[i] = -1;
	while (tok.hasMoreTokens()) {
	    text = tok.nextToken();
	    StringBuffer buffer = new StringBuffer(text);
	    ch1 = buffer.charAt(0);
	    ch2 = buffer.charAt(buffer.length()-1); 
	    int ctype = -1;
	    // A number with a unit joined to it is split here, and ctype keeps the unit's index so the
	    // unit is emitted after the value.
	    if ((Character.isDigit(ch1) || ch1=='π' || ch1=='∏' || text.indexOf("pi")==0)
		    && text.length()>1 && (Character.isLetter(ch2) || ch2=='2' || ch2=='°')) {
			//handle units concatenated to numeric value
		    for (int i=0; i<UNIT_NAMES.length; i++) {
			ctype = text.indexOf(UNIT_NAMES[i]);
			if (ctype>0) {
			    text = text.substring(0, ctype);
			    ctype = i;
			    break;
				}
			}
		    }
	    // Scientific notation. The tokenizer splits "1.5e-3" into "1.5e", "-" and "3", so a token
	    // ending in e or E is joined with the next two tokens before parsing. Function names that
	    // contain an 'e' are excluded.
	    if ((Character.isDigit(ch1) || text.length()>1)
		    && (text.indexOf("e")>-1 || text.indexOf("E")>-1)
		    && FUNCTION_NAMES.indexOf(text.toLowerCase())==-1) {
		isUnary = false;
		if (buffer.charAt(buffer.length()-1)=='e' || buffer.charAt(buffer.length()-1)=='E') {
		    buffer.append(tok.nextToken());
		    buffer.append(tok.nextToken());
		    text = buffer.toString();
		    }
		value=new Double(text).doubleValue();
		if (paramCount != 0) {
		    value*=paramCount;
		    paramCount = 0;
		    }
		// Every number is emitted as a value/unit pair, with "" when no unit was found.
		elements.addElement(new Double(value));
		if (ctype>=0)
		    elements.addElement(UNIT_NAMES[ctype]);
		else elements.addElement("");
		}
	    else {
		// Plain numbers and the names of π are emitted as operands, and isUnary is cleared so that
		// a following '-' counts as subtraction.
		if (ch1=='.' || Character.isDigit(ch1) || text.equals("π")
			|| text.equals("∏") || text.equals("PI") || text.equals("pi")) {
		    isUnary = false;
		    value=ch1=='.' || Character.isDigit(ch1)?
			    new Double(text).doubleValue():Math.PI;
		    if (paramCount != 0) {
			value*=paramCount;
			paramCount = 0;
			}
		    elements.addElement(new Double(value));
		    if (ctype>=0)
			elements.addElement(UNIT_NAMES[ctype]);
		    else elements.addElement("");
			}
		else if ((!Character.isDigit(ch1) && text.length()>1) || text.equals("π") || text.equals("√")) {
		    // Multi-letter tokens and '√' are functions; "Log" is read as "ln", and names are
		    // compared in lower case.
		    isUnary = false;
		    if (text.equals("Log"))
			text="ln";
		    text=text.toLowerCase();
		    // The offset of the name in FUNCTION_NAMES selects a one-letter code, e.g. "cos" at 3
		    // gives 'C'. Offsets that are not listed leave ch1 as the token's first character, and
		    // unknown names are only printed.
		    int idx = FUNCTION_NAMES.indexOf(text);
		    if (idx >= 0) {
			switch (idx) {
			    case 0: ch1 = 'S'; break;
			    case 3: ch1 = 'C'; break;
			    case 6: ch1 = 'T'; break;
			    case 9: ch1 = 'Q'; break;
			    case 12: case 53: case 162: ch1 = 'R'; break;
			    case 16: ch1 = 'N'; break;
			    case 18: case 56: ch1 = 'L'; break;
			    case 23: ch1 = 'A'; break;
			    case 26: case 66: ch1 = 'I'; break;
			    case 32: case 70: ch1 = 'O'; break;
			    case 38: case 74: ch1 = 'G'; break;
			    case 44: ch1 = 'E'; break;
			    case 47: ch1 = 'D'; break;
			    case 60: ch1 = 'X'; break;
			    case 63: ch1 = 'M'; break;
			    case 78: ch1 = 'F'; break;
			    case 83: ch1 = 'B'; break;
			    case 90: ch1 = 'J'; break;
			    case 95: case 99: ch1 = 'H'; break;
			    case 101: case 109: ch1 = 'K'; break;
			    case 105: case 111: ch1 = 'P'; break;
			    case 113: case 128: case 138: case 152: ch1 = 'U'; break;
			    case 118: case 133: case 145: case 157: ch1 = 'V'; break;
			    case 123: case 168: case 173: case 180: ch1 = 'W'; break;
			    case 163: ch1 = 'Z'; break;
			    }
			if (paramCount == -1)
			    stack.addElement(new Character('_'));
			paramCount = 0;
			stack.addElement(new Character(ch1));
			}
		    else System.out.println("Illegal function in formula : "+text);
		    }
		else if (Character.isLowerCase(ch1)) {
		    // A single lowercase letter is a parameter: Character.getNumericValue gives 10 for 'a'
		    // and 12 for 'c', so 'c' gets slot 2.
		    isUnary = false;
		    int idx = Character.getNumericValue(ch1)-Character.getNumericValue('a');
		    if (paramCount == -1)
			stack.addElement(new Character('_'));
		    paramCount = 0;
		    param[idx]=1;
		    elements.addElement(new Integer(idx));
		    }
		else if (ch1 == '(') {
		    // '(' goes onto the stack and marks the point down to which ')' pops operators.
		    isUnary = true;
		    if (paramCount == -1)
			stack.addElement(new Character('_'));
		    paramCount = 0;
		    stack.addElement(new Character('('));
		    }
		else if (ch1 == ')') {
		    // ')' moves operators to the output down to the matching '(' and drops any commas on
		    // the way, remembering whether there were any.
		    isUnary = false;
		    paramCount = 0;
		    int idx = stack.size()-1;
		    boolean isParam = false;
		    while (!(stack.elementAt(idx) instanceof Character
			    && ((Character)stack.elementAt(idx)).charValue() == '(')) {
			if (((Character)stack.elementAt(idx)).charValue()
				== ',')
			    isParam = true;
			else elements.addElement(stack.elementAt(idx));
			stack.removeElementAt(idx);
			idx--;
			}
		    stack.removeElementAt(idx);
		    // A random function ('D') called with comma-separated arguments is recoded as 'Y'.
		    if (idx > 0 && ((Character)stack.elementAt(idx-1)).
			    charValue() == 'D' && isParam)
			stack.setElementAt(new Character('Y'), idx-1);
		    }
		else if (ch1 == '+' || ch1 =='-') {
		    // A sign in unary position: '-' becomes the unary operator '_' and '+' is dropped.
		    if (isUnary) {
			if (ch1 == '-')
			    stack.addElement(new Character('_'));
			}
		    else {
			isUnary = true;
			// Binary '+' or '-' first moves stacked operators of equal or higher rank to the
			// output, so a-b-c groups from the left.
			int idx = stack.size()-1;
			int symPrecedence = operatorPrecedence(ch1);
			while (idx >= 0 && stack.elementAt(idx) instanceof Character
				&& ((Character)stack.elementAt(idx)).charValue()!='('
				&& operatorPrecedence(((Character)stack.elementAt(idx)).charValue()) >= symPrecedence) {
			    elements.addElement(stack.elementAt(idx));
			    stack.removeElementAt(idx);
			    idx--;
			    }
			stack.addElement(new Character(ch1));
			}
		    }
		else {
		    // The remaining operators, including ',' and '^', follow the same rule. Because '^'
		    // also pops at equal rank, 2^3^2 is read as (2^3)^2. A comma has rank 0, so it flushes
		    // its argument down to '('.
		    isUnary = true;
		    int idx = stack.size()-1;
		    int symPrecedence = operatorPrecedence(ch1);
		    while (idx >= 0 && stack.elementAt(idx) instanceof Character
			    && ((Character)stack.elementAt(idx)).charValue()!='('
			    && operatorPrecedence(((Character)stack.elementAt(idx)).charValue()) >= symPrecedence) {
			elements.addElement(stack.elementAt(idx));
			stack.removeElementAt(idx);
			idx--;
			}
		    stack.addElement(new Character(ch1));
		    }
		}
	    }
	// The letters used are numbered in alphabetical order, e.g. b and d become 0 and 1, so the
	// n-th figure in args fills the n-th letter used.
	int nextArg = 0;
	for (int i=0; i<26; i++)
	    if (param[i]>-1) 
		param[i] = nextArg++;
	// Operators still on the stack go to the output, last pushed first.
	for (int i=stack.size()-1; i>=0; i--)
	    elements.addElement(stack.elementAt(i));
	// Parameter slots become figures. For example "a+2*b" with args [F1, F2] yields [F1, 2.0, "",
	// F2, '*', '+'].
	args.removeAllElements();
	for (int i=0; i<elements.size(); i++) {
	    if (elements.elementAt(i) instanceof Integer)
		elements.setElementAt(oldArgs.elementAt(param
			[((Integer)elements.elementAt(i)).intValue()]),
			i);
	    args.addElement(elements.elementAt(i));
	    }
	return args;
	}

    private double parseNumber(Vector args, String text) {
	// Reads the number in rawText, not the text argument, and keeps decimals so that the value can
	// be shown with its original precision.
	String newText = "";
	double value = Double.NaN;
	try {
    	    // The unit and anything after it are cut off, except for formulas and the unit "WU".
    	    if (!type.equals("Formula") && !unit.equals("WU")) {
    		int i = rawText.indexOf(unit);
    		if (i>-1)
    		    rawText = rawText.substring(0, i);
    			//cut unit name from value
    		}
    	    // For files in the old or new format, and for formulas, spaces are kept and decimals
    	    // is not computed in this step.
    	    if (cabri.oldFormat || cabri.newFormat || type.equals("Formula")) ; //NOP
    	    else {
    		while (rawText.lastIndexOf(" ")!=-1)
    		    rawText=rawText.substring(0, rawText.lastIndexOf(" "))
    			    +rawText.substring(rawText.lastIndexOf(" ")+1,
    			    rawText.length());
    		// The digits after the last comma, or if there is none after the last dot, count as
    		// decimals; e.g. "1.234,5" gives 1.
    		int i = rawText.lastIndexOf(",");
    		if (i==-1) i = rawText.lastIndexOf(".");
    		if (i>-1)
    		    decimals = rawText.length()-i-1;
    		else decimals = 0;
    		}
    	    boolean thousands = false;
	    if (!type.equals("Formula")) {
		if (rawText.endsWith(" "))
		    rawText=rawText.substring(0, rawText.length()-1);
		// A dot that comes after every comma is the decimal mark, so decimals is counted from that
		// dot instead.
		if (rawText.lastIndexOf(".") > rawText.lastIndexOf(","))
		    decimals = rawText.length()-rawText.lastIndexOf(".")-1;
		// Every dot and comma is removed and thousands records that one was present; the decimal
		// point is put back below from decimals.
		while (rawText.lastIndexOf(".")!=-1) {
		    thousands = true;
		    rawText=rawText.substring(0, rawText.lastIndexOf("."))
			    +rawText.substring(rawText.lastIndexOf(".")+1,
			    rawText.length());
		    }
		while (rawText.lastIndexOf(",")!=-1) {
		    thousands = true;
		    rawText=rawText.substring(0, rawText.lastIndexOf(","))
			    +rawText.substring(rawText.lastIndexOf(",")+1,
			    rawText.length());
	 	    }
		// Leading zeros are stripped but one character is always kept, so "0" stays "0".
		while (rawText.length() > 1 && rawText.substring(0, 1).equals("0"))
		    rawText = rawText.substring(1);
		}
	    while (rawText.lastIndexOf(" ")!=-1)
		rawText=rawText.substring(0, rawText.lastIndexOf(" "))
			+rawText.substring(rawText.lastIndexOf(" ")+1,
			rawText.length());
		//remove non-breaking space characters
	    while (rawText.lastIndexOf("\240")!=-1)
		rawText=rawText.substring(0, rawText.lastIndexOf("\240"))
			+rawText.substring(rawText.lastIndexOf("\240")+1,
			rawText.length());
	    if (!type.equals("Formula")) {
		// The decimal point goes back in, padded with zeros. For example "0,05" gives decimals 2
		// and digits "005", stripped to "5", padded to "005", giving "0.05"; "1.234,5" gives
		// "12345" and then "1234.5".
		if (decimals > 0 && thousands) {
		    while (rawText.length() <= decimals)
			rawText = "0" + rawText;
		    rawText = rawText.substring(0, rawText.length()-decimals)
			+ "." + rawText.substring(rawText.length()-decimals);
		    }
	 	value = new Double(rawText).doubleValue();
    	 	// The locale formatter redisplays the value with exactly decimals fraction digits.
    	 	NumberFormat numberFormat = NumberFormat.getNumberInstance(cabri.locale);
    		numberFormat.setMaximumFractionDigits(decimals);
    		numberFormat.setMinimumFractionDigits(decimals);
	    	newText = numberFormat.format(value)+" ";
	    	int ctype = -1;
	    	for (int i=0; i<UNIT_NAMES.length; i++) {
		    if (unit.indexOf(UNIT_NAMES[i])>=0) {
			ctype = i;
			break;
		    }
	        }
		}
	    else {
		// In formulas, "10^" is replaced by "1e" from the right. newText changes only when the
		// exponent is a digit or a sign followed by a digit, while rawText always changes so that
		// the loop ends; e.g. "2*10^3" becomes "2*1e3".
		newText = rawText;
		StringBuffer formBuffer = new StringBuffer(rawText);
		while (rawText.lastIndexOf("10^")!=-1) {
	    	    boolean sign = false; char ch = ' ';
		    int index = rawText.lastIndexOf("10^");
		    char ch1 = formBuffer.charAt(index+3);
		    sign = (ch1=='+' || ch1=='-');
		    if (sign)
		        ch = formBuffer.charAt(index+4);
		    if (Character.isDigit(ch1) || (sign && Character.isDigit(ch))) {
			newText = newText.substring(0, index)
				+ "1e" + newText.substring(index+3, newText.length());
			rawText = newText;
			}
		    else rawText = rawText.substring(0, index)
			    + "1e" + rawText.substring(index+3, rawText.length());
		    }
		// A formula that is a plain number becomes a value/unit pair in args, just like
		// convertFormula's operands; anything else is converted to reverse Polish form.
		try {
		    value = new Double(newText).doubleValue();
		    args.addElement(new Double(value));
		    args.addElement("");
		    }
		catch (NumberFormatException nfe) {
		    args = convertFormula(newText, args);
		    }
		}
	    if (!unit.equals("WU")) newText = newText+unit; //back to original string
	    }
    	catch (Exception ee) {
	    // Errors are only printed; the method then returns NaN or whatever value had been parsed
	    // before the failure.
	    System.out.println("Number parsing error :  "+ee+" "+rawText);
	    }
	return value;
	}

    /**
     * Besides the figure itself, the points that define it are made unselectable: line endpoints,
     * arc center and rotating end, polygon vertices, the three points of a World and the five
     * points of a Curve.
     */
    private void hideElement(Figure parent) {
	parent.hidden = true;
	parent.selectable = false;
    	if (parent instanceof Line) {
	    ((Line)parent).first.selectable = false;
            ((Line)parent).second.selectable = false;
	    }
    	else if (parent instanceof Arc) {
	    ((Arc)parent).center.selectable = false;
	    if (parent instanceof RotatingArc)
		((RotatingArc)parent).end.selectable = false;
            }
    	else if (parent instanceof Polygon)
            for (int k=0; k<((Polygon)parent).vertices.length; k++)
		((Polygon)parent).vertices[k].selectable = false;
    	else if (parent instanceof World) {
	    ((World)parent).startPoint.selectable = false;
            ((World)parent).throughPoint.selectable = false;
	    ((World)parent).endPoint.selectable = false;
            }
    	else if (parent instanceof Curve)
	    for (int i=0; i<5; i++)
		((Curve)parent).points[i].selectable = false;
	}

    /**
     * The int parameter is the element code and hides the type field, which is reached as
     * this.type only for messages. Any exception from a builder is caught here, and null is
     * returned.
     */
    public Figure createElement(int type) {
	Figure elem = null;
	try {
	   switch (type) {
		case 0: case 2: //points
			elem = readPoint(); break;
		case 5: case 9: case 12: case 15: //lines
			elem = createLine(); break;
    		case 18:
    			elem = createTriangleShape(); break;
    		case 20:
    			elem = createTriangle(); break;
    		case 24:
    			elem = createOffsetPoint(); break;
		case 28: //intersection point
			elem = createBinaryElement(); break;
    		case 31:
    			elem = createArc(); break;
    		case 34:
    			elem = createArcThroughPoints(); break;
		case 37: //polygon
			elem = createPolygon(); break;
    		case 40:
    			elem = createHalfLine(); break;
    		case 43:
			elem = createCircle(); break;
		case 46:
			elem = createBisector(); break;
		case 51: case 54:
			elem = createDependentPoint(); break;
    		case 58: //Projection
    			elem = createProjection(); break;
    		case 61:
    			elem = createPointOnLocus(); break;
    		case 65: //Label
    			elem = createLabel(); break;
		case 69: case 72: case 76: case 80: case 83: case 89: case 90: case 125: //Measurement
			elem = createMeasurement(); break;
		case 94: //Marker
			elem = createMarker(); break;
    		case 100:
    			elem = createMeasurePoint(); break;
    		case 103:
    			elem = createRatioPoint(); break;
		case 106: //Model
			elem = createModel(); break;
    		case 110: //Sector
			elem = createAngle(); break;
		case 115:
			elem = createPolygonVertex(); break;
		case 119:
			elem = createCentroid(); break;
    		case 132:
    			elem = createLocus(); break;
    		case 137: //Curve through five points
    			elem = createConicThroughFive(); break;
    		case 140:
    			elem = createGridLayer(); break;
    		case 144: //Text labels
    			elem = createTextLabels(0); break;
    		case 149: //Text labels
    			elem = createTextLabels(1); break;
    		case 153: //Text labels
    			elem = createTextLabels(2); break;
    		case 158: //Text labels
    			elem = createTextLabels(3); break;
    		case 163: //Text labels
    			elem = createTextLabels(4); break;
    		case 167: //Text
    			elem = createTextBlock(); break;
		default: //element still not implemented; error message is displayed
			cabri.error(CabriJava.messages.getString("unsupported")
				+"  :\n"
				+this.type, 2,
				CabriJava.messages.getString("notyet"));

		}
	    }
	catch (Exception ee) {
            // Builder exceptions, such as a missing token, a bad cast or a bad index, end up here
            // with the element's type and value in the message.
            cabri.error(this.type +" "+ value +" not supported form\n (" + ee+")",
		2, "Illegal "+this.type);
	    }
	return elem;
	}

    /**
     * A point is either attached to one host figure (argCount 1) or placed at stored coordinates.
     * A point attached to a host while a model is used outside "Val" mode gets a random position
     * on that host.
     */
    private Figure readPoint() {
	Figure figure1;
	Point result;
	int first = 0, index = 0;
	if (argCount == 1)
	    first = ((Integer)args.elementAt(index++)).intValue();
	if (argCount == 1 && cabri.model != null && !cabri.mode.equals("Val")) {
		// Eleven random values are drawn and only the last one is kept; the shared generator
		// advances the same way in every random placement.
		double r = CabriJava.nextRandom();
    		for (int i=0; i<10; i++)
    		    r = CabriJava.nextRandom();
		result = new Point(0, 0);  //default coordinates
		figure1 = (Figure)cabri.elements.elementAt(first);
		// This branch covers hosts that are none of Arc, RotatingArc, World, Line2 or Conic and
		// that are not plain Lines (Links are included); the else branch handles those kinds.
		if (!(figure1 instanceof Arc) && !(figure1 instanceof RotatingArc)
			&& !(figure1 instanceof World)
			&& !(figure1 instanceof Line2)
			&& !(figure1 instanceof Conic)
			&& (!(figure1 instanceof Line) || figure1 instanceof Link)) {
		    // On a Link, the parameter is r times a tenth of the length between its two points.
		    if (figure1 instanceof Link)
    			result.setParameter(r*((Line)figure1).first.distanceTo(((Line)figure1).second.x,
    				((Line)figure1).second.y)/10);
		    else if (figure1 instanceof GridLayer) {
    			// On a GridLayer, a random spot in a 640 by 480 area from viewX and viewY is
    			// dragged onto the grid, with a fresh random value for y.
    			double x = cabri.viewX+r*640;
			for (int i=0; i<10; i++)
    			    r = CabriJava.nextRandom();
			figure1.dragHandle(x, cabri.viewY+r*480, result);
			}
		    else if (figure1 instanceof Curve) {
			// On a Curve, the parameter is r*10 with its sign flipped once for each whole unit,
			// e.g. r = 0.35 gives 3.5 flipped three times, i.e. -3.5.
			double r1 = r*10;
			int count = (int)r1;
			for (int i=0; i<count; i++)
			    r1 = -r1;
			result.setParameter(r1);
			}
		    }
		else {
		    // On a Conic, the draw picks a sample position and is repeated until the next sample's
		    // x is at most 65535 and the two samples are at most 100 apart; the starting distance
		    // 100000 forces at least one draw.
		    if (figure1 instanceof Conic) {
			Conic conic = (Conic)figure1;
			int startPos = (int)(r*(conic.count-1));
			double x, y, x1, y1;
			double dist = 100000;
			while (conic.xs[startPos+1] > 65535 || dist > 100) {
			    r = CabriJava.nextRandom();
			    startPos = (int)(r*(conic.count-1));
			    x = conic.xs[startPos] % 65536;
			    y = conic.ys[startPos];
			    x1 = conic.xs[startPos+1];
			    y1 = conic.ys[startPos+1];
			    dist = Math.sqrt((x-x1)*(x-x1)+(y-y1)*(y-y1));
			    }
			// The chosen sample index is stored in the high part of the parameter, e.g. startPos 7
			// and r 0.4 give 7*1024 + 0.4 = 7168.4.
			r = (startPos << 10)+r;
			}
		    result.setParameter(r);
		    }
		    //project random point onto figure
		figure1.updatePoint(result);
		}
	else {
		//reading coordinates
    	    token = (String)args.elementAt(index++);
    	    double x, y;
    	    // Coordinates are converted relative to the origin, moved to the cell center and, for
    	    // y, negated; with one host they come after the host index in args.
    	    x = cabri.parseCoord(token, cabri.originX) + (cabri.cellSize.width-1)/2;
	    token = (String)args.elementAt(index++);
	    y = - cabri.parseCoord(token, cabri.originY) + (cabri.cellSize.height-1)/2;
	    result = new Point(x, y);
	    }
	// Attaching uses flags to place the point on its host, and a traced point also hides the host.
	if (argCount == 1) {
	    result.attachTo((Figure)cabri.elements.elementAt(first), flags);
	    if (traced)
		hideElement((Figure)cabri.elements.elementAt(first));
	    }
	return result;
	}

    private Figure createPolygonVertex() {
	Object obj = null;
	int index = 0;
	Point p, p1, result;
	obj = args.elementAt(index++);
	p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	// One or two reference points, with flags passed on unchanged.
	if (argCount == 2) {
	    obj = args.elementAt(index++);
	    p1 = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	    result = new Point(p, p1, flags);
	    }
	else result = new Point(p, flags);
	return result;
	}

    private Figure createModel() {
	Object obj = null;	
	int index = 0;
	Model model = null;
	obj = args.elementAt(index++);
	Point p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	Point p1, p2;
	double[] xs = new double[2], ys = new double[2];
	// More than three args means a point followed by two stored x/y pairs, read with origin 0 and
	// y negated; otherwise the args are three points.
	if (args.size() > 3) {
	    token = (String)args.elementAt(index++);
	    xs[0] = cabri.parseCoord(token, 0);
	    token = (String)args.elementAt(index++);
	    ys[0] = - cabri.parseCoord(token, 0);
	    token = (String)args.elementAt(index++);
	    xs[1] = cabri.parseCoord(token, 0);
	    token = (String)args.elementAt(index++);
	    ys[1] = - cabri.parseCoord(token, 0);
	    model = new Model(p, xs, ys);
	    }
	else {
	    obj = args.elementAt(index++);
	    p1 = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	    obj = args.elementAt(index++);
	    p2 = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	    model = new Model(p, p1, p2);
	    }
	model.locale = cabri.locale;
	return model;
	}

    private Figure createAngle() {
	Object obj = null;	
	int index = 0, type;
	Sector sector;
	Point p, p1, p2;
	// A fixed angle in a model reads no type or value tokens.
	boolean fixed = (cabri.model != null && !free);
	obj = args.elementAt(index++);
	p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	p1 = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	p2 = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	// Type token 1 keeps the order p, p1, p2; any other value swaps the outer points.
	if (!fixed) {
	    token = (String)args.elementAt(index++);
	    type = Integer.parseInt(token);
	    token = (String)args.elementAt(index++);
	    double value = cabri.parseValue(token);
	    if (type==1)
		sector = new Sector(p, p1, p2, value);
	    else sector = new Sector(p2, p1, p, value);
	    }
	else sector = new Sector(p, p1, p2);
	return sector;
	}

    private Figure createLabel() {
	Object obj = null;	
	int index = 0, n1, n2;
	double x, y, x1, y1, scale, scale1;
	TextLabel label;
	Figure fig;
	Vector children = null;
	// The first argCount args are child figures; Offset children are marked so that they are tied
	// to this label.
	if (argCount > 0) {
	    children = new Vector();
	    for (int i=0; i<argCount; i++) {
		obj = args.elementAt(index++);
		fig = (Figure)cabri.elements.elementAt(((Integer)obj).intValue());
		children.addElement(fig);
		if (fig instanceof Offset)
		    ((Offset)fig).marked = true;
		}
	    }
	// The tokens after the children are n1, n2, one skipped, the "A" anchor flag, the "P" flag,
	// one skipped, x, y, one skipped, text size and style, and this order is fixed.
	token = (String)args.elementAt(index++);
	n1 = Integer.parseInt(token);
	token = (String)args.elementAt(index++);
	n2 = Integer.parseInt(token);
	index++;
	token = (String)args.elementAt(index++);
	if (token.equals("A"))
	    absolute = true;
 	else absolute = false;
	token = (String)args.elementAt(index++);
	if (token.equals("P"))
	    partial = true;
	index++;
	token = (String)args.elementAt(index++);
	x = cabri.parseCoord(token, cabri.originX);
	// The precision scale is n1 divided by the x token's value, and -n2 divided by the y token's
	// value.
	scale = n1/cabri.parseValue(token);
	token = (String)args.elementAt(index++);
	y = - cabri.parseCoord(token, cabri.originY);
	scale1 = - n2/cabri.parseValue(token);
	x1 = x+(cabri.cellSize.width-1)/2;
	y1 = y+(cabri.cellSize.height-1)/2;
	// For example n1 100 with x 50 gives 2, and n2 60 with y -30 gives 2. Their mean of 2 differs
	// from a precisionRef of 1 by more than 0.01, so it is recorded, unless the host already has a
	// precision.
	if (!cabri.hasPrecision && Math.abs((scale+scale1)/2-cabri.precisionRef)>0.01) {
	    cabri.precisionChanged = true;
	    cabri.precisionValue = (scale+scale1)/2;
	    }
	index++;
	token = (String)args.elementAt(index++);
	int textSize = (int) Math.round(cabri.parseCoord(token, 0)); //label FS
	if (!cabri.oldFormat || cabri.osName.indexOf("Mac")<=-1)
	    textSize = (int)(textSize*FONT_SCALE);
	token = (String)args.elementAt(index++); 
	int style = - (int) Math.round(cabri.parseCoord(token, 0));
	// The next token holds the quoted text, and substring(1) drops its opening quote; readText has
	// to set text before parseFonts reads the run data that follows.
	cabri.formulaText = cabri.readToken();
	cabri.formulaText = cabri.formulaText.substring(1);
	text = readText();
	rawText = cabri.formulaText = cabri.readToken();
	parseFonts(rawText);
	label = new TextLabel(text, fonts, x1, y1, style, textSize);
	label.children = children;
	label.anchored = absolute;
	label.fixed = partial;
	// When there are children, one of them has to be a TextLabel; otherwise the search runs past
	// the end and the exception reaches createElement.
	if (children != null) {
	    int i = 0;
	    while (!(children.elementAt(i) instanceof TextLabel))
		i++;
	    TextLabel textLabel = (TextLabel)children.elementAt(i);
	    // A child label in mode 2 is taken over by this label; typeCode 3 makes this label a
	    // number and copies the child's first-run style.
	    if (textLabel.mode == 2) {
		textLabel.parent = label;
		if (typeCode == 3) {
		    label.kind = "number";
		    if (fonts != null)
			((TextRun)fonts.firstElement()).style = ((TextRun)textLabel.runs.firstElement()).style;
		    }
		if (!cabri.oldFormat && !cabri.newFormat) //old format anchoring
		    label.anchored = !label.anchored;
		}
	    }
	label.color = lineColor;
	return label;
	}

    private Figure createMeasurement() {
	Object obj = null;	
	int index = 0;
	double x = 0, y = 0, value = 0, x1 = 0, y1 = 0;
	int x2 = 0, y2 = 0;
	boolean linked = false;
	// Fixed measurements in a model skip every stored token, get a default unit and a value of 0.
	boolean fixed = (cabri.model != null && !free);
	Vector measured = new Vector();
	for (int i=0; i<argCount; i++) {
	    obj = args.elementAt(index++);
	    measured.addElement(
		cabri.elements.elementAt(((Integer)obj).intValue()));
	    }
	if (!fixed) {
	    token = (String)args.elementAt(index++);
	    // Position tokens are whole numbers shifted by the origin and the cell center.
	    x1 = Integer.parseInt(token) + (1.0 - cabri.originX +(cabri.cellSize.width-1)/2);
	    token = (String)args.elementAt(index++);
	    y1 = Integer.parseInt(token) + (cabri.originY+(cabri.cellSize.height-1)/2);
	    token = (String)args.elementAt(index++); 
	    try {
		value = new Double(token).doubleValue();
		// Lengths, and units ending in "m", are divided by unitScale; areas, and units ending in
		// "2", by its square. With unitScale 10, an area of 300 becomes 3; a token that is not a
		// number gives NaN.
		if (type.equals("Lgth")
			|| unit.endsWith("m"))
		    value /= CabriJava.unitScale;
		else if (type.equals("Area")
			|| unit.endsWith("2"))
		    value /= (CabriJava.unitScale*CabriJava.unitScale);
		}
	    catch (NumberFormatException nfe) {
		value = Double.NaN;
		}
	    token = (String)args.elementAt(index++); 
	    if (token.equals("A"))
		absolute = true;
 	    else absolute = false;
	    token = (String)args.elementAt(index++);
	    if (token.equals("P"))
		partial = true;
	    index++;
	    // Extra args mean a measurement linked to a text position: it reads coordinates, size and
	    // style, then either converts the formula (when a model is present) or reads and parses
	    // the displayed number.
	    if (index < args.size()) {
		linked = true;
		token = (String)args.elementAt(index++);
		x = cabri.parseCoord(token, cabri.originX) + (cabri.cellSize.width-1)/2;
		token = (String)args.elementAt(index++);
		y = - cabri.parseCoord(token, cabri.originY) + (cabri.cellSize.height-1)/2;
		x1 = x;
		y1 = y;
		index++;
		token = (String)args.elementAt(index++); 
		x2 = (int) Math.round(cabri.parseCoord(token, 0));
		if (!cabri.oldFormat || cabri.osName.indexOf("Mac")<=-1)
		    x2 = (int)(x2*FONT_SCALE);
		token = (String)args.elementAt(index++); 
		y2 = - (int) Math.round(cabri.parseCoord(token, 0));
			//parsing of formula
		if (cabri.model!=null && type.equals("Formula"))
		    measured = convertFormula(formula, measured);
		else {
		    rawText = cabri.readToken();
		    value=parseNumber(measured, text);
		    }
		}
	    // Both kinds read the font run token last, after any number token.
	    rawText = cabri.readToken();
	    parseFonts(rawText);
	    }
	else if (type.equals("Formula"))
	    measured = convertFormula(formula, measured);
	Offset offset;
	// A linked measurement shows text (mode 1); others compute from the measured figures (mode 2),
	// and every formula switches to mode 3.
	if (linked) {
	    offset = new Offset(text, fonts, x1, y1, y2, x2);
	    offset.mode = 1;
	    offset.kind = "number";
	    offset.type = type;
	    }
	else {
	    offset = new Offset(type, measured, flags, fonts, x1, y1);
	    offset.mode = 2;
	    if (fixed) {
		if (type.equals("Lgth"))
		    offset.unit = "cm";
		else if (type.equals("Area"))
		    offset.unit = "cm2";
		else if (type.equals("AngVal"))
		    offset.unit = "deg";
		}
	    }
	offset.children = measured;
	if (fonts != null)
	    offset.textColor = ((TextRun)fonts.firstElement()).color;
	offset.decimals = decimals;
	if (!fixed && !unit.equals("WU"))
	    offset.unit = unit;
	if (!fixed)
	     offset.value = value;
	else offset.value = 0;
	if (type.equals("Formula") || (fixed && offset.type.equals("Formula")))
	    offset.mode = 3;
	offset.locale = cabri.locale;
	offset.anchored = absolute;
	offset.fixed = partial;
	// Files in neither the old nor the new format invert the anchored flag.
	if (!cabri.oldFormat && !cabri.newFormat) //old format anchoring
	    offset.anchored = !offset.anchored;
	offset.color = lineColor;
	return offset;
	}

    private Figure createDependentPoint() {
	Object obj = null;	
	int index = 0;
	Point p;
	DependentPoint result;
	Figure figure1;
	obj = args.elementAt(index++);
	p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	figure1 = (Figure)cabri.elements.elementAt(((Integer)obj).intValue());
	if (figure1 instanceof Point)
	    result = new DependentPoint(p, (Point)figure1);
	else if (figure1 instanceof Line)
	    result = new DependentPoint(p, (Line)figure1);
	else if (figure1 instanceof Polygon) {
	    Polygon poly = (Polygon)figure1;
	    // Flags over 255 lose 255 before the side is taken from the low seven bits; e.g. 258
	    // becomes 3, which is side 3 of a square.
	    if (flags>0xFF)
		flags-=0xFF;
	    int index1 = ((int)(flags % 0xFF) & 0x7F) % poly.sides;
	    result = new DependentPoint(p, poly, index1);
	    }
	else { //Model
	    Model model = (Model)figure1;
	    // A Model host uses flags % 255 - 1 as its axis index, so 1 selects axis 0.
	    result = new DependentPoint(p, model, (int)(flags%0xFF-1));
	    }
	return result;
	}

    private Figure createProjection() {
	int index = 0;	
	Figure figure;
	Object obj = null;	
	Projection result = null;
	Point p;
	obj = args.elementAt(index++);
	p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	figure = (Figure)cabri.elements.elementAt(((Integer)obj).intValue());
	// Only Arc and World hosts give a projection; any other host gives null.
	if (figure instanceof Arc)
	    result = new Projection(p, (Arc)figure);
	else if (figure instanceof World)
	    result = new Projection(p, (World)figure);
	return result;
	}

    private Figure createMarker() {
	Object obj = null;	
	int index = 0;
	Figure figure;
	Point p;
	Marker marker = null;
	obj = args.elementAt(index++);
	figure = (Figure)cabri.elements.elementAt(((Integer)obj).intValue());
	// The second arg is a point for an arc marker and an Offset for every other host.
	obj = args.elementAt(index++);
	if (figure instanceof Arc) {
	    Offset offset;
	    Object obj1 = args.elementAt(index++);
	    Arc arc = (Arc)figure;
	    p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	    offset = (Offset)cabri.elements.elementAt(((Integer)obj1).intValue());
	    marker = new Marker(arc, p, offset);
	    }
	else if (figure instanceof Model) {
	    Model model = (Model)figure;
	    marker = new Marker(model, (int)(flags%0xFF-1),
		(Offset)cabri.elements.elementAt(((Integer)obj).intValue()));
	    }
	else if (figure instanceof Point) {
    	    double angle = 0;
	    // Outside model mode, a point marker's direction comes from two value tokens, with y
	    // negated: x 1 and y 1 give an angle of -π/4.
	    if (cabri.model == null || cabri.mode.equals("Val")) {
    		token = (String)args.elementAt(index++); 
    		double x = cabri.parseValue(token);
    		token = (String)args.elementAt(index++); 
    		double y = cabri.parseValue(token);
    		angle = - Math.atan2(y, x);
    	        }
	    marker = new Marker((Point)figure,
		    (Offset)cabri.elements.elementAt(((Integer)obj).intValue()), angle);
	    }
	else marker = new Marker(figure, 
		(Offset)cabri.elements.elementAt(((Integer)obj).intValue()));
	return marker;
	}

    private Figure createMeasurePoint() {
	Object obj = null;	
	int index = 0;
	Point p, p1;
	Offset offset;
	obj = args.elementAt(index++);
	p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	p1 = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	offset = (Offset)cabri.elements.elementAt(((Integer)obj).intValue());
	// Args are read as two points followed by the Offset that gives the measure.
	return new MeasurePoint(p, p1, offset);
	}

    private Figure createRatioPoint() {
	Object obj = null;	
	int index = 0;
	Point p, p1;
	Offset offset;
	obj = args.elementAt(index++);
	p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	p1 = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	offset = (Offset)cabri.elements.elementAt(((Integer)obj).intValue());
	return new RatioPoint(p, p1, offset);
	}

	//Point defined by two figures
    private Figure createBinaryElement() {
	Object obj = null;	
	int index = 0;
	// The low seven bits select the side when the first figure is a polygon.
	int index1 = (int)flags & 0x7F;
	boolean fixed = (cabri.model != null && !free);
	Figure figure1, figure2;
	Point p;
	obj = args.elementAt(index++);
	figure1 = (Figure)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	figure2 = (Figure)cabri.elements.elementAt(((Integer)obj).intValue());
	// Tracing hides both source figures and their defining points.
	if (traced) {
	    hideElement(figure1);
	    hideElement(figure2);
	    }
	// Model axes are chosen by the low byte and by the second byte, each minus 1; e.g. 0x0201
	// picks axis 0 of the first model and axis 1 of the second.
	long code = flags % 0x8000;
	if (figure1 instanceof Model)
	    figure1 = ((Model)figure1).axes[(int)code % 256 - 1];
	if (figure2 instanceof Model)
	    figure2 = ((Model)figure2).axes[(int)(code >> 8) % 256 - 1];
	Point result;
	// The intersection class depends on both figure kinds. A third arg, when present, is a
	// reference point passed to the constructor, and a second polygon takes its side from the
	// second byte.
	if (figure1 instanceof Curve) {
	    if (figure2 instanceof Curve)
		result = new CurveCurveIntersection((Curve)figure1, (Curve)figure2, flags);
	    else if (figure2 instanceof Polygon) {
		int side = ((int)flags >> 8 & 0x7F) % ((Polygon)figure2).sides;
		result = new CurveLineIntersection((Curve)figure1, (Polygon)figure2, side, flags);
		}
	    else if (figure2 instanceof Arc)
		result = new CurveArcIntersection((Curve)figure1, (Arc)figure2, flags);
	    else if (figure2 instanceof World)
		result = new CurveWorldIntersection((Curve)figure1, (World)figure2, flags);
	    else if (argCount == 3) {
		obj = args.elementAt(index++);
		p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
		result = new CurveLineIntersection((Curve)figure1, (Line)figure2, flags, p);
		}
	    else result = new CurveLineIntersection((Curve)figure1, (Line)figure2, flags);
	    }
	else if (figure1 instanceof Polygon) {
	    int side = index1 % ((Polygon)figure1).sides;
	    if (figure2 instanceof Curve)
		result = new CurveLineIntersection((Curve)figure2, (Polygon)figure1, side, flags);
	    else if (figure2 instanceof Polygon) {
		int side2 = ((int)flags >> 8 & 0x7F) % ((Polygon)figure2).sides;
		result = new SegmentPair((Polygon)figure1, (Polygon)figure2, side, side2);
		}
	    else if (figure2 instanceof Arc)
		result = new LineArcIntersection((Arc)figure2, (Polygon)figure1, side, flags, fixed);
	    else if (figure2 instanceof World)
		result = new LineWorldIntersection((World)figure2, flags, (Polygon)figure1, side, fixed);
	    else result = new LineLineIntersection((Line)figure2, (Polygon)figure1, side);
	    }
	else if (figure1 instanceof Arc) {
	    if (figure2 instanceof Curve)
		result = new CurveArcIntersection((Curve)figure2, (Arc)figure1, flags);
	    else if (figure2 instanceof Arc) {
		if (argCount == 3) {
		    obj = args.elementAt(index++);
		    p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
		    result = new ArcArcIntersection((Arc)figure1, (Arc)figure2, flags, p);
		    }
		else result = new ArcArcIntersection((Arc)figure1, (Arc)figure2, flags);
		}
	    else if (figure2 instanceof World) {
		if (argCount == 3) {
		    obj = args.elementAt(index++);
		    p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
		    // The arguments are swapped into (world, arc) order here, and flags ^ 1 flips the
		    // lowest bit to match.
		    result = new WorldArcIntersection((World)figure2, (Arc)figure1, flags ^ 1, p, fixed);
		    }
		else result = new WorldArcIntersection((World)figure2, (Arc)figure1, flags ^ 1, fixed);
		}
	    else result = new LineArcIntersection((Line)figure2, (Arc)figure1, flags, fixed);
	    }
	else if (figure1 instanceof World) {
	    if (figure2 instanceof Curve)
		result = new CurveWorldIntersection((Curve)figure2, (World)figure1, flags);
	    else if (figure2 instanceof Arc) {
		if (argCount == 3) {
		    obj = args.elementAt(index++);
		    p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
		    result = new WorldArcIntersection((World)figure1, (Arc)figure2, flags, p, fixed);
		    }
		else result = new WorldArcIntersection((World)figure1, (Arc)figure2, flags, fixed);
		}
	    else if (figure2 instanceof World) {
		if (argCount == 3) {
		    obj = args.elementAt(index++);
		    p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
		    result = new WorldWorldIntersection((World)figure1, (World)figure2, flags, p, fixed);
		    }
		else result = new WorldWorldIntersection((World)figure1, (World)figure2, flags, fixed);
		}
	    else result = new LineWorldIntersection((Line)figure2, (World)figure1, flags, fixed);
	    }
	else if (figure2 instanceof Curve) {
	    if (argCount == 3) {
		obj = args.elementAt(index++);
		p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
		result = new CurveLineIntersection((Curve)figure2, (Line)figure1, flags, p);
		}
	    else result = new CurveLineIntersection((Curve)figure2, (Line)figure1, flags);
	    }
	else if (figure2 instanceof Arc) {
	    if (argCount == 3) {
		obj = args.elementAt(index++);
		p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
		result = new LineArcIntersection((Line)figure1, (Arc)figure2, flags, p, fixed);
		}
	    else result = new LineArcIntersection((Line)figure1, (Arc)figure2, flags, fixed);
	    }
	else if (figure2 instanceof World) {
	    if (argCount == 3) {
		obj = args.elementAt(index++);
		p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
		result = new LineWorldIntersection((Line)figure1, (World)figure2, flags, p, fixed);
		}
	    else result = new LineWorldIntersection((Line)figure1, (World)figure2, flags, fixed);
	    }
	else if (figure2 instanceof Polygon) {
	    // For a line with a polygon, a side number in the second byte is shifted down before
	    // masking; this also changes the flags field.
	    if (flags > 255)
		flags >>= 8;
	    int side = (int)(flags & 0x7F) % ((Polygon)figure2).sides;
	    result = new LineLineIntersection((Line)figure1, (Polygon)figure2, side);
	    }
	else result = new LineLineIntersection((Line)figure1, (Line)figure2);
	return result;
	}

    private Figure createCircle() {
	Object obj = null;	
	int index = 0;
	Circle result;
	obj = args.elementAt(index++);
	int id = ((Integer)obj).intValue();
	// Two args give a center and a point on the circle; one polygon arg gives the circle on one
	// side; any other single arg is cast to a segment.
	if (argCount == 2) {
	    Point p = (Point)cabri.elements.elementAt(id);
	    obj = args.elementAt(index++);
	    Point p1 = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	    result = new Circle(p, p1);
	    }
	else if (cabri.elements.elementAt(id) instanceof Polygon) {
	    Polygon poly = (Polygon)cabri.elements.elementAt(id);
	    int side = (int)(flags & 0x7F) % poly.sides;
	    result = new Circle(poly, side);
	    }
	else {
	    Line2 line2 = (Line2)cabri.elements.elementAt(id);
	    result = new Circle(line2);
	    }
	return result;
	}

    private Figure createLine() {
	Object obj = null;	
	int index = 0;
	Point p, p1;
	Line line;
	obj = args.elementAt(index++);
	p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	// Two points give a line, segment, vector or ray by type; one point takes its direction from a
	// random value in model mode or from two stored tokens.
	if (argCount == 2) {
	    obj = args.elementAt(index++);
	    p1 = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	    if (type.equals("Line"))
		line = new Line(p, p1);
	    else if (type.equals("Seg"))
		line = new Line2(p, p1);
	    else if (type.equals("Vec"))
		line = new VectorLine(p, p1);
	    else line = new Ray(p, p1);
	    }
	else {
	    Link link = null;
	    DirectedLine directed = null;
	    if (cabri.model != null && !cabri.mode.equals("Val")) {
		double r = CabriJava.nextRandom();
		for (int i=0; i<10; i++)
		    r = CabriJava.nextRandom();
		if (type.equals("Line"))
		    link = new Link(p, 100*r, 100);
		else directed = new DirectedLine(p, r, 1);
		}
	    else {
		token = (String)args.elementAt(index++);
		double x = cabri.parseCoord(token, 0);
		token = (String)args.elementAt(index++);
		double y = - cabri.parseCoord(token, 0);
		if (type.equals("Line"))
		    link = new Link(p, x, y);
		else directed = new DirectedLine(p, x, y);
		}
	    if (type.equals("Line"))
		line = link;
	    else line = directed;
	    }
	return line;
	}

    private Figure createTriangle() {
	Object obj = null;	
	int index = 0;
	Point[] points = new Point[3];
	for (int i=0; i<3; i++) {
	    obj = args.elementAt(index++);
	    points[i] = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	    }
	// The second arg is passed first, ahead of the first and third.
	return new Triangle(points[1], points[0], points[2]);
	}

    private Figure createBisector() {
	Object obj = null;	
	int index = 0;
	Bisector result;
	obj = args.elementAt(index++);
	int id = ((Integer)obj).intValue();
	// One arg is a polygon side (flags reduced as in createDependentPoint) or a segment; two args
	// are points.
	if (argCount == 1) {
	    if (cabri.elements.elementAt(id) instanceof Polygon) {
		Polygon poly = (Polygon)cabri.elements.elementAt(id);
		if (flags>0xFF)
		    flags-=0xFF;
		int side = ((int)(flags % 0xFF) & 0x7F) % poly.sides;
		result = new Bisector(poly, side);
		}
	    else {
		Line2 line2 = (Line2)cabri.elements.elementAt(id);
		result = new Bisector(line2);
		}
	    }
	else {
	    Point p = (Point)cabri.elements.elementAt(id);
	    obj = args.elementAt(index++);
	    Point p1 = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	    result = new Bisector(p, p1);
	    }
	return result;
	}

    private Figure createOffsetPoint() {
	Object obj = null;	
	int index = 0;
	Point p;
	Figure figure;
	OffsetPoint result;
	obj = args.elementAt(index++);
	p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	figure = (Figure)cabri.elements.elementAt(((Integer)obj).intValue());
	if (figure instanceof Polygon) {
	    if (flags>0xFF)
		flags-=0xFF;
	    Polygon poly = (Polygon)figure;
	    // Bit 0x80 of the reduced low byte gives side -1 instead of a numbered side.
	    if (((int)(flags % 0xFF) & 0x80) != 0)
		result = new OffsetPoint(p, poly, -1);
	    else {
		int side = ((int)(flags % 0xFF) & 0x7F) % poly.sides;
		result = new OffsetPoint(p, poly, side);
		}
	    }
	else if (figure instanceof Model) {
	    Model model = (Model)figure;
	    result = new OffsetPoint(p, model, (int)(flags%0xFF-1));
	    }
	else result = new OffsetPoint(p, (Line)figure);
	return result;
	}

    private Figure createHalfLine() {
	Object obj = null;	
	int index = 0;
	Point p;
	Figure figure;
	HalfLine result;
	obj = args.elementAt(index++);
	p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	figure = (Figure)cabri.elements.elementAt(((Integer)obj).intValue());
	if (figure instanceof Polygon) {
	    if (flags>0xFF)
		flags-=0xFF;
	    Polygon poly = (Polygon)figure;
	    // Same flag decoding as createOffsetPoint: bit 0x80 gives side -1, otherwise the low seven
	    // bits modulo the side count.
	    if (((int)(flags % 0xFF) & 0x80) != 0)
		result = new HalfLine(p, poly, -1);
	    else {
		int side = ((int)(flags % 0xFF) & 0x7F) % poly.sides;
		result = new HalfLine(p, poly, side);
		}
	    }
	else if (figure instanceof Model) {
	    Model model = (Model)figure;
	    result = new HalfLine(p, model, (int)(flags%0xFF-1));
	    }
	else result = new HalfLine(p, (Line)figure);
	return result;
	}

    private Figure createTriangleShape() {
	Object obj = null;	
	int index = 0;
	Point[] points = new Point[3];
	for (int i=0; i<3; i++) {
	    obj = args.elementAt(index++);
	    points[i] = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	    }
	return new TriangleShape(points);
	}

    private Figure createPolygon() {
	Object obj = null;	
	int index = 0;
	Point[] points = new Point[argCount];
	for (int i=0; i<argCount; i++) {
	    obj = args.elementAt(index++);
	    // Null elements leave a null vertex in the array.
	    if (cabri.elements.elementAt(((Integer)obj).intValue()) != null)
		points[i] = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	    }
	return new Polygon(points);
	}

    private Figure createCentroid() {
	Object obj = null;	
	int index = 0;
	Point center = null;
	Point[] points = new Point[argCount];
	for (int i=0; i<argCount; i++) {
	    obj = args.elementAt(index++);
	    // The center is taken from the second point's centerPoint when it has one.
	    if (i == 1 && ((Point)cabri.elements.elementAt(((Integer)obj).intValue())).centerPoint != null)
		center = ((Point)cabri.elements.elementAt(((Integer)obj).intValue())).centerPoint;
	    points[i] = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	    }
	// Otherwise an existing Point within 1e-6 of the mean position is used, e.g. (1, 1) for (0,0),
	// (2,0), (1,3); with no match the center stays null.
	if (center == null) {
		//look for an existing point at the mean position
	    double x = 0, y = 0;
	    for (int i=0; i<argCount; i++) {
		x += points[i].x;
		y += points[i].y;
		}
	    double meanX = x/argCount, meanY = y/argCount;
	    for (int i=0; i<cabri.elements.size(); i++) {
		Figure figure = (Figure)cabri.elements.elementAt(i);
		if (figure instanceof Point && Math.abs(meanX-((Point)figure).x) < 1e-6
			&& Math.abs(meanY-((Point)figure).y) < 1e-6) {
		    center = (Point)figure;
		    break;
		    }
		}
	    }
	return new Centroid(points, center);
	}

    private Figure createArc() {
	Object obj = null;	
	int index = 0;
	Figure result;
	obj = args.elementAt(index++);
	int id = ((Integer)obj).intValue();
	if (argCount == 1) {
	    // In model mode the radius is 100 times a random value; otherwise it is read from the
	    // token after the center.
	    if (cabri.model != null && !cabri.mode.equals("Val")) {
		double r = CabriJava.nextRandom();
		for (int i=0; i<10; i++)
		    r = CabriJava.nextRandom();
		return new Arc((Point)cabri.elements.elementAt(id), 100*r);
		}
	    token = (String)args.elementAt(index++);
	    double radius = cabri.parseCoord(token, 0);
	    result = new Arc((Point)cabri.elements.elementAt(id), radius);
	    }
	else {
	    Point p = (Point)cabri.elements.elementAt(id);
	    obj = args.elementAt(index++);
	    Point p1 = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	    result = new RotatingArc(p, p1);
	    // A rotating arc whose end point is locked cannot be selected.
	    if (p1.locked)
		result.selectable = false;
	    }
	return result;
	}

    private Figure createArcThroughPoints() {
	Object obj = null;	
	int index = 0;
	Point p, p1, p2;
	obj = args.elementAt(index++);
	p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	p1 = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	p2 = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	return new World(p, p1, p2);
	}

    private Figure createPointOnLocus() {
	Object obj = null;	
	int index = 0;
	Point p; Line2 line2;
	obj = args.elementAt(index++);
	p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	line2 = (Line2)cabri.elements.elementAt(((Integer)obj).intValue());
	return new PointOnLocus(p, line2);
	}

    private Figure createLocus() {
	int index = 0;	
	Figure figure2;
	Conic result;
	Object obj = null;	
	Point p;
	obj = args.elementAt(index++);
	p = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	figure2 = (Figure)cabri.elements.elementAt(((Integer)obj).intValue());
	// noDraw holds only when flags shifted right by 15 is exactly 1; isCard is bit 14.
	boolean noDraw = ((flags>>15)==1);
	boolean isCard = ((flags>>14)%2==1);
	// Arc and Line hosts get half of typeCode, e.g. 6 becomes 3.
	if (figure2 instanceof Arc || figure2 instanceof Line)
	    result = new Conic(p, figure2, typeCode/2, noDraw, isCard, cabri);
	else result = new Conic(p, figure2, typeCode, noDraw, isCard, cabri);
	return result;
	}

    private Figure createConicThroughFive() {
	Object obj = null;	
	int index = 0;
	Point[] points = new Point[5];
	Curve result;
	obj = args.elementAt(index++);
	points[0] = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	points[1] = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	points[2] = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	points[3] = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	obj = args.elementAt(index++);
	points[4] = (Point)cabri.elements.elementAt(((Integer)obj).intValue());
	result = new Curve(points[0], points[1], points[2], points[3],
		points[4]);
	return result;
	}

    private Figure createGridLayer() {
	Object obj = null;	
	int index = 0;
	Model model;
	GridLayer result;
	obj = args.elementAt(index++);
	model = (Model)cabri.elements.elementAt(((Integer)obj).intValue());
	result = new GridLayer(model);
	return result;
	}

    private Figure createTextLabels(int type) { 
	Object obj = null;	
	int index = 0;
	Point p, p1, p2;
	Vector parameters;
	Figure figure1, figure2;
	TextLabel[] labels = new TextLabel[2];
	double[] xs = new double[2], ys = new double[2];
	int[] sizes = new int[2], styles = new int[2];
	int id1, id2, id3 = 0, index1, index2;
	double x, y;
	obj = args.elementAt(index++);
	id1 = ((Integer)obj).intValue();
	obj = args.elementAt(index++);
	id2 = ((Integer)obj).intValue();
	// Codes 3 and 4 take three points, 2 takes a point and a figure, and 0 and 1 take two figures.
	if (type == 4 || type == 3) { //3-point
	    obj = args.elementAt(index++);
	    id3 = ((Integer)obj).intValue();
	    }
	for (int i=0; i<2; i++) {
	    parameters = new Vector();
	    // Each of the two labels is read as a parameter token (x and y at positions 2 and 3, size
	    // at 5, style at 6), then the quoted text, then the font runs.
	    rawText = cabri.readToken();
	    tokens = new StringTokenizer(rawText, " :,");
	    while (tokens.hasMoreTokens()) {
		token = tokens.nextToken();
		parameters.addElement(token);
	    }
	    index1 = 2;
	    token = (String)parameters.elementAt(index1++);
	    xs[i] = cabri.parseCoord(token, cabri.originX) + (cabri.cellSize.width-1)/2;
	    token = (String)parameters.elementAt(index1++);
	    ys[i] = - cabri.parseCoord(token, cabri.originY) + (cabri.cellSize.height-1)/2;
	    x = xs[i]; y = ys[i];
	    index1++;
	    token = (String)parameters.elementAt(index1++);
	    sizes[i] = (int) Math.round(cabri.parseCoord(token, 0)); //label FS
	    if (!cabri.oldFormat || cabri.osName.indexOf("Mac")<=-1)
		sizes[i] = (int)(sizes[i]*FONT_SCALE);
	    token = (String)parameters.elementAt(index1++); 
	    styles[i] = - (int) Math.round(cabri.parseCoord(token, 0));
	    cabri.formulaText = cabri.readToken();
	    cabri.formulaText = cabri.formulaText.substring(1);
	    text = readText();
	    rawText = cabri.readToken();
	    parseFonts(rawText);
	    labels[i] = new TextLabel(text, fonts, x, y, styles[i], sizes[i]);
	    labels[i].children = null;
	    labels[i].kind = "text";
	    labels[i].color = lineColor;
	    labels[i].host = cabri;
	    }
	Figure result;
	if (type == 4 || type == 3) { //3-point
	    p = (Point)cabri.elements.elementAt(id1);
	    p1 = (Point)cabri.elements.elementAt(id2);
	    p2 = (Point)cabri.elements.elementAt(id3);
	    result = new TextGroup(type, labels, p, p1, p2);
	    }
	else if (type == 2) { //1-point
	    p = (Point)cabri.elements.elementAt(id1);
	    figure2 = (Figure)cabri.elements.elementAt(id2);
	    result = new TextGroup(type, labels, p, figure2);
	    }
	else {
	    figure1 = (Figure)cabri.elements.elementAt(id1);
	    figure2 = (Figure)cabri.elements.elementAt(id2);
	    // Model axes use flags % 3 - 1 and (flags >> 8) % 3 - 1, e.g. 514 gives 0 and 1; polygon
	    // sides use the low seven bits of the matching byte.
	    if ((figure1 instanceof Model) && (figure2 instanceof Model)) { //models 
		index1 = (int)flags % 3-1;
		index2 = (int)(flags>>8) % 3-1;
		result = new TextGroup(type, labels,
		    ((Model)figure1).axes[index1], ((Model)figure2).axes[index2]);
		}
	    else if ((figure1 instanceof Model) || (figure2 instanceof Model)) { //model+polygon
		if (figure1 instanceof Model) {
		    index1 = (int)flags % 3-1;
		    if (figure2 instanceof Polygon) {
			index2 = ((int)flags>>8 & 0x7F) % ((Polygon)figure2).sides;
			result = new TextGroup(type, labels,
			    (Polygon)figure2, index2, ((Model)figure1).axes[index1]);
			}
		    else result = new TextGroup(type, labels,
			(Line)figure2, ((Model)figure1).axes[index1]);
		    }
		else {
		    index1 = (int)(flags>>8) % 3-1;
		    if (figure1 instanceof Polygon) {
			index2 = ((int)flags & 0x7F) % ((Polygon)figure1).sides;
			result = new TextGroup(type, labels,
			    (Polygon)figure1, index2, ((Model)figure2).axes[index1]);
			}
		    else result = new TextGroup(type, labels,
			(Line)figure1, ((Model)figure2).axes[index1]);
		    }
		}
	    else if ((figure1 instanceof Polygon) && (figure2 instanceof Polygon)) {
		index1 = ((int)flags & 0x7F) % ((Polygon)figure1).sides;
		index2 = ((int)flags >>8 & 0x7F) % ((Polygon)figure2).sides;
		result = new TextGroup(type, labels,
		    (Polygon)figure1, index1, (Polygon)figure2, index2);
		}
	    else if ((figure1 instanceof Polygon) || (figure2 instanceof Polygon)) {
		if (figure1 instanceof Polygon) {
		    index1 = ((int)flags & 0x7F) % ((Polygon)figure1).sides;
		    result = new TextGroup(type, labels,
			(Polygon)figure1, index1, (Line)figure2);
		    }
		else {
		    index1 = ((int)flags >> 8 & 0x7F) % ((Polygon)figure2).sides;
		    result = new TextGroup(type, labels,
			(Polygon)figure2, index1, (Line)figure1);
		    }
		}
	    else result = new TextGroup(type, labels,
	    		(Line)figure1, (Line)figure2);
	    }
	return result;
	}

    private Figure createTextBlock() {
	Object obj = null;	
	int index = 0;
	Vector texts = new Vector();
	Figure figure;
	TextBlock label;
	double x, y, x1, y1;
	int textSize, fontStyle;
	if (argCount > 0) {
	    for (int i=0; i<argCount; i++) {
		obj = args.elementAt(index++);
		figure = (Figure)cabri.elements.elementAt(((Integer)obj).intValue());
		// Only TextLabels in mode 0 add their text, cut at the first '£', which each such text
		// must contain.
		if (!(figure instanceof TextLabel)
			|| ((TextLabel)figure).mode != 0)
		    continue;
		String str = ((TextLabel)figure).text;
		str = str.substring(0, str.indexOf("£"));
		texts.addElement(str);
		}
	    }
	token = (String)args.elementAt(index++);
	x = cabri.parseCoord(token, cabri.originX);
	token = (String)args.elementAt(index++);
	y = - cabri.parseCoord(token, cabri.originY);
	x1 = x+(cabri.cellSize.width-1)/2;
	y1 = y+(cabri.cellSize.height-1)/2;
	index++; //scale
	token = (String)args.elementAt(index++);
	textSize = (int) Math.round(cabri.parseCoord(token, 0)); //label FS
	if (!cabri.oldFormat || cabri.osName.indexOf("Mac")<=-1)
	    textSize = (int)(textSize*FONT_SCALE);
	token = (String)args.elementAt(index++); 
	fontStyle = - (int) Math.round(cabri.parseCoord(token, 0));
	rawText = cabri.readToken();
	text="";
	// Text lines are read until an empty token or one starting with 'p'. Words are joined with
	// tabs and lines with newlines, and the last newline is removed afterwards.
	while (rawText.length()>0 && rawText.charAt(0)!='p') {
	  tokens = new StringTokenizer(rawText, " \t");
	  while (tokens.hasMoreTokens()) {	    
	    token = tokens.nextToken();
	    text += token+"\t";
	  }
	  text = text.substring(0,text.length()-1)+"\n";
	  rawText = cabri.readToken(); 
	}
	// An empty token ends the lines and is skipped, so the token read next holds the font runs.
	if (rawText.length()==0)
	    rawText = cabri.readToken();
	if (!text.equals(""))
	    text = text.substring(0,text.length()-1);
	parseFonts(rawText);
	// One more token after the font runs is read and discarded.
	rawText = cabri.readToken();
	label = new TextBlock(texts, text, fonts, x1, y1, fontStyle, textSize);
	return label;
	}

}
