import java.awt.Graphics;

public class World extends Figure {

     /**  
      * A World is an arc of a circle defined by three points: 
      * one end, a second point on the arc, and the other end.
      * The arc goes from the first point to the last and
      * passes through the second point.	
      */
     
     Point startPoint;
     Point throughPoint;
     Point endPoint;

     Point center;
     double radius;

     double startAngle;
     double sweepAngle;      /* signed angle swept from startPoint to endPoint */
     double endAngleRaw;     /* the angle of endPoint, measured from startPoint */
     double middleAngle;     /* the angle of throughPoint, measured from startPoint */

     boolean degenerate = false; /* the three points are aligned and the "circle" is infinite */

     static final double TOLERANCE = 0.0000001; /* tolerance for distances and angles */

     /**
      * Construct an arc given 3 points.
      */
     public World(Point start, Point through, Point end)
	{
	  this.startPoint = start;
	  this.throughPoint = through;
	  this.endPoint = end;
	  partCount = 3;
	  parts = new Figure[partCount];
	  parts[0] = start;
	  parts[1] = through;
	  parts[2] = end;

	  kind = "arc";

	  // The arc is fixed when none of its points is movable or when any one of them is fixed.
	  if ( (!start.movable && !through.movable && !end.movable)
	       || start.fixed || through.fixed || end.fixed )
	    movable = false;

	  center = new Point(0.0, 0.0);
	}
    
     void computeCircle()
	{
	  double x1 = startPoint.x;
	  double y1 = startPoint.y;
	  double x2 = throughPoint.x;
	  double y2 = throughPoint.y;
	  double x3 = endPoint.x;
	  double y3 = endPoint.y;

	  // det is zero when the three points are collinear; otherwise the center solves the two
	  // perpendicular-bisector equations. Example: (0,0), (1,1), (2,0) give det = -2, center (1,0)
	  // and radius 1.
	  double det = (x1-x2) * (y2-y3) - (x2-x3) * (y1-y2);

	  if (Math.abs(det) > .0000000001) {
	    double s1 = (x1*x1 - x2*x2 + y1*y1 - y2*y2)/2;
	    double s2 = (x2*x2 - x3*x3 + y2*y2 - y3*y3)/2;

	    center.x = (s1*(y2-y3) - s2*(y1-y2)) / det;
	    center.y = (s2*(x1-x2) - s1*(x2-x3)) / det;
	    radius = center.distanceTo(startPoint.x, startPoint.y);
       
	    // Negated because screen y grows downward, which makes this the counterclockwise angle as
	    // seen on screen.
	    startAngle = -Math.atan2(startPoint.y - center.y, startPoint.x - center.x);
	    endAngleRaw = center.angleOf(endPoint, startPoint);
	    middleAngle = center.angleOf(throughPoint, startPoint);
	    // When the through point lies past the end in angleOf's measure, the arc runs the other
	    // way round, and the sweep becomes negative: endAngleRaw - 2π.
	    if (middleAngle > endAngleRaw) {
	      sweepAngle = endAngleRaw - 2*Math.PI;
	    } else {
	      sweepAngle = endAngleRaw;
	    }
	    degenerate = false;
	  } else {
	    // A degenerate arc keeps the previous center, radius and angles; paint then draws the
	    // chord.
	    degenerate = true;
	  }
	}
  
     public void refresh()
	{
	  // check that no points are superimposed

	  valid = true;
	  // An invalid point, or two points closer than TOLERANCE, leaves the arc invalid and skips
	  // computeCircle, so the old circle data stay.
	  for (int i=0; (i<3) && valid; i++) {
	    if (!parts[i].valid) {
	      valid = false;
	      return;
	    } else {
        	for (int j=0; j<i; j++) {
		  if ((((Point)parts[i]).distanceTo(((Point)parts[j]).x, ((Point)parts[j]).y)) < TOLERANCE) {
		    valid = false;
		    return;
		  }
		}
	      }
	  }
      computeCircle();
	}

