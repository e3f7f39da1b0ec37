/*
 * Stores one altitude level of an atmospheric profile: altitude, pressure, u and v wind
 * components, temperature, humidity, a mixing value, and the values derived from them. The value
 * -1 marks alt, pWind and cWind as not yet set. calculateMore derives dew point from temper and
 * humidy, and wind speed and direction from uwind and vwind, so those inputs must be set before it
 * is called.
 */
package origo.weathi.model;

import java.io.Serializable;

public class CSerRecordByAltitude implements Serializable {
	private static final long serialVersionUID = -3734663984247040578L;

	float alt=-1;
	float mb=0.0f; // pressure [mb]
	float uwind=0.0f;
	float vwind=0.0f;
	float pWind=-1;
	float cWind=-1;
	
	float temper = 0.0f;
	float dewpoint =0;
	float humidy =0; // [%]
	float cmix =0.0f; // 1.0e-8
	public float getAlt() {
		return alt;
	}
	public void setMb(float mb) {
		this.mb = mb;	
	}
	public float getCmix() {
		return cmix;
	}

	/**
	 * Same result as getCmix.
	 */
	public float getCmx() {
		return cmix;
	}
	public float getDewpoint() {
		return dewpoint;
	}
	public float getHumidy() {
		return humidy;
	}

	public float getMb() {
		return mb;
	}

	public float getTemper() {
		return temper;
	}

	public float getUwind() {
		return uwind;
	}
	public float getVwind() {
		return vwind;
	}

	public float getcWind() {
		return cWind;
	}
	public float getpWind() {
		return pWind;
	}
	public void setAlt(float alt) {
		this.alt = alt;
	}
		
	public void setCmix(float cmx) {
		// The stored value is the input times 1e8, so an input of 2.5e-8 is kept and returned as
		// 2.5.
		this.cmix = cmx*1.0e08f;
	}

	public void setDewpoint(float dewpoint) {
		this.dewpoint = dewpoint;
	}

	public void setHumidy(float humidy) {
		this.humidy = humidy;
	}

	public void setTemper(float temper) {
		this.temper = temper;
	}
	public void setUwind(float uwind) {
		this.uwind = uwind;
	}

	public void setVwind(float vwind) {
		this.vwind = vwind;
	}
	
	public void setcWind() {
		float x = uwind;
		float y = vwind;
		
		this.cWind = ((float) Math.sqrt(x * x + y * y));
		
		// This direction replaces the magnitude computed just above. atan2 gives -180..180
		// degrees, so the result lies in 0..360; for example u=5, v=0 gives 90+180 = 270.
		this.cWind = (float) Math.toDegrees(Math.atan2(uwind,vwind))+180;

	}
	public void setpWind(float pWind) {
		this.pWind = pWind;
		
	}
	/**
	 * Speed is the vector length, so u=3, v=4 gives 5.
	 */
	public void setpWindUV() {
		float x = uwind;
		float y = vwind;
		
		this.pWind = ((float) Math.sqrt(x * x + y * y));
		
	}
	public CSerRecordByAltitude() {
		alt = -1;
		mb = 0.0f;
		uwind = 0.0f;
		vwind = 0.0f;
		pWind=-1;
		cWind=-1;

		temper = 0.0f;
		dewpoint = 0.0f;
		humidy = 0.0f;
		cmix = 0.0f;
	}
	
	/**
	 * Magnus-type dew point from temperature and percent humidity. Negating the temperature twice
	 * makes the exponent 17.67*T/(243.5+T). At T=20 and humi=100 the log term is 1.3412, giving
	 * 243.5*1.3412/16.3288 = 20, the air temperature. A humidity of 0, the constructor default,
	 * makes the log negative infinity and the result NaN.
	 */
	float dewPoint(float temper, float humi) {

		float tempC=-1.0f*temper;
		float vap_p = (float) (6.112f * Math.exp(-17.67f * tempC / (243.5f - tempC)));
		float press = humi / 100f * vap_p;
		float gamma_m = (float) Math.log(press/6.112f);
		return -243.5f * gamma_m / (gamma_m - 17.67f);
	}
	

	public void calculateMore() {

		this.setDewpoint();
		this.setpWindUV();
		this.setcWind();
		
	}
	
	public void setDewpoint() {
		this.dewpoint = this.dewPoint(temper,humidy);
	}

	public void setcWind(float cWind) {
		this.cWind = cWind;
	}

	public CSerRecordByAltitude(float aAlt) {
		mb = 0.0f;
		uwind = 0.0f;
		vwind = 0.0f;
		pWind=-1;
		cWind=-1;

		temper = 0.0f;
		dewpoint = 0.0f;
		humidy = 0.0f;
		cmix = 0.0f;
		
		alt=aAlt;
	}

	/**
	 * Pressure comes first and altitude second; both are float, so swapped arguments still
	 * compile.
	 */
	public CSerRecordByAltitude(float aPreasur, float aAlt) {
		uwind = 0.0f;
		vwind = 0.0f;
		pWind=-1;
		cWind=-1;

		temper = 0.0f;
		dewpoint = 0.0f;
		humidy = 0.0f;
		cmix = 0.0f;
		
		alt=aAlt;
		mb=aPreasur;
	}

}
