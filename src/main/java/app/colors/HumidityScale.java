package app.colors;

import java.util.TreeMap;

// a class, which extends colorScale, overides constuctor to use humidity spesific values
public class HumidityScale extends ColorScale{
	String title2 = "ColorsSmartHumi";
	public HumidityScale() {
		// set max, min
		maxValue = 100.0f;
		minValue = 0.0f;
		// Keys run every 5 from 0 to 100. The "#" values are placeholders that interpolateColors
		// overwrites; only anchor colours are ever parsed.
		colorTable = new TreeMap<Float, String>();
		// make color table keys
		colorTable.put(100.0f, "#");
		colorTable.put(95.0f,"#");
		colorTable.put(90.0f, "#");
		colorTable.put(85.0f, "#");
		colorTable.put(80.0f, "#");
		colorTable.put(75.0f, "#");
		colorTable.put(70.0f, "#");
		colorTable.put(65.0f, "#");
		colorTable.put(60.0f, "#");
		colorTable.put(55.0f, "#");
		colorTable.put(50.0f, "#");
		colorTable.put(45.0f, "#");
		colorTable.put(40.0f, "#");
		colorTable.put(35.0f, "#");
		colorTable.put(30.0f, "#");
		colorTable.put(25.0f, "#");
		colorTable.put(20.0f, "#");
		colorTable.put(15.0f, "#");
		colorTable.put(10.0f, "#");
		colorTable.put(5.0f, "#");
		colorTable.put(0.0f, "#");
		
		// anchor points for color table
		anchorColors = new TreeMap<Float, String>();
		anchorColors.put(100.0f, "#c36212");
		anchorColors.put(75.0f, "#eaa602");
		anchorColors.put(50.0f, "#f7df03");
		// Key 25 lies between anchors 0 and 25.5, so prop = (25.5 - 25) / 25.5, about 0.02, and
		// key 25 takes almost this colour.
		anchorColors.put(25.50f, "#16a0ef");	// blue
		anchorColors.put(0.0f, "#a5c0d0");
		interpolateColors();
	}
}
