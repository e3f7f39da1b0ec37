/*
 * Holds a serializable latitude and longitude pair as doubles, and builds two short text labels
 * from them.
 */
package origo.weathi.model;

import java.io.Serializable;

public class CSerLatLng implements Serializable{
	private static final long serialVersionUID = 8785981940305619900L;
	public double latitude;
	public double longitude;
	public CSerLatLng(double _latitude,double _longitude) {
		latitude = _latitude;
		longitude = _longitude;
	}
	/**
	 * Both getters narrow the stored double to float, so they lose precision beyond about seven
	 * significant digits.
	 */
	public float getLatitude() {
		return (float) latitude;
	}

	public float getLongitude() {
		return (float) longitude;
	}

	/**
	 * String.format uses the default locale, so the decimal separator can be a comma; the two
	 * values are joined by a space.
	 */
	public String getShortName() {
		return String.format("%.2f", latitude) + " "
				+ String.format("%.2f", longitude);
	}

	public void setLatitude(double _latitude) {
		latitude = _latitude;
	}
	public void setLongitude(double _longtitude) {
		this.longitude = _longtitude;
	}
	/**
	 * Both "." and "," are replaced with "_" so the result is the same whatever decimal separator
	 * the locale uses. For example, 48.1234 and 17.5 give "48.12x17.50", which becomes
	 * "48_12x17_50".
	 */
	@Override
	public String toString() {
		return String.format("%.2fx%.2f", latitude, longitude).replace(".",
				"_").replace(",", "_");
	}

}
