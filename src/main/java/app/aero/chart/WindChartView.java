/*
 * Draws the wind chart into a back buffer. Each forecast hour becomes a vertical column, coloured
 * by humidity at each altitude level, with wind arrows or barbs at those levels and a row of
 * surface wind icons near the bottom. refresh rebuilds the back buffer and the optional overlay
 * layers. onDraw copies the buffer to the screen and adds humidity labels, the scale and the
 * cursor. onSizeChanged redraws on every size change and, once only, links touch and page state to
 * the shared view model. The forecast, paints and coordinate helper are inherited.
 */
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
 * График для ветра, с объемным окрашиванием по ЛМ.
 */
public class WindChartView extends CloudChartView {
    /**
     * @param contextScr   контекст
     */
    public WindChartView(final Context contextScr) {
        super(contextScr);
    }

    /**
     * Returns at once when no series is active; otherwise it first fills backCanvas with the
     * no-value colour, wiping its earlier content.
     */
    public void drawHumidityChart() {
        if (forecastSource.activeSeries == null) return;

        // Horizontal shift of the hour columns for the scrolled day, used for the wind icons drawn
        // at each level.
        float left = scrollDay * columnSpacing;
        // Only levels below the chart top, maxValue above the ground elevation, are coloured and
        // get icons; with maxValue 5000 and elevation 300, levels under 5300 are kept.
        float startLevel = canvasAero.maxValue + forecastSource.activeSeries.elevation;
        int elevation = forecastSource.activeSeries.elevation;
        backCanvas.drawColor(getResources().getColor(R.color.bgr_novalues));

        // Ten columns one pixel wide, one per hour starting one hour before the day start; a new
        // ARGB_8888 bitmap starts transparent, so skipped hours stay empty.
        Bitmap bitmap = Bitmap.createBitmap(10, (int) (canvasAero.chartHeight), Bitmap.Config.ARGB_8888);
        Canvas gradientCanvas = new Canvas(bitmap);

        // The gradient arrays hold this count plus two. After the level loop, the last two slots
        // take the surface temperature colour, at the chart-top fraction and at 1.0.
        int len = 0;
        for (int i = 0; i < forecastSource.activeSeries.cols; i++) {
            if (forecastSource.activeSeries.levels[i] < startLevel)
                len++;
        }
        int[] colors = new int[len + 2];
        float[] percent = new float[len + 2];

        // Both surface stops are set once. The fraction is groundY over chartHeight, e.g. 800 /
        // 1000 = 0.8, the same value as viewTopY below.
        percent[percent.length - 2] = (canvasAero.getGroundY()) / canvasAero.chartHeight;
        percent[percent.length - 1] = 1.0f;
        // Not reset between hours, so the spacing test for one hour's first level compares against
        // the last icon drawn for the previous hour.
        float prevViewY = 0;
        for (int r = 0; r < 10; r++) {
            int rowScr = r - 1;
            // Hour index is the day start plus r - 1, so r = 0 is the hour before the day start;
            // hours outside the series are skipped.
            int rowForecast = (int) getHour8CurrentDayBegin() + rowScr;
            if (!isValidIndex(rowForecast, 0)) {
                continue;
            }

            int index = 0;
            for (int i = 0; i < forecastSource.activeSeries.cols; i++) {
                float level = forecastSource.activeSeries.levels[i];
                if (level < startLevel) {
                    // Levels within 70 of elevation are raised to elevation + 70. With elevation
                    // 300, a level of 320 becomes 370.
                    if (level - elevation < 70) {
                        level = elevation + 70;
                    }
                    float humidity = forecastSource.activeSeries.humidityGrid[rowForecast][i];
                    float speed = forecastSource.activeSeries.windGrid[rowForecast][i];
                    colors[index] = Color.parseColor(humidityScale.colorAt(humidity));


                    float deg = forecastSource.activeSeries.windDirGrid[rowForecast][i];
                    float viewTopY = canvasAero.getGroundY() / canvasAero.chartHeight;

                    // Stop position = (1 - (level - elevation) / maxValue) * topFraction. With
                    // maxValue 5000, a height above elevation of 1000 and topFraction 0.8, the
                    // stop is 0.64.
                    percent[index] = (1.0f - (level - elevation) / canvasAero.maxValue) * viewTopY;
                    index++;
                    // An icon is drawn only when this level lies more than rangeY / 20 away
                    // vertically from the last icon drawn; rangeY 600 needs a gap over 30, which
                    // thins crowded levels.
                    float viewY = canvasAero.valueToY(level);
                    if (Math.abs(prevViewY - viewY) > (canvasAero.rangeY / 20)) {
                        // Style 1 draws barbs and styles 0 and 2 draw arrows; any other style
                        // draws no icon.
                        if (windIconStyle == 1) {
                            drawWindBarbs(left + rowScr * stepX, viewY, deg, speed);
                        }
                        if (windIconStyle == 0 || windIconStyle == 2) {
                            drawWindArrow(left + rowScr * stepX, viewY, deg, speed);
                        }
                        prevViewY = viewY;
                    }
                }
            }

            // Both surface stops take the colour of the hour's surface humidity, so the band from
            // the ground fraction down to 1.0 is a single colour.
            float humidity = forecastSource.activeSeries.humidity[rowForecast];
            colors[colors.length - 2] = Color.parseColor(humidityScale.colorAt(humidity));
            colors[colors.length - 1] = Color.parseColor(humidityScale.colorAt(humidity));

            // CLAMP extends the first and last colours beyond the outer stops. Each hour fills
            // only the one-pixel column x = r.
            LinearGradient gradient = new LinearGradient(0, 0, 0, canvasAero.chartHeight, colors, percent, Shader.TileMode.CLAMP);
            fillPaint.setShader(gradient);
            gradientCanvas.drawRect(r, 0, r + 1, canvasAero.chartHeight, fillPaint);
        }

        // Stretches the ten columns to 1.25 times the chart width with filtering, which blends
        // neighbouring hours.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (1.25f * canvasAero.chartWidth), (int) canvasAero.chartHeight, true);
        // Offset = -0.125 W + W/30 × scrollDay - W/20; for W 800 and scrollDay 0 that is -100 - 40
        // = -140 pixels.
        backCanvas.drawBitmap(scaledBitmap, (-0.125f * canvasAero.chartWidth) + (canvasAero.chartWidth / 30 * scrollDay) - (canvasAero.chartWidth / 20), 0, null);
        // Both bitmaps are recycled once drawn, since the picture now lives in backCanvas.
        bitmap.recycle();
        if (scaledBitmap != null) scaledBitmap.recycle();
        backCanvas.drawLine(canvasAero.offsetX, canvasAero.getGroundY(), canvasAero.endX, canvasAero.getGroundY(), selectionPaint);


        // Surface icons sit 65% of the way up from the bottom to the ground line: chartHeight 1000
        // and groundY 800 give 1000 - 200 × 0.65 = 870.
        float windArrowsAltitude = canvasAero.chartHeight - (canvasAero.chartHeight - canvasAero.getGroundY()) * 0.65f;
        for (int row = -1; row < 9; row++) {
            // Icons are spaced three columns apart and do not include the scrolled-day shift; row
            // 2 gives pos 6 and x = 7 × columnSpacing.
            int pos = row * 3;
            int rowForecast = (int) getHour8CurrentDayBegin() + row;
            if (!isValidIndex(rowForecast, 0)) {
                continue;
            }

            float wind = forecastSource.activeSeries.windSpeed[rowForecast];
            float deg = forecastSource.activeSeries.windDirection[rowForecast];
            if (windIconStyle == 1) {
                drawWindBarbs(pos * columnSpacing + columnSpacing, windArrowsAltitude, deg, wind);
            }
            if (windIconStyle == 0 || windIconStyle == 2) {
                drawWindArrow(pos * columnSpacing + columnSpacing, windArrowsAltitude, deg, wind);
            }
        }
    }


