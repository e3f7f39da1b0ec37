package app.aero.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;
import android.view.MotionEvent;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import origo.weathixcpro.R;

import java.util.Locale;

/**
 * Wind chart renderer with direction arrows, barbs, and gust markers.
 */
public class WindGraphView extends CloudChartView {
    public String tag = "ViewCanvas_wind";
    /**
     * Reused for every gust marker; its colour is overwritten before each fill.
     */
    Paint gustFillPaint = new Paint();
    Path gustPath = new Path();
    /**
     * Outline stroked over each gust marker after the fill.
     */
    Paint borderPaint = new Paint();

    public WindGraphView(Context context) {
        super(context);
        gustFillPaint.setColor(Color.argb(255, 255, 255, 255));
        gustFillPaint.setStrokeWidth(1);
        gustFillPaint.setAntiAlias(true);
        borderPaint.setColor(getContext().getResources().getColor(R.color.gust_border));
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
    }
    /**
     * Draws one gust marker centred on x as a six-point outline, with a point at x - halfWidth and
     * a notch at x + 0.5 × halfWidth. With stepX 37 and height 48, halfWidth is 10 and arrowHeight
     * 20, so the marker is 20 px wide and 40 px tall. The fill colour follows windSpeed, and
     * Color.parseColor throws on a string it cannot parse.
     */
    public void drawGustMarker(Canvas canvas, float windSpeed, float x, float stepX, float y, float height) {
        gustPath.reset();
        float halfWidth = stepX / 3.7f;
        float arrowHeight = height / 2.4f;
        gustPath.moveTo(x - 0.5f * halfWidth, y - arrowHeight);
        gustPath.lineTo(x + 1 * halfWidth, y - arrowHeight);
        gustPath.lineTo(x + 0.5f * halfWidth, y);
        gustPath.lineTo(x + 1 * halfWidth, y + arrowHeight);
        gustPath.lineTo(x - 0.5f * halfWidth, y + arrowHeight);
        gustPath.lineTo(x - 1 * halfWidth, y);
        gustPath.close();
        String windSpeedColor = windScale.colorAt(windSpeed);
        gustFillPaint.setColor(Color.parseColor(windSpeedColor));
        // Fill first, then stroke, so the border stays visible on top.
        canvas.drawPath(gustPath, gustFillPaint);
        canvas.drawPath(gustPath, borderPaint);
    }

