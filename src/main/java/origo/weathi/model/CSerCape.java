/*
 * Holds three serializable float values, all zero until set. They can be set one at a time through
 * the setters, or all at once by parsing a semicolon-separated record with set.
 */
package origo.weathi.model;

import java.io.Serializable;

public class CSerCape implements Serializable {
	private static final long serialVersionUID = 4896176577847041932L;
	private float ca180 = 0.0f;
	private float ca255 = 0.0f;
	private float casur = 0.0f;
	public float getCa180() {
		return ca180;
	}

	public float getCa255() {
		return ca255;
	}

	public float getCasur() {
		return casur;
	}
	/**
	 * Field 0 is skipped, and fields 1 to 3 go to casur, ca180 and ca255 in that order. For
	 * example, "x;1.5;2;3" gives casur 1.5, ca180 2 and ca255 3. A record with fewer than four
	 * fields throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
	 * NumberFormatException.
	 */
	public void set(String data) {
		String[] splitdata = data.split(";");
		casur = Float.parseFloat(splitdata[1]);
		ca180 = Float.parseFloat(splitdata[2]);
		ca255 = Float.parseFloat(splitdata[3]);
	}

	public void setCa180(float ca180) {
		this.ca180 = ca180;
	}

	public void setCa255(float ca255) {
		this.ca255 = ca255;
	}

	public void setCasur(float casur) {
		this.casur = casur;
	}

}
