/*
 * The constructor only fixes the date, the instant and the place. calculate must run before any
 * public result is read, because those fields stay 0 until then. calculate first finds the
 * position at the instant, then iterates solar noon, and from noon derives sunrise and sunset.
 * Every step goes through sunAt, which returns declination and equation of time for a Julian day.
 * The static helpers turn those Julian-day results into clock text, local hours or calendar
 * fields, and they need no instance.
 */
package weather.db;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sun position and the sun times of one day at one place, after the NOAA solar equations
 * (Julian day, declination, equation of time, hour angle). The date and time given to the
 * constructor are UT. Times computed here are Julian days (UT); the static helpers turn them
 * into local clock values for a UTC offset in hours (5.5 for UTC+5:30). Angles are radians, longitude is
 * positive east, and the azimuth counts clockwise from north.
 */
public class SolarCalculator {

    /** Sunrise and sunset are taken at -0.833°: refraction plus the sun's radius. */
    private static final double HORIZON = Math.toRadians(-0.833);

    /** Text of formatTime for a sunrise or sunset that does not happen (polar day or night). */
    public static final String NOT_OBSERVED = "not observed";

    /**
     * Sunrise and sunset of the date, as Julian days. NaN when the sun stays below the horizon
     * all day; sunrise -Infinity and sunset +Infinity when it stays above it.
     */
    public double sunrise;
    public double sunset;
    /** Time of the transit (solar noon), as a Julian day. */
    public double maxElevationTime;
    /** Elevation at the transit. */
    public double maxElevation;
    /** Position at the constructor's date and time. */
    public double azimuth;
    public double altitude;

    /**
     * dayStart is the Julian day at 0h UT of the date and always ends in .5. julianDay adds the
     * constructor's time of day as a fraction of a day.
     */
    private final double dayStart;
    private final double julianDay;
    private final double longitude;
    private final double latitude;

