import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Axes run from origin along the offsets (dx[i], dy[i]), and axis i shows a tick every
 * unitScale[i] offsets. When axisMode is not 0, only axis 0 is scaled, drawn and hit-tested.
 */
public class Model extends Figure
{

  Point origin;

  Link axes[];
  double dx[];
  double dy[];
  /**
   * Tick spacing per axis as a multiple of the offset. It starts at 1, always stays positive, and
   * adjustUnitScale keeps it in 1, 2, 5 steps times a power of ten.
   */
  double unitScale[];
  /**
   * Signed tick value grabbed by the last hitTest. 0 means no tick was grabbed, and dragPoint then
   * rotates instead of rescaling.
   */
  double step;
  boolean firstAxisActive;
  
  Locale locale;

  Point pointA = null;
  Point pointB = null;
  
  /**
   * Construct a coordinate system using the coordinates of two points.
   */
  
  public Model(Point origin, Point A, Point B)
  {
    this(origin,new double[]{A.x-origin.x, B.x-origin.x},
		new double[]{A.y-origin.y, B.y-origin.y});
    this.pointA = A;
    this.pointB = B;

    if(!A.valid || !B.valid)
      valid = false;
    
    this.movable = false;
  }
  
  /**
   * Construct a coordinate system using numerical offsets.
   */
  
  public Model(Point origin, double dx[], double dy[])
  {
    this.step = 0;
    
    this.origin = origin;
    
    // These are the object's own arrays, so rescaling or rotating never writes into the caller's
    // arrays.
    this.dx = new double[2];
    this.dy = new double[2];
    
    partCount = 1;
    parts = new Figure[partCount];
    parts[0] = origin;
    
    this.dx[0] = dx[0];
    this.dx[1] = dx[1];
    this.dy[0] = dy[0];
    this.dy[1] = dy[1];
    
    axes = new Link[2];
    unitScale = new double[2];
    unitScale[1] = unitScale[0] = 1;
    axes[0] = new Link(origin,dx[0],dy[0]);
    axes[1] = new Link(origin,dx[1],dy[1]);
    
    kind = "coordinate_system";
    color = Color.black;
    lineWidth = 1;
    
    adjustUnitScale(0);
    if ( axisMode == 0 ) adjustUnitScale(1);
    
    if (! origin.valid ) valid = false;
  }
  
  /**  
   * Adjust the unit scale along one of the axes so that the unit tick
   * lies between one and two times the least tick spacing from the origin.
   */
  private void adjustUnitScale(int i)
  {
    // Shrink while the unit tick lies beyond twice the least spacing. A scale of 5·10^s goes to
    // 2·10^s and anything else is halved, so the sequence runs 5, 2, 1, 0.5, 0.2.
    while ( origin.distanceTo(origin.x + unitScale[i]*dx[i],
	origin.y + unitScale[i]*dy[i]) >
        2*(CabriJava.minTickSpacing-2) ) {
      // Decimal exponent of the scale: 0.5 gives s = -1, and its mantissa 0.5/0.1 is 5.
      int s = (int) (Math.floor(Math.log(unitScale[i]) / Math.log(10)));
      if ( Math.abs(unitScale[i]/Math.pow(10,s) - 5) < 0.1 )
	unitScale[i] /= 2.5;
      else
	unitScale[i] /= 2.;
    }
    
    // Grow while the tick lies nearer than one least spacing: 2·10^s goes to 5·10^s and anything
    // else doubles. The offset must be nonzero, or the distance stays 0 and this loop never exits.
    while ( origin.distanceTo(origin.x + unitScale[i]*dx[i],
	origin.y + unitScale[i]*dy[i]) <
        (CabriJava.minTickSpacing-2) ) {
      int s = (int) (Math.floor(Math.log(unitScale[i]) / Math.log(10)));
      if ( Math.abs(unitScale[i]/Math.pow(10,s) - 2) < 0.1 )
	unitScale[i] *= 2.5;
      else
	unitScale[i] *= 2.;
    } 
  }
  