    public void drawHumidityLabels(Canvas canvasScr) {
        float left = scrollDay * columnSpacing;
        // Labels sit 15% of the way up from the bottom to the ground line, at the same x as the
        // hour columns in drawHumidityChart.
        float labelAltitude = canvasAero.chartHeight - (canvasAero.chartHeight - canvasAero.getGroundY()) * 0.15f;
        for (int row = 0; row < 10; row++) {
            int rowScr = row - 1;
            int rowForecast = (int) getHour8CurrentDayBegin() + row - 1;
            if (!isValidIndex(rowForecast, 0)) {
                continue;
            }

            float humidity = forecastSource.activeSeries.humidity[rowForecast];

            // Rounded to a whole number in the default locale, so 63.6 becomes "64".
            String valueString = String.format("%.0f", humidity);
            float labelX = left + rowScr * stepX;

            canvasScr.drawText(valueString, labelX, labelAltitude, tempTextPaint);
        }
    }

    /**
     * рисует ветер
     */
    @Override
    public void refresh() {
        // The overlay is cleared first, even when drawing then stops early.
        if (overlayBitmap != null) {
            overlayBitmap.eraseColor(Color.TRANSPARENT);
        }
        if (backCanvas == null) return;
        if (!hasForecast()) return;

        // Gives the coordinate helper the series elevation before any drawing uses it.
        canvasAero.groundHeight = forecastSource.activeSeries.elevation;
        getLocalityTimePosun();

        // Order sets the layering: the humidity picture first, grid lines over it, the optional
        // layers chosen by their flags, and the overlay bitmap on top.
        drawHumidityChart();
        drawGridLines();

        if (showCloudsBorder) {
            drawForecastGradients(false);
        }
        if (showInsta) {
            drawThermalLayer();
        }
        if (showInverse) {
            drawInversionLayer();
        }
        if (showCcl) {
            drawCclCurve();
        }
        if (showIso) {
            drawIsotherm();
        }

        backCanvas.drawBitmap(overlayBitmap, 0, 0, null);
    }

