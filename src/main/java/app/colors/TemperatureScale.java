/*
 * Builds the temperature scale for -75 to 60: a table of breakpoints, one step apart near zero and
 * wider toward the ends, whose colours ColorScale interpolates from eleven anchors. Both maps must
 * be set before interpolateColors runs.
 */
package app.colors;

import java.util.TreeMap;

public class TemperatureScale extends ColorScale{
	
	public TemperatureScale() {
		maxValue = 60.0f;
		minValue = -75.0f;
		colorTable = new TreeMap<Float, String>();
		// The "#" values are replaced by interpolateColors; colorAt takes the nearest key at or
		// below a clamped reading, so 5.9 shows the 5.0 colour and -75 must remain a key.
		colorTable.put(60.0f, "#");
		
		colorTable.put(55.0f,"#");
		colorTable.put(50.0f, "#");
		colorTable.put(47.0f, "#");
		colorTable.put(44.0f, "#");
		colorTable.put(41.0f, "#");
		colorTable.put(38.0f, "#");
		colorTable.put(36.0f, "#");
		colorTable.put(34.0f, "#");
		colorTable.put(32.0f, "#");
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
		colorTable.put(4.0f, "#");
		colorTable.put(3.0f, "#");
		colorTable.put(2.0f, "#");
		colorTable.put(1.0f, "#");
		colorTable.put(0.0f, "#");
		
		colorTable.put(-1.0f,"#");
		colorTable.put(-2.0f, "#");
		colorTable.put(-3.0f, "#");
		colorTable.put(-4.0f, "#");
		colorTable.put(-5.0f, "#");
		colorTable.put(-6.0f, "#");
		colorTable.put(-7.0f, "#");
		colorTable.put(-8.0f, "#");
		colorTable.put(-9.0f, "#");
		colorTable.put(-10.0f, "#");
		colorTable.put(-11.0f, "#");
		colorTable.put(-12.0f, "#");
		colorTable.put(-13.0f, "#");
		colorTable.put(-14.0f, "#");
		colorTable.put(-15.0f, "#");
		colorTable.put(-16.0f, "#");
		colorTable.put(-17.0f, "#");
		colorTable.put(-18.0f, "#");
		colorTable.put(-19.0f, "#");
		colorTable.put(-20.0f, "#");
		colorTable.put(-22.0f, "#");
		colorTable.put(-24.0f, "#");
		colorTable.put(-26.0f, "#");
		colorTable.put(-28.0f, "#");
		colorTable.put(-30.0f, "#");
		colorTable.put(-32.0f, "#");
		colorTable.put(-34.0f, "#");
		colorTable.put(-36.0f, "#");
		colorTable.put(-38.0f, "#");
		colorTable.put(-41.0f, "#");
		colorTable.put(-44.0f, "#");
		colorTable.put(-47.0f, "#");
		colorTable.put(-50.0f, "#");
		colorTable.put(-55.0f, "#");
		colorTable.put(-60.0f, "#");
		colorTable.put(-65.0f, "#");
		colorTable.put(-70.0f, "#");
		colorTable.put(-75.0f, "#");
		
		// Every table key must lie within the anchor span, as interpolateColors reads both the
		// floor and ceiling anchor of each key.
		anchorColors = new TreeMap<Float, String>();
		anchorColors.put(-75.0f, "#c7c5c7");
		anchorColors.put(-40.0f, "#f15af1");		// purple
		anchorColors.put(-20.0f, "#c045e3");
		anchorColors.put(-10.0f, "#3644fd");		// blue
		anchorColors.put(-1.0f, "#0dcedf");			// light blu
		anchorColors.put(0.0f, "#0ddfab");			// green
		anchorColors.put(10.0f, "#f7e624");
		anchorColors.put(20.0f, "#fc5f00");
		anchorColors.put(30.0f, "#c84c49");			// red
		anchorColors.put(50.0f, "#8f4830");			// dark brown
		anchorColors.put(60.0f, "#65605d");
		// A key equal to an anchor copies its colour; 5.0 lies between 0.0 (#0ddfab) and 10.0
		// (#f7e624), so prop = (10 - 5) / 10 = 0.5, red = 247 + 0.5 * (13 - 247) = 130, green 226
		// and blue 103 after truncation, giving #82e267.
		interpolateColors();
	}

}
