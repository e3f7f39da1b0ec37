/*
 * Collects pairs of top and bottom points in two lists: the four-int add builds a DualPoint from
 * two 2D points, and the five-int add builds a TriPoint from two 3D points that share one
 * altitude. Only triPoints can be read back by index through get, while dualPoints is reached
 * through its public field.
 */
package origo.weathi.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CSerRealCloud implements Serializable {

	private static final long serialVersionUID = -6819639610249452437L;

	/**
	 * As a non-static inner class, each instance keeps a reference to its enclosing CSerRealCloud,
	 * so serializing a point pair also serializes that outer object.
	 */
	public class DualPoint implements Serializable {
		
		private static final long serialVersionUID = 1757155100399084844L;
		
		public CPoint2D pTop;
		public CPoint2D pBtn;
	
		DualPoint(CPoint2D aPTop,CPoint2D aPBtn){
			pTop=aPTop;
			pBtn=aPBtn;
		}
	}
	

	public class TriPoint implements Serializable {
		
		private static final long serialVersionUID = 4898860163579262507L;
		
		public CPoint3D pTop;
		public CPoint3D pBtn;
		
		TriPoint(CPoint3D aPTop,CPoint3D aPBtn){
			pTop=aPTop;
			pBtn=aPBtn;
		}
	}
	
	public ArrayList<DualPoint> dualPoints=null;	
	public ArrayList<TriPoint> triPoints=null;
	
	public CSerRealCloud() {
		
		dualPoints= new ArrayList<DualPoint>();
		triPoints= new ArrayList<TriPoint>();
				
	}
		
	public void add (int aXTop,int aYTop,int aXBtn,int aYBtn) {
		
		dualPoints.add(new CSerRealCloud.DualPoint(new CPoint2D(aXTop,aYTop), new CPoint2D(aXBtn,aYBtn) ));
		
	}


	/**
	 * Throws IndexOutOfBoundsException unless 0 <= i < triPoints.size().
	 */
	public TriPoint get (int i) {
		
		return triPoints.get(i);
	}

	
	public void add (int aXTop,int aYTop,int aXBtn,int aYBtn,int aAlt) {
		
		// Both points take aAlt as their third coordinate, so add(1,2,3,4,500) stores points built
		// from (1,2,500) and (3,4,500).
		triPoints.add(new CSerRealCloud.TriPoint(new CPoint3D(aXTop,aYTop,aAlt), new CPoint3D(aXBtn,aYBtn,aAlt) ));
		
	}
}
