package app.aero.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.MotionEvent;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import origo.weathixcpro.R;

/**
 * Temperature Gradient
 */
public class TemperatureView extends CloudChartView {

    public TemperatureView(Context context) {
        super(context);
    }

    /**
     * TEMPERATURE GRADIENT
     * color blend of 10 days according to individual temperature levels
     */
    public void drawTemperatureGradient() {

        // Draws one 1-px column per day into a 10-px bitmap. Scaling that bitmap with filtering
        // blends neighbouring days into each other.
        if (forecastSource.activeSeries == null) return;

        int screenColumn = 0;
        int slot;
        float startX = scrollDay * columnSpacing;
        float column_size = 1.0f;
        int iCol;
        // maxHeight and elevation are both offset by the series elevation. Levels are measured from elevation.
        float maxHeight = canvasAero.maxValue + forecastSource.activeSeries.elevation;
        int cols = forecastSource.activeSeries.cols;
        float elevation = forecastSource.activeSeries.elevation;

        backCanvas.drawColor(getResources().getColor(R.color.bgr_novalues));
        Bitmap gradientBitmap;
        int pixelWidth = 10;
        // A new ARGB_8888 bitmap starts transparent, so days that fail isValidIndex show the
        // bgr_novalues background.
        gradientBitmap = Bitmap.createBitmap(pixelWidth, (int) canvasAero.chartHeight, Bitmap.Config.ARGB_8888);
        Canvas gradientCanvas = new Canvas(gradientBitmap);

        // determine how many layers will be displayed
        int gradientColors = 0;
        for (iCol = 0; iCol < cols; iCol++) {
            if (forecastSource.activeSeries.levels[iCol] < maxHeight) {
                gradientColors++;
            }
        }

        // gradient color scheme
        int[] colors = new int[gradientColors + 2];
        float[] positions = new float[colors.length];
        int colorIndex;

        float prevY = 0;
        float cY = 0;

        // set hour ordinates
        positions[positions.length - 2] = canvasAero.getGroundY() / canvasAero.chartHeight;

        // calculation top position
        positions[positions.length - 1] = 1f;

        // create array of localized points for display via Bezier curve
        for (int day = 0; day < 10; day++) {

            // one column back
            screenColumn = day - 1;
            slot = (int) getHour8CurrentDayBegin() + day - 1;

            // find index of selected days
            if (isValidIndex(slot, 0)) {

                colorIndex = 0;
                float temperature = 0f;

            // fill the array with color for each layer
                for (iCol = 0; iCol < forecastSource.activeSeries.cols; iCol++) {

                    // level value
                    float levelHeight = forecastSource.activeSeries.levels[iCol];

                // only levels below the limit
                    if (levelHeight < maxHeight) {

                        // minimum distance from the base level
                        if ((levelHeight - elevation) < 70) levelHeight = elevation + 70;

                        // color scale value
                        temperature = forecastSource.activeSeries.tempGrid[slot][iCol];

                        // wind
                        float windSpeed = forecastSource.activeSeries.windGrid[slot][iCol];
                        float windDirection = forecastSource.activeSeries.windDirGrid[slot][iCol];

                        // color code
                        colors[colorIndex] = Color.parseColor(temperatureScale.colorAt(temperature));

                        // relative position
                        float relativeY = ((canvasAero.getGroundY()) / canvasAero.chartHeight) * (1.0f - ((levelHeight - elevation) / canvasAero.maxValue));

                        // level screen ordinate
                        cY = canvasAero.valueToY(levelHeight);

                        // values too close together are not displayed
                        if (Math.abs(prevY - cY) > canvasAero.rangeY / 20.0f) {

                            // Style 1 draws barbs, and styles 0 and 2 draw arrows. Any other value
                            // draws no wind icon.
                            if (windIconStyle == 1) drawWindBarbs(startX + screenColumn * stepX, cY, windDirection, windSpeed);
                            if (windIconStyle == 0 || windIconStyle == 2) drawWindArrow(startX + screenColumn * stepX, cY, windDirection, windSpeed);
                            prevY = cY;
                        }

                        // next value
                        positions[colorIndex] = relativeY;
                        colorIndex++;
                    }
                }

            // surface color
                temperature = forecastSource.activeSeries.temperature[slot];
                // Both final stops use the temperature colour, so the band from chart top to the bottom
                // is one solid colour.
                colors[colors.length - 1] = Color.parseColor(temperatureScale.colorAt(temperature));

            // soil color
                colors[colors.length - 2] = Color.parseColor(temperatureScale.colorAt(temperature));

            // use these values for the color and position array
                LinearGradient lGradient = new LinearGradient(0.0f, 0.0f, 0.0f, canvasAero.chartHeight, colors, positions, Shader.TileMode.CLAMP);
                fillPaint.setShader(lGradient);

            // column from top to bottom
                gradientCanvas.drawRect(day*column_size, 0,(day + 1)*column_size, canvasAero.chartHeight, fillPaint);
            }
        }

        // scaling the image to 1.25 times the chart width
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(gradientBitmap, (int) (canvasAero.chartWidth * 1.25f), (int) canvasAero.chartHeight, true);
        // The -0.125 width term centres the 1.25-width image. Each scrollDay moves it width/30 to
        // the right. At width 1200 the offset is -150 + 40·scrollDay - 60.
        backCanvas.drawBitmap(scaledBitmap, -(canvasAero.chartWidth * 0.125f) + (((canvasAero.chartWidth / 30.0f) * scrollDay)) - (canvasAero.chartWidth / 20.0f), 0, null);

        // recycle allocated bitmaps (no longer needed)
        gradientBitmap.recycle();
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
        }

