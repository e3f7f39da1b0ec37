/*
 * Holds a serializable point made of two float coordinates and an int, set through the constructor
 * or the package-private set method.
 */
package origo.weathi.model;

import java.io.Serializable;

public class CPoint3D implements Serializable{
	public CPoint3D(float _x, float _y, int _proc){
		x=_x;
		y=_y;
		proc=_proc;
	}
	public float x;
	public float y;
	public int proc;
	
	private static final long serialVersionUID = 2677775126146811037L;
	
	void set(float _x, float _y, int _proc){
		x=_x;
		y=_y;
		proc=_proc;
	}

}