    public SolarCalculator(int year, int month, int day, int hour, int minute, int second,
                           double longitude, double latitude) {
        this.dayStart = julianDay(year, month, day);
        // Example: 2000-01-01 12:00:00 gives dayStart 2451544.5 and julianDay 2451545.0.
        this.julianDay = dayStart + (hour + minute / 60.0 + second / 3600.0) / 24.0;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public void calculate() {
        // Position at the given instant. True solar time in minutes gives the hour angle.
        double[] sun = sunAt(julianDay);
        // Minutes since 0h UT, plus the equation of time, plus 4 minutes per degree of east
        // longitude. At 15°E, noon UT and an equation of time of 0 this is 720 + 60 = 780, so the
        // hour angle is 780/4 - 180 = 15°.
        double solarMinutes = (julianDay - dayStart) * 1440.0 + sun[1] + 4.0 * Math.toDegrees(longitude);
        double hourAngle = Math.toRadians(solarMinutes / 4.0 - 180.0);
        altitude = elevation(sun[0], hourAngle);
        // atan2 yields 0 when the sun is due south at hour angle 0. Adding π turns that into π,
        // which fits the clockwise-from-north azimuth, so the range is (0, 2π].
        azimuth = Math.atan2(Math.sin(hourAngle),
                Math.cos(hourAngle) * Math.sin(latitude) - Math.tan(sun[0]) * Math.cos(latitude)) + Math.PI;

        // Transit of the date: 12:00 local mean time corrected by the equation of time,
        // evaluated again at the corrected time.
        double noon = dayStart + (720.0 - 4.0 * Math.toDegrees(longitude)) / 1440.0;
        // Each pass re-evaluates the equation of time at the previous estimate. At 15°E the start
        // is 720 - 60 = 660 minutes, or 11:00 UT before correction.
        for (int i = 0; i < 2; i++) {
            noon = dayStart + (720.0 - 4.0 * Math.toDegrees(longitude) - sunAt(noon)[1]) / 1440.0;
        }
        maxElevationTime = noon;
        // The hour angle is 0 at transit, so this is the sun's elevation on the meridian.
        maxElevation = elevation(sunAt(noon)[0], 0.0);

        // Both searches start from the transit. Side -1 puts the crossing one hour angle before
        // noon, and side 1 puts it after.
        sunrise = horizonCrossing(noon, -1);
        sunset = horizonCrossing(noon, 1);
    }

    /**
     * Rising (side -1) or setting (side 1) around the given transit. Declination and equation of
     * time are taken at the estimate of the previous pass.
     */
    private double horizonCrossing(double noon, int side) {
        double time = noon;
        for (int i = 0; i < 3; i++) {
            double[] sun = sunAt(time);
            // The hour angle at which the elevation equals HORIZON, found by solving sin h = sin φ
            // sin δ + cos φ cos δ cos H for cos H.
            double cosHourAngle = (Math.sin(HORIZON) - Math.sin(latitude) * Math.sin(sun[0]))
                    / (Math.cos(latitude) * Math.cos(sun[0]));
            // Any pass can end the search early. Above 1, no hour angle reaches the horizon
            // because the sun stays below it. Below -1 the sun stays above, and side gives the
            // sign of the infinity.
            if (cosHourAngle > 1.0) return Double.NaN;
            if (cosHourAngle < -1.0) return side * Double.POSITIVE_INFINITY;
            double hourAngle = Math.toDegrees(Math.acos(cosHourAngle));
            // The crossing lies hourAngle degrees from the meridian at 4 minutes per degree. For
            // example, an hour angle of 90° puts it 360 minutes before or after noon.
            time = dayStart + (720.0 - 4.0 * (Math.toDegrees(longitude) - side * hourAngle) - sun[1]) / 1440.0;
        }
        return time;
    }

    private double elevation(double declination, double hourAngle) {
        return Math.asin(Math.sin(latitude) * Math.sin(declination)
                + Math.cos(latitude) * Math.cos(declination) * Math.cos(hourAngle));
    }

    /** {declination in radians, equation of time in minutes} at a Julian day. */
    private static double[] sunAt(double jd) {
        // t counts Julian centuries since Julian day 2451545.0. For example, 2451545.0 + 36525
        // gives t = 1.
        double t = (jd - 2451545.0) / 36525.0;
        // Only the mean longitude is reduced modulo 360. The anomaly grows without bound, which
        // sine and cosine accept.
        double meanLong = Math.toRadians((280.46646 + t * (36000.76983 + t * 0.0003032)) % 360.0);
        double meanAnomaly = Math.toRadians(357.52911 + t * (35999.05029 - 0.0001537 * t));
        double eccentricity = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
        double center = Math.sin(meanAnomaly) * (1.914602 - t * (0.004817 + 0.000014 * t))
                + Math.sin(2 * meanAnomaly) * (0.019993 - 0.000101 * t)
                + Math.sin(3 * meanAnomaly) * 0.000289;
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        // The apparent longitude is the true longitude corrected by the two small terms, one of
        // which depends on omega.
        double apparentLong = Math.toRadians(Math.toDegrees(meanLong) + center - 0.00569 - 0.00478 * Math.sin(omega));
        double meanObliquity = 23.0 + (26.0 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60.0) / 60.0;
        double obliquity = Math.toRadians(meanObliquity + 0.00256 * Math.cos(omega));

        double declination = Math.asin(Math.sin(obliquity) * Math.sin(apparentLong));
        // y = tan²(ε/2) feeds the equation-of-time series. The radian result is converted to
        // degrees and multiplied by 4 minutes per degree.
        double y = Math.tan(obliquity / 2) * Math.tan(obliquity / 2);
        double equationOfTime = 4.0 * Math.toDegrees(y * Math.sin(2 * meanLong)
                - 2 * eccentricity * Math.sin(meanAnomaly)
                + 4 * eccentricity * y * Math.sin(meanAnomaly) * Math.cos(2 * meanLong)
                - 0.5 * y * y * Math.sin(4 * meanLong)
                - 1.25 * eccentricity * eccentricity * Math.sin(2 * meanAnomaly));
        return new double[]{declination, equationOfTime};
    }

    /** Julian day at 0h UT of a Gregorian date, month 1..12. */
    private static double julianDay(int year, int month, int day) {
        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counted year.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        // b is the Gregorian correction. For 2000-01-01 the shifted year is 1999, so a = 19 and b
        // = 2 - 19 + 4 = -13.
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /** Local clock time "HH:MM"; NOT_OBSERVED when the event does not happen. */
    public static String formatTime(double time, float utcOffset) {
        if (Double.isNaN(time) || Double.isInfinite(time)) return NOT_OBSERVED;
        // After the offset, the hours can exceed 24 or drop below 0, and the double modulo wraps
        // the minutes into 0..1439. For example, 25.5 h gives 1530 minutes, shown as 01:30, and
        // -0.5 h gives -30, shown as 23:30.
        int minutes = (int) Math.round(toLocalHours(time, utcOffset) * 60.0);
        minutes = ((minutes % 1440) + 1440) % 1440;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** Time between sunrise and sunset "HH:MM": 00:00 when the sun never rises, 24:00 when it never sets. */
    public static String formatDayLength(double sunrise, double sunset) {
        // In a polar night, NaN minus NaN stays NaN and is mapped to 0. In a polar day, +Infinity
        // minus -Infinity is +Infinity, which the cap turns into 24:00.
        double hours = (sunset - sunrise) * 24.0;
        if (Double.isNaN(hours)) hours = 0.0;
        int minutes = (int) Math.round(Math.min(hours, 24.0) * 60.0);
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** UT hour of the day of the time plus the offset, so the result lies in offset..24+offset. */
    public static float toLocalHours(double time, float utcOffset) {
        // Julian days begin at noon, so adding 0.5 makes the fraction start at midnight UT. For
        // example, 2451545.25 gives 0.75, which is 18:00 UT, and offset 2 makes it 20.0. The
        // result is not wrapped.
        double dayFraction = (time + 0.5) - Math.floor(time + 0.5);
        return (float) (dayFraction * 24.0 + utcOffset);
    }

    /** {year, month 1..12, day, hour, minute, second} of the time shifted by the offset; 0 gives UT. */
    public static int[] toDateTime(double time, int utcOffset) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // setTimeInMillis takes epoch milliseconds, so the days after 2440587.5 are scaled to
        // seconds and rounded, then multiplied by 1000. The offset is added before the fields are
        // read in UTC.
        calendar.setTimeInMillis(Math.round((time - 2440587.5) * 86400.0) * 1000L + utcOffset * 3600000L);
        return new int[]{
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)};
    }
}