     public void paint(Graphics g, boolean highlight)
	{
	  if (valid) {
	    // arc() wants the bounding rectangle to be an int rectangle
        	int d = 2*(int) Math.round(radius);

	    if( System.getProperty("os.name").indexOf("Mac") != -1 )
		d++;
	
	    // convert the angles from radians to degrees
	    double d1 = startAngle * 180 / Math.PI;
        	double d2 = sweepAngle * 180 / Math.PI;

	    // Round the start angle toward the inside of the arc, then shorten the sweep by that
	    // rounding so the whole-degree arc stays within the true one. Example: start 10.3° and
	    // sweep 50.6° give a1 = 11, e = 0.7 and a2 = 49, ending at 60°, which is within 60.9°.
	    int a1 = 0;
	    if (sweepAngle < 0) {
	      a1 = (int) Math.floor(d1);
	    } else {
	      a1 = (int) Math.ceil(d1);
	    }
	    // shorten the integer sweep by the rounding of the start angle
	    // so that the drawn arc stays within the real one
	    double e = Math.abs(a1 - d1);
	    int a2 = 0;
	    if (sweepAngle < 0) {
	      a2 = (int) Math.ceil(d2 + e);
	    } else {
	      a2 = (int) Math.floor(d2 - e);
	    }
	
	    double stA = a1 * Math.PI / 180;
        	double enA = (a1 + a2) * Math.PI / 180;

        	g.setColor( color );

        	// Sweeps of at most one degree, and collinear points, fall back to the chord.
        	// Otherwise two short segments bridge the true ends to the rounded arc ends.
        	if (Math.abs(a2) > 1 && ! degenerate) {
		// draw a true arc
	  drawSegment(startPoint.x, startPoint.y, center.x + radius * Math.cos(stA),
		  center.y - radius * Math.sin(stA), lineWidth, true, g);
	  drawSegment(endPoint.x, endPoint.y, center.x + radius * Math.cos(enA), 
		  center.y - radius * Math.sin(enA), lineWidth, true, g);
	  // Cases fall through: width 3 draws arcs at radius offsets ±2, ±1 and 0, width 2 at ±1 and
	  // 0, and any other width a single arc.
	  switch (lineWidth) {
	  case 3:
	    drawArc((int) Math.round(center.x - radius + 2),
		              (int) Math.round(center.y - radius + 2), d -4, d -4, a1, a2, g);
	    drawArc((int) Math.round(center.x - radius - 2),
		              (int) Math.round(center.y - radius - 2), d + 4, d + 4, a1, a2, g);
	  case 2:
	    drawArc((int) Math.round(center.x - radius + 1),
		              (int) Math.round(center.y - radius + 1), d -2, d -2, a1, a2, g);
	    drawArc((int) Math.round(center.x - radius - 1),
		              (int) Math.round(center.y - radius - 1), d + 2, d + 2, a1, a2, g);
	  default:
	    drawArc((int) Math.round(center.x - radius), (int) Math.round(center.y - radius),
		     d, d, a1, a2, g); 
	  }
        	}
        	else {
	  drawSegment(startPoint.x, startPoint.y, endPoint.x, endPoint.y, lineWidth, true, g);
        }

      }
    }


     // check if the point x, y is on the arc

     public boolean hitTest(int x, int y, double tolerance)
	   {
        double d = center.distanceTo(x, y);

        boolean inSweep = false;
        // The direction, measured from the start point, must lie inside the sweep; for a negative
        // sweep the angle is shifted by -2π before comparing.
        if (sweepAngle > -TOLERANCE) { // positive sweep => the angle of our ray must be < sweepAngle
	  if (center.angleAround(x, y, startPoint.x, startPoint.y) < sweepAngle) {
	    inSweep = true;
	  }
	} else {
	  double alpha = center.angleAround(x, y, startPoint.x, startPoint.y);
	  if (alpha - 2 * Math.PI > sweepAngle) {
	    inSweep = true;
	  } else {
	    inSweep = false;
	  }
	}
 
	return ((d <= radius + tolerance) && (d >= radius - tolerance) && inSweep);
   }

  
    /**
    *	Return true if (x, y) lies on the arc, within one pixel.
    */
    public boolean containsPoint(double x, double y) {
      double d = center.distanceTo(x, y);

      boolean inSweep = false;

      double alpha = center.angleAround(x, y, startPoint.x, startPoint.y);
      // The start direction counts as on the arc whatever the sweep, and the band is a fixed one
      // pixel either side of the radius.
      if (Math.abs(alpha) < TOLERANCE) { // in the direction of the start point
	return true;
      } else {
	if (sweepAngle > -TOLERANCE && alpha < sweepAngle) {
	  inSweep = true;
	} else {
	  double theta = alpha - 2*Math.PI;
	  if (Math.abs(theta) < TOLERANCE) { // in the direction of the start point
	    return true;
	  }
	  if (theta > sweepAngle - TOLERANCE) {
	    inSweep = true;
	  }
	}
      }

	return ((d <= radius + 1) && (d >= radius - 1) && inSweep);
    }

