package origo.weathi.model;

import java.io.Serializable;

/**
 * Five short values for one altitude level, each starting at zero.
 */
public class CexcRecordByAltitude implements Serializable{
	
	private static final long serialVersionUID = -2352869785703001683L;

	public short pw = 0;
	public short cw= 0;
	public short te=0;
	public short hu=0;
	public short cx=0;
	 
	public CexcRecordByAltitude() {

	}
	

}
