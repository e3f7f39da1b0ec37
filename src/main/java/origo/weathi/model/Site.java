/*
 * A Serializable record of one named place, with its coordinates, altitude, country string and
 * type code.
 */
package origo.weathi.model;

import java.io.Serializable;

public class Site implements Serializable {

	private static final long serialVersionUID = -718190143680643697L;

	public float lat;
	public float lon;
	public String name;
	public String countryString;

	public short altitude;
	public short type;

	/**
	 * The parameters come in a different order from the fields: name, lat, lon, altitude,
	 * countryString, type.
	 */
	public Site(String name, float lat, float lon, short altitude, String countryString, short type) {  
		this.lat = lat;
		this.lon = lon;
		this.name = name;
		this.countryString = countryString;
		this.altitude = altitude;
		this.type = type;
	}

}