  public void drawAxis(int i, Graphics g)
  {
    g.setColor( color );
    
    Font font = g.getFont();
    g.setFont( new Font("Serif", Font.PLAIN, 9 ) );
    
    // An axis within about 27° of horizontal gets vertical ticks and one near vertical gets
    // horizontal ticks. Anything between gets diagonal ticks, with the diagonal chosen by the sign
    // of the slope.
    int dx2 = 0; int dy2 = 0; // perpendicular to the axis
    if( 2.*Math.abs(dy[i]) < Math.abs(dx[i]) )
      dy2 = lineWidth;
    else if ( Math.abs(dy[i]) < 2.*Math.abs(dx[i]) ) {
      dx2 = - lineWidth;
      dy2 = lineWidth;
      if ( dy[i]*dx[i] < 0 ) dx2 = lineWidth;
    }
    else
      dx2 = lineWidth;
      
    double x1 = axes[i].origin.x;
    double y1 = axes[i].origin.y;
    double x2 = axes[i].origin.x + dx[i];
    double y2 = axes[i].origin.y + dy[i];
      
    Extent e = new Extent(x1,y1,x2,y2);
    computeExtent(e);
    Rectangle r = g.getClipBounds();
      
    // Nothing is drawn unless intersects(e, r) holds. e's fields then give the two drawn ends,
    // shifted by the view offset.
    if ( axes[i].origin.intersects(e,r) ) {
      x1 = e.left - owner.viewX;
      x2 = e.right - owner.viewX;
      y1 = e.top - owner.viewY;
      y2 = e.bottom - owner.viewY;

      drawSegment(x1, y1, x2, y2, lineWidth, false, g);
      g.setColor(new Color(0xdd, 0, 0));
      int arrow = 2 + lineWidth;
      int Dx, Dy;
      // The arrowhead sits at the first end. (Dx, Dy) is an arrow-long step from the second end
      // toward the first, and the two strokes go back along it and out to either side; with
      // lineWidth 1 the step is 3 pixels.
      int ix1 = (int) Math.round(x1); int ix2 = (int) Math.round(x2);
      int iy1 = (int) Math.round(y1); int iy2 = (int) Math.round(y2);
      double d = Math.sqrt( (ix2-ix1) * (ix2-ix1) +
				     (iy2-iy1) * (iy2-iy1) );
      Dx = (int) (arrow * (ix1-ix2) / d);
      Dy = (int) (arrow * (iy1-iy2) / d);
      int arrowWidth = Math.min(lineWidth+1, 3);
	drawSegment(ix1, iy1, ix1-Dx-Dy, iy1-Dy+Dx, arrowWidth, false, g);
	drawSegment(ix1, iy1, ix1-Dx+Dy, iy1-Dy-Dx, arrowWidth, false, g);
	
      // Axis 0 is labelled "x", or "ro" when only one axis is used; axis 1 is always "y".
      String axisName = "x";
      if ( axisMode != 0 ) axisName = "ro";
      if ( i == 1 ) axisName = "y";

      drawText(axisName, ix1 - 3*(Dx+Dy), iy1 - 3*(Dy-Dx) +1, g);
      
      // Adjust the unit scale if necessary so that the spacing
      // between the tick marks stays readable.
      adjustUnitScale(0);
      if ( axisMode == 0 ) adjustUnitScale(1);
      // tick marks
      int k = 0;
      double left, right;
      // Count ticks with the larger screen component so the division avoids a near-zero offset; k
      // is rounded up to a whole tick.
      if ( Math.abs(ix2-origin.x) > Math.abs(iy2-origin.y) )
	k = (int) Math.ceil((ix2-origin.x)/(unitScale[i]*dx[i]));
      else
	k = (int) Math.ceil((iy2-origin.y)/(unitScale[i]*dy[i]));
      double X, Y;
      X = origin.x + k*unitScale[i]*dx[i];
      Y = origin.y + k*unitScale[i]*dy[i];
      // the clip edges, shifted by the view offset
      left = r.x - owner.viewX;
      right = r.x + r.width - owner.viewX;
      
      double top = r.y - owner.viewY;
      double bottom = r.y + r.height - owner.viewY;
      // Each bound pair is accepted in either order, and the walk stops at the first tick outside
      // the clip.
      while ( ( (X>=left && X<=right) || (X<=left && X>=right) ) &&
              ( (Y>=top && Y<=bottom) || (Y<=top && Y>=bottom) ) ) {
      // The tick at the origin is skipped, but the position still advances.
      if  ( Math.abs(X-origin.x)>0.001 || Math.abs(Y-origin.y)>0.001 )
        drawLine((int) (X -dx2), (int) (Y -dy2),
                 (int) (X +dx2), (int) (Y +dy2), g);
        X += unitScale[i]*dx[i]; Y += unitScale[i]*dy[i];
      }
      NumberFormat nf = NumberFormat.getNumberInstance(locale);
      drawText( nf.format(this.unitScale[i]),
           (int)(origin.x+unitScale[i]*dx[i]+2.),
	   (int)(origin.y+unitScale[i]*dy[i]+9.), g );
    }
    
    g.setFont( font );
  }
  
