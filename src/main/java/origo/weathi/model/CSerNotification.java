/*
 * Holds one set of notification settings as plain serializable state: an on/off flag, an email
 * address, an altitude, two wind-speed pairs (a value and a minimum each), a wind direction with
 * an allowed deviation, values named clouds, cch and rain, and a fixed int array. The constructor
 * fills every field with a default. The getters and setters only copy values in and out, and
 * nothing here checks or compares them.
 */
package origo.weathi.model;

import java.io.Serializable;

public class CSerNotification implements Serializable {

	/**
	 * Stored or sent instances are matched against this value, so changing it makes earlier
	 * serialized settings unreadable.
	 */
	private static final long serialVersionUID = -3243525899171084721L;
	
	private boolean enable;
	private String email;
	private int higAlt;
	private float groundWind;
	private float groundWindMin;
	private float higWind;	
	private float higWindMin;
	private int dirWind;
	private int dirDevianWind;
	private int clouds, cch;
	private float rain;

	/**
	 * There is no setter for this array, and the getter returns the array itself, so callers fill
	 * it in place; the constructor sizes it at 24*10 = 240 entries, all zero.
	 */
	private int [] listNotificationsFly; 
	
	
	
	/**
	 * Defaults apply to every new instance: enabled, altitude 2000, both wind values 4 with
	 * minimum 1, direction 180 with deviation 175, clouds 30, cch 2000, rain 1.
	 */
	public CSerNotification() {
		enable=true;
		email="---@---.--";
		higAlt=2000;
		groundWind=4;
		groundWindMin=1;
		higWind=4;	
		higWindMin=1;
		dirWind=180;
		dirDevianWind=175;
		clouds=30;
		cch=2000;
		rain=1;
		
		listNotificationsFly=new int [24*10];
	}
	
	public int getCch() {
		return cch;
	}
	public int getClouds() {
		return clouds;
	}
	public int getDirDevianWind() {
		return dirDevianWind;
	}
	public int getDirWind() {
		return dirWind;
	}
	public String getEmail() {
		return email;
	}
	public float getGroundWind() {
		return groundWind;
	}
	public float getGroundWindMin() {
		return groundWindMin;
	}
	public int getHigAlt() {
		return higAlt;
	}
	public float getHigWind() {
		return higWind;
	}
	public float getHigWindMin() {
		return higWindMin;
	}
	public int[] getListNotificationsFly() {
		return listNotificationsFly;
	}
	public float getRain() {
		return rain;
	}
	public boolean isEnable() {
		return enable;
	}
	public void setCch(int cch) {
		this.cch = cch;
	}
	public void setClouds(int clouds) {
		this.clouds = clouds;
	}
	public void setDirDevianWind(int dirDevianWind) {
		this.dirDevianWind = dirDevianWind;
	}
	public void setDirWind(int dirWind) {
		this.dirWind = dirWind;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public void setGroundWind(float groundWind) {
		this.groundWind = groundWind;
	}
	public void setGroundWindMin(float groundWindMin) {
		this.groundWindMin = groundWindMin;
	}
	public void setHigAlt(int higAlt) {
		this.higAlt = higAlt;
	}
	public void setHigWind(float higWind) {
		this.higWind = higWind;
	}
	public void setHigWindMin(float higWindMin) {
		this.higWindMin = higWindMin;
	}
	public void setRain(float rain) {
		this.rain = rain;
	}
	
	

}
