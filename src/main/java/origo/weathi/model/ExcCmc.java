/*
 * Stores a location's forecast as parallel short arrays: two-dimensional arrays indexed
 * [hour][level] for per-level values, and one-dimensional arrays indexed [hour] for single values,
 * plus one per-level array hhl. Date, coordinates as doubles, surface and local time sit
 * alongside.
 */
package origo.weathi.model;

import java.io.Serializable;

public class ExcCmc implements Serializable {

	private static final long serialVersionUID = 0;
	public short surface;
	/**
	 * Field initializers run before the constructor body, so levels is 24 and hours is 81 when the
	 * arrays are sized; changing either later does not resize the arrays.
	 */
	public int levels=24;
	private float localTime=0;
	public int hours=81;

	public double lat=0;
	public double lon=0;

	public short year = 0;
	public short month = 0;
	public short day = 0;
	public short hour = 0;

	public float getLocalTime() {
		return localTime;
	}

	public short [] hhl;
	public short [][] pw;
	public short [][] cw;
	public short [][] te;
	public short [][] hu;
	public short [][] u;
	public short [][] v;
	public short [] ww;
	public short [] pw10;
	public short [] cw10;
	public short [] hu2;
	public short [] te2;
	public short [] gust;
	public short [] u10;
	public short [] v10;
	public short [] pmsl;
	public short [] htc;
	public short [] hbc;
	public short [] htd;
	public short [] chp;
	public short [] cmp;
	public short [] clp;
	public short [] cht;
	public short [] cmt;
	public short [] clt;
	public short [] chb;
	public short [] cmb;
	public short [] clb;
	public short [] iso;
	public short [] td2;
	public short [] rain;
	public short [] cape;


	public void setDate(int aY, int aM, int aD, int aH) {
		year = (short) aY;
		month = (short) aM;
		day = (short) aD;
		hour = (short) aH;
	}

	public void setLocalTime(float aLocalTime) {
		localTime=aLocalTime;		
	}


	/**
	 * hhl and the second dimension of pw use the literal 24, not levels. Each [hours][levels]
	 * array holds 81*24 = 1944 shorts.
	 */
	public ExcCmc(){
		hhl=new short [24];
		pw=new short [hours][24];
		cw=new short [hours][levels];
		te=new short [hours][levels];
		hu=new short [hours][levels];
		u=new short [hours][levels];
		v=new short [hours][levels];
		ww=new short [hours];
		pw10=new short [hours];
		cw10=new short [hours];
		hu2=new short [hours];
		te2=new short [hours];
		gust=new short [hours];
		u10=new short [hours];
		v10=new short [hours];
		pmsl=new short [hours];
		htc=new short [hours];
		hbc=new short [hours];
		htd=new short [hours];
		chp=new short [hours];
		cmp=new short [hours];
		clp=new short [hours];
		cht=new short [hours];
		cmt=new short [hours];
		clt=new short [hours];
		chb=new short [hours];
		cmb=new short [hours];
		clb=new short [hours];
		iso=new short [hours];
		td2=new short [hours];
		rain=new short [hours];
		cape=new short [hours];				
	}

}
