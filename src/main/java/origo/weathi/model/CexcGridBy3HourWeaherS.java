/*
 * One time step with more short-valued fields than CexcGridBy3Hour, including a snow flag and two
 * private floats that default to 1000.
 */
package origo.weathi.model;

import java.io.Serializable;

public class CexcGridBy3HourWeaherS implements Serializable {

	private static final long serialVersionUID = -804098515286049984L;

	public short chs = 0;
	public short chd = 0;
	public short pw = 0;
	public short cw = 0;
	public short te = 0;
	public short hu = 0;
	public short cx = 0;
	
	private float izoterma0=1000;
	private float kkh=1000;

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
	public boolean snow = false;
		
	public short cape = 0;
	public short gust = 0;

	/**
	 * The constructor leaves this array null, unlike CexcGridBy3Hour, so it must be assigned
	 * before any level is indexed.
	 */
	public CexcRecordByAltitude[] gridByAltitude;

	public CexcGridBy3HourWeaherS() {

	}

}
