/*
 * Same shape as CexcLocation, but with 81 time steps and a stored local-time value. Both
 * constructors fill every grid slot, and only the two-argument one sets the coordinates.
 */
package origo.weathi.model;

import java.io.Serializable;

public class CexcLocationPro implements Serializable {
	private static final long serialVersionUID = 8515914853371184000L;

	public CSerLatLng latlon = null;

	public short year = 0;
	public short month = 0;
	public short day = 0;
	public short hour = 0;

	public int surface = 0;
	/**
	 * Only setLocalTime changes this value; neither constructor sets it.
	 */
	private float localTime=0;

	public float getLocalTime() {
		return localTime;
	}

	
	public CexcGridBy3Hour[] lstGridsBy3Hour;
	
	
	public void setDate(int aY, int aM, int aD, int aH) {
		year = (short) aY;
		month = (short) aM;
		day = (short) aD;
		hour = (short) aH;
	}
	
	public void setLocalTime(float aLocalTime) {
		localTime=aLocalTime;
	}

	public CexcLocationPro() {	
		lstGridsBy3Hour =new CexcGridBy3Hour[81];
		for ( int i = 0; i < lstGridsBy3Hour.length; i++ ) {
			lstGridsBy3Hour[i] = new CexcGridBy3Hour();
	    }
		
	}

	/**
	 * Each of the 81 grids builds its own 34 level records, so one instance creates 81*34 = 2754
	 * record objects.
	 */
	public CexcLocationPro(float lat, float lon) {
		latlon = new CSerLatLng(lat, lon);
		
		lstGridsBy3Hour =new CexcGridBy3Hour[81];
		for ( int i = 0; i < lstGridsBy3Hour.length; i++ ) {
			lstGridsBy3Hour[i] = new CexcGridBy3Hour();
	    }
		

	}

}
