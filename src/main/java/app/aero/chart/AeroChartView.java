/*
 * Draws a vertical profile chart for one forecast moment into an off-screen canvas, and lets the
 * user scrub through time and pinch-zoom the temperature axis. refresh() drives the work: it reads
 * the active series, rescales the temperature axis, and draws the wind, temperature, dew point,
 * humidity and direction curves level by level. It then builds two dashed reference lines from the
 * ground values those draws left in fields, and adds the energy fill, markers, labels and a gust
 * bar. Most values are blended between columns timeIndex and timeIndex + 1 by interpolateByScroll,
 * while directions go through averageAngle. onDraw only paints the prepared buffer and overlays,
 * and onSizeChanged sizes the paints, runs a refresh and subscribes to view-model data once.
 */
package app.aero.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.Log;
import android.view.MotionEvent;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import geometry.SegmentIntersector;

import java.util.ArrayList;

import origo.weathi.model.CPoint2D;
import origo.weathixcpro.R;

/**
 * Gets backCanvas, forecastSource, canvasAero, the show flags and several paints from
 * CloudChartView. The fields below hold geometry for one refresh, which later drawing steps read.
 */
public class AeroChartView extends CloudChartView {
    /**
     * Ground elevation of the active series. refresh copies it here, and it is the bottom height
     * of both dashed lines.
     */
    private float baseHeight;
    /**
     * Ground-level temperature for the current moment. drawTemperature and drawEnergy write it,
     * and refresh reads it as the start of the adiabat line. When neither draw runs, it keeps its
     * value from an earlier refresh.
     */
    private float topTemperature;
    /**
     * A temperature value, not a pixel x, where the adiabat line ends at pressureCeiling. refresh
     * converts it with temperatureToX.
     */
    private float adiabatEndX;
    /**
     * Ground-level dew point written by drawDewPoint, and the start value of the dew line built in
     * refresh.
     */
    private float topDewPoint;

    /**
     * Log tag for the scale messages that updateScale writes.
     */
    private final String tag ="ViewCanvas_chrt";
    Paint adiabatDashPaint=new Paint();
    Paint dewDashPaint=new Paint();
    Paint windCoursePaint=new Paint();
    Paint dewPointPaint=new Paint();
    Paint humidityPaint=new Paint();
    Paint blackPaint=new Paint();
    Paint gradientBarPaint=new Paint();
    Paint freezingLevelPaint=new Paint();
    Paint labelPaint=new Paint();
    Paint cclPaint=new Paint();
    Paint windPaint=new Paint();
    Paint temperaturePaint =new Paint();
    Paint cloudBarTextPaint =new Paint();
    Paint cloudBarRightTextPaint=new Paint();
    Paint energyPaint=new Paint();
    /**
     * Dew point value at pressureCeiling where the dew line ends. It drops one unit per 500 height
     * units from topDewPoint.
     */
    private float dewEndX;
    /**
     * Two pixel points for the adiabat line: index 0 at ground height and index 1 at
     * pressureCeiling. refresh empties and refills the list each pass, and drawEnergy and
     * drawAdiabatLine read both indices.
     */
    ArrayList<Point> adiabatPoints=new ArrayList<>();
    /**
     * Same two-point layout as adiabatPoints, for the dew line read by drawDewLine.
     */
    ArrayList<Point> dewPoints=new ArrayList<>();


