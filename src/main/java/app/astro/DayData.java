package app.astro;

import android.util.Log;

import java.util.Date;

/**
 * Per-day aggregate sums and range limits for one forecast day, plus the slot indices set by
 * Location.updateDays.
 */
public class DayData {

    private String logTag = "DayData";

    public int endIndex;
    public int dayId;
    public int startIndex;
    public boolean dataReady = false;

    public float pressureSum = 0.0f;
    public float temperatureSum = 0.0f;
    public float humiditySum = 0.0f;
    public float windSum = 0.0f;
    public float rainSum = 0.0f;

    public float cloudSum = 0.0f;
    public float snowSum = 0.0f;
    public float dewSum = 0.0f;
    public float uvSum = 0.0f;
    public float visibilitySum = 0.0f;

    public float minAngle = 0.0f;
    public float maxAngle = 0.0f;
    public float minRange = -100.0f;
    public float maxRange = 100.0f;
    public float minBound = -100.0f;
    public float maxBound = 100.0f;
    public float offsetLow = 0.0f;
    public float offsetHigh = 0.0f;
    public float dayRating;
    private int counter = 0;
    private Date date = new Date();
    public int sourceIndex;

    /**
     * Clears every sum and marks the data not ready. The range fields and the indices stay as they
     * are.
     */
    public void resetSums() {
        pressureSum = 0.0f;
        temperatureSum = 0.0f;
        humiditySum = 0.0f;
        windSum = 0.0f;
        rainSum = 0.0f;
        dewSum = 0.0f;
        snowSum = 0.0f;
        cloudSum = 0.0f;
        visibilitySum = 0.0f;

        dataReady = false;
        uvSum = 0.0f;
    }

    /**
     * Restores the defaults: angles and offsets 0, range and bound limits -100 to 100.
     */
    public void resetRange() {
        minAngle = 0.0f;
        maxAngle = 0.0f;
        minRange = -100.0f;
        maxRange = 100.0f;
        minBound = -100.0f;
        maxBound = 100.0f;
        offsetLow = 0.0f;
        offsetHigh = 0.0f;
    }
    /**
     * The date argument must be non-null, because the log line below calls getTime on it.
     */
    public void setDay(int day, int startIndex, int sourceIndex, int endIndex, Date date) {
        this.dayId = day;
        this.startIndex = startIndex;
        this.date = date;
        this.sourceIndex = sourceIndex;
        this.endIndex = endIndex;

        Log.v(logTag, "dayId/dateStart:" +  day + " " + date.getTime());
    }

    public Date getDate() {
        return date;
    }

    public int getDayId() {return dayId;}
    /**
     * The order is start, source, end, which matches the setDay parameters rather than the field
     * declaration order.
     */
    public Integer[] getIndices() {
        return new Integer[]{this.startIndex, this.sourceIndex, this.endIndex};
    }
}
