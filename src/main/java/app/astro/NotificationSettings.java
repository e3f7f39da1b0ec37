/*
 * A plain holder of one location's alert settings: the name, an on/off switch, cloud and rain
 * limits, ground and height wind ranges as from/to pairs, a wind direction with its deviation, a
 * height altitude, and notiCcl and notiInsta. All fields are public and mutable, and nothing here
 * checks their ranges.
 */
package app.astro;

/**
 * Notification thresholds of one location, as stored in the noti_* columns of table_locs. The
 * constructor takes them in the order WeatherDatabase reads them.
 */
public class NotificationSettings {
	public int id;
	public String name;
	public boolean isNoti;
	public float notiCloud;
	public float notiRain;
	public float notiWindGroundFrom;
	public float notiWindGroundTo;
	public float notiWindHeightFrom;
	public float notiWindHeightTo;
	public float notiWindDirect;
	public float notiWindDirectDev;
	public float notiWindHeightAltitude;
	public float notiCcl;
	public float notiInsta;

	/**
	 * Eleven float parameters follow one another, so swapping two of them still compiles. Every
	 * caller must pass them in exactly this order.
	 */
	public NotificationSettings(int id, String name, boolean isNoti, float notiCloud, float notiRain, float notiWindGroundFrom,
								float notiWindGroundTo, float notiWindHeightFrom, float notiWindHeightTo, float notiWindDirect,
								float notiWindDirectDev, float notiWindHeightAltitude, float notiCcl, float notiInsta) {
		this.id = id;
		this.name = name;
		this.isNoti = isNoti;
		this.notiCloud = notiCloud;
		this.notiRain = notiRain;
		this.notiWindGroundFrom = notiWindGroundFrom;
		this.notiWindGroundTo = notiWindGroundTo;
		this.notiWindHeightFrom = notiWindHeightFrom;
		this.notiWindHeightTo = notiWindHeightTo;
		this.notiWindDirect = notiWindDirect;
		this.notiWindDirectDev = notiWindDirectDev;
		this.notiWindHeightAltitude = notiWindHeightAltitude;
		this.notiCcl = notiCcl;
		this.notiInsta = notiInsta;
	}
}
