/**
 * Positions a non-draggable point from an origin, a target and a measure, which it reads as an
 * angle, and recomputes through refresh only while all three inputs are valid.
 */
class MeasurePoint extends Point
{

   Offset measure;
   Point origin;
   Point target;

   public MeasurePoint(Point origin, Point target, Offset measure)
      {
         super(0.0, 0.0);
	 	 movable = false;
         this.origin = origin;
         this.target = target;
         this.measure = measure;
      }

   public void computeValue()
      {
	    // A NaN or infinite measure makes the point invalid and leaves its coordinates unchanged.
	    if ( Double.isNaN(measure.value) || Double.isInfinite(measure.value) ) {
          valid = false;
	      return;
		}
		
	    double a = measure.value;
	    
        // Length and area units are scaled, then read as degrees: 5 with unit "m" becomes 500,
        // then 500·π/180.
        if ( measure.unit.endsWith("m") || measure.unit.endsWith("2") ) {
	      if ( measure.unit.equals("mm") ) a /= 10.;
	      else if ( measure.unit.equals("m") ) a *= 100.;
	      else if ( measure.unit.equals("km") ) a *= 100000.;
	      else if ( measure.unit.equals("mm2") ) a /= 100.;
	      else if ( measure.unit.equals("m2") ) a *= 10000.;
	      else if ( measure.unit.equals("km2") ) a *= 10000000000.;
		  a = a * Math.PI / 180.;
        } else {
	      // Grads use π/200, so 100 gr gives π/2; any unit not listed keeps its value.
	      if ( measure.unit.equals("gr") ) a = a * Math.PI / 200.;
	      else if ( measure.unit.equals("°") ||
		    measure.unit.equals("deg")   ||
		    measure.unit.equals("") )        a = a * Math.PI / 180.;
        }
	    
	    this.x = origin.x;
        this.y = origin.y;
        // The sine is negated before it is passed with the cosine to placeOnCircle.
        this.placeOnCircle(target,Math.cos(a),Math.sin(-a));
		valid = true;
      }
   public void refresh()
      {
        if ( origin.valid && target.valid && measure.valid ) {
	      computeValue();
	    }
	    else valid = false;
      }
}
