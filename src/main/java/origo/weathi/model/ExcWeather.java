/*
 * Bundles the per-model point containers for one location with a date, a local time value, a
 * status code and a message, so they can be passed and serialized together.
 */
package origo.weathi.model;

import java.io.Serializable;

public class ExcWeather implements Serializable {
	private static final long serialVersionUID = 0L;
	public short year = 0;
	public short month = 0;
	public short day = 0;
	public short hour = 0;
	
	private float localTime = 0;
	private ExcGfs excGfs;
	private ExcIcon excIcon;
	private  ExcCmc	 excCmc;
	public double lat;
	public double lon;
	/**
	 * status stays 0 and message stays null until their setters are called.
	 */
	private int status;
	private String message;
	/**
	 * Leaves excCmc null, so getExcCmc returns null for objects built this way.
	 */
	public ExcWeather(ExcGfs excGfs, ExcIcon excIcon, double lat, double lon){
		this.excGfs=excGfs;
		this.excIcon=excIcon;
		this.lat=lat;
		this.lon=lon;
	}
	public ExcWeather(ExcGfs excGfs, ExcIcon excIcon,	ExcCmc excCmc, double lat, double lon){
		this.excGfs=excGfs;
		this.excIcon=excIcon;
		this.excCmc=excCmc;
		this.lat=lat;
		this.lon=lon;
	}
	public ExcCmc getExcCmc() {
		return excCmc;
	}
	public ExcGfs getExcGfs() {
		return excGfs;
	}
	public ExcIcon getExcIcon() {
		return excIcon;
	}
	public float getLocalTime() {
		return localTime;
	}
	public String getMessage() {
		return message;
	}
	public int getStatus() {
		return status;
	}
	/**
	 * Each int is narrowed by a cast, so a value outside the short range wraps.
	 */
	public void setDate(int year, int month, int day, int hour) {
		this.year = (short)year;
		this.month = (short)month;
		this.day = (short)day;
		this.hour = (short)hour;
	}
	public void setLocalTime(final float localTime) {
		this.localTime = localTime;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
