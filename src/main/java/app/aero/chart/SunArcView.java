/*
 * Draws a polar sun-path chart for the selected forecast day into the inherited back-buffer
 * canvas. refresh asks SolarCalculator for the day's sunrise, sunset and peak elevation, then for
 * the sun's azimuth and altitude at sunrise, at sunset and at 25 hourly instants, and stores the
 * results in one shared SunTimes instance. The drawing helpers read that instance together with
 * centerX, centerY and radius, so they only give correct output after refresh has set those
 * values. onSizeChanged rescales the icons and text to the view height and calls refresh; onDraw
 * only copies the finished back buffer, or shows a waiting message until a forecast exists.
 */
package app.aero.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.MotionEvent;

import origo.weathixcpro.R;
import weather.db.SolarCalculator;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Sun path
 */
public class SunArcView extends CloudChartView {

    private Paint curvePaint   = new Paint();
    private Paint dayPaint     = new Paint();
    private Paint nightPaint   = new Paint();
    private Paint sunsetPaint  = new Paint();
    private Paint textPaint    = new Paint();
    private Paint smallTextPaint = new Paint();
    private Paint iconPaint    = new Paint();

    private Path outlinePath      = new Path();
    private Path sunPath          = new Path();
    private Path sunriseArea      = new Path();
    private Path sunsetArea       = new Path();
    private Path hourHandPath     = new Path();

    // bounding rectangle for text measurement — reused to avoid allocation
    private final Rect textBounds = new Rect();

    /**
     * Set by refresh: the centre is half the chart width and height, and radius is a third of the
     * chart width. Each wedge, tick and label is measured from these values.
     */
    private float centerY, centerX, radius;
    /**
     * 180/π. It turns SolarCalculator's maximum elevation into degrees for the label, and its
     * reciprocal turns latitude and longitude into the radians the calculator takes.
     */
    private double degreesPerRadian = 57.29577951308232;
    private double radiansPerDegree = 1.0 / 57.29577951308232;

    private double latitude;
    private double longitude;

    private Bitmap daylengthIcon;
    private Bitmap maxIcon;
    private Bitmap sunriseIcon;
    private Bitmap sunsetIcon;
    private SunTimes solarData = new SunTimes();

    /**
     * Read from forecastSource on every refresh. It shifts the day's start to UT and turns
     * calculator times into local hours and labels.
     */
    private float utcOffset = 0;

