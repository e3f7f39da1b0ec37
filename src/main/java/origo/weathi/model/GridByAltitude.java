/*
 * Per-level working values; every field starts at zero except tg, which starts at one.
 */
package origo.weathi.model;

public class GridByAltitude {

	public float pw = 0;
	public float  cw = 0;
	public float  te = 0;
	public float  hu = 0;
	public float  ro = 0;
	public float  tg = 1;
	public float  tp = 0;
	
}
