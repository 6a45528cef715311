/**
 * A crossing of two figures.
 */
public class IntersectionPoint extends Point {

    Line lineA, lineB;

    public IntersectionPoint() {
	super();
	movable = false;
	}

	//the crossing of lineA and lineB
    void recomputeIntersection() {
	}
}
