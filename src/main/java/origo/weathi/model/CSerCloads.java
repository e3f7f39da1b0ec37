/*
 * Holds serializable per-layer cloud data for the low, mid and high layers: bases, tops,
 * temperatures and five amount values. Three parser methods (setPrc, setBut, setTop) each fill
 * their own group of fields from a semicolon-separated record whose field 0 is ignored. Each
 * parser touches only its own fields, so they can be called in any order, and fields that are
 * never parsed stay 0. presslToAlt turns a pressure into an altitude in metres.
 */
package origo.weathi.model;

import java.io.Serializable;

public class CSerCloads implements Serializable {
	private static final long serialVersionUID = 1077626909331362734L;

	private int ch = 0;
	private int cl = 0;
	private int cm = 0;
	private int cc = 0;
	private int cb = 0;

	/**
	 * No parser writes ce; only setCe changes it.
	 */
	private int ce = 0;

	private int lowCloudButton = 0;
	private int midCloudButton = 0;
	private int higCloudButton = 0;
	private int lowCloudTop = 0;
	private int midCloudTop = 0;
	private int higCloudTop = 0;

	/**
	 * These three are stored as int, but their getters widen them to float, so the values they
	 * return are always whole numbers.
	 */
	private int lowCloudTopTmp = 0;
	private int midCloudTopTmp = 0;
	private int higCloudTopTmp = 0;

	public int getCb() {
		return cb;
	}

	public int getCc() {
		return cc;
	}

	public int getCe() {
		return ce;
	}

	public int getCh() {
		return ch;
	}

	public int getCl() {
		return cl;
	}

	/**
	 * Builds a fresh three-element array on each call, ordered low, mid, high, so writing into the
	 * returned array does not change the fields.
	 */
	public int[] getCloudsButton() {
		int tmp[] = new int[3];
		tmp[0] = lowCloudButton;
		tmp[1] = midCloudButton;
		tmp[2] = higCloudButton;
		return tmp;
	}

	/**
	 * Same low, mid, high order and fresh array as getCloudsButton, but filled from the tops.
	 */
	public int[] getCloudsTop() {
		int tmp[] = new int[3];
		tmp[0] = lowCloudTop;
		tmp[1] = midCloudTop;
		tmp[2] = higCloudTop;
		return tmp;
	}

	public int getCm() {
		return cm;
	}

	public int getHigCloudButton() {
		return higCloudButton;
	}

	public int getHigCloudTop() {
		return higCloudTop;
	}

	public float getHigCloudTopTmp() {
		return higCloudTopTmp;
	}

	public int getLowCloudButton() {
		return lowCloudButton;
	}

	public int getLowCloudTop() {
		return lowCloudTop;
	}

	public float getLowCloudTopTmp() {
		return lowCloudTopTmp;
	}

	public int getMidCloudButton() {
		return midCloudButton;
	}

	public int getMidCloudTop() {
		return midCloudTop;
	}

	public float getMidCloudTopTmp() {
		return midCloudTopTmp;
	}

	/**
	 * Applies the standard pressure-altitude formula. _pres is divided by 100 (Pa to hPa) and
	 * compared with 1013.25 hPa, the ratio is raised to 0.190284, and the result is scaled by
	 * 145366.45 ft and converted to metres with 0.3048. For example, 101325 gives a ratio of 1 and
	 * so 0 m. An input of 0 returns 0 straight away, because the formula would otherwise give
	 * about 44307 m.
	 */
	float presslToAlt(float _pres) {
		if (_pres == 0)
			return 0;
		return (1.0f - (float) Math.pow(
				(_pres / 100f / 1013.25f), 0.19028399884700775)) * 145366.45f * 0.3048f;
	}

	/**
	 * Fields 1 to 3 go to the low, mid and high bases in that order. A record with fewer than four
	 * fields throws ArrayIndexOutOfBoundsException.
	 */
	public void setBut(String data) {
		String[] splitdata = data.split(";");
		lowCloudButton = Integer.parseInt(splitdata[1]);
		midCloudButton = Integer.parseInt(splitdata[2]);
		higCloudButton = Integer.parseInt(splitdata[3]);
	}

	public void setCb(int cb) {
		this.cb = cb;
	}

	public void setCc(int cc) {
		this.cc = cc;
	}

	public void setCe(int ce) {
		this.ce = ce;
	}

	public void setCh(int ch) {
		this.ch = ch;
	}

	public void setCl(int cl) {
		this.cl = cl;
	}

	public void setCm(int cm) {
		this.cm = cm;
	}

	public void setHigCloudButton(int higCloudButton) {
		this.higCloudButton = higCloudButton;
	}

	public void setHigCloudTop(int higCloudTop) {
		this.higCloudTop = higCloudTop;
	}

	public void setHigCloudTopTmp(int higCloudTopTmp) {
		this.higCloudTopTmp = higCloudTopTmp;
	}

	public void setLowCloudButton(int lowCloudButton) {
		this.lowCloudButton = lowCloudButton;
	}

	public void setLowCloudTop(int lowCloudTop) {
		this.lowCloudTop = lowCloudTop;
	}

	public void setLowCloudTopTmp(int lowCloudTopTmp) {
		this.lowCloudTopTmp = lowCloudTopTmp;
	}

	public void setMidCloudButton(int midCloudButton) {
		this.midCloudButton = midCloudButton;
	}

	public void setMidCloudTop(int midCloudTop) {
		this.midCloudTop = midCloudTop;
	}

	public void setMidCloudTopTmp(int midCloudTopTmp) {
		this.midCloudTopTmp = midCloudTopTmp;
	}

	/**
	 * Fields 1 to 5 go to ch, cm, cl, cc and cb, so the high, mid and low amounts come first. This
	 * parser needs at least six fields.
	 */
	public void setPrc(String data) {
		String[] splitdata = data.split(";");
		ch = Integer.parseInt(splitdata[1]);
		cm = Integer.parseInt(splitdata[2]);
		cl = Integer.parseInt(splitdata[3]);
		cc = Integer.parseInt(splitdata[4]);
		cb = Integer.parseInt(splitdata[5]);
	}

	/**
	 * Fields 1 to 3 go to the low, mid and high tops. CSerLocation.createRealClouds reads these
	 * tops to decide where each cloud run begins and ends.
	 */
	public void setTop(String data) {
		String[] splitdata = data.split(";");
		lowCloudTop = Integer.parseInt(splitdata[1]);
		midCloudTop = Integer.parseInt(splitdata[2]);
		higCloudTop = Integer.parseInt(splitdata[3]);
	}
}
