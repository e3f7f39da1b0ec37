/*
 * Holds one forecast day's place in the hourly data and its running weather totals and limits.
 * setDay fixes which day and start slots the object stands for, callers fill the public fields,
 * and resetSums and resetRange bring those fields back to their starting values. getIndices
 * returns the slot values as one array.
 */
package app.astro;

import android.util.Log;

import java.util.Date;

public class DayData {

    private String logTag = "DayData";

    public int forecastDay;
    public int dayId;
    public int startIndex;
    public boolean dataReady = false;

    public float rainSum = 0.0f;
    public float snowSum = 0.0f;
    public float highCloudSum = 0.0f;
    public float midCloudSum = 0.0f;
    public float lowCloudSum = 0.0f;

    public float cloudSum = 0.0f;
    public float surfaceWindSum = 0.0f;
    public float capeSum = 0.0f;
    public float gradientHeight = 0.0f;
    public float windSum = 0.0f;

    public float windMax = 0.0f;
    public float windMin = 0.0f;
    public float temperatureMax = -100.0f;
    public float temperatureMin = 100.0f;
    public float dewPointMax = -100.0f;
    public float dewPointMin = 100.0f;
    public float humidityMax = 0.0f;
    public float humidityMin = 0.0f;
    /**
     * Neither resetSums nor resetRange touches this, so it carries over between passes.
     */
    public float highCloudTopMax;
    private int counter = 0;
    /**
     * Holds the creation time until setDay replaces it.
     */
    private Date date = new Date();
    public int zoneRemainder;

    public void resetSums() {
        rainSum = 0.0f;
        snowSum = 0.0f;
        highCloudSum = 0.0f;
        midCloudSum = 0.0f;
        lowCloudSum = 0.0f;
        capeSum = 0.0f;
        surfaceWindSum = 0.0f;
        cloudSum = 0.0f;
        windSum = 0.0f;

        // gradientHeight is cleared here with the sums, but the max and min limits wait for
        // resetRange.
        dataReady = false;
        gradientHeight = 0.0f;
    }

    /**
     * Restores the defaults: wind and humidity limits 0, temperature and dew point limits -100 to 100.
     */
    public void resetRange() {
        windMax = 0.0f;
        windMin = 0.0f;
        temperatureMax = -100.0f;
        temperatureMin = 100.0f;
        dewPointMax = -100.0f;
        dewPointMin = 100.0f;
        humidityMax = 0.0f;
        humidityMin = 0.0f;
    }
    public void setDay(int day, int startIndex, int zoneRemainder, int forecastDay, Date date) {
        this.dayId = day;
        this.startIndex = startIndex;
        this.date = date;
        this.zoneRemainder = zoneRemainder;
        this.forecastDay = forecastDay;

        // Throws on a null date, because getTime is called here.
        Log.v(logTag, "dayId/dateStart:" +  day + " " + date.getTime());
    }

    public Date getDate() {
        return date;
    }

    public int getDayId() {return dayId;}
    /**
     * The order is start, zone remainder, forecast day, which matches the setDay parameters
     * rather than the field declaration order.
     */
    public Integer[] getIndices() {
        // Each call makes a new array of boxed copies, so changing it does not touch the fields.
        return new Integer[]{this.startIndex, this.zoneRemainder, this.forecastDay};
    }
}
