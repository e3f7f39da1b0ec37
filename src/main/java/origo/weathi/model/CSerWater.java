/*
 * Holds values named wt, rain, snow and we, which can be set one by one or together from one
 * semicolon-separated line.
 */
package origo.weathi.model;

import java.io.Serializable;

public class CSerWater implements Serializable {
	
	private static final long serialVersionUID = -3698023381770822487L;
	
	public float wt = 0.0f;
	float re1 = 2.0f;
	float re2 = 3.0f;
	int rain=1;
	int snow=0;	
	float we = 0.0f;
	

	

	public int getRain() {
		return rain;
	}
	public int getSnow() {
		return snow;
	}
	public float getWe() {
		return we;
	}
	public float getWt() {
		return wt;
	}
	/**
	 * Needs at least four fields, and field 0 is skipped: "x;12.5;1;0.3" sets wt 12.5, rain 1 and
	 * we 0.3. Fewer fields throw ArrayIndexOutOfBoundsException, and bad numbers throw
	 * NumberFormatException. snow is left unchanged.
	 */
	public void set(String aTxt) {

		String[] tab=aTxt.split(";");

		wt = Float.parseFloat(tab[1]);
		rain=Integer.parseInt(tab[2]);
		we=Float.parseFloat(tab[3]);
	}

	public void setRain(int rain) {
		this.rain = rain;
	}
	public void setSnow(int snow) {
		this.snow = snow;
	}
	public void setWe(float we) {
		this.we = we;
	}
	public void setWt(float wt) {
		this.wt = wt;
	}
	

}
