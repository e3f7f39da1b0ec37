/*
 * Holds the forecast for one 3-hour slot: 34 altitude records plus cloud, rain, CAPE and gust
 * data. From the altitude records it derives three heights: the zero-degree isotherm
 * (setIzoterma0), kkh (setKkh) and dostupy (setDostupy). setKkh and setDostupy read record 33 as
 * the starting temperature and dew point, and together with setIzoterma0 they walk pairs of
 * records 0 to 32. This means the list must hold at least 34 records before any of them is called.
 */
package origo.weathi.model;

import calc.AltitudeTable;
import calc.SegmentIntersector;

import java.io.Serializable;
import java.util.ArrayList;

public class CSerGridBy3Hour implements Serializable {

	/**
	 * Creates the 34 records, indices 0 to 33, that the derived-height methods index into.
	 */
	public CSerGridBy3Hour() {
		int i = 0;
		for (i = 0; i < 34; i++){
			gridByAltitude.add(new CSerRecordByAltitude());
		}
	}

	public CSerCape getCapes() {
		return capes;
	}

	public CSerCloads getCloads() {
		return cloads;
	}

	public float getDostupy() {
		return dostupy;
	}

	public ArrayList<CSerRecordByAltitude> getGridByAltitude() {
		return gridByAltitude;
	}

	public CSerGust getGusts() {
		return gusts;
	}

	public float getIzoterma0() {
		return izoterma0;
	}

	public float getKkh() {
		return kkh;
	}

	public CSerWater getRains() {
		return rains;
	}

	public void setCapes(CSerCape capes) {
		this.capes = capes;
	}

	public void setCloads(CSerCloads cloads) {
		this.cloads = cloads;
	}

	/**
	 * Draws a line that rises from (temperature at record 33, _dostupy) to an altitude of 5000 and
	 * cools by 1 degree per 100 m. For example, 20 degrees at 500 m ends at (-25, 5000). The
	 * method then tests it against each segment between records j-1 and j, placed at altitudeTable
	 * heights. The y of the first crossing becomes dostupy.
	 */
	public void setDostupy(float _dostupy) {
		SegmentIntersector segmentIntersector = new SegmentIntersector();
		AltitudeTable altitudeTable = new AltitudeTable();
		float temperatureInIsohypse = getGridByAltitude()
				.get(33).getTemper();
		// START DOSTUPY
		CPoint2D startPointOfSurface = new CPoint2D(temperatureInIsohypse, _dostupy);
		CPoint2D endPointOfSurface = new CPoint2D(temperatureInIsohypse
				- (5000 - _dostupy) / 100f, 5000);

		for (int j = 1; j < 33; j++) {
			int j_1 = j - 1;
			if (j_1 < 0)
				j_1 = 0;
			float tt100New = getGridByAltitude().get(j)
					.getTemper();
			float tt100Old = getGridByAltitude().get(
					j_1).getTemper();
			CPoint2D crossed = segmentIntersector.intersect(new CPoint2D(
					tt100New, altitudeTable.altitudeAt(j)), new CPoint2D(tt100Old,
					altitudeTable.altitudeAt(j_1)), startPointOfSurface,
					endPointOfSurface);
			// The break keeps the lowest crossing found. When no segment crosses, each pass resets
			// dostupy to 0, so 0 is the final result.
			if (crossed != null) {
				dostupy = crossed.y;
				break;
			} else {
				dostupy = 0;

			}
		}
		// END DOSTUPY
	}

	public void setGridByAltitude(ArrayList<CSerRecordByAltitude> gridByAltitude) {
		this.gridByAltitude = gridByAltitude;
	}

	public void setGusts(CSerGust gusts) {
		this.gusts = gusts;
	}

	/**
	 * Finds a sign change, including a zero, between adjacent records, using the records' own alt
	 * values, and interpolates the zero crossing linearly. For example, 2 degrees at 1000 m and -3
	 * degrees at 1500 m give directionUp (1000-1500)/(-3-2) = 100, so the isotherm is
	 * 100*(-3)+1500 = 1200. There is no break, so the highest crossing pair wins. If no pair
	 * crosses, the previous value is kept. Two adjacent temperatures that are both 0 give NaN.
	 */
	public void setIzoterma0() {
		for (int j = 1; j < 33; j++) {
			int j_1 = j - 1;
			if (j_1 < 0)
				j_1 = 0;
			float tt100New = getGridByAltitude().get(j)
					.getTemper();
			float tt100Old = getGridByAltitude().get(
					j_1).getTemper();
			if (((tt100New >= 0) && (tt100Old <= 0))
					|| ((tt100New <= 0) && (tt100Old >= 0))) {
				float altNew = getGridByAltitude().get(j).alt;
				float altOld = getGridByAltitude()
						.get(j_1).alt;
				float directionUp = (altOld - altNew) / (tt100New - tt100Old);
				izoterma0 = directionUp * tt100New + altNew;
			}
		}
	}

	/**
	 * Intersects two lines that start at _kkh and reach 6000 m. The temperature line falls 1
	 * degree per 100 m and the dew-point line falls 1 degree per 600 m. For example, T=20 and
	 * Td=10 at 0 m meet where 20-h/100 = 10-h/600, which gives h = 1200, the new kkh.
	 */
	public void setKkh(float _kkh) {
		SegmentIntersector segmentIntersector = new SegmentIntersector();

		/*START*/
		float temperatureInIsohypse = getGridByAltitude()
				.get(33).getTemper();
		float altitudeDiff = (6000 - _kkh);
		float dewpointInIsohypse = getGridByAltitude()
				.get(33).getDewpoint();
		CPoint2D startPointOfSurface = new CPoint2D(dewpointInIsohypse, _kkh);
		CPoint2D endPointOfSurface = new CPoint2D(dewpointInIsohypse
				- altitudeDiff / 600f, 6000);
		CPoint2D startPointOfSurface2 = new CPoint2D(temperatureInIsohypse, _kkh);
		CPoint2D endPointOfSurface2 = new CPoint2D(temperatureInIsohypse
				- altitudeDiff / 100f, 6000);

		CPoint2D crossedPoint = segmentIntersector.intersect(startPointOfSurface2,
				endPointOfSurface2, startPointOfSurface, endPointOfSurface);
		/*  END */
		if (crossedPoint != null) {
            float tmpY = crossedPoint.y;
            if(!Float.isNaN(tmpY)){
			kkh = crossedPoint.y;
            }
            else{
                kkh = _kkh;
            }

		} else {
			kkh = _kkh;
		}

	}

	public void setRains(CSerWater rains) {
		this.rains = rains;
	}

	private static final long serialVersionUID = -3404864195999970793L;

	/**
	 * setGridByAltitude replaces this list without checking its length, so a list shorter than 34
	 * records makes the derived-height methods throw.
	 */
	private ArrayList<CSerRecordByAltitude> gridByAltitude = new ArrayList<CSerRecordByAltitude>();
	private CSerCloads cloads = new CSerCloads();
	private CSerWater rains = new CSerWater();
	private CSerCape capes = new CSerCape();

	private CSerGust gusts = new CSerGust();

	private float kkh = 0f;
	private float thermic = 0f;
	private float dostupy = 0f;
	private float izoterma0 = 0f;
}