    @Override
    public void onDraw(Canvas canvasScr) {
        super.onDraw(canvasScr);
        if (backCanvas == null) return;
        if (!hasForecast()) {
            drawWaitingMessage(canvasScr);
        } else {
            drawBackBuffer(canvasScr);
            // Labels, scale, cursor and value labels are drawn straight onto the screen canvas on
            // every draw, over the copied back buffer.
            drawHumidityLabels(canvasScr);
            drawAltitudeScale(canvasScr);
            drawCursor(canvasScr);
            drawValueLabels(canvasScr, 2);
        }
    }

    /**
     * Guards the one-time observer registration in onSizeChanged.
     */
    private boolean observing;

    @Override
    protected void onSizeChanged(final int w, final int h, final int wo, final int ho) {
        super.onSizeChanged(w, h, wo, ho);
        // Every new size rebuilds the back buffer.
        refresh();
        // Only the first size change registers the three observers. The context must be a
        // LifecycleOwner, or this cast throws.
        if (!observing) {
            observing = true;
            // Keeps touchX and touchY in step with the view model's values, alongside
            // onTouchEvent.
            viewModel.getTouchX().observe((LifecycleOwner) getContext(), new Observer<Float>() {
                @Override
                public void onChanged(final Float moving) {
                    touchX = moving;
                }
            });
            viewModel.getTouchY().observe((LifecycleOwner) getContext(), new Observer<Float>() {
                @Override
                public void onChanged(final Float moving) {
                    touchY = moving;
                }
            });
            viewModel.getShownPage().observe((LifecycleOwner) getContext(), new Observer<Integer>() {
                @Override
                public void onChanged(final Integer moving) {
                    // The shown page number is stored in touchMode; only the value 2 triggers a
                    // redraw and the status and value updates.
                    touchMode = moving;
                    switch (touchMode) {
                        case 2:
                            invalidate();
                            updateStatusText();
                            updateValues();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        touchY = ev.getY(0);
        // Only the first pointer's y is read. A touch above the top or below chartHeight is
        // consumed without reaching super or causing a redraw.
        if (touchY < 0 || touchY > canvasAero.chartHeight) return true;

        super.onTouchEvent(ev);
        invalidate();
        updateStatusText();
        updateValues();
        // Always returns true, so this view keeps receiving the rest of the gesture.
        return true;
    }
}
