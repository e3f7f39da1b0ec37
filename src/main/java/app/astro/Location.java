/*
 * Holds one saved place: coordinates, time zone, notification thresholds and four forecast series.
 * The constructor creates all four series with their own sizes and sets their dates. It also
 * builds the settings object that every noti accessor goes through and adds 12 DayData entries.
 * updateDays then picks activeSeries from seriesSelector and fills each day with its day number,
 * date and slot indices. Those indices come from computeEightHourSlots, which needs activeSeries
 * already set.
 */
package app.astro;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Location {
    String logTag = "Location";

    private long timestamp;
    private String name;
    public ForecastSeries seriesGfs;
    public ForecastSeries seriesIcg;
    public ForecastSeries seriesCmc;
    public ForecastSeries seriesEcm;
    public ForecastSeries activeSeries;
    /**
     * Values 0 to 3 choose gfs, icg, cmc and ecm in updateDays. Any other value leaves
     * activeSeries as it was.
     */
    public int seriesSelector;
    public List<DayData> days = new ArrayList<DayData>();

    private double latitude;
    private double longitude;
    /**
     * Set in the constructor. Every noti getter and setter and isActive read through it.
     */
    private NotificationSettings params = null;
    private int index;
    private int sourceType = 0;
    private float timeZone = 0f;
    private boolean hourLoaded = false;
    private boolean altiLoaded = false;
    private boolean hasDst = false;

    public void setAltiLoaded(boolean altiLoaded) {
        // Each loaded-flag change is logged before the field is stored.
        Log.v(logTag, "loadedAlti:" + altiLoaded);
        this.altiLoaded = altiLoaded;
    }

    public void setHourLoaded(boolean hourLoaded) {
        Log.v(logTag, "loadedHour:" + hourLoaded);
        this.hourLoaded = hourLoaded;
    }

    public void setTimestamp(long timestamp) {this.timestamp = timestamp;}

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setName(String name) {this.name = name;}

    public void setNotiCcl(float notiCcl) {
        params.notiCcl = notiCcl;
    }

    public void setNotiCloud(float notiCloud) {
        params.notiCloud = notiCloud;
    }

    public void setNotiInsta(float notiInsta) {
        params.notiInsta = notiInsta;
    }

    public void setActive(boolean active) {
        params.isNoti = active;
    }

    public void setNotiRain(float notiRain) {
        params.notiRain = notiRain;
    }

    public void setNotiWindDirect(float notiWindDirect) {
        params.notiWindDirect = notiWindDirect;
    }

    public void setNotiWindDirectDev(float notiWindDirectDev) {
        params.notiWindDirectDev = notiWindDirectDev;
    }

    public void setNotiWindGroundFrom(float notiWindGroundFrom) {
        params.notiWindGroundFrom = notiWindGroundFrom;
    }

    public void setNotiWindGroundTo(float notiWindGroundTo) {
        params.notiWindGroundTo = notiWindGroundTo;
    }

    public void setNotiWindHeightAltitude(float notiWindHeightAltitude) {
        params.notiWindHeightAltitude = notiWindHeightAltitude;
    }

    public void setNotiWindHeightFrom(float notiWindHeightFrom) {
        params.notiWindHeightFrom = notiWindHeightFrom;
    }

    public void setNotiWindHeightTo(float notiWindHeightTo) {
        params.notiWindHeightTo = notiWindHeightTo;
    }

    public void setDst(boolean dst) { this.hasDst = dst; };

    public void setTimeZone(float timeZone) { this.timeZone = timeZone; }

    public void setSourceType(int sourceType) { this.sourceType = sourceType; }

    public int getIndex() {
        return this.index;
    }

    public long getTimestamp() {return timestamp;}

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public float getNotiCcl() {
        return params.notiCcl;
    }

    public float getNotiCloud() {
        return params.notiCloud;
    }

    public float getNotiInsta() {
        return params.notiInsta;
    }

    public float getNotiRain() {
        return params.notiRain;
    }

    public float getNotiWindDirect() { return params.notiWindDirect; }

    public float getNotiWindDirectDev() { return params.notiWindDirectDev; }

    public float getNotiWindGroundFrom() { return params.notiWindGroundFrom; }

    public float getNotiWindGroundTo() { return params.notiWindGroundTo; }

    public float getNotiWindHeightAltitude() { return params.notiWindHeightAltitude; }

    public float getNotiWindHeightFrom() { return params.notiWindHeightFrom; }

    public float getNotiWindHeightTo() { return params.notiWindHeightTo; }

    public int[] computeEightHourSlots(int forecastDayId) {
        int slot8;
        int slot8Offset;
        // This is the hour of day in UTC epoch time. The zone is only applied on the next line.
        int utcHour = (int) ((activeSeries.getDate().getTime() / 1000) / 3600) % 24;
        // slot3 is the local three-hour block, from 0 to 7, and adding 24 before the modulo keeps
        // a negative sum positive. Example: utcHour 6 with zone 2 gives hour 8 and block 2.
        int slot3 = (((utcHour + ((int) timeZone)) + 24) % 24) / 3;
        // Day 1 with block 2 gives 8 - 2 = 6.
        slot8 = (int) ((8 * (float) forecastDayId) - slot3);
        // Java's % keeps the sign, so zone -5 gives -2, which the next step turns into 1. Zone 4
        // gives 1.
        slot8Offset = (int)timeZone % 3;
        if (timeZone < 0 && slot8Offset < 0) {
            slot8Offset = 3 + slot8Offset;
        }
        Log.v(logTag, "getStarDay8Hours:" + getName() + " " + forecastDayId + " " + utcHour + " " + slot8 + " " + slot8Offset + " " + forecastDayId);

        return new int[]{slot8, slot8Offset, forecastDayId};
    }

    public float getTimeZone() {
        return timeZone;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isAltiLoaded() {
        return altiLoaded;
    }

    public boolean isHourLoaded() {
        return hourLoaded;
    }

    public boolean isActive() {
        return params.isNoti;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The int timestamp widens into the long field and is also passed to the notification
     * settings.
     */
    public Location(int timestamp, String name, double latitude, double longitude, Date gfsDate, Date icgDate, Date cmcDate,
                    Date ecmDate, String timeZoneName, float timeZone, int sourceType, boolean hasDst, boolean active, float notiCloud,
                    float notiRain, float notiWindGroundFrom, float notiWindGroundTo, float notiWindHeightFrom, float notiWindHeightTo, float notiWindDirect, float notiWindDirectDev,
                    float notiWindHeightAltitude, float notiCcl, float notiInsta) {
        // The index field is only set through setIndex.
        this.timestamp = timestamp;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;

        // A new object's series fields are null, so all four series are created here.
        if (this.seriesGfs == null)
            this.seriesGfs = new ForecastSeries("gfs", 91, 34);

        if (this.seriesIcg == null) {
            this.seriesIcg = new ForecastSeries("icg", 87, 23);
            // Only gfs keeps rowsCopy equal to its row count, 91. The other three get 57, whether
            // they have 87 or 107 rows.
            this.seriesIcg.rowsCopy = 57;
        }

        if (this.seriesCmc == null) {
            this.seriesCmc = new ForecastSeries("cmc", 107, 25);
            this.seriesCmc.rowsCopy = 57;
        }

        if (this.seriesEcm == null) {
            this.seriesEcm = new ForecastSeries("ecm", 107, 25);
            this.seriesEcm.rowsCopy = 57;
        }

        // These dates must not be null, since setDate calls getTime on them.
        this.seriesGfs.setDate(gfsDate);
        this.seriesIcg.setDate(icgDate);
        this.seriesCmc.setDate(cmcDate);
        this.seriesEcm.setDate(ecmDate);

        this.timeZone = timeZone;
        this.sourceType = sourceType;
        this.hasDst = hasDst;

        this.params = new NotificationSettings(timestamp, name, active, notiCloud, notiRain, notiWindGroundFrom, notiWindGroundTo, notiWindHeightFrom,
                              notiWindHeightTo, notiWindDirect, notiWindDirectDev, notiWindHeightAltitude, notiCcl, notiInsta);


        // The twelve DayData slots are made once. updateDays refills them but never adds or
        // removes any.
        for (int i = 0; i < 12; i++) {
            DayData dayData = new DayData();
            days.add(dayData);
        }

        Log.v(logTag, "Location(): " + name);
        Log.v(logTag, "Location date:--------------------");
        Log.v(logTag, "Location date:");
    }

    public void updateDays() {
        // The four tests are independent, but since the values differ, at most one matches.
        if (this.seriesSelector == 0)
            activeSeries = seriesGfs;
        if (this.seriesSelector == 1)
            activeSeries = seriesIcg;
        if (this.seriesSelector == 2)
            activeSeries = seriesCmc;
        if (this.seriesSelector == 3)
            activeSeries = seriesEcm;

        Log.v(logTag, "Location date:setDays");

        int dayId;
        int startOffsetMillis = 0;

        // The cast drops fractional zones, so 5.5 hours counts as 5.
        startOffsetMillis += ((int)this.getTimeZone() * 3600*1000);

        // This is the day number counted from the epoch: the series time is shifted by the zone,
        // then taken back two days. Example: with zone 2, a series time of 23:00 UTC on day N
        // moves past midnight to N+1, so dayId is N-1.
        dayId = (int)((this.activeSeries.getDate().getTime() + startOffsetMillis - (2 * 24 * 3600 * 1000))/3600/24/1000);

        for (int d = 0; d < days.size(); d++) {

            int[] slot8 = computeEightHourSlots(d);
            // The step is 86,400,000 ms in int arithmetic. For 12 days d reaches 11, giving
            // 950,400,000, below the int limit, which is first passed at d = 25. Unlike dayId,
            // this date is not shifted by the zone.
            Date date = new Date(this.activeSeries.getDate().getTime() +(d * 24 * 3600 * 1000));
            DayData dayIndices = this.days.get(d);
            // computeEightHourSlots returns start, offset and day in that order, which matches
            // setDay's parameters.
            dayIndices.setDay(dayId, slot8[0], slot8[1], slot8[2], date);

            dayId += 1;
        }
    }

}
