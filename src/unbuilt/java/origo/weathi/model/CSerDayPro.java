/*
 * Extends a forecast day with four int prediction slots and a notification value. The indexed
 * getters return 0 when no slot exists, but the indexed setters write straight into the current
 * array.
 */
package origo.weathi.model;

public class CSerDayPro extends CSerDay {
	private String TAG = "CSerDayPro";
	private static final long serialVersionUID = 2804763259815138490L;
	private int[] prediction = new int[4];
	private int notification;

	public int getNotification() {
		return notification;
	}

	/**
	 * Returns the live array, so changes the caller makes to it change this day's predictions.
	 */
	public int[] getPrediction() {
		return prediction;
	}

	/**
	 * Returns 0 if the array is null or has no slot 0. This guard matters because setPrediction
	 * can replace the default four-slot array with any array. The other three getters follow the
	 * same pattern for their own index.
	 */
	public int getPrediction0() {
		if (prediction == null)
			return 0;
		if (prediction.length < 1)
			return 0;
		return prediction[0];
	}

	public int getPrediction1() {
		if (prediction == null)
			return 0;
		if (prediction.length < 2)
			return 0;
		return prediction[1];
	}

	public int getPrediction2() {
		if (prediction == null)
			return 0;
		if (prediction.length < 3)
			return 0;
		return prediction[2];
	}

	public int getPrediction3() {
		if (prediction == null)
			return 0;
		if (prediction.length < 4)
			return 0;
		return prediction[3];
	}

	public void setNotification(int notification) {
		this.notification = notification;
	}

	/**
	 * Stores the caller's array reference as it is, with no length check, so a later
	 * getPredictionN may return 0 for a slot that does not exist.
	 */
	public void setPrediction(int[] prediction) {
		this.prediction = prediction;
	}

	/**
	 * Unlike the getters, these setters do no check: a null array throws NullPointerException, and
	 * an array that is too short throws ArrayIndexOutOfBoundsException.
	 */
	public void setPrediction0(int _value) {
		prediction[0] = _value;
	}

	public void setPrediction1(int _value) {
		prediction[1] = _value;
	}

	public void setPrediction2(int _value) {
		prediction[2] = _value;
	}

	public void setPrediction3(int _value) {
		prediction[3] = _value;
	}

}
