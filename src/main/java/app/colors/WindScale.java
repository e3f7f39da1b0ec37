/*
 * Builds the wind scale for 0 to 100, with half-unit table steps below 5 and coarser steps above,
 * coloured by interpolating twelve anchors that also span exactly 0 to 100.
 */
package app.colors;

import java.util.TreeMap;

public class WindScale extends ColorScale {
	String title3 = "ColorsSmartWind";

	public WindScale() {
		// set max and min
		maxValue = 100.0f;
		minValue = 0.0f;
		// color table
		colorTable = new TreeMap<Float, String>();
		colorTable.put(100.0f, "#");
		colorTable.put(80.0f, "#");
		colorTable.put(60.0f, "#");
		colorTable.put(50.0f, "#");
		colorTable.put(40.0f, "#");
		colorTable.put(35.0f, "#");
		colorTable.put(30.0f, "#");
		colorTable.put(28.0f, "#");
		colorTable.put(26.0f, "#");
		colorTable.put(24.0f, "#");
		colorTable.put(22.0f, "#");
		colorTable.put(20.0f, "#");
		colorTable.put(19.0f, "#");
		colorTable.put(18.0f, "#");
		colorTable.put(17.0f, "#");
		colorTable.put(16.0f, "#");
		colorTable.put(15.0f, "#");
		colorTable.put(14.0f, "#");
		colorTable.put(13.0f, "#");
		colorTable.put(12.0f, "#");
		colorTable.put(11.0f, "#");
		colorTable.put(10.0f, "#");
		colorTable.put(9.0f, "#");
		colorTable.put(8.0f, "#");
		colorTable.put(7.0f, "#");
		colorTable.put(6.0f, "#");
		colorTable.put(5.0f, "#");
		// For 4.5, between anchors 4.0 (#96e40f) and 5.0 (#e4d70f), prop = (5 - 4.5) / 1 = 0.5, so
		// red = 228 + 0.5 * (150 - 228) = 189, green 221 and blue 15, giving #bddd0f.
		colorTable.put(4.5f, "#");
		colorTable.put(4.0f, "#");
		colorTable.put(3.5f, "#");
		colorTable.put(3.0f, "#");
		colorTable.put(2.5f, "#");
		colorTable.put(2.0f, "#");
		colorTable.put(1.5f, "#");
		colorTable.put(1.0f, "#");
		colorTable.put(0.5f, "#");
		colorTable.put(0.0f, "#");
		// anchor point for color table
		anchorColors = new TreeMap<Float, String>();
		// Table keys from 35 to 80 all fall in the single gap between the 30 and 100 anchors, so
		// their colours change slowly.
		anchorColors.put(100.0f, "#70391b");
		anchorColors.put(30.0f, "#b05b2c");
		anchorColors.put(20.0f, "#ce5817");
		anchorColors.put(14.0f, "#e35804");
		anchorColors.put(9.0f, "#eb7a00");
		anchorColors.put(8.0f, "#f78307");
		anchorColors.put(5.0f, "#e4d70f");
		anchorColors.put(4.0f, "#96e40f");
		anchorColors.put(3.0f, "#3de50f");
		anchorColors.put(1.0f, "#0fabe5");
		anchorColors.put(0.5f, "#2fa4fe");
		anchorColors.put(0.0f, "#0c91f8");
		interpolateColors();
	}
}
