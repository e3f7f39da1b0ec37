package app.colors;

import java.util.Map;
import java.util.NavigableMap;

/** 
 * Maps values within a range to hex colours interpolated between anchor colours.
 */
public class ColorScale {
	// fields
	String title = "ColorsSmartMaster";
	public float maxValue = 0.0f; 
	public float minValue = 0.0f;
	/**
	 * Anchor keys must reach the lowest and highest colorTable keys, or ceilingEntry or floorEntry
	 * returns null in interpolateColors and it throws.
	 */
	public NavigableMap<Float, String> anchorColors = null;
	public NavigableMap<Float, String> colorTable = null;

	/**
	 * returns colour sting for a value clamped to the minValue and maxValue range
	 */
	public String colorAt(float Value) {
		Float num = Value;
		// clamp to minValue if value less than or equal to minValue
		if(Value <= minValue)
			num = minValue;
		// clamp to maxValue if value greater than maxValue
		if(Value > maxValue)
			num = maxValue;
		// Takes the nearest table key at or below num. With keys every 5, a value of 97 gets the
		// colour stored at 95. A NaN value passes both clamps, and Float ordering puts it above
		// every key, so it gets the top colour.
		Map.Entry<Float, String> temp = colorTable.floorEntry(num);
		return temp.getValue();    
	}


	/**
	 * parse converts "#rrggbb" string to int colour arr
	 */
	public int[] parseHexColor(String s) {
		// Needs exactly "#rrggbb". Shorter strings throw StringIndexOutOfBoundsException, and
		// non-hex digits throw NumberFormatException.
		int[] T = { Integer.valueOf(s.substring(1, 3), 16),
		Integer.valueOf(s.substring(3, 5), 16),
		Integer.valueOf(s.substring(5, 7), 16) };
		return T;

	}
	// calculate and fill colour table
	public void interpolateColors() {

		for(Map.Entry<Float, String> mEntry: colorTable.entrySet()) {
			float key = mEntry.getKey();
			String ukcolor, lkcolor;
			float ckey, fkey;
			//get ceiling anchor key
			ckey = anchorColors.ceilingEntry(key).getKey();
			// get floor anchor key
			fkey = anchorColors.floorEntry(key).getKey();
			ukcolor = anchorColors.ceilingEntry(key).getValue();
			lkcolor = anchorColors.floorEntry(key).getValue();
			// On an anchor key the floor and ceiling are equal, which would make the division
			// below zero by zero.
			if(key == ckey || key == fkey) {
				// use ceiling anchor colour
				if(ckey==key) {
					mEntry.setValue(ukcolor);
				}
				// use floor anchor colour
				if(fkey==key) {
					mEntry.setValue(lkcolor);
				}
				continue;
			}
			// not an anchor key, interpolate rgb between neighbouring anchors
			int[] tempAr1 = parseHexColor(ukcolor);
			int[] tempAr2 = parseHexColor(lkcolor);
			// Example: key 5 lies between anchors 0 (#0ddfab) and 10 (#f7e624), so prop = 0.5 and
			// red = 247 + 0.5 * (13 - 247) = 130, giving #82e267. prop stays within 0..1, so
			// channels stay in 0..255, and the int cast truncates rather than rounds.
			float prop = (ckey - key)/(ckey - fkey);
			float red = (tempAr1[0]) + prop * (tempAr2[0] - (tempAr1[0]));
			float green = tempAr1[1] + prop * (tempAr2[1] - (tempAr1[1]));
			float blue = (tempAr1[2]) + prop * (tempAr2[2] - (tempAr1[2]));

			mEntry.setValue(toHexColor((int)red,(int)green,(int)blue));
		}
	}

	public String toHexColor(int R, int G, int B) {
		String Temp = String.format("#%02x%02x%02x", R, G, B);
		return Temp;
	}
}
