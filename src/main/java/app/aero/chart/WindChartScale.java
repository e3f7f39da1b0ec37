package app.aero.chart;

public class WindChartScale extends ChartScale {
	float tempMin = 20f;
	float tempSpan = 40f;
	float windSpeedScale = 100f ;
	float humidityScale = 20f;
	float directionScale = 360f;
	

	public float windSpeedToX(float value) {
		return offsetX + value/windSpeedScale * rangeX ;
	}
	public float getTempSpan() {
		return tempSpan;
	}

	/**
	 * The axis runs from tempMin − tempSpan up to tempMin. With 20 and 40, −20 maps to offsetX, 0
	 * to half of rangeX and 20 to the right edge.
	 */
	public float temperatureToX(float value) {
		return offsetX + (value- (tempMin - tempSpan) ) / tempSpan * rangeX ;
	}
	public float directionToX(float value) {
		return offsetX + value / directionScale * rangeX ;
	}

	public float humidityToX(float value) {
		return offsetX + value/humidityScale *rangeX;		
	}
	public void setTempMin(float value){
		tempMin = value;
	}
	public void setTempSpan(float value) {
		tempSpan = value;
	}

}