    /**
     * Paths are reused across refreshes. Each draw method resets its own path before building it.
     */
    private final Path energyPath =new Path();
    private final Path windPath=new Path();
    private final Path temperaturePath=new Path();
    private final Path dewPointPath =new Path();
    private final Path humidityPath =new Path();
    private final Path windCoursePath =new Path();
    /**
     * True once drawEnergy has found where the temperature curve crosses the adiabat line. After
     * that, each further level is added to energyPath.
     */
    private boolean energyPathOpen=false;
    /**
     * One intersector instance serves every segment test in drawEnergy.
     */
    private final SegmentIntersector segmentIntersector=new SegmentIntersector();
    /**
     * Starting stroke values. onSizeChanged replaces them with values scaled to the view width.
     */
    private float curveStroke=6.0F;
    private float mediumStroke=3.0F;
    private float thickStroke=5.0F;
    /**
     * Left column of the time blend. Every read also uses timeIndex + 1, so refresh returns early
     * unless rows is greater than timeIndex + 1. The value is replaced by getHourIndex on each
     * refresh.
     */
    private int timeIndex=22;
    /**
     * Top height of both dashed lines, in the same units as levels and elevation, because it goes
     * through valueToY.
     */
    private float pressureCeiling=12000.0F;
    private float axisLabelTextSize=30.0F;
    /**
     * Sets only colours, styles, joins and text sizes here. Stroke widths that scale with the view
     * are set in onSizeChanged, once the width is known.
     */
    public AeroChartView(Context context) {
        super(context);
        blackPaint.setColor(Color.rgb(0,0,0));
        blackPaint.setStrokeWidth(2);

        gradientBarPaint.setColor(Color.DKGRAY);
        gradientBarPaint.setStrokeWidth(0);
        gradientBarPaint.setAntiAlias(true);
        gradientBarPaint.setStyle(Paint.Style.FILL);
        gradientBarPaint.setAlpha(100);

        freezingLevelPaint.setColor(getResources().getColor(R.color.aero_axis));
        freezingLevelPaint.setAntiAlias(true);
        freezingLevelPaint.setStyle(Paint.Style.STROKE);

        cclPaint.setColor(getContext().getResources().getColor(R.color.kkh));
        cclPaint.setAntiAlias(true);
        cclPaint.setStyle(Paint.Style.STROKE);

        adiabatDashPaint.setColor(getResources().getColor(R.color.aero_axis));
        adiabatDashPaint.setAntiAlias(true);
        adiabatDashPaint.setStyle(Paint.Style.STROKE);
        adiabatDashPaint.setPathEffect(new DashPathEffect(new float[]{20f, 10f, 20f}, 0));
        adiabatDashPaint.setTextSize(spacing);

        dewDashPaint.setColor(getResources().getColor(R.color.aero_axis));
        dewDashPaint.setAntiAlias(true);
        dewDashPaint.setStyle(Paint.Style.STROKE);
        dewDashPaint.setPathEffect(new DashPathEffect(new float[]{20f, 10f, 20f}, 0));
        dewDashPaint.setTextSize(spacing);

        temperaturePaint.setColor(getResources().getColor(R.color.aero_temperature));
        temperaturePaint.setStyle(Paint.Style.STROKE);
        temperaturePaint.setStrokeJoin(Paint.Join.ROUND);
        temperaturePaint.setStrokeCap(Paint.Cap.ROUND);
        temperaturePaint.setAntiAlias(true);
        temperaturePaint.setTextSize(spacing);

        windPaint.setColor(getResources().getColor(R.color.aero_wind));
        windPaint.setStyle(Paint.Style.STROKE);
        windPaint.setStrokeJoin(Paint.Join.ROUND);
        windPaint.setStrokeCap(Paint.Cap.ROUND);
        windPaint.setAntiAlias(true);
        windPaint.setTextSize(spacing);

        windCoursePaint.setColor(getResources().getColor(R.color.aero_windcourse));
        windCoursePaint.setStyle(Paint.Style.STROKE);
        windCoursePaint.setStrokeJoin(Paint.Join.ROUND);
        windCoursePaint.setStrokeCap(Paint.Cap.ROUND);
        windCoursePaint.setAntiAlias(true);
        windCoursePaint.setTextSize(spacing);

        dewPointPaint.setColor(getResources().getColor(R.color.aero_devpoint));
        dewPointPaint.setStyle(Paint.Style.STROKE);
        dewPointPaint.setStrokeJoin(Paint.Join.ROUND);
        dewPointPaint.setStrokeCap(Paint.Cap.ROUND);
        dewPointPaint.setAntiAlias(true);
        dewPointPaint.setTextSize(spacing);

        humidityPaint.setColor(getResources().getColor(R.color.aero_humi));
        humidityPaint.setStyle(Paint.Style.STROKE);
        humidityPaint.setStrokeJoin(Paint.Join.ROUND);
        humidityPaint.setStrokeCap(Paint.Cap.ROUND);
        humidityPaint.setAntiAlias(true);
        humidityPaint.setTextSize(spacing);

        percentPaint.setColor(Color.rgb(200,200,200));
        percentPaint.setAntiAlias(true);
        percentPaint.setTextSize(fontTextSize);

        blackPaint.setColor(Color.rgb(0,0,0));
        blackPaint.setAntiAlias(true);

        energyPaint.setColor(getResources().getColor(R.color.aero_energy));
        energyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        energyPaint.setStrokeJoin(Paint.Join.ROUND);
        energyPaint.setStrokeCap(Paint.Cap.ROUND);
        energyPaint.setAntiAlias(true);
        energyPaint.setTextSize(spacing);

    }
    private void drawCclMarker(){
        Canvas canvas=backCanvas;
        final float y;
        // Reads cclHeights at timeIndex + 1, so the array must reach that index for the current
        // moment.
        final float v = interpolateByScroll(timeIndex, forecastSource.activeSeries.cclHeights[timeIndex], forecastSource.activeSeries.cclHeights[timeIndex +1]);
        y = canvasAero.valueToY(v);
        canvas.drawLine(canvasAero.offsetX, y-6, canvasAero.endX,y-6, cclPaint);
        canvas.drawLine(canvasAero.offsetX, y+6, canvasAero.endX,y+6, cclPaint);
        canvas.drawBitmap(cclBitmap,canvasAero.offsetX+0.9f*cclBitmap.getWidth(),y-0-cclBitmap.getHeight(),null);


    }
    /**
     * Builds the dew point curve from bottom to top. It starts at levels[0], adds one curved piece
     * per level that passes the height filter, and ends with a piece to the ground dew point. The
     * path is stroked with dewPointPaint.
     */
    private void drawDewPoint(){
        int col=1;
        Canvas canvas=backCanvas;
        dewPointPath.reset();
        // The start point uses levels[0] for y and column 0 of dewGrid for x, blended between the
        // two time columns.
        float v = forecastSource.activeSeries.levels[0];
        float y0=canvasAero.valueToY(v);
        float v1 = interpolateByScroll(timeIndex, forecastSource.activeSeries.dewGrid[timeIndex][0], forecastSource.activeSeries.dewGrid[timeIndex + 1][0]);
        float x0=canvasAero.temperatureToX(v1);
        dewPointPath.moveTo(x0, y0);
        float x1,y1;
        // Walks columns 1 to cols - 1. levels and each dewGrid row need at least cols entries.
        for(col=1;col<forecastSource.activeSeries.cols;col++){
            // Only levels below minScale and above groundHeight are drawn. The path start at levels[0]
            // is always added, whether or not it passes this test.
            if(forecastSource.activeSeries.levels[col]<minScale && forecastSource.activeSeries.levels[col] > canvasAero.groundHeight) {

                v = interpolateByScroll(timeIndex, forecastSource.activeSeries.dewGrid[timeIndex][col], forecastSource.activeSeries.dewGrid[timeIndex + 1][col]);
                x0 = canvasAero.temperatureToX(v);
                y0 = canvasAero.valueToY(forecastSource.activeSeries.levels[col]);
                x1 = x0;
                y1 = y0;
                // On the last level, where col + 1 equals levels.length, x1 and y1 stay at this
                // level's point. The piece then ends on the point itself instead of a midpoint.
                if (col + 1 < forecastSource.activeSeries.levels.length) {
                    if (forecastSource.activeSeries.levels[col + 1] > canvasAero.groundHeight) {
                        y1 = canvasAero.valueToY(forecastSource.activeSeries.levels[col + 1]);
                        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.dewGrid[timeIndex][col + 1], forecastSource.activeSeries.dewGrid[timeIndex + 1][col + 1]);
                        x1 = canvasAero.temperatureToX(v);
                    } else {
                        // The segment that would cross groundHeight is cut there, and its end takes
                        // the top-of-chart value from dewPoint instead of the next level.
                        y1 = canvasAero.valueToY(canvasAero.groundHeight);
                        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.dewPoint[timeIndex], forecastSource.activeSeries.dewPoint[timeIndex + 1]);
                        x1 = canvasAero.temperatureToX(v);
                    }
                }
                // Each level is the control point, and the piece ends halfway to the next level,
                // which gives a smooth curve through the midpoints. Example: level (10,100) with
                // next (20,80) gives quadTo(10,100,15,90).
                dewPointPath.quadTo(x0, y0, (x1 + x0) / 2, (y1 + y0) / 2);

            }

            }
        // Stored for refresh, which starts the dew line at this ground dew point.
        topDewPoint=interpolateByScroll(timeIndex,forecastSource.activeSeries.dewPoint[timeIndex],forecastSource.activeSeries.dewPoint[timeIndex +1]);
        float x2=canvasAero.temperatureToX(topDewPoint);
        y1=canvasAero.valueToY(canvasAero.groundHeight);
        // Using the end point as the control point makes this last piece a straight run to the
        // exact top value at groundHeight.
        dewPointPath.quadTo(x2,y1,x2,y1);
        canvas.drawPath(dewPointPath,dewPointPaint);

    }
    /**
     * Same level-by-level scheme as drawDewPoint. It maps values with humidityToX, reads
     * humidityGrid, and closes on the blended ground humidity, but stores no field.
     */
    private void drawHumidity(){
        int col=1;
        Canvas canvas=backCanvas;
        humidityPath.reset();
        float v = forecastSource.activeSeries.levels[0];
        float y0=canvasAero.valueToY(v);
        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.humidityGrid[timeIndex][0], forecastSource.activeSeries.humidityGrid[timeIndex + 1][0]);
        float x0=canvasAero.humidityToX(v);
        humidityPath.moveTo(x0, y0);
        float x1,y1;
        for(col=1;col<forecastSource.activeSeries.cols;col++){
            if(forecastSource.activeSeries.levels[col]<minScale && forecastSource.activeSeries.levels[col] > canvasAero.groundHeight){
                v = interpolateByScroll(timeIndex, forecastSource.activeSeries.humidityGrid[timeIndex][col], forecastSource.activeSeries.humidityGrid[timeIndex + 1][col]);
                x0= canvasAero.humidityToX(v);
                y0 = canvasAero.valueToY(forecastSource.activeSeries.levels[col]);
                x1 = x0;
                y1 = y0;
                if (col + 1 < forecastSource.activeSeries.levels.length) {
                    if (forecastSource.activeSeries.levels[col + 1] > canvasAero.groundHeight) {
                        y1 = canvasAero.valueToY(forecastSource.activeSeries.levels[col + 1]);
                        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.humidityGrid[timeIndex][col + 1], forecastSource.activeSeries.humidityGrid[timeIndex + 1][col + 1]);
                        x1 = canvasAero.humidityToX(v);
                    } else {
                        y1 = canvasAero.valueToY(canvasAero.groundHeight);
                        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.humidity[timeIndex], forecastSource.activeSeries.humidity[timeIndex + 1]);
                        x1 = canvasAero.humidityToX(v);
                    }
                }
                humidityPath.quadTo(x0, y0, (x1 + x0) / 2, (y1 + y0) / 2);
            }

        }
        // The last piece runs straight to the ground humidity at groundHeight, because its control
        // point equals its end point.
        float v2 = interpolateByScroll(timeIndex, forecastSource.activeSeries.humidity[timeIndex], forecastSource.activeSeries.humidity[timeIndex + 1]);
        float x2=canvasAero.humidityToX(v2);
        y1=canvasAero.valueToY(canvasAero.groundHeight);
        humidityPath.quadTo(x2,y1,x2,y1);
        canvas.drawPath(humidityPath,humidityPaint);


    }
    /**
     * Same scheme as drawDewPoint over tempGrid, mapped with temperatureToX. It also leaves
     * topTemperature set for the adiabat line.
     */
    private void drawTemperature(){
        int col=1;
        Canvas canvas=backCanvas;
        temperaturePath.reset();
        float v = forecastSource.activeSeries.levels[0];
        float y0=canvasAero.valueToY(v);
        float x0,y1,x1;
        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.tempGrid[timeIndex][0], forecastSource.activeSeries.tempGrid[timeIndex + 1][0]);
        x0=canvasAero.temperatureToX(v);
        temperaturePath.moveTo(x0, y0);
        // Cleared here and again in drawEnergy, so no crossing found in an earlier refresh carries
        // over.
        energyPathOpen=false;
        for(col=1;col<forecastSource.activeSeries.cols;col++){
            if(forecastSource.activeSeries.levels[col]<minScale && forecastSource.activeSeries.levels[col] > canvasAero.groundHeight) {
                v = interpolateByScroll(timeIndex, forecastSource.activeSeries.tempGrid[timeIndex][col], forecastSource.activeSeries.tempGrid[timeIndex + 1][col]);
                x0 = canvasAero.temperatureToX(v);
                y0 = canvasAero.valueToY(forecastSource.activeSeries.levels[col]);
                x1 = x0;
                y1 = y0;
                if (col + 1 < forecastSource.activeSeries.levels.length) {
                    if (forecastSource.activeSeries.levels[col + 1] > canvasAero.groundHeight) {
                        y1 = canvasAero.valueToY(forecastSource.activeSeries.levels[col + 1]);
                        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.tempGrid[timeIndex][col + 1], forecastSource.activeSeries.tempGrid[timeIndex + 1][col + 1]);
                        x1 = canvasAero.temperatureToX(v);
                    } else {
                        y1 = canvasAero.valueToY(canvasAero.groundHeight);
                        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.temperature[timeIndex], forecastSource.activeSeries.temperature[timeIndex + 1]);
                        x1 = canvasAero.temperatureToX(v);
                    }
                }
                temperaturePath.quadTo(x0, y0, (x1 + x0) / 2, (y1 + y0) / 2);

            }
        }
        // refresh reads this ground temperature as the bottom of the adiabat line, after this
        // method returns.
        topTemperature=interpolateByScroll(timeIndex,forecastSource.activeSeries.temperature[timeIndex],forecastSource.activeSeries.temperature[timeIndex +1]);
        float x2=canvasAero.temperatureToX(topTemperature);
        y1=canvasAero.valueToY(canvasAero.groundHeight);
        temperaturePath.quadTo(x2,y1,x2,y1);
        canvas.drawPath(temperaturePath,temperaturePaint);



    }
    /**
     * Draws the wind direction curve with directionToX. It uses averageAngle instead of
     * interpolateByScroll for every level after the first. It can split the path into several
     * contours where the direction wraps around north.
     */
    private void drawWindCourse(){
        int col=1;
        Canvas canvas=backCanvas;
        windCoursePath.reset();
        float v = forecastSource.activeSeries.levels[0];
        float y0=canvasAero.valueToY(v);
        float x0,y1,x1,speed;
        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.windDirGrid[timeIndex][0], forecastSource.activeSeries.windDirGrid[timeIndex + 1][0]);
        x0=canvasAero.directionToX(v);
        windCoursePath.moveTo(x0, y0);
        // Despite its name, speed holds the next level's direction. It starts at 0 and keeps its
        // previous value on the last level, where col + 1 reaches levels.length.
        for(col=1,speed=0;col<forecastSource.activeSeries.cols;col++){
            if(forecastSource.activeSeries.levels[col]<minScale && forecastSource.activeSeries.levels[col] > canvasAero.groundHeight) {
                // Angles are blended with averageAngle so that values on either side
                // of north are mixed as angles rather than as plain numbers.
                v = averageAngle(timeIndex, forecastSource.activeSeries.windDirGrid[timeIndex][col], forecastSource.activeSeries.windDirGrid[timeIndex + 1][col]);
                x0 = canvasAero.directionToX(v);
                y0 = canvasAero.valueToY(forecastSource.activeSeries.levels[col]);
                x1 = x0;
                y1 = y0;
                if (col + 1 < forecastSource.activeSeries.levels.length) {
                    if (forecastSource.activeSeries.levels[col + 1] > canvasAero.groundHeight) {
                        y1 = canvasAero.valueToY(forecastSource.activeSeries.levels[col + 1]);
                        speed = averageAngle(timeIndex, forecastSource.activeSeries.windDirGrid[timeIndex][col + 1], forecastSource.activeSeries.windDirGrid[timeIndex + 1][col + 1]);
                        x1 = canvasAero.directionToX(speed);
                    } else {
                        y1 = canvasAero.valueToY(canvasAero.groundHeight);
                        speed = averageAngle(timeIndex, forecastSource.activeSeries.windDirection[timeIndex], forecastSource.activeSeries.windDirection[timeIndex + 1]);
                        x1 = canvasAero.directionToX(speed);
                    }
                }
                // a jump across north is split at the chart edges instead of crossing the whole chart
                if (Math.abs(v - speed) < 230) {
                    windCoursePath.quadTo(x0, y0, (x1 + x0) / 2, (y1 + y0) / 2);
                }else {
                    // The piece ends at rangeX at mid height, and a new contour starts at x 0 at
                    // the same height, so the two parts are not joined by a line.
                    if (v > 240) {
                        windCoursePath.quadTo(x0, y0, canvasAero.rangeX, (y1+ y0)/2);
                        windCoursePath.moveTo(0, (y1+ y0)/2);
                    }
                    // Mirror case: for v = 10 and next 350, the curve goes to the left edge and
                    // continues from rangeX.
                    if(v< 120){
                        windCoursePath.quadTo(x0, y0, 0, (y1+ y0)/2);
                        windCoursePath.moveTo(canvasAero.rangeX, (y1+ y0)/2);

                    }
                }
            }
        }
        // The closing piece to the ground direction has no wrap check, so it can cross the chart
        // if the last level and the ground direction lie on opposite sides of north.
        speed=averageAngle(timeIndex,forecastSource.activeSeries.windDirection[timeIndex],forecastSource.activeSeries.windDirection[timeIndex +1]);
        float x2=canvasAero.directionToX(speed);
        y1=canvasAero.valueToY(canvasAero.groundHeight);
        windCoursePath.quadTo(x2,y1,x2,y1);
        canvas.drawPath(windCoursePath,this.windCoursePaint);



    }
    /**
     * Same level-by-level scheme as drawDewPoint, applied to windGrid and mapped with
     * windSpeedToX. It closes on the blended ground windSpeed.
     */
    private void drawWind(){
        int col=1;
        Canvas canvas=backCanvas;
        windPath.reset();
        float v = forecastSource.activeSeries.levels[0];
        float y0=canvasAero.valueToY(v);
        float x0,y1,x1;
        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.windGrid[timeIndex][0], forecastSource.activeSeries.windGrid[timeIndex + 1][0]);
        x0=canvasAero.windSpeedToX(v);
        windPath.moveTo(x0, y0);
        for(col=1;col<forecastSource.activeSeries.cols;col++){
            if(forecastSource.activeSeries.levels[col]<minScale && forecastSource.activeSeries.levels[col] > canvasAero.groundHeight) {
                v = interpolateByScroll(timeIndex, forecastSource.activeSeries.windGrid[timeIndex][col], forecastSource.activeSeries.windGrid[timeIndex + 1][col]);
                x0 = canvasAero.windSpeedToX(v);
                y0 = canvasAero.valueToY(forecastSource.activeSeries.levels[col]);
                x1 = x0;
                y1 = y0;
                if (col + 1 < forecastSource.activeSeries.levels.length) {
                    if (forecastSource.activeSeries.levels[col + 1] > canvasAero.groundHeight) {
                        y1 = canvasAero.valueToY(forecastSource.activeSeries.levels[col + 1]);
                        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.windGrid[timeIndex][col + 1], forecastSource.activeSeries.windGrid[timeIndex + 1][col + 1]);
                        x1 = canvasAero.windSpeedToX(v);
                    } else {
                        y1 = canvasAero.valueToY(canvasAero.groundHeight);
                        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.windSpeed[timeIndex], forecastSource.activeSeries.windSpeed[timeIndex + 1]);
                        x1 = canvasAero.windSpeedToX(v);
                    }
                }
                windPath.quadTo(x0, y0, (x1 + x0) / 2, (y1 + y0) / 2);
            }
        }
        // Ground wind speed for the closing piece. drawGradientBar reads the same windSpeed
        // columns again.
        float v2 = interpolateByScroll(timeIndex, forecastSource.activeSeries.windSpeed[timeIndex], forecastSource.activeSeries.windSpeed[timeIndex + 1]);
        float x2=canvasAero.windSpeedToX(v2);
        y1=canvasAero.valueToY(canvasAero.groundHeight);
        windPath.quadTo(x2,y1,x2,y1);
        canvas.drawPath(windPath, windPaint);

    }
    /**
     * Builds the filled energy area. It follows the temperature curve from the first point where
     * it crosses the straight adiabat line, through the remaining levels, down to the ground
     * temperature. The path is filled, not just stroked.
     */
    private void drawEnergy(){
        int col=1;
        Canvas canvas=backCanvas;
        float v = forecastSource.activeSeries.levels[0];
        float y0=canvasAero.valueToY(v);
        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.tempGrid[timeIndex][0], forecastSource.activeSeries.tempGrid[timeIndex + 1][0]);
        float x0=canvasAero.temperatureToX(v);
        float y1, x1;

        energyPath.reset();
        // energyPathOpen is shared with drawTemperature and is cleared here, so each refresh looks
        // for a new crossing.
        energyPathOpen=false;
        for(col=1;col<forecastSource.activeSeries.cols;col++){
            // Unlike the other curves, this loop does not skip levels at or above minScale. Only
            // the groundHeight cut applies.
            if (forecastSource.activeSeries.levels[col] > canvasAero.groundHeight) {
                v = interpolateByScroll(timeIndex, forecastSource.activeSeries.tempGrid[timeIndex][col], forecastSource.activeSeries.tempGrid[timeIndex + 1][col]);
                x0 = canvasAero.temperatureToX(v);
                y0 = canvasAero.valueToY(forecastSource.activeSeries.levels[col]);
                x1 = x0;
                y1 = y0;
                if (col + 1 < forecastSource.activeSeries.levels.length) {
                    if (forecastSource.activeSeries.levels[col + 1] > canvasAero.groundHeight) {
                        y1 = canvasAero.valueToY(forecastSource.activeSeries.levels[col + 1]);
                        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.tempGrid[timeIndex][col + 1], forecastSource.activeSeries.tempGrid[timeIndex + 1][col + 1]);
                        x1 = canvasAero.temperatureToX(v);
                    } else {
                        y1 = canvasAero.valueToY(canvasAero.groundHeight);
                        v = interpolateByScroll(timeIndex, forecastSource.activeSeries.temperature[timeIndex], forecastSource.activeSeries.temperature[timeIndex + 1]);
                        x1 = canvasAero.temperatureToX(v);
                    }
                }

                // Each temperature segment is tested against the straight adiabat line from
                // adiabatPoints. The filled area starts at the first crossing that lies strictly
                // inside the segment's vertical span.
                CPoint2D pointA = new CPoint2D(x0, y0);
                CPoint2D pointB = new CPoint2D(x1, y1);
                // C and D are the same for every level, since the adiabat line does not change
                // inside this loop.
                CPoint2D pointC = new CPoint2D(adiabatPoints.get(0).x, adiabatPoints.get(0).y);
                CPoint2D pointD = new CPoint2D(adiabatPoints.get(1).x, adiabatPoints.get(1).y);

                final CPoint2D intersectPoint = segmentIntersector.intersect(pointA, pointB, pointC, pointD);
                // This runs before the crossing test. The segment where the crossing is found adds
                // nothing itself, and the first piece from the crossing point is added at the next
                // level.
                if (energyPathOpen) energyPath.quadTo(x0, y0, (x1 + x0) / 2, (y0 + y1) / 2);

                // the area starts where the temperature curve crosses the adiabat line
                if (intersectPoint != null && !energyPathOpen)
                    if (intersectPoint.y > y0 && intersectPoint.y < y1) {
                        energyPath.reset();
                        energyPath.moveTo(intersectPoint.x, intersectPoint.y);
                        energyPathOpen = true;


                    }
            }

        }
        // Recomputes the same ground temperature as drawTemperature. The final piece ends there,
        // and FILL_AND_STROKE fills the open contour as if it were closed back to the crossing
        // point.
        topTemperature=interpolateByScroll(timeIndex,forecastSource.activeSeries.temperature[timeIndex],forecastSource.activeSeries.temperature[timeIndex +1]);
        float x2=canvasAero.temperatureToX(topTemperature);
        y1=canvasAero.valueToY(canvasAero.groundHeight);
        energyPath.quadTo(x2,y1,x2,y1);
        canvas.drawPath(energyPath,energyPaint);


    }

    /**
     * Fills a horizontal band between the x of the blended wind speed and the x of the blended
     * gust. It runs from the ground y down to chartHeight, with a left-to-right gradient between
     * the windScale colours for those two speeds.
     */
    private void drawGradientBar(){
        Canvas canvas=backCanvas;
        if(!isValidIndex(timeIndex,-1)) return;

        float v = interpolateByScroll(timeIndex, forecastSource.activeSeries.gust[timeIndex], forecastSource.activeSeries.gust[timeIndex +1]);
        float v2 = interpolateByScroll(timeIndex, forecastSource.activeSeries.windSpeed[timeIndex], forecastSource.activeSeries.windSpeed[timeIndex +1]);
        // xR comes from the gust and xL from the mean wind speed, so the band's width shows how
        // far gusts exceed the mean.
        final float xR=canvasAero.windSpeedToX(v);
        final float xL=canvasAero.windSpeedToX(v2);
        String colorLeft=windScale.colorAt(v2);
        String colorRight=windScale.colorAt(v);

        // Color.parseColor throws IllegalArgumentException if colorAt returns a string it
        // cannot parse. MIRROR only matters outside xL to xR, where the rectangle never draws.
        gradientBarPaint.setShader(new LinearGradient(xL, 0, xR, 0, Color.parseColor(colorLeft), Color.parseColor(colorRight), Shader.TileMode.MIRROR));
        canvas.drawRect(xL, canvasAero.getGroundY(), xR, canvasAero.chartHeight, gradientBarPaint);


    }
    private void drawFreezingLevel(){

        Canvas canvas=backCanvas;
        final float y;
        final float v = interpolateByScroll(timeIndex, forecastSource.activeSeries.isoHeights[timeIndex], forecastSource.activeSeries.isoHeights[timeIndex +1]);
        y = canvasAero.valueToY(v);
        canvas.drawLine(canvasAero.offsetX, y-6, canvasAero.endX,y-6, freezingLevelPaint);
        canvas.drawLine(canvasAero.offsetX, y+6, canvasAero.endX,y+6, freezingLevelPaint);
        canvas.drawBitmap(snowflakeBitmap,canvasAero.offsetX+0.9f*snowflakeBitmap.getWidth(),y-10-snowflakeBitmap.getHeight(),null);
        if(temperatureUnits==1)canvas.drawText("32\u00B0F",30,y-textMarginX,labelPaint);
        if(temperatureUnits==0)canvas.drawText("0\u00B0C",30,y- textMarginX,labelPaint);

    }

    /**
     * Needs two entries in dewPoints, which refresh adds before calling this.
     */
    private void drawDewLine(){
        Canvas canvas = this.backCanvas;
        canvas.drawLine(dewPoints.get(0).x,dewPoints.get(0).y,dewPoints.get(1).x,dewPoints.get(1).y,dewDashPaint);
    }
    /**
     * Needs two entries in adiabatPoints, filled in refresh just before this call.
     */
    private void drawAdiabatLine(){
        Canvas canvas = this.backCanvas;
        canvas.drawLine(adiabatPoints.get(0).x, adiabatPoints.get(0).y, adiabatPoints.get(1).x, adiabatPoints.get(1).y, adiabatDashPaint);
    }
    private float minGap=0;
    /**
     * Draws a single line in groundPaint across the chart at zeroY.
     */
    public void drawTopBorder(){
        Canvas canvas = this.backCanvas;
        canvas.drawLine(canvasAero.offsetX, canvasAero.zeroY, canvasAero.endX,canvasAero.zeroY, groundPaint);
    }
    /**
     * Fills the ground band, then writes five label columns spaced a quarter of rangeX apart. Each
     * column has three rows: speed at 25%, temperature at 58% and humidity at 90% of the band
     * below zeroY. The fifth column shows unit names instead of numbers.
     */
    public void drawAxisLabels(){
        Canvas canvas = this.backCanvas;
        // Example: rangeX 800 gives a step of 200, so columns 0 to 3 sit at offsetX + 0, 200, 400
        // and 600 plus labelOffset.
        final float step= canvasAero.rangeX/4;
        final float cBarHeight=canvasAero.chartHeight-canvasAero.zeroY;
        // The band is filled before the text so the labels are drawn on top of it.
        canvas.drawRect(0,canvasAero.groundY,canvasAero.endX,canvasAero.chartHeight,groundPaint);

        String humidityLabel;
        for(int i=0;i<=4;i++) {

                humidityLabel = String.format("%d", i * 25);
                String temperatureLabel = " [°C]";
                if (temperatureUnits == 0)
                    temperatureLabel = "" + (int) (canvasAero.tempMax - canvasAero.tempSpan + i * canvasAero.tempSpan / 4);
                if (temperatureUnits == 1)
                    temperatureLabel = "" + (int) (((canvasAero.tempMax - canvasAero.tempSpan + i * canvasAero.tempSpan / 4)) * 1.8f + 32);

                String humidityUnitLabel = " [%]";
                String speedLabel = " [m/s]";
                // Speed labels are quarters of windSpeedScale in m/s. With windSpeedScale 40 and i =
                // 2, the three unit settings show 20 m/s, 38 kt and 72 km/h.
                if (speedUnits == 0) speedLabel = "" + (int) (i * canvasAero.windSpeedScale / 4);
                if (speedUnits == 1) speedLabel = "" + (int) (i * canvasAero.windSpeedScale / 4 * 1.943844f);
                if (speedUnits == 2) speedLabel = "" + (int) (i * canvasAero.windSpeedScale / 4 * 3.6f);

                if ((temperatureUnits == 0) && (i == 4))
                    temperatureLabel = "[°C]";
                if ((temperatureUnits == 1) && (i == 4))
                    temperatureLabel = "[°F]";

                if ((speedUnits == 0) && (i == 4))
                    speedLabel = "[m/s]";
                if ((speedUnits == 1) && (i == 4))
                    speedLabel = "[kt]";
                if ((speedUnits == 2) && (i == 4))
                    speedLabel = "[km/h]";

                // The last column holds unit names instead of numbers. It is right-aligned against
                // endX so it does not run past the chart edge.
                if (i == 4) {
                    canvas.drawText(speedLabel, canvasAero.endX-labelOffset, canvasAero.zeroY+0.25f*cBarHeight, cloudBarRightTextPaint);
                    canvas.drawText(temperatureLabel, canvasAero.endX-labelOffset, canvasAero.zeroY+0.58f*cBarHeight, cloudBarRightTextPaint);
                    canvas.drawText(humidityUnitLabel, canvasAero.endX-labelOffset, canvasAero.zeroY+0.9f*cBarHeight, cloudBarRightTextPaint);
                }
                else {
                    canvas.drawText(speedLabel, canvasAero.offsetX+i*step+labelOffset, canvasAero.zeroY+0.25f*cBarHeight, cloudBarTextPaint);
                    canvas.drawText(temperatureLabel, canvasAero.offsetX+i*step+labelOffset, canvasAero.zeroY+0.58f*cBarHeight, cloudBarTextPaint);
                    canvas.drawText(humidityLabel, canvasAero.offsetX+i*step+labelOffset, canvasAero.zeroY+0.9f*cBarHeight, cloudBarTextPaint);
                }


        }
    }
    /**
     * Sets tempMax to 10 above the hottest of the first 40 temperature values, rounded down to a
     * multiple of 10. Each value scanned is logged.
     */
    public void updateScale() {
        if(forecastSource.activeSeries!=null) {
            float max=-100,te;
            // A fixed 40 entries of temperature are scanned, so temperature must hold at least 40 values. max
            // starts at -100, so any higher value replaces it.
            for (int i = 0; i< 40; i++) {
                te = forecastSource.activeSeries.temperature[i];
                Log.i(tag, "i/t/te[0]:" + i + " " + te + " " + forecastSource.activeSeries.temperature[i]);
                if (te >max) max = te;
            }
            // Examples: a maximum of 23.4 gives (int)2.34 * 10 + 10 = 30. A maximum of -3 gives
            // (int)(-0.3) = 0, so tempMax is 10.
            canvasAero.setTempMax((int)(max/10)*10 + 10);
        }
        else{
            // With no active series, the scale falls back to a tempMax of 25.
            canvasAero.setTempMax(25);
        }
        Log.i(tag,"scale/max:"+canvasAero.getTempSpan()+" "+canvasAero.tempMax);

    }

    /**
     * Redraws the whole chart into backCanvas for the current moment, in a fixed order. Guards,
     * ground height and time index come first. Then the scale and the curves, then the reference
     * lines built from the curve results, then the energy fill, markers, grid, labels and gust
     * bar. onDraw later shows the result.
     */
    @Override
    public void refresh(){

        // The overlay is cleared before any guard, so it is emptied even when the rest of the
        // refresh returns early.
        if(overlayBitmap!=null)overlayBitmap.eraseColor(Color.TRANSPARENT);
        if(backCanvas ==null)return;
        if(!hasForecast()) return;
        // groundHeight and minScale are reset from the forecast on every refresh, before any curve
        // reads them.
        canvasAero.groundHeight= forecastSource.activeSeries.elevation;
        timeIndex= getHourIndex();
        // Returns unless isValidIndex accepts the day start and rows exceeds timeIndex + 1. Every
        // later read uses timeIndex + 1.
        if (!isValidIndex((int) getHour8CurrentDayBegin(), 0) || !(forecastSource.activeSeries.rows > timeIndex + 1))
            return;


        backCanvas.drawColor(getContext().getResources().getColor(R.color.bgr_all_pages));

        adiabatPoints.clear();
        dewPoints.clear();
        // Upper height limit for the curve loops: a range of maxValue above the ground elevation.
        // drawEnergy does not apply it.
        minScale= canvasAero.maxValue + forecastSource.activeSeries.elevation;

        // The scale is updated before any curve is drawn, so all x positions in this frame use the
        // new tempMax.
        updateScale();

        if (showWindCurve) drawWind();
        if (showTemperatureCurve) drawTemperature();
        if(showDewPointCurve) drawDewPoint();
        if (showHumidityCurve) drawHumidity();

        if (showDirectionCurve)drawWindCourse();


        // The adiabat and dew lines start at topTemperature and topDewPoint, which drawTemperature
        // and drawDewPoint set, so this block relies on those draws having run earlier in this
        // refresh.
        baseHeight=forecastSource.activeSeries.elevation;
        // The adiabat line falls one temperature unit per 100 vertical units. With baseHeight
        // 1000, pressureCeiling 12000 and topTemperature 15, adiabatEndX is 15 - 11000/100 = -95.
        adiabatEndX=topTemperature-(pressureCeiling-baseHeight)/100;
        adiabatPoints.clear();
        // Pixel positions are cut to int, so both line ends are truncated to whole pixels.
        adiabatPoints.add(new Point((int)canvasAero.temperatureToX(topTemperature), (int)canvasAero.valueToY(baseHeight)));
        adiabatPoints.add(new Point((int)canvasAero.temperatureToX(adiabatEndX), (int)canvasAero.valueToY(pressureCeiling)));

        // Example: baseHeight 1000, pressureCeiling 12000 and topDewPoint 10 give dewEndX = 10 -
        // 11000/500 = -12.
        dewEndX=topDewPoint-(pressureCeiling-baseHeight)/500;
        dewPoints.clear();
        dewPoints.add(new Point((int)canvasAero.temperatureToX(topDewPoint), (int)canvasAero.valueToY(baseHeight)));
        dewPoints.add(new Point((int)canvasAero.temperatureToX(dewEndX), (int)canvasAero.valueToY(pressureCeiling)));

        // drawEnergy reads adiabatPoints.get(0) and get(1), so it must run after the list is rebuilt
        // above; on the cleared list those calls throw IndexOutOfBoundsException.
        if (showTemperatureCurve) drawEnergy();


        // These are drawn after the curves, so the dashed lines, markers, grid and labels are
        // painted over them.
        drawAdiabatLine();
        drawDewLine();
        drawTopBorder();
        drawFreezingLevel();
        drawCclMarker();
        drawGridLines();
        drawAxisLabels();
        drawGradientBar();


    }
    /**
     * Only composites work already done in refresh. It shows a waiting message when there is no
     * forecast, and otherwise draws the back buffer, the altitude scale and the cursor, in that
     * order.
     */
    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if (backCanvas == null) return;
        if (!hasForecast()) {
            drawWaitingMessage(canvas);
            return;
        }
        drawBackBuffer(canvas);
        drawAltitudeScale(canvas);
        drawCursor(canvas);
    }
    int pointerCount=0;

    /**
     * Pinch state. X positions of the two fingers and their distance now and at the previous move
     * event.
     */
    private float touchStartX=-1.F;
    private float touchSecondX=-1.F;
    /**
     * Working copy of tempSpan during a pinch. Each two-finger move reloads it from getTempSpan,
     * so the starting value of 2500 does not reach the scale.
     */
    public int zoomLevel=2500;
    private float pinchSpan=0.F;
    private float previousPinchSpan=0.F;
    /**
     * True from the moment two fingers are down until ACTION_UP. While it is set, single-finger
     * moves do not change the time.
     */
    private boolean pinching=false;
    /**
     * Makes sure the view-model observers are registered only once, even though onSizeChanged can
     * run more than once.
     */
    private boolean observing;
    @Override
    protected void onSizeChanged(int w,int h,int oldW,int oldH){
        freezingLevelPaint.setStrokeWidth(strokeUnit/4.0f);
        cclPaint.setStrokeWidth(strokeUnit/4.0f);
        minGap=canvasAero.rangeX/5;
        curveStroke=(int)(w/180.F);
        mediumStroke=(int)(w/360.F);
        thickStroke=(int)(w/200.F);
        axisLabelTextSize=(int)(w/35.F);
        freezingLevelPaint.setStrokeWidth(thickStroke);
        cclPaint.setStrokeWidth(thickStroke);
        adiabatDashPaint.setStrokeWidth(mediumStroke);
        dewDashPaint.setStrokeWidth(mediumStroke);
        percentPaint.setStrokeWidth(mediumStroke);
        windPaint.setStrokeWidth(curveStroke);
        temperaturePaint.setStrokeWidth(curveStroke);
        windCoursePaint.setStrokeWidth(curveStroke);
        dewPointPaint.setStrokeWidth(curveStroke);
        humidityPaint.setStrokeWidth(curveStroke);
        percentPaint.setTextSize(fontTextSize);
        cloudBarTextPaint.setColor(getContext().getResources().getColor(R.color.cloud_popis_bar));
        cloudBarTextPaint.setAntiAlias(true);
        cloudBarTextPaint.setTextSize(axisLabelTextSize);
        cloudBarTextPaint.setStyle(Paint.Style.FILL);
        cloudBarTextPaint.setTextAlign(Paint.Align.CENTER);

        cloudBarRightTextPaint.setColor(getContext().getResources().getColor(R.color.cloud_popis_bar));
        cloudBarRightTextPaint.setAntiAlias(true);
        cloudBarRightTextPaint.setTextSize(axisLabelTextSize);
        cloudBarRightTextPaint.setStyle(Paint.Style.FILL);
        cloudBarRightTextPaint.setTextAlign(Paint.Align.RIGHT);

        // refresh runs after every paint has its new width and text size, so the first frame at
        // this size uses them.
        super.onSizeChanged(w,h,oldW,oldH);
        refresh();
        // New observer objects are created on each call, but only the first set is registered
        // because of the observing flag.
        final Observer<Float> touchXObserver =  new Observer<Float>() {
            @Override
            public void onChanged(Float aFloat) {
                touchX=aFloat;
            }
        };
        final Observer<Float> touchYObserver = new Observer<Float>() {
            @Override
            public void onChanged(Float aFloat) {
                touchY=aFloat;
            }
        };
        final Observer<Integer> redrawObserver= new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Only the value 1 triggers a full refresh, redraw and status update. Other page
                // values are ignored.
                if (integer == 1) {
                    refresh();
                    invalidate();
                    updateStatusText();
                    updateValues();
                }
            }
        };
        // getContext() is cast to LifecycleOwner, so this throws ClassCastException if the view is
        // hosted in a context that is not one.
        if (!observing) {
            observing = true;
            viewModel.getTouchX().observe((LifecycleOwner) getContext(),touchXObserver);
            viewModel.getTouchY().observe((LifecycleOwner) getContext(),touchYObserver);
            viewModel.getShownPage().observe((LifecycleOwner) getContext(),redrawObserver);
        }


    }
    /**
     * One-finger drag scrubs through time. A two-finger pinch in touchMode 1 changes tempSpan
     * within 20 to 100. A tap on a small area near the top left returns false. Every handled event
     * is also passed to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        touchY = me.getY(0);
        pointerCount=me.getPointerCount();
        // Touches whose first pointer lies outside 0 to chartHeight are consumed but change
        // nothing.
        if (touchY < 0 || touchY > canvasAero.chartHeight) return true;
        switch (me.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                    // Hit area centred at (endX/20, zeroY/15 + 1.5 cloudTextSize), with a
                    // tolerance of rangeX/20 horizontally and rangeY/35 vertically.
                    if(pointerCount==1){
                        float touchX=me.getX(0);
                        float touchY=me.getY(0);
                        final float cloudHor=canvasAero.endX/20;
                        final float cloudVert=canvasAero.zeroY/15;
                        final float cloudHorEps =canvasAero.rangeX/20;
                        final float cloudVertEps=canvasAero.rangeY/35;
                        // Returning false from ACTION_DOWN tells Android the gesture is not
                        // consumed, so the rest of that gesture does not reach this view.
                        if(Math.abs(cloudHor-touchX)<cloudHorEps && Math.abs((cloudVert+1.5f*cloudTextSize)-touchY)<cloudVertEps ){
                            invalidate();
                            return false;

                        }

                    }
            // ACTION_DOWN has no break and falls into this case, so a tap outside the hit area is
            // handled like a move.
            case MotionEvent.ACTION_MOVE:
                // A pinch needs two pointers and touchMode 1. Each move compares the finger
                // distance with the one from the previous move.
                if (pointerCount == 2 && touchMode == 1) {
                    zoomLevel = (int) getCanvasAero().getTempSpan();
                    touchStartX = me.getX(0);
                    touchSecondX = me.getX(1);
                    pinchSpan = Math.abs(touchStartX - touchSecondX);
                    // Pinches narrower than a sixth of rangeX are ignored. The change must also
                    // exceed rangeX/400: with rangeX 1200, that is a 200 px minimum span and a 3
                    // px step.
                    if (pinchSpan > canvasAero.rangeX / 6) {
                        // Fingers closing raise tempSpan by one, up to 100, which shows a wider
                        // temperature range. Fingers spreading lower it by one, down to 20.
                        if (previousPinchSpan > pinchSpan + canvasAero.rangeX / 400) {
                            zoomLevel++;
                            if (zoomLevel > 100) zoomLevel = 100;
                            getCanvasAero().setTempSpan(zoomLevel);
                            refresh();
                            invalidate();
                        }
                        if (previousPinchSpan < pinchSpan - canvasAero.rangeX / 400) {
                            zoomLevel--;
                            if (zoomLevel < 20) zoomLevel = 20;
                            getCanvasAero().setTempSpan(zoomLevel);
                            refresh();
                            invalidate();
                        }
                    }
                    // The span is saved after any change so the next move measures from this
                    // event.
                    pinching=true;
                    previousPinchSpan=pinchSpan;
                }
                // Single-finger scrub: refresh reads the hour index again, redraws, and updates
                // the status text and values. The pinch fields are cleared for the next pinch.
                if (pointerCount == 1&& !pinching) {
                    timeIndex = getHourIndex();

                    refresh();
                    invalidate();
                    updateStatusText();
                    updateValues();
                    touchStartX=0.f;
                    touchSecondX=0.f;
                    pinchSpan=0.f;
                    previousPinchSpan=0.f;

                }
                break;
            // Only ACTION_UP clears pinching. Lifting one of two fingers does not, so scrubbing
            // resumes only after all fingers lift.
            case MotionEvent.ACTION_UP:
                if(pinching){
                    pinching=false;
                    touchStartX=0.f;
                    touchSecondX=0.f;
                    pinchSpan=0.f;
                    previousPinchSpan=0.f;
                }
                break;
            // A second finger sets pinching and clears the spans, so the first move of the pinch
            // compares against a previous span of 0.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pointerCount == 2) {
                    touchStartX=0.f;
                    touchSecondX=0.f;
                    pinchSpan=0.f;
                    previousPinchSpan=0.f;
                    pinching=true;
                }
                if (pointerCount == 1) pinching=false;
                break;
        }
        // The superclass always sees the event, but this method returns true for every event that
        // reaches this line.
        super.onTouchEvent(me);
        return true;
    }
}
