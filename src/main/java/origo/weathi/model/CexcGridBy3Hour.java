/*
 * One forecast time step stored as short values for pressure, cloud, rain, cape and gust, plus a
 * column of per-altitude records.
 */
package origo.weathi.model;

import java.io.Serializable;

public class CexcGridBy3Hour implements Serializable {
	
	private static final long serialVersionUID = -804098515286049984L;
	
	public short press=0;
	public short chp=0;
	public short cmp=0;
	public short clp=0;
	public short cht=0;
	public short cmt=0;
	public short clt=0;
	public short chb=0;
	public short cmb=0;
	public short clb=0;
	public short rain=0;
	public short cape=0;
	public short gust=0;

	
	public CexcRecordByAltitude[] gridByAltitude;	

	
	public CexcGridBy3Hour() {
		// All 34 slots are filled here, so callers can index any level without a null check.
		gridByAltitude=new CexcRecordByAltitude[34]; //max levels
		for ( int i = 0; i < gridByAltitude.length; i++ ) {
			gridByAltitude[i] = new CexcRecordByAltitude();
	    }
	}	

	
}
