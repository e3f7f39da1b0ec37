/*
 * Per-hour working values plus a fixed array of 34 GridByAltitude entries; unlike the Exc
 * containers, this class is not Serializable.
 */
package origo.weathi.model;

public class GridByHour {

	public float cc;
	public int snow = 0;
	public float iso0 = 0;
	public float kkh = 0;
	public float pw = 0;
	public float cw = 0;
	public float te = 0;
	public float hu = 0;
	public float cx = 0;
	public float sum_hu = 0;
	public float sum_tp = 0;
	public float press = 0;
	public int type_ch = 0;
	public int type_cm = 0;
	public int type_cb = 0;
	public float grad_turbulence = 0;
	public float chp = 0;
	public float cmp = 0;
	public float clp = 0;
	public float cht = 0;
	public float cmt = 0;
	public float clt = 0;
	public float chb = 0;
	public float cmb = 0;
	public float clb = 0;
	public float rain = 0;
	public float cape = 0;
	public float gust = 0;
	
	public GridByAltitude gridByAltitude[] = new GridByAltitude[34];
	
	
	
	
	public GridByHour() {
		
		// Fills every slot so callers can read gridByAltitude[i] without null checks; the bound 34
		// appears twice and must match the array length.
		for(int i=0; i<34; i++) {
			gridByAltitude[i] = new GridByAltitude();
		}
	}



	
	
}
