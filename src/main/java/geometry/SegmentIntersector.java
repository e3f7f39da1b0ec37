/*
 * Solves a + t·r = c + u·s for two segments in parametric form, using 2-D cross products.
 */
package geometry;

import origo.weathi.model.CPoint2D;

/**
 * Crossing point of two line segments.
 */
public class SegmentIntersector {

    /**
     * Returns the point where segment a-b crosses segment c-d, endpoints included, or null when
     * they do not cross. Parallel segments (also overlapping ones) give null.
     */
    public CPoint2D intersect(CPoint2D a, CPoint2D b, CPoint2D c, CPoint2D d) {
        double rx = b.x - a.x;
        double ry = b.y - a.y;
        double sx = d.x - c.x;
        double sy = d.y - c.y;
        // denom is the cross product of the two direction vectors. It is zero exactly when they
        // are parallel or when either segment has zero length.
        double denom = rx * sy - ry * sx;
        if (denom == 0) {
            return null;
        }
        double qx = c.x - a.x;
        double qy = c.y - a.y;
        // t runs along a-b and u along c-d; both must lie in 0..1 for the segments to cross.
        double t = (qx * sy - qy * sx) / denom;
        double u = (qx * ry - qy * rx) / denom;
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }
        // Example: a(0,0), b(2,2), c(0,2), d(2,0) give r = (2,2), s = (2,-2), denom = -8 and q =
        // (0,2). Then t = -4/-8 = 0.5 and u = 0.5, and the point is (1,1).
        return new CPoint2D((float) (a.x + t * rx), (float) (a.y + t * ry));
    }
}