    /**
     * Paints the back buffer in three parts: a vertical colour gradient for each column by level,
     * wind icons at each level, then a bottom row of gust markers and wind icons. Does nothing
     * while forecastSource.activeSeries is null.
     */
    public void  drawGradientBars() {
        if (forecastSource.activeSeries == null)
            return;
        float scroll = scrollDay * columnSpacing; // horizontal offset for scrolling
        // Levels above maxTop get no gradient stop and no wind icon.
        float maxTop = canvasAero.maxValue + (forecastSource.activeSeries.elevation ); // upper limit
        float minTop = forecastSource.activeSeries.elevation; // lower limit
        int rowsMax = forecastSource.activeSeries.cols; // total rows
        float level;
        int columnIndex; // column count
        int rowIndex; // row counter
        // Filled first so columns whose row is invalid keep the no-value colour.
        backCanvas.drawColor(getResources().getColor(R.color.bgr_novalues)); // fill background with invalid data color
        // One pixel column for each of the 10 displayed slots; it is stretched to the chart width
        // below.
        Bitmap regionBitmap = Bitmap.createBitmap(10, (int) (canvasAero.chartHeight) , Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(regionBitmap);
        // определим количество зон для градиента
        int colorZones = 0;
        for (rowIndex = 0; rowIndex < rowsMax; rowIndex++) {
            if (forecastSource.activeSeries.levels[rowIndex] < maxTop)
                colorZones++;
        }
        // Stops 0 to colorZones-1 belong to levels. The three extra stops are fixed: two at
        // groundY/chartHeight make a hard edge, and the last at 1 reaches the bottom. For
        // example, colorZones 4 gives arrays of 7.
        int[] colors = new int[colorZones + 1 + 2];
        float[] positions = new float[colorZones + 1 + 2];
        positions[colorZones + 3 - 3] = canvasAero.getGroundY() / canvasAero.chartHeight;
        positions[colorZones + 3 - 2] = canvasAero.getGroundY() / canvasAero.chartHeight;
        positions[colorZones + 3 - 1] = 1f;
        float lastY = 0;
        // rowIndex0 is columnIndex - 1, so the first column sits one step left of the scroll
        // origin, at x = scroll - stepX.
        for (columnIndex = 0; columnIndex < 10; columnIndex++) {
            // local row number relative to the first visible row
            int rowIndex0 = columnIndex - 1;
            // rowNumber - real row number within selected period
            int rowNumber = (int) getHour8CurrentDayBegin() + columnIndex - 1;
            if (isValidIndex(rowNumber,0)) {
                // draw background gradient
                // Построим градиент над графиком, прохватывая вверх до первого осмысленного показателя
                int zoneIndex = 0;
                for (rowIndex = 0; rowIndex < forecastSource.activeSeries.cols; rowIndex++) {
                    level = forecastSource.activeSeries.levels[rowIndex];
                    if (level < maxTop) {
                        float speed = forecastSource.activeSeries.windGrid[rowNumber][rowIndex];
                        colors[zoneIndex] = Color.parseColor(windScale.colorAt(speed));
                        // Higher levels get smaller positions, nearer the top. For example,
                        // groundY 400, chartHeight 500, maxValue 3000 and a level 1500 above
                        // minTop give 0.8 × (1 - 0.5) = 0.4.
                        positions[zoneIndex] = canvasAero.getGroundY() / canvasAero.chartHeight * (1f - (level - minTop) / canvasAero.maxValue);
                        zoneIndex++;
                        float newY = canvasAero.valueToY(level);
                        float windAngle = forecastSource.activeSeries.windDirGrid[rowNumber][rowIndex];
                        // Skips an icon that is closer than rangeY/20 to the last one drawn. lastY
                        // moves only when an icon is drawn and carries over between columns.
                        boolean canDrawWindBarbs = Math.abs(lastY - newY) > canvasAero.rangeY/20;
                        if (canDrawWindBarbs) {
                            // windIconStyle 1 draws barbs and 0 or 2 draws arrows; any other value
                            // draws no icon.
                            if (windIconStyle == 1)
                                drawWindBarbs(rowIndex0 * stepX + scroll, newY, windAngle, speed);
                            if (windIconStyle == 0 || windIconStyle == 2)
                                drawWindArrow(rowIndex0 * stepX + scroll, newY, windAngle, speed);
                            lastY = newY;
                        }
                    }
                }
                // Below groundY the column takes the colour of this row's windSpeed value.
                float value = forecastSource.activeSeries.windSpeed[rowNumber];
                colors[colorZones + 2] = Color.parseColor(windScale.colorAt(value));
                colors[colorZones + 2 - 1] = Color.parseColor(windScale.colorAt(value));
                // Цвет под пропусками
                colors[colorZones + 3 - 3] = colors[colorZones + 3 - 4];
                LinearGradient linearGradient;
                linearGradient = new LinearGradient(0, 0, 0, canvasAero.chartHeight, colors, positions, Shader.TileMode.CLAMP);
                fillPaint.setShader(linearGradient);
                bitmapCanvas.drawRect(columnIndex, 0,
                        columnIndex + 1, canvasAero.chartHeight, fillPaint);
            }
        }
        // Stretched to 1.25 × chartWidth and shifted left. For example, chartWidth 1200 at
        // scrollDay 0 starts at -150 - 60 = -210, with each slot 150 px wide.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(regionBitmap, (int) (canvasAero.chartWidth * 1.25f), (int) (canvasAero.chartHeight), true);
        backCanvas.drawBitmap(scaledBitmap,
                -canvasAero.chartWidth * 0.125f + canvasAero.chartWidth / 30 * scrollDay - canvasAero.chartWidth / 20,
                0, null);
        // Both bitmaps are created on every call, so they are released here once drawn.
        regionBitmap.recycle();
        if (scaledBitmap != null)
            scaledBitmap.recycle();
        // draw top border for chart
        backCanvas.drawLine(canvasAero.offsetX, canvasAero.getGroundY()  , canvasAero.endX, canvasAero.getGroundY(), selectionPaint);
        // 65% of the way from the bottom up to groundY; chartHeight 500 and groundY 400 give
        // 435.
        float iconY = canvasAero.chartHeight - (canvasAero.chartHeight - canvasAero.getGroundY()) * 0.65f;
        float gustY = canvasAero.chartHeight - (canvasAero.chartHeight - canvasAero.getGroundY()) * 0.65f;
        float maxGustHeight = (canvasAero.chartHeight - canvasAero.groundY) * 0.55f;
        // draw wind arrows
        for (columnIndex = 0; columnIndex < 10; columnIndex++) {
            // local row number relative to the first visible row
            int rowIndex0 = columnIndex - 1;
            // rowNumber - real row number within selected period
            int rowNumber = (int) getHour8CurrentDayBegin() + columnIndex - 1;
            if (isValidIndex(rowNumber,0)) {
                float windGust = forecastSource.activeSeries.gust[rowNumber];
                float windSpeed = forecastSource.activeSeries.windSpeed[rowNumber];
                float windAngle = forecastSource.activeSeries.windDirection[rowNumber];
                // The gust marker is drawn before the wind icon, so the icon lies over it at the
                // same y.
                drawGustMarker(backCanvas, windGust, rowIndex0 * stepX + scroll, stepX, gustY, maxGustHeight);
                if (windIconStyle == 1)
                    drawWindBarbs(rowIndex0 * stepX + scroll, iconY, windAngle, windSpeed);
                if (windIconStyle == 0 || windIconStyle == 2)
                    drawWindArrow(rowIndex0 * stepX + scroll, iconY, windAngle, windSpeed);
            }
        }
    }

    /**
     * Writes the windSpeed value under each column, 15% of the way up from the bottom towards groundY.
     */
    public void drawSpeedLabels(Canvas canvas) {
        float scroll = scrollDay * columnSpacing; // horizontal offset for scrolling
        float posy = canvasAero.chartHeight - (canvasAero.chartHeight - canvasAero.getGroundY()) * 0.15f;
        int columnIndex;
        for (columnIndex = 0; columnIndex < 10; columnIndex++) {
            // local row number relative to the first visible row
            int rowIndex0 = columnIndex - 1;
            // rowNumber - real row number within selected period
            int rowNumber = (int) getHour8CurrentDayBegin() + columnIndex - 1;
            if (isValidIndex(rowNumber,0)) {
                float v = forecastSource.activeSeries.windSpeed[rowNumber];
                // speedUnits 1 applies the m/s-to-knots factor and 2 the m/s-to-km/h factor, so 10
                // becomes 19.4 or 36.0. Any other value prints windSpeed unchanged.
                if (speedUnits == 1)
                    v = v * 1.943844f;
                if (speedUnits == 2)
                    v = v * 3.6f;
                // Locale.US keeps a decimal point whatever the device locale.
                canvas.drawText(String.format(Locale.US, "%.1f", v), scroll + rowIndex0 * stepX, posy, tempTextPaint);
            }
        }
    }

    /**
     * Rebuilds the back buffer. The overlay is cleared even when this returns early, groundHeight is
     * set before any layer is drawn, and overlayBitmap goes over the buffer last.
     */
    @Override
    public void refresh() {
        if (overlayBitmap != null)
            overlayBitmap.eraseColor(Color.TRANSPARENT);
        if (backCanvas == null)
            return;
        if (!hasForecast())
            return;

        canvasAero.groundHeight = forecastSource.activeSeries.elevation;
        getLocalityTimePosun();
        drawGradientBars();
        if (showCloudsBorder)
            drawForecastGradients(false);
        if (showInsta)
            drawThermalLayer();
        if (showInverse)
            drawInversionLayer();
        if (showCcl)
            drawCclCurve();
        if (showIso)
            drawIsotherm();
        backCanvas.drawBitmap(overlayBitmap, 0, 0, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backCanvas == null)
            return;
        if (!hasForecast()) {
            drawWaitingMessage(canvas);
            return;
        }
        // The back buffer goes first so labels, scale and cursor are drawn over it.
        drawBackBuffer(canvas);
        drawSpeedLabels(canvas);
        drawAltitudeScale(canvas);
        drawCursor(canvas);
        drawValueLabels(canvas, 4);
    }

    private boolean observing;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
        // getContext() must be a LifecycleOwner. minValue feeds touchX, maxValue feeds touchY, and
        // a shownPage of 4 triggers a redraw.
        if (!observing) {
            observing = true;
            viewModel.getTouchX().observe((LifecycleOwner) getContext(), new Observer<Float>() {
                @Override
                public void onChanged(Float newValue) {
                    touchX = newValue;
                }
            });
            viewModel.getTouchY().observe((LifecycleOwner) getContext(), new Observer<Float>() {
                @Override
                public void onChanged(Float newValue) {
                    touchY = newValue;
                }
            });
            viewModel.getShownPage().observe((LifecycleOwner) getContext(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer newValue) {
                    if (newValue == 4) {
                        invalidate();
                        updateStatusText();
                        updateValues();
                    }
                }
            });
        }
        Log.v(tag, "onSizeChanged:" + backCanvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchY = event.getY(0);
        // A touch outside the chart height is consumed with no redraw.
        if ((touchY < 0) || (touchY > canvasAero.chartHeight))
            return true;
        super.onTouchEvent(event);
        invalidate();
        updateStatusText();
        updateValues();
        // Always true, so this view keeps receiving the gesture.
        return (true);
    }
    /**
     * 1 shows knots, 2 shows km/h, and any other value shows raw windSpeed; the change takes effect on
     * the next draw.
     */
    public void setUnits(int value)
    {
        speedUnits = value;
    }
}
