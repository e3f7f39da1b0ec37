/*
 * One location's forecast: coordinates, a start date and hour stored as shorts, a surface value,
 * and 65 pre-built time steps.
 */
package origo.weathi.model;

import java.io.Serializable;

public class CexcLocation implements Serializable {
	private static final long serialVersionUID = 7155741608292566122L;

	/**
	 * Stays null when the no-argument constructor is used.
	 */
	public CSerLatLng latlon = null;

	public short year = 0;
	public short month = 0;
	public short day = 0;
	public short hour = 0;

	public int surface = 0;
	
	public CexcGridBy3Hour[] lstGridsBy3Hour;
	
	
	public CexcLocation() {	
		lstGridsBy3Hour =new CexcGridBy3Hour[65];
		for ( int i = 0; i < lstGridsBy3Hour.length; i++ ) {
			lstGridsBy3Hour[i] = new CexcGridBy3Hour();
	    }
		
	}

	/**
	 * Each int is cast to short, so values beyond -32768..32767 wrap around.
	 */
	public void setDate(int aY, int aM, int aD, int aH) {
		year = (short) aY;
		month = (short) aM;
		day = (short) aD;
		hour = (short) aH;
	}
	
	/**
	 * Each of the 65 grids builds its own 34 level records, so one instance creates 65*34 = 2210
	 * record objects.
	 */
	public CexcLocation(float lat, float lon) {
		latlon = new CSerLatLng(lat, lon);		
		lstGridsBy3Hour =new CexcGridBy3Hour[65];
		for ( int i = 0; i < lstGridsBy3Hour.length; i++ ) {
			lstGridsBy3Hour[i] = new CexcGridBy3Hour();
	    }
	}

}
