/*
 * Holds one serializable forecast day: its date, a start hour, and sunrise and sunset times as
 * both text and floats. setDate must be called before setSun, because setSun reads the year, month
 * and day from the stored date.
 */
package origo.weathi.model;

import calc.GeoPoint;
import calc.SunTimes;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class CSerDay implements Serializable {

	private String TAG = "CSerDay";
	private static final long serialVersionUID = 6224770232826889964L;
	private int startHour = 0;
	private Date date;
	
	private String sunRiseString = "";
	private String sunSetString = "";
	private float sunRiseFloat = 0;
	private float sunSetFloat = 0;
	private float sunAzimuth[] = new float[24];

	public Date getDate() {
		return date;
	}
	public int getStartHour() {
		return startHour;
	}
	
	public float getSunRiseFloat() {
		return sunRiseFloat;
	}
	public float getSunSetFloat() {
		return sunSetFloat;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}
	
	
	/**
	 * This throws NullPointerException if date has not been set. The date fields are copied into a
	 * fresh Calendar from Calendar.getInstance, which uses the default time zone. Only year, month
	 * and day are set, so the time-of-day fields keep the current clock time, while SunTimes
	 * itself is built for "UTC".
	 */
	public void setSun(CSerLatLng latLng) {
		GeoPoint geoPoint = new GeoPoint(latLng.latitude,
				latLng.longitude);
		SunTimes sunTimes = new SunTimes(geoPoint, "UTC");
		Calendar calendar = Calendar.getInstance();
		// Date.getMonth is 0-based, the same as Calendar.set expects, so no offset is needed here.
		@SuppressWarnings("deprecation")
		int m = date.getMonth();
		@SuppressWarnings("deprecation")
		int d = date.getDate();
		// Date.getYear counts years from 1900, so 1900 is added back before the value is passed to
		// Calendar.set.
		@SuppressWarnings("deprecation")
		int y = date.getYear() + 1900;
		calendar.set(y, m, d);
		sunRiseString = sunTimes.getSunrise(calendar);
		sunSetString = sunTimes.getSunset(calendar);
		sunRiseFloat = sunTimes.getSunriseFloat(calendar);
		sunSetFloat = sunTimes.getSunsetFloat(calendar);
	}

}
