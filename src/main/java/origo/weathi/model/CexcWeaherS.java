/*
 * One location's forecast as 40 CexcGridBy3HourWeaherS steps, with coordinates, a start date
 * stored as shorts, a surface value, and a time offset.
 */
package origo.weathi.model;

import java.io.Serializable;

public class CexcWeaherS implements Serializable {
	private static final long serialVersionUID = -7385767426845768534L;
	public CSerLatLng latlon = null;

	public short year = 0;
	public short month = 0;
	public short day = 0;
	public short hour = 0;

	public int surface = 0;
	private float localTime = 0;

	/**
	 * Returns localTime, the same field set by setTimePosunFromUTC.
	 */
	public float getTimePosunFromUTC() {
		return localTime;
	}

	public CexcGridBy3HourWeaherS[] lstGridsBy3HourWeaherS;

	public void setDate(int aY, int aM, int aD, int aH) {
		year = (short) aY;
		month = (short) aM;
		day = (short) aD;
		hour = (short) aH;
	}

	public void setTimePosunFromUTC(float aLocalTime) {
		localTime = aLocalTime;
	}

	/**
	 * Each slot is filled, but each step's gridByAltitude is still null, because its constructor
	 * leaves that array unset.
	 */
	public CexcWeaherS() {
		lstGridsBy3HourWeaherS = new CexcGridBy3HourWeaherS[40];
		for (int i = 0; i < lstGridsBy3HourWeaherS.length; i++) {
			lstGridsBy3HourWeaherS[i] = new CexcGridBy3HourWeaherS();
		}

	}

}