        // plot margin
        backCanvas.drawLine(canvasAero.offsetX, canvasAero.getGroundY(), canvasAero.endX, canvasAero.getGroundY(), selectionPaint);

        // wind beams for all days
        float speed;
        float pos;
        float direction;
        final float verticalShift = 0.65f;
        cY = canvasAero.chartHeight - ((canvasAero.chartHeight - canvasAero.getGroundY()) * verticalShift);

        // Ten columns, iCol -1..8, spaced three columnSpacing apart. iCol = 0 lands at x =
        // columnSpacing.
        for (iCol = -1; iCol < 9; iCol += 1) {

            pos = iCol*3;

            // index
            slot = (int) getHour8CurrentDayBegin() + iCol;

            // find index of selected days
            if (isValidIndex(slot, 0)) {

                speed = forecastSource.activeSeries.windSpeed[slot];
                direction = forecastSource.activeSeries.windDirection[slot];

            // drawing the wind ray
                if (windIconStyle == 1) drawWindBarbs(pos * columnSpacing + columnSpacing, cY, direction, speed);
                // windDirection is passed as the direction and windSpeed as the speed, matching the argument
                // order of the per-level calls above.
                if (windIconStyle == 0 || windIconStyle == 2) drawWindArrow(pos * columnSpacing + columnSpacing, cY, direction, speed);
            }
        }
    }


    /**
     * TEMPERATURE - VALUES
     * temperature value for each day
     */
    public void drawTemperatureLabels(Canvas canvas) {
        // Labels sit 15% of the lower band's height above the bottom. They use the same x
        // positions as the per-level wind icons.
        float verticalShift = 0.15f;
        float startX = scrollDay * columnSpacing;
        float cY = canvasAero.chartHeight - ((canvasAero.chartHeight - canvasAero.getGroundY()) * verticalShift);
        int screenColumn;
        int slot;
        float temperature;

        for (int r = 0; r < 10; r += 1) {

            // calculation of the relative position
            screenColumn = r - 1;
            slot = (int) getHour8CurrentDayBegin() + r - 1;

            // find index of selected days
            if (isValidIndex(slot, 0)) {

                temperature = forecastSource.activeSeries.temperature[slot];

                // temperature units conversion
                if (temperatureUnits == 1) temperature = (temperature * 1.8f) + 32.0f;

                // screen ordinate and column number
                canvas.drawText(String.format("%.1f", temperature), startX + screenColumn * stepX, cY, tempTextPaint);
            }
        }
    }


    // #################################################
    // ########## REFRESH ##############################
    // #################################################
    @Override
    public void refresh() {

        if (overlayBitmap != null) overlayBitmap.eraseColor(Color.TRANSPARENT);
        if (backCanvas == null) return;
        if (!hasForecast()) return;

        // groundHeight must be set before the gradient, because it positions the solid bottom band and
        // the relativeY stops.
        canvasAero.groundHeight = forecastSource.activeSeries.elevation;

        getLocalityTimePosun();
        // The gradient fills the whole back canvas, so it must come before the grid and layers
        // drawn over it.
        drawTemperatureGradient();
        drawGridLines();

        if (showCloudsBorder) drawForecastGradients(false);
        if (showInsta) drawThermalLayer();
        if (showInverse) drawInversionLayer();

        if (showCcl)  drawCclCurve();

        if (showIso) drawIsotherm();

        // information display
        backCanvas.drawBitmap(overlayBitmap, 0, 0, null);

    }


    /**
     * Rendering on screen
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sanity checks
        if (backCanvas == null) return;

        // Check if we have forecast data
        if (!hasForecast()) {
            drawWaitingMessage(canvas);
            return;
        }

        drawBackBuffer(canvas);
        // Labels, scale, cursor and values are drawn straight to the screen canvas each frame and
        // are not stored in the back buffer.
        drawTemperatureLabels(canvas);
        drawAltitudeScale(canvas);
        drawCursor(canvas);

        drawValueLabels(canvas, 3);
    }


    private boolean observing;

    /**
     * After changing the screen size
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        refresh();

        // live data update
        if (!observing) {
            observing = true;
            viewModel.getTouchX().observe((LifecycleOwner) getContext(), new Observer<Float>() {
                @Override
                public void onChanged(Float y) {
                    touchX = y.floatValue();
                }
            });

            // live data update
            viewModel.getTouchY().observe((LifecycleOwner) getContext(), new Observer<Float>() {
                @Override
                public void onChanged(Float y) {
                    touchY = y.floatValue();
                }
            });

            // selected chart
            viewModel.getShownPage().observe((LifecycleOwner) getContext(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer clickItem) {
                    // Only a click on chart 3 redraws this view and updates its text.
                    if (clickItem.intValue() == 3) {
                        invalidate();
                        updateStatusText();
                        updateValues();
                    }
                }
            });
        }
    }


    /**
     * Touch
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        touchY = event.getY(0);
        // Touches above or below the chart are consumed without parent handling or a redraw,
        // though touchY is already updated.
        if (touchY < 0 || touchY > canvasAero.chartHeight) return true;

        // Parent processing
        super.onTouchEvent(event);

        // Render canvas
        invalidate();
        updateStatusText();
        updateValues();

        return true;
    }
}
