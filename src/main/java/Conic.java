/**
 * The path of a point while another runs along its object.
 */
public class Conic extends Figure {

    Point traced;
    Figure driver;
    int samples;
    boolean noDraw, isCard;
    double[] xs, ys;
    int count;

    public Conic(Point traced, Figure driver, int samples, boolean noDraw, boolean isCard, CabriJava owner) {
	this.traced = traced;
	this.driver = driver;
	this.samples = samples;
	this.noDraw = noDraw;
	this.isCard = isCard;
	this.owner = owner;
	xs = new double[2];
	ys = new double[2];
	}
}
