/*
 * Holds one point's forecast data as fixed-size short arrays, along with a location, a date and a
 * local time value. The constructor sizes every array from hours (81) and levels (13). It reads
 * them only once, so changing either field later does not resize anything. Callers fill the public
 * arrays directly, then set the date and local time through the setters. Because the class is
 * Serializable, the whole block can be written out as one object.
 */
package origo.weathi.model;

import java.io.Serializable;

public class ExcEcm implements Serializable {
	private static final long serialVersionUID = 0L;

	public short surface;

	/**
	 * hhl is sized from this value while fields are initialized, which runs in declaration order;
	 * if levels were declared below hhl, hhl would get length 0.
	 */
	public int levels = 13;
	private float localTime = 0;

	public int hours = 81;

	public double lat = 0.0;
	public double lon = 0;
	public short year = 0;
	public short month = 0;
	public short day = 0;
	public short hour = 0;

	public short[] hhl = new short[levels];
	public short[][] pw;
	public short[][] cw;
	public short[][] te;
	public short[][] hu;
	public short[][] u;
	public short[][] v;
	public short[] ww;
	public short[] pw10;
	public short[] cw10;
	public short[] hu2;
	public short[] te2;
	public short[] gust;
	public short[] u10;
	public short[] v10;

	public short[] pmsl;
	public short[] htc;
	public short[] hbc;
	public short[] htd;

	public short[] chp;
	public short[] cmp;
	public short[] clp;
	public short[] cht;
	public short[] cmt;
	public short[] clt;
	public short[] chb;
	public short[] cmb;
	public short[] clb;

	public short[] iso;

	public short[] td2;

	public short[] rain;
	public short[] cape;


	public ExcEcm() {

		// Field initializers have already run when this body starts, so each grid here is 81 rows
		// of 13 entries, indexed [hour][level].
		pw = new short[hours][levels];
		cw = new short[hours][levels];
		te = new short[hours][levels];
		hu = new short[hours][levels];
		u = new short[hours][levels];
		v = new short[hours][levels];

		ww = new short[hours];

		pw10 = new short[hours];
		cw10 = new short[hours];
		hu2 = new short[hours];
		te2 = new short[hours];
		gust = new short[hours];
		u10 = new short[hours];
		v10 = new short[hours];

		pmsl = new short[hours];
		htc = new short[hours];

		hbc = new short[hours];
		htd = new short[hours];

		chp = new short[hours];
		cmp = new short[hours];
		clp = new short[hours];
		cht = new short[hours];
		cmt = new short[hours];
		clt = new short[hours];
		chb = new short[hours];
		cmb = new short[hours];
		clb = new short[hours];

		iso = new short[hours];

		td2 = new short[hours];

		rain = new short[hours];
		cape = new short[hours];

	}

	public float getLocalTime() {
		return this.localTime;
	}

	/**
	 * Each int is narrowed by a cast, so a value outside -32768..32767 wraps silently instead of
	 * failing.
	 */
	public void setDate(int year, int month, int day, int hour) {
		this.year = (short) year;
		this.month = (short) month;
		this.day = (short) day;
		this.hour = (short) hour;
	}

	public void setLocalTime(final float localTime) {
		this.localTime = localTime;
	}
}
