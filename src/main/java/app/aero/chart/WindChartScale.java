package app.aero.chart;

public class WindChartScale extends ChartScale {
	float tempMax = 20f;
	float tempSpan = 40f;
	float humidityScale = 100f ;
	float windSpeedScale = 20f;
	float directionScale = 360f;
	

	public float humidityToX(float value) {
		return offsetX + value/humidityScale * rangeX ;
	}
	public float getTempSpan() {
		return tempSpan;
	}

	/**
	 * The axis runs from tempMax − tempSpan up to tempMax. With 20 and 40, −20 maps to offsetX, 0
	 * to half of rangeX and 20 to the right edge.
	 */
	public float temperatureToX(float value) {
		return offsetX + (value- (tempMax - tempSpan) ) / tempSpan * rangeX ;
	}
	public float directionToX(float value) {
		return offsetX + value / directionScale * rangeX ;
	}

	public float windSpeedToX(float value) {
		return offsetX + value/windSpeedScale *rangeX;		
	}
	public void setTempMax(float value){
		tempMax = value;
	}
	public void setTempSpan(float value) {
		tempSpan = value;
	}

}
