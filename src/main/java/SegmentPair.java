class SegmentPair extends IntersectionPoint
{

   Polygon polyA;
   Polygon polyB;

   int i;
   int j;

   public SegmentPair(Polygon pA, Polygon pB, int i, int j)
      {
	   /*
	   **   Intersection of edge i of polygon A with edge j of polygon B.
	   */

	   super();
	   movable = false;
	   this.polyA = pA;
	   this.polyB = pB;
	   this.i = i;
	   this.j = j;
	   // The last edge wraps from the final vertex back to vertex 0.
	   lineA = new Line2(pA.vertices[i], pA.vertices[ (i+1) % pA.vertices.length]);
	   lineB = new Line2(pB.vertices[j], pB.vertices[ (j+1) % pB.vertices.length]);
      }

   public void refresh()
      {
	   // The intersection is recomputed only while both polygons are valid.
	   if ( polyA.valid && polyB.valid ) {
	      valid = true;
	      this.recomputeIntersection();
	   }
	   else valid = false;
      }
}
