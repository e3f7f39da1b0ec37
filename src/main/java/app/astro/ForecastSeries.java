package app.astro;

import java.util.Date;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Per-model forecast arrays: each row array has rows entries, each grid is rows by cols, and
 * levels has cols entries.
 */
public class ForecastSeries {

	private String seriesName = "???";
	public float[] rowA;
	public float[] rowB;
	public float[] rowC;
	public float[] rowD;
	public float[] rowE;
	public float[] rowF;
	public float[] rowG;
	public float[] rowH;
	public float[] rowI;
	public float[] rowJ;
	public float[] rowK;
	public float[] rowL;
	public float[] rowM;
	public float[] rowN;

	public float[] rowO;
	public float[] rowP;
	public float[] rowQ;
	public float[] rowR;
	public float[] rowS;
	public float[] rowT;
	public float[] rowU;
	public float[] rowV;
	public float[] rowW;
	public float[] rowX;

	public float[] rowY ;
	public float[] rowZ;
	public float[] rowAa;
	public float[] rowAb;
	public float[] rowAc ;

	public float[] levels;

	public float[][] gridA;
	public float[][] gridB;
	public float[][] gridC;
	public float[][] gridD;
	public float[][] gridE;
	public float[][] gridF;
	public float[][] gridG;

	public int rowsCopy;

	public int rows;
	public int cols;

	public int lastIndex = 0;

	private long timestamp;
	private Date date;

	NavigableMap<Float, Integer> lookup = new TreeMap<Float, Integer>();

	public ForecastSeries(String seriesName, int rows, int cols) {
		this.seriesName = seriesName;
		this.rows = rows;
		this.cols = cols;
		// rowsCopy defaults to all rows; Location lowers it afterwards for some series.
		this.rowsCopy = rows;

		this.levels = new float[cols];

		this.gridA = new float[rows][cols];
		this.gridB = new float[rows][cols];
		this.gridC = new float[rows][cols];
		this.gridD = new float[rows][cols];
		this.gridE = new float[rows][cols];
		this.gridF = new float[rows][cols];
		this.gridG = new float[rows][cols];

		this.rowA = new float[rows];
		this.rowB = new float[rows];
		this.rowC = new float[rows];
		this.rowD = new float[rows];
		this.rowE = new float[rows];
		this.rowF = new float[rows];
		this.rowG = new float[rows];
		this.rowH = new float[rows];
		this.rowI = new float[rows];
		this.rowJ = new float[rows];
		this.rowK = new float[rows];
		this.rowL = new float[rows];
		this.rowM = new float[rows];
		this.rowN = new float[rows];
		this.rowO = new float[rows];
		this.rowP = new float[rows];
		this.rowQ = new float[rows];
		this.rowR = new float[rows];
		this.rowS = new float[rows];
		this.rowT = new float[rows];
		this.rowU = new float[rows];
		this.rowV = new float[rows];

		this.rowW = new float[rows];
		this.rowX = new float[rows];
		this.rowY = new float[rows];
		this.rowZ = new float[rows];
		this.rowAa = new float[rows];
		this.rowAb = new float[rows];
		this.rowAc = new float[rows];
	}

	public Date getDate() {
		return date;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns cols - 1 when lastIndex < level < the last level. Returns -1 when level <=
	 * lastIndex. Returns 0 when level is above the first level.
	 */
	public int findLevelIndex(float level) {
		int index = -1;
		if (this.lastIndex < level && level < this.levels[this.cols - 1]) {
			index = this.cols - 1;
		}
		else if (this.lastIndex >= level) {
			index = -1;
		}
		else if (level > this.levels[0])
			index = 0;
		else {
			// buildLookup must have run, and level must not be below every stored level. Otherwise
			// floorEntry gives null.
			Map.Entry<Float, Integer> val = this.lookup.floorEntry(level);
			index = (int)val.getValue();
		}

		return index;
	}

	/**
	 * The date must be non-null. The Date reference is kept, and the timestamp is in whole
	 * seconds.
	 */
	public void setDate(Date date) {
		this.date = date;
		this.timestamp = date.getTime() / 1000;
	}

	/**
	 * If levels repeat, the later index wins. The map is never cleared, so keys from earlier
	 * levels stay.
	 */
	public void buildLookup() {
		for (int i = 0; i < this.levels.length; i++) {
			this.lookup.put(this.levels[i], i);
		}
	}
}