  public void paint(Graphics g, boolean highlight)
  {
    if (valid) {
      drawAxis(0,g);
      if ( axisMode == 0 ) drawAxis(1,g);
    }
  }
  
  public boolean hitTest(int x, int y, double tolerance)
  {
    double d1 = axes[0].distanceTo(x,y);
    // With one axis, d2 stays at MAX_VALUE, so axis 0 always wins.
    double d2 = Double.MAX_VALUE;
    
    if ( axisMode == 0 ) d2 = axes[1].distanceTo(x,y);
    if ( d1 < tolerance || d2 < tolerance ) {
      // active axis is the one that is closest to the point
      firstAxisActive = (d1 < d2);
      double d = origin.distanceTo(x,y);
      int i = firstAxisActive ? 0 : 1;
      double s = origin.distanceTo( origin.x + unitScale[i]*dx[i],
	                            origin.y + unitScale[i]*dy[i]);
      // Example: with ticks 50 px apart, a click 102 px from the origin gives n = 2. With
      // tolerance 3, the 2 px miss counts as a tick hit.
      int n = Math.round((float) (d/s));
      if (Math.abs(n*s-d) < tolerance) {
	// the click is close to a tick mark: remember its signed
	// value along the active axis
	double ux = axes[i].tip.x - axes[i].origin.x;
	double uy = axes[i].tip.y - axes[i].origin.y;
	// A click behind the origin along the axis direction, or a zero-length axis, makes the value
	// negative.
	if( ( ux == 0 && uy == 0) ||
	    ( (ux * (axes[i].origin.x - x) + uy * (axes[i].origin.y - y))
	      > 0.01 ) )
	  step = - n * unitScale[i];
        else
	  step = n * unitScale[i];     
        // n = 0 is the origin itself: step stays 0 and kind keeps its current value.
        if ( step!=0 ) kind = "unit";
      } else {
	kind = "coordinate_system";
	step = 0;
      }
      return true;
    }
    
    step = 0;
    return false;
  }
  
 /** 
  * Place a point that lies on one of the axes.
  */  
  public boolean updatePoint(Point h)
  {
    // h.index chooses the axis link that places the point; the result is always true.
    if ( h.valid && valid ) {
      this.axes[h.index].updatePoint(h);
    }
    return true;
  }
  
 /** 
  * Let the axis the point belongs to move it.
  */  
  public void dragHandle(double x, double y, Point p)
  {
    if (valid)
      axes[p.index].dragHandle(x, y, p);
  }
  
