package app.aero.chart;

public class ChartScale {
	
	public float groundHeight = 0f ;
	public float startOffset = 0f;
	public float groundY = 0f;
	public float hoverY = 150f;
	public float scrollX = 30;
	public float bottomMargin = 0f;
	
	public float zeroY = 5f ;
	public float endX = 10f ;
	
	public float offsetX = 10f ;
	public float rangeX = 0f ; // width covered by hoursVisible
	public float rangeY = 0f ; 
	public float chartWidth = 0f;  //real width of canvas
	public float chartHeight = 0f;
	public float hoursVisible = 24f;
	public float maxValue = 3000f ;
	public float tickSpacing = 30f ;
	
	public float getGroundY() {
		return groundY ;
	}
	/**
	 * With hoursVisible 24 and rangeX 480, hour 6 maps to offsetX + 120.
	 */
	public float hourToX(float hour){ // in hours
		return offsetX + hour/hoursVisible * rangeX ;
	}
	public float xToHour(float x) {
		// Inverse of hourToX. While rangeX is still 0, the float division gives infinity or NaN,
		// not an exception.
		return hoursVisible * ((x-offsetX) /rangeX) ;
	}
	public float yToValue(float y) {
		
		float r = maxValue * ( (rangeY- y )/rangeY ) + groundHeight ;
		if ( r < 0 ) r = 0f ;
		return r; // v metrech nebo ft
	}
	public float valueToY(float value) {
		return zeroY - (value-groundHeight) / maxValue*rangeY   ;
		//hodnota v metrech nebo stopach
	}

	
	public void setSize(float xNew, float yNew) {
		// Zeroed first so that endX and rangeX both equal xNew.
		scrollX = 0f;
		endX = xNew - scrollX;
		offsetX = 0f;
		rangeX = endX - offsetX;
		
		// bottom tenth of the height is left free
		zeroY = yNew - yNew/10f  ;
		rangeY = zeroY-bottomMargin;
		
		chartWidth = xNew ;
		chartHeight= yNew ;
		hoverY = 0 ;
		groundY = zeroY;
		startOffset = groundHeight;

		// Eight ticks across the width: a width of 800 gives 100.
		tickSpacing = (endX - offsetX) / 8f ;

	}
}
