/**
 * A crossing of two conics.
 */
public class CurveCurveIntersection extends IntersectionPoint {

    Curve curveA, curveB;
    long flags;

    public CurveCurveIntersection(Curve a, Curve b, long flags) {
	curveA = a;
	curveB = b;
	this.flags = flags;
	}
}
