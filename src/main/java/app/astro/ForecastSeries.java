/*
 * Stores one forecast run: per-row surface and cloud values, row-by-level grids, and the level
 * values that the columns stand for. The constructor sizes each per-row array to rows and each
 * grid to rows by cols. Once levels is filled, buildLookup must run before findLevelIndex can map
 * a level value to a column, using elevation as the lower cut-off. setDate keeps the run time both
 * as a Date and in whole seconds.
 */
package app.astro;

import java.util.Date;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class ForecastSeries {

	private String seriesName = "???";
	public float[] windSpeed;
	public float[] windDirection;
	public float[] temperature;
	public float[] gust;
	public float[] humidity;
	public float[] dewPoint;
	public float[] pressure;
	public float[] rowH;
	public float[] rowI;
	public float[] rowJ;
	public float[] highCloudCover;
	public float[] midCloudCover;
	public float[] lowCloudCover;
	public float[] highCloudTop;

	public float[] midCloudTop;
	public float[] lowCloudTop;
	public float[] highCloudBase;
	public float[] midCloudBase;
	public float[] lowCloudBase;
	public float[] rowT;
	public float[] isoHeights;
	public float[] rowV;
	public float[] rain;
	public float[] snow;

	public float[] cape ;
	public float[] cclHeights;
	public float[] humidityAboveLowBase;
	public float[] deltaAboveLowBase;
	public float[] deltaTop ;

	public float[] levels;

	public float[][] tempGrid;
	public float[][] windGrid;
	public float[][] windDirGrid;
	public float[][] humidityGrid;
	public float[][] lapseGrid;
	public float[][] deltaGrid;
	public float[][] dewGrid;

	public int rowsCopy;

	public int rows;
	public int cols;

	public int elevation = 0;

	private long timestamp;
	private Date date;

	/**
	 * Maps each level value to its column and stays empty until buildLookup runs.
	 */
	NavigableMap<Float, Integer> lookup = new TreeMap<Float, Integer>();

	public ForecastSeries(String seriesName, int rows, int cols) {
		this.seriesName = seriesName;
		this.rows = rows;
		this.cols = cols;
		// rowsCopy starts equal to rows. Callers may lower it later without resizing any array.
		this.rowsCopy = rows;

		this.levels = new float[cols];

		this.tempGrid = new float[rows][cols];
		this.windGrid = new float[rows][cols];
		this.windDirGrid = new float[rows][cols];
		this.humidityGrid = new float[rows][cols];
		this.lapseGrid = new float[rows][cols];
		this.deltaGrid = new float[rows][cols];
		this.dewGrid = new float[rows][cols];

		this.windSpeed = new float[rows];
		this.windDirection = new float[rows];
		this.temperature = new float[rows];
		this.gust = new float[rows];
		this.humidity = new float[rows];
		this.dewPoint = new float[rows];
		this.pressure = new float[rows];
		this.rowH = new float[rows];
		this.rowI = new float[rows];
		this.rowJ = new float[rows];
		this.highCloudCover = new float[rows];
		this.midCloudCover = new float[rows];
		this.lowCloudCover = new float[rows];
		this.highCloudTop = new float[rows];
		this.midCloudTop = new float[rows];
		this.lowCloudTop = new float[rows];
		this.highCloudBase = new float[rows];
		this.midCloudBase = new float[rows];
		this.lowCloudBase = new float[rows];
		this.rowT = new float[rows];
		this.isoHeights = new float[rows];
		this.rowV = new float[rows];

		this.rain = new float[rows];
		this.snow = new float[rows];
		this.cape = new float[rows];
		this.cclHeights = new float[rows];
		this.humidityAboveLowBase = new float[rows];
		this.deltaAboveLowBase = new float[rows];
		this.deltaTop = new float[rows];
	}

	public Date getDate() {
		return date;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns cols - 1 when elevation < level < the last level. Returns -1 when level <=
	 * elevation. Returns 0 when level is above the first level.
	 */
	public int findLevelIndex(float level) {
		int index = -1;
		// The order of the branches matters. With levels {3000, 2000, 1000} and elevation 500,
		// level 800 gives 2, level 400 gives -1, level 3500 gives 0, and level 2500 falls through
		// to the lookup.
		if (this.elevation < level && level < this.levels[this.cols - 1]) {
			index = this.cols - 1;
		}
		else if (this.elevation >= level) {
			index = -1;
		}
		else if (level > this.levels[0])
			index = 0;
		else {
			// floorEntry picks the greatest stored level not above the argument, so 2500 maps to
			// the column of 2000, which is 1.
			Map.Entry<Float, Integer> val = this.lookup.floorEntry(level);
			index = val.getValue();
		}

		return index;
	}

	public void setDate(Date date) {
		this.date = date;
		// Integer division truncates to whole seconds, so 1,999 ms becomes 1 s.
		this.timestamp = date.getTime() / 1000;
	}

	public void buildLookup() {
		for (int i = 0; i < this.levels.length; i++) {
			// A later equal level overwrites an earlier one, so a duplicated level maps to its
			// highest index.
			this.lookup.put(this.levels[i], i);
		}
	}
}
