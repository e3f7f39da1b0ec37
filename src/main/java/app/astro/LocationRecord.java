package app.astro;

/**
 * Plain holder. The constructor takes sourceType last, after the coordinates.
 */
public class LocationRecord {
	public long timestamp;
	public int sourceType;
	public String name;
	public double latitude;
	public double longitude;

	public LocationRecord(long timestamp, String name, double latitude, double longitude, int sourceType) {
		this.timestamp = timestamp;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.sourceType = sourceType;
	}
}
