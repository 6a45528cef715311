/**
 * A crossing of two conics.
 */
public class CurveCurveIntersection extends IntersectionPoint {

    Curve curveA, curveB;

    public CurveCurveIntersection(Curve a, Curve b, long flags) {
	curveA = a;
	curveB = b;
	this.flags = flags;
	}

    public void refresh() {
	// Up to four crossings are found by direction from curveA's first point, and the low two flag
	// bits pick one.
	valid = curveA.valid && curveB.valid && cross(curveA, curveB.coef);
	}
}
