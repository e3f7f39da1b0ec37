/*
 * Extends CSerLocation with its own list of CSerDayPro entries and a current-day pointer. The
 * constructor builds dayCount+1 entries. setDaysDatePro then gives each entry a date and sun data,
 * and setActualDay selects which entry getActualDay returns.
 */
package origo.weathi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class CSerLocationPro extends CSerLocation {
		

	private static final long serialVersionUID = 1470954799685396083L;
	String TAG="CSerLocationPro";

	private CSerDayPro actualDayPro;
	public int dayCount; // number of day = dayCount +1
	public ArrayList<CSerDayPro> lstDaysPro;

	/**
	 * Has no constructor, so gridByAltitude stays null until assigned.
	 */
	public static class CexcGridBy3HourWeaher3D implements Serializable {
		private static final long serialVersionUID = -804098515286049984L;
		public short chs = 0;
		public short chd = 0;
		public short pw = 0;
		public short cw = 0;
		public short te = 0;
		public short hu = 0;
		public short cx = 0;
		public short chp = 0;
		public short cmp = 0;
		public short clp = 0;
		public short cms = 0;
		public short cls = 0;
		public short cmd = 0;
		public short cld = 0;
		public short cht = 0;
		public short cmt = 0;
		public short clt = 0;
		public short chb = 0;
		public short cmb = 0;
		public short clb = 0;
		public short rain = 0;
		public short cape = 0;
		public short gust = 0;
		public CexcRecordByAltitude[] gridByAltitude;
	}

	public CSerLocationPro(String name, CSerLatLng latlon, int dayCount) {
		super(name,latlon,dayCount);

		this.dayCount = dayCount;
		setName(name);
		lstDaysPro = new ArrayList<CSerDayPro>();
		for (int i = 0; i <= dayCount; i++) {
			lstDaysPro.add(new CSerDayPro());
		}
	}

	public CSerDayPro getDayPro(int i) {
		return lstDaysPro.get(i);
	}

	/**
	 * Covers indices 0..dayCount-1, one day apart, starting two days before dateNomad: i=0 gets
	 * dateNomad minus 2 days and i=2 gets dateNomad. The millisecond offset is int arithmetic, so
	 * it stays correct only while |i-2| is at most 24.
	 */
	public void setDaysDatePro(CSerLatLng aLatLng) {

		for (int i = 0; i < dayCount; i++) {
			Date nD = new Date();			
			int yD=2;
			nD.setTime(dateNomad.getTime()+(i-yD)*24*60*60*1000);

			lstDaysPro.get(i).setDate(nD);
			lstDaysPro.get(i).setSun(aLatLng);
			
		}
	}
	
	@Override
	public CSerDayPro getActualDay(){
		// Null until setActualDay has been called.
		return actualDayPro;
	}
	@Override
	public CSerDayPro setActualDay(int aDay){
		actualDayPro=getDayPro(aDay);
		return actualDayPro;
	}
	
	
	
}