    // translate the arc by moving its movable points

    public void translate(int downX, int downY, double x, double y)
	{
        	// Only movable points follow the drag, so with a fixed point the arc changes shape
        	// instead of moving.
        	if (startPoint.movable) {
	  startPoint.moveTo(downX, downY, startPoint.x + x - downX, startPoint.y + y - downY);
	}
        	if (throughPoint.movable) {
	  throughPoint.moveTo(downX, downY, throughPoint.x + x - downX, throughPoint.y + y - downY);
	}
        	if (endPoint.movable) {
	  endPoint.moveTo(downX, downY, endPoint.x + x - downX, endPoint.y + y - downY);
        	}
      }

    private void snapToCircle(Point p)
	{
        // Radial projection of p onto the circle. c is infinite or NaN when a is 0, but it is read
        // only in the last branch. A point exactly at the center goes to the right of it.
        double a = center.x - p.x;
        double b = center.y - p.y;
        double c = b / a;
        double vx = 0, vy = 0;
        if (b == 0) {      // the point goes to (+-radius, 0) from the center
	  if (a <= 0) {
	    vx = radius;
	  } else {
	    vx = - radius;
	  }
	} else if (a == 0) { // the point goes to (0, +-radius) from the center
	  if (b < 0) {
	    vy = radius;
	  } else {
	    vy = - radius;
        	}
      } else {
	  // vx = ±r/√(1+c²), signed toward p's side, and vy = c·vx keeps p's direction from the
	  // center.
	  vx = radius * radius / (1 + c * c);
	  vx = Math.sqrt(vx);
	  if (a > 0) {
	    vx = -vx;
	  }
	  vy = c * vx;
	}
        p.x = center.x + vx;
        p.y = center.y + vy;
      }
    
     // drag a point inside a World
	// point p is to be moved to point (x, y) 
    public void dragHandle(double x, double y, Point p)
     {
     	if (valid) {
	 	 double alpha = center.angleAround(x, y, startPoint.x, startPoint.y);
	 
       	 // alpha takes the sign of the sweep, so alpha / sweepAngle is the fraction of the arc: 0
       	 // at the start point, 1 at the end.
       	 if (alpha * sweepAngle < 0.0) { // give alpha the sign of the sweep
	   	   alpha -= 2*Math.PI;
	 	 }
	 	 
	 	 if (Math.abs((p.x-x)*(p.x-x) + (p.y-y)*(p.y-y)) < 1.e-6) { 
	   	   // (x, y) is on the point itself: only update its parameter
		   
		   p.setParameter(Math.abs(alpha / sweepAngle));
		   
	 	 } else {
	   
	 	   double beta = center.angleAround(p.x, p.y, x, y);

           if (middleAngle > endAngleRaw)
             beta -= 2*Math.PI;
						 
		   p.placeOnCircle(center, Math.cos(beta), Math.sin(beta));
	   	 
		   // Off the arc, the point jumps to the nearer end, with parameter 0 for the start and 1
		   // for the end.
		   if (containsPoint(p.x, p.y)) { 
		     // the rotated point lies on the arc
	     	   p.setParameter(Math.abs(alpha / sweepAngle));
	       	 } else {
			   // snap to the closest end
		       if (startPoint.distanceTo(x, y) < endPoint.distanceTo(x, y)) {
	             p.x = startPoint.x;
	             p.y = startPoint.y;
		         p.setParameter(0.0);
           	   } else {
                 p.x = endPoint.x;
	             p.y = endPoint.y;
		         p.setParameter(1.0);
	           }
    	     }
	   }
       // Whichever branch placed the point, it is always projected back onto the circle.
       snapToCircle(p);     
	 }	
     }

    /**
     * Places a point on the arc from its parameter.
     */
     public boolean updatePoint(Point p)
	{
	  // p is rebuilt from startPoint's position, turned about the center; the result is always
	  // true.
	  if (p.valid && valid) {
	    double alpha = - p.parameter() * sweepAngle;
        	if (alpha * sweepAngle < endAngleRaw)
          alpha -= 2*Math.PI;

	    double cosa = Math.cos(alpha);
        	double sina = Math.sin(alpha);
        	p.x = startPoint.x;
        	p.y = startPoint.y;
        p.placeOnCircle(center, cosa, sina);
	  }
    	return true;
      }  
}
