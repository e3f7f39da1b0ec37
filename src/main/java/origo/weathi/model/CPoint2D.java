/*
 * Holds a mutable float x and y. The fixed serialVersionUID keeps written streams readable as long
 * as the fields stay the same.
 */
package origo.weathi.model;

import java.io.Serializable;

/**
 * Serializable 2-D point, the sibling of CPoint3D without the extra value.
 */
public class CPoint2D implements Serializable{
	public CPoint2D(float _x, float _y){
		x=_x;
		y=_y;
	}
	public float x;
	public float y;

	private static final long serialVersionUID = 1L;
}