  /**
  *  Drag from (x1,y1) to (x2,y2).
  * 
  *  With defining points, all of them are translated. When a tick was
  *  grabbed, the active axis is rescaled; otherwise the axes are rotated.
  *  If snap is true, the result is snapped.
  */
  public void dragPoint(int x1, int y1, double x2, double y2, boolean snap)
  {
    // A point-defined system moves A, B and origin by the same drag vector, and refresh rebuilds
    // the offsets from them.
    if ( pointA != null ) {
      this.pointA.moveTo(x1, y1, this.pointA.x + x2 - x1,
			         this.pointA.y + y2 - y1);
      this.pointB.moveTo(x1, y1, this.pointB.x + x2 - x1,
				 this.pointB.y + y2 - y1);
      this.origin.moveTo(x1, y1, this.origin.x + x2 - x1,
				 this.origin.y + y2 - y1);
    } else if ( this.step != 0 ) {
    // a tick was grabbed: rescale the active axis
      int i = firstAxisActive ? 0 : 1;
    // slope and components of the active axis before the change
      double slope = this.dy[i] / this.dx[i];
      double oldDx = this.dx[i];
      double oldDy = this.dy[i];
      // A nearly vertical axis is rescaled through its y component. slope, which may then be
      // infinite or NaN, is not read on that path.
      boolean degenerate = false;
      if ( Math.abs( dx[i] ) < .001 ) degenerate = true;
      Point d = null;
      if ( snap ) {
        // snap to a whole tick
	double s = origin.distanceTo(x2, y2);
        double s0 = origin.distanceTo( origin.x + unitScale[i]*dx[i],
	  	  		       origin.y + unitScale[i]*dy[i]);
        // Count whole ticks between origin and cursor, truncated, then sign them by the cursor's
        // side of the origin as hitTest does.
        int n = (int) ( s/s0);
       	double n0 = 0;
       	double ux = axes[i].tip.x - axes[i].origin.x;
      	double uy = axes[i].tip.y - axes[i].origin.y;
     	if( ( ux == 0 && uy == 0) ||
	    	    ( (ux * (axes[i].origin.x - x2) + uy * (axes[i].origin.y - y2))
	      	    > 0.01 ) )
	    n0 = - n * unitScale[i];
        else
	    n0 = n * unitScale[i];
        d = new Point(origin.x + n0*dx[i], origin.y + n0*dy[i]);
      } else {
      // free position along the axis
	d = axes[i].pointAt(x2, y2);
      }
      // Solve for the offset that puts tick value step at d. With step 2 and d 120 px right of the
      // origin, dx becomes 60. Moves within 0.1 px of the origin are ignored, so the offset never
      // becomes 0.
      if ( degenerate ) {
        if ( Math.abs(d.y - origin.y) > 0.1 ) dy[i] = (d.y - origin.y)/step;
      } else {
        if ( Math.abs(d.x - origin.x) > 0.1 ) {
          dx[i] = (d.x - origin.x)/step;
	  dy[i] = dx[i] * slope;
        }
      }
      this.axes[i].tip.x = origin.x + dx[i];
      this.axes[i].tip.y = origin.y + dy[i];      
      // resize the other axis by the same ratio
      if ( i == 0 ) { 
	// The ratio is new over old y component for a near-vertical axis 0, otherwise new over old x
	// component. Rescaling axis 1 leaves axis 0 untouched.
	if ( degenerate ) {
          dx[1] *= dy[0]/oldDy;
          dy[1] *= dy[0]/oldDy;
	} else {
          dx[1] *= dx[0]/oldDx;
	  dy[1] *= dx[0]/oldDx;
        }
        axes[1].tip.x = origin.x + dx[1];
	axes[1].tip.y = origin.y + dy[1];
      }
    } else { // rotate the axes
      double cos = 0, sin = 0, angle = 0, angle1 = 0;
      // Grabbing axis 0 rotates both axes rigidly, because execution goes on to rotate axis 1
      // below. Grabbing axis 1 turns only that axis.
      if ( firstAxisActive ) {
        angle = this.origin.angleBetween(axes[0].tip.x, axes[0].tip.y, x2, y2);
        if ( snap ) {
	  // round the direction to the nearest multiple of pi/12
          angle1 = Math.atan2(axes[0].tip.y - axes[0].origin.y,
	                      axes[0].tip.x - axes[0].origin.x);
          // The absolute direction snaps to a multiple of 15 degrees and is converted back into a
          // turn relative to the current direction.
          angle =
		Math.round( ( angle + angle1 ) * 12 / Math.PI ) * Math.PI / 12 -
		angle1;
        }
        cos = Math.cos( angle );
	sin = Math.sin( angle );
        // rotate the first axis by the angle
	axes[0].tip.placeOnCircle(this.origin, Math.cos(angle), Math.sin(angle));
	double oldX = dx[0];
	double oldY = dy[0];
        dx[0] = cos * oldX - sin * oldY;
	dy[0] = sin * oldX + cos * oldY;  
      } else {
        angle = this.origin.angleBetween(axes[1].tip.x, axes[1].tip.y, x2, y2);
        if ( snap ) {
	  // round the direction to the nearest multiple of pi/12
          angle1 = Math.atan2(axes[1].tip.y - axes[1].origin.y,
	                      axes[1].tip.x - axes[1].origin.x);
          angle =
		Math.round( ( angle + angle1 ) * 12 / Math.PI ) * Math.PI/12 -
		angle1;
        }
	cos = Math.cos( angle );
	sin = Math.sin( angle );
	// only the second axis is rotated
      }
      // rotate the second axis by the same angle
      axes[1].tip.placeOnCircle(this.origin, Math.cos(angle), Math.sin(angle));
      double oldX = dx[1];
      double oldY = dy[1];
      dx[1] = cos * oldX - sin * oldY;
      dy[1] = sin * oldX + cos * oldY;

      // the system is invalid when the axes are parallel
      double axesAngle = this.origin.angleBetween(axes[0].tip.x, axes[0].tip.y,
			axes[1].tip.x, axes[1].tip.y);
      if ( Math.abs(axesAngle) < .001 ||
           Math.abs(axesAngle - Math.PI) < .00001 ) valid = false;
      else valid = true;
    }
  }
  