    public SunArcView(Context context) {
        super(context);

        curvePaint.setColor(getContext().getResources().getColor(R.color.sun_curves));
        curvePaint.setStrokeWidth(1);
        curvePaint.setTextAlign(Paint.Align.CENTER);
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setTextSize(30);

        dayPaint.setColor(getContext().getResources().getColor(R.color.sun_day));
        dayPaint.setStrokeWidth(2);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setAntiAlias(true);
        dayPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        nightPaint.setColor(getContext().getResources().getColor(R.color.sun_night));
        nightPaint.setStrokeWidth(2);
        nightPaint.setTextAlign(Paint.Align.CENTER);
        nightPaint.setAntiAlias(true);
        nightPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        sunsetPaint.setColor(getContext().getResources().getColor(R.color.sun_set));
        sunsetPaint.setStrokeWidth(2);
        sunsetPaint.setTextAlign(Paint.Align.CENTER);
        sunsetPaint.setAntiAlias(true);
        sunsetPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint.setColor(getContext().getResources().getColor(R.color.sun_txt));
        textPaint.setStrokeWidth(5);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(30);

        smallTextPaint.setColor(getContext().getResources().getColor(R.color.sun_txt));
        smallTextPaint.setStrokeWidth(1);
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setStyle(Paint.Style.FILL);
        smallTextPaint.setTextSize(20);

        // Decoded at resource size; onSizeChanged replaces each one with a square h/8 pixels wide.
        daylengthIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.solace_longday);
        maxIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.solace_elemax);
        sunriseIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.solace_sunrise);
        sunsetIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.solace_sunset);

        // SRC_ATOP with the colour as source keeps each icon pixel's alpha and replaces its
        // colour, so the icons drawn with this paint become solid sun-coloured shapes. Only the
        // sunrise and sunset icons use it.
        iconPaint.setColorFilter(new PorterDuffColorFilter(
                getContext().getResources().getColor(R.color.sun),
                PorterDuff.Mode.SRC_ATOP
        ));
    }

    /**
     * Azimuth 0 points up and angles grow clockwise, because x is sin and y is −cos on a y-down
     * screen. For example, π/2 gives outX = radius and outY ≈ 0, a tick pointing right. The path
     * goes out and back, so the stroke paint shows one line.
     */
    public void drawHourTick(int hour, double radians) {
        float outX = (float) (radius * Math.sin(radians));
        float outY = (float) (-radius * Math.cos(radians));
        hourHandPath.reset();
        hourHandPath.moveTo(centerX, centerY);
        hourHandPath.lineTo(centerX + outX, centerY + outY);
        hourHandPath.lineTo(centerX, centerY);
        hourHandPath.close();
        backCanvas.drawPath(hourHandPath, curvePaint);

        // label position (outside the arc)
        outX = (float) (radius * Math.sin(radians) * 1.14f);
        // Labels sit at 1.14 × radius = 0.376 × chart width. That is outside the wedges and inside
        // the 0.4 × width outline circle drawn at the end of refresh.
        outY = (float) (-radius * Math.cos(radians) * 1.14f);
        if (hour % 2 == 0) {
            drawCenteredText(String.format(Locale.US, "%d", (hour % 24)), centerX + outX, centerY + outY, smallTextPaint);
        }
    }


    /**
     * Subtracts the centre of the measured text bounds so the text's visual centre lands on (x,
     * y). Bounds lie above the baseline, so exactCenterY is negative: bounds from −14 to 0 give
     * −7, and the baseline goes to y + 7.
     */
    public void drawCenteredText(String text, float x, float y, Paint textPaint) {
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float px = x - textBounds.exactCenterX();
        float py = y - textBounds.exactCenterY();
        backCanvas.drawText(text, px, py, textPaint);
    }


    /**
     * Fills a wedge from the centre to two consecutive hourly sun positions. Distance from the
     * centre is radius × cos(altitude), so a higher sun lies nearer the centre and a sun on the
     * horizon lies on the radius. Because cos is even, a position below the horizon lands as far
     * out as the same altitude above it.
     */
    public void drawSegment(int segment, double radiansStart, double radiansEnd, double altitudeStart, double altitudeEnd) {

        float xPos, yPos, xPos1, yPos1;

        // outer corners
        xPos  = (float) (radius * Math.sin(radiansStart) * Math.cos(altitudeStart));
        yPos  = (float) (-radius * Math.cos(radiansStart) * Math.cos(altitudeStart));
        xPos1 = (float) (radius * Math.sin(radiansEnd) * Math.cos(altitudeEnd));
        yPos1 = (float) (-radius * Math.cos(radiansEnd) * Math.cos(altitudeEnd));

        // draw segment
        sunPath.reset();
        sunPath.moveTo(centerX, centerY);
        sunPath.lineTo(centerX + xPos, centerY + yPos);
        sunPath.lineTo(centerX + xPos1, centerY + yPos1);
        sunPath.lineTo(centerX, centerY);
        sunPath.close();

        // day or night
        float sriseHour = (solarData.sunriseHour + 24) % 24;
        float ssetHour = (solarData.sunsetHour + 24) % 24;
        if (sriseHour <= segment && ssetHour >= segment && sriseHour <= (segment + 1) && ssetHour >= (segment + 1)) {
            backCanvas.drawPath(sunPath, dayPaint);
        } else {
            backCanvas.drawPath(sunPath, nightPaint);
        }
    }


    /**
     * Repaints in day colour the part of the sunrise hour that drawSegment left as night. The
     * wedge runs from the sunrise position to the hourly sample after it: sunrise 6.4 uses index
     * (int) 6.4 + 1 = 7.
     */
    public void drawSunriseArea() {
        float xPos, yPos, xPos1, yPos1;

        // outer corners
        xPos  = (float) (radius * Math.sin(solarData.sunriseAngle) * Math.cos(solarData.sunriseAltitude));
        yPos  = (float) (-radius * Math.cos(solarData.sunriseAngle) * Math.cos(solarData.sunriseAltitude));
        xPos1 = (float) (radius * Math.sin(solarData.sunAngles[((int) ((solarData.sunriseHour + 24) % 24)) + 1]) * Math.cos(solarData.sunAltitudes[((int) ((solarData.sunriseHour + 24) % 24)) + 1]));
        yPos1 = (float) (-radius * Math.cos(solarData.sunAngles[((int) ((solarData.sunriseHour + 24) % 24)) + 1]) * Math.cos(solarData.sunAltitudes[((int) ((solarData.sunriseHour + 24) % 24)) + 1]));

        // draw segment
        sunriseArea.reset();
        sunriseArea.moveTo(centerX, centerY);
        sunriseArea.lineTo(centerX + xPos, centerY + yPos);
        sunriseArea.lineTo(centerX + xPos1, centerY + yPos1);
        sunriseArea.lineTo(centerX, centerY);
        sunriseArea.close();

        backCanvas.drawPath(sunriseArea, dayPaint);
    }


    /**
     * The matching wedge for sunset runs from the hourly sample at the whole sunset hour to the
     * sunset position: sunset 19.8 uses index 19.
     */
    public void drawSunsetArea() {
        float xPos, yPos, xPos1, yPos1;

        // outer corners
        xPos  = (float) (radius * Math.sin(solarData.sunAngles[(int) ((solarData.sunsetHour + 24) % 24)]) * Math.cos(solarData.sunAltitudes[(int) ((solarData.sunsetHour + 24) % 24)]));
        yPos  = (float) (-radius * Math.cos(solarData.sunAngles[(int) ((solarData.sunsetHour + 24) % 24)]) * Math.cos(solarData.sunAltitudes[(int) ((solarData.sunsetHour + 24) % 24)]));
        xPos1 = (float) (radius * Math.sin(solarData.sunsetAngle) * Math.cos(solarData.sunsetAltitude));
        yPos1 = (float) (-radius * Math.cos(solarData.sunsetAngle) * Math.cos(solarData.sunsetAltitude));

        // draw segment
        sunsetArea.reset();
        sunsetArea.moveTo(centerX, centerY);
        sunsetArea.lineTo(centerX + xPos, centerY + yPos);
        sunsetArea.lineTo(centerX + xPos1, centerY + yPos1);
        sunsetArea.lineTo(centerX, centerY);
        sunsetArea.close();

        backCanvas.drawPath(sunsetArea, dayPaint);
    }


    // ######################################################
    // ############# REFRESH ################################
    // ######################################################
    @Override
    public void refresh() {

        // These start empty, so if the calculation throws, the labels after the catch are drawn as
        // empty text.
        String longestDaylight = "";
        String sunrise = "";
        String sunset = "";
        String elevation = "";
        String elevationTime = "";

        // The overlay is cleared before the early returns, so no stale overlay is left even when
        // nothing is redrawn.
        if (overlayBitmap != null) overlayBitmap.eraseColor(Color.TRANSPARENT);
        if (backCanvas == null) return;
        if (!hasForecast()) return;

        outlinePath.reset();
        outlinePath.setFillType(Path.FillType.EVEN_ODD);

        centerY = canvasAero.chartHeight * 0.5f;
        centerX = canvasAero.chartWidth * 0.5f;

        this.latitude   = forecastSource.getLatitude();
        this.longitude  = forecastSource.getLongitude();

        // Hours, with any fraction: 5.5 h stays 5.5.
        utcOffset = forecastSource.getTimeZone();

        // The day shown is the entry of forecastSource.days at index gestureLimit.
        Date targetDate = forecastSource.days.get(gestureLimit).getDate();

        backCanvas.drawColor(getContext().getResources().getColor(R.color.bgr_all_pages));

        // 0.33 of the width keeps every wedge, whose reach is at most radius, inside the outline
        // circle of radius 0.4 × width.
        radius = canvasAero.chartWidth * 0.33f;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(targetDate);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // The day's sun times are those of the local date, read before the shift below.
        int year  = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day   = calendar.get(Calendar.DAY_OF_MONTH);

        // Moves local midnight back by the offset to get UT. An offset of 5.5 adds −330 minutes,
        // so 00:00 becomes 18:30 on the previous date. The hourly loop below starts from this
        // instant.
        calendar.add(Calendar.MINUTE, Math.round(0 - utcOffset * 60));

        try {
            // Create Solar Calculator object
            SolarCalculator solarCalc = new SolarCalculator(
                    year,
                    month,
                    day,
                    0,
                    0,
                    0,
                    longitude * radiansPerDegree,
                    latitude * radiansPerDegree);

            // The first calculation uses the local date at 0:00:00. Only its sunrise, sunset,
            // maxElevation and maxElevationTime are used. They feed the labels, the local hour
            // fields, and the UT instants for the two calculations that follow.
            solarCalc.calculate();

            sunrise = SolarCalculator.formatTime(solarCalc.sunrise, utcOffset);
            sunset  = SolarCalculator.formatTime(solarCalc.sunset, utcOffset);
            longestDaylight = SolarCalculator.formatDayLength(solarCalc.sunrise, solarCalc.sunset);
            // String.format without a Locale uses the device's default locale for the decimal
            // separator.
            elevation = String.format("%.1f°", solarCalc.maxElevation * degreesPerRadian);
            elevationTime = SolarCalculator.formatTime(solarCalc.maxElevationTime, utcOffset);

            solarData.sunriseHour = SolarCalculator.toLocalHours(solarCalc.sunrise, utcOffset);
            solarData.sunsetHour  = SolarCalculator.toLocalHours(solarCalc.sunset, utcOffset);

            // In UT (offset 0), as the constructor takes it.
            int[] sunriseTime = SolarCalculator.toDateTime(solarCalc.sunrise, 0);
            int[] sunsetTime = SolarCalculator.toDateTime(solarCalc.sunset, 0);

            // Sunrise data
            SolarCalculator sunriseCalc = new SolarCalculator(
                    sunriseTime[0],
                    sunriseTime[1],
                    sunriseTime[2],
                    sunriseTime[3],
                    sunriseTime[4],
                    sunriseTime[5],
                    longitude * radiansPerDegree,
                    latitude * radiansPerDegree);

            // The azimuth and altitude at the sunrise instant give the outer corner that
            // drawSunriseArea starts from. The sunset calculation below does the same for
            // drawSunsetArea.
            sunriseCalc.calculate();
            solarData.sunriseAngle = sunriseCalc.azimuth;
            solarData.sunriseAltitude = sunriseCalc.altitude;

            // Sunset data
            SolarCalculator sunsetCalc = new SolarCalculator(
                    sunsetTime[0],
                    sunsetTime[1],
                    sunsetTime[2],
                    sunsetTime[3],
                    sunsetTime[4],
                    sunsetTime[5],
                    longitude * radiansPerDegree,
                    latitude * radiansPerDegree);

            sunsetCalc.calculate();
            solarData.sunsetAngle = sunsetCalc.azimuth;
            solarData.sunsetAltitude = sunsetCalc.altitude;

            // for each hour
            for (int i = 0; i < 25; i++) {

                // create date
                year  = calendar.get(Calendar.YEAR);
                // The fields are read before the calendar is advanced, so sample i is taken i
                // hours after the shifted start. Calendar handles the rollover across days, months
                // and years.
                month = calendar.get(Calendar.MONTH) + 1;
                day   = calendar.get(Calendar.DAY_OF_MONTH);

                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                // Sample 24 falls one day after sample 0. That gives segment 23 its end point.
                calendar.add(Calendar.HOUR, 1);

                SolarCalculator hourCalc = new SolarCalculator(
                        year,
                        month,
                        day,
                        hour,
                        minute,
                        0,
                        longitude * radiansPerDegree,
                        latitude * radiansPerDegree);

                hourCalc.calculate();
                solarData.sunAngles[i] = hourCalc.azimuth;
                solarData.sunAltitudes[i] = hourCalc.altitude;
                // Stores the hour passed to the calculator, which is the UT-shifted hour and not
                // the local one.
                solarData.hours[i] = hour;

            }

            // draw and color in our segments of the world
            for (int i = 0; i < 24; i++) {
                // Segment i spans samples i and i + 1, so all 25 entries are used.
                drawSegment(i, solarData.sunAngles[i], solarData.sunAngles[i + 1], solarData.sunAltitudes[i], solarData.sunAltitudes[i + 1]);
            }

            // This is decided on the formatted sunrise text. When it contains "observe", both
            // partial wedges are skipped. Those wedges would otherwise index the hourly arrays
            // from the sunrise and sunset hours.
            if (!sunrise.contains("observe")) {
                drawSunriseArea();
                drawSunsetArea();
            }    // handle sunrise or sunset not occurring

            // draw ticks, markers, text and such
            if (Math.abs(latitude) > 8)
                for (int i = 0; i < 24; i++) {
                    // All 24 ticks are drawn only when |latitude| exceeds 8°.
                    drawHourTick(i, solarData.sunAngles[i]);
                }
            else {
                // Within 8° of the equator, only the 6 and 18 ticks and their labels are drawn.
                drawHourTick(6, solarData.sunAngles[6]);
                drawHourTick(18, solarData.sunAngles[18]);
            }

        } catch (Exception ex) {
            // After a failure the method keeps going and draws whatever labels, icons and circle
            // it can.
            ex.printStackTrace();
        }

        // The layout uses the scaled sunrise icon as its unit. textPaint is right-aligned, so x is
        // each text's right edge. With h = 800, icons are 100 px and the day-length text ends at x
        // = 100.
        backCanvas.drawText(longestDaylight, 1.0f * sunriseIcon.getWidth(), 1.0f * sunriseIcon.getHeight() + (0.02f * canvasAero.chartHeight), textPaint);
        backCanvas.drawText(elevationTime + " " + elevation, (canvasAero.chartWidth / 2.0f) + (1.0f * sunriseIcon.getWidth()), 1.0f * sunriseIcon.getHeight() + (0.02f * canvasAero.chartHeight), textPaint);
        backCanvas.drawText(sunrise, (canvasAero.chartWidth / 2.0f) + (1.0f * sunriseIcon.getWidth()), canvasAero.chartHeight - (0.35f * sunriseIcon.getHeight()), textPaint);
        backCanvas.drawText(sunset, (1.0f * sunriseIcon.getWidth()), canvasAero.chartHeight - (0.35f * sunriseIcon.getHeight()), textPaint);

        // Icons start at 1.10–1.20 icon widths, just right of their texts' right edges. The
        // day-length and maximum-elevation icons are drawn untinted.
        backCanvas.drawBitmap(daylengthIcon, 1.10f * sunriseIcon.getWidth(), 0.55f * sunriseIcon.getHeight() + (0.02f * canvasAero.chartHeight), null);
        backCanvas.drawBitmap(maxIcon, (canvasAero.chartWidth / 2.0f) + (1.20f * sunriseIcon.getWidth()), 0.55f * sunriseIcon.getHeight() + (0.02f * canvasAero.chartHeight), null);
        backCanvas.drawBitmap(sunriseIcon, (canvasAero.chartWidth / 2.0f) + (1.10f * sunriseIcon.getWidth()), canvasAero.chartHeight - (1.20f * sunriseIcon.getHeight()), iconPaint);
        backCanvas.drawBitmap(sunsetIcon, (1.10f * sunriseIcon.getWidth()), canvasAero.chartHeight - (1.20f * sunriseIcon.getHeight()), iconPaint);

        // The outline circle of radius 0.4 × width frames the wedges and hour labels.
        backCanvas.drawCircle(canvasAero.chartWidth / 2.0f, centerY, canvasAero.chartWidth * 0.4f, curvePaint);
    }


    // ######################################################
    // ############# ON DRAW #################################
    // ######################################################
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Check if backCanvas exists
        if (backCanvas == null) return;

        // Check if we have forecast data
        if (!hasForecast()) {
            // No back buffer is copied while the forecast is missing, only the waiting message.
            drawWaitingMessage(canvas);
            return;
        }

        // Everything was drawn by refresh; this only copies the back buffer.
        drawBackBuffer(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Each call scales the bitmap kept from the previous call, not the decoded resource.
        // Integer division: h = 800 gives 100-pixel icons.
        daylengthIcon  = Bitmap.createScaledBitmap(daylengthIcon, h / 8, h / 8, true);
        maxIcon        = Bitmap.createScaledBitmap(maxIcon, h / 8, h / 8, true);
        sunriseIcon    = Bitmap.createScaledBitmap(sunriseIcon, h / 8, h / 8, true);
        sunsetIcon     = Bitmap.createScaledBitmap(sunsetIcon, h / 8, h / 8, true);

        // Sizes follow the height by integer division: h = 800 gives 24, 21 and 17.
        textPaint.setTextSize(h / 33);
        curvePaint.setTextSize(h / 38);
        smallTextPaint.setTextSize(h / 45);

        // refresh runs after the new sizes are set, so the redrawn buffer uses them.
        refresh();
    }

    /**
     * Touch
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the parent and is then reported as consumed.
        super.onTouchEvent(event);

        return true;
    }

    /**
     * Angle values are azimuths and Altitude values altitudes, both in radians. The hour
     * fields are local hours and may lie outside 0..24.
     */
    class SunTimes {
        float sunriseHour;
        float sunsetHour;
        public double sunriseAngle;
        public double sunsetAngle;
        public double sunriseAltitude;
        public double sunsetAltitude;
        /**
         * There are 25 hourly samples, from the shifted start through 24 hours later; entries i
         * and i + 1 bound drawing segment i.
         */
        double[] sunAltitudes = new double[25];
        double[] sunAngles = new double[25];
        int[] hours = new int[25];
    }
}