  /** 
   * Drag without snapping.
   */  
  public void translate(int x1, int y1, double x2, double y2)
  {
    // This is dragPoint without snapping. A system without defining points is therefore rotated or
    // rescaled, not shifted.
    dragPoint(x1, y1, x2, y2, false);
  }
  
  public void dragPointSnapped(int x1,int y1,double x2,double y2) 
  {
    dragPoint( x1, y1, x2, y2, true );
  }
  
 /** 
  *   Recompute the endpoints of the axes.
  */
  public void refresh()
  {
    // A point-defined system rebuilds its offsets from A and B even when one of them is invalid,
    // and the links are then reset to origin plus offsets. With an invalid origin, nothing is
    // updated.
    if ( origin.valid ) {
      valid = true;
      if ( pointA != null ) {
        if ( pointA.valid == false || pointB.valid == false )
	  valid = false;
        this.dx[0] = pointA.x - this.origin.x;
        this.dx[1] = pointB.x - this.origin.x;
        this.dy[0] = pointA.y - this.origin.y;
        this.dy[1] = pointB.y - this.origin.y;
      }
      axes[0].origin.x = origin.x;
      axes[0].origin.y = origin.y;
      axes[1].origin.x = origin.x;
      axes[1].origin.y = origin.y;
      axes[0].tip.x = origin.x + dx[0];
      axes[0].tip.y = origin.y + dy[0];
      axes[1].tip.x = origin.x + dx[1];
      axes[1].tip.y = origin.y + dy[1];
    } else   
      valid = false;
  }
   
}
