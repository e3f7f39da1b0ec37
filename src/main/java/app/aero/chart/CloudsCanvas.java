/*
 * Draws a cloud-height chart for nine forecast slots, starting at the current day's first slot.
 * refresh() paints the ground, grid, optional isotherm, gradients, snow bars and rain bars into
 * the back buffer. onDraw() copies that buffer to the screen and draws the altitude scale, cursor
 * and value labels over it. The vertical range comes from the highest deltaTop value near the
 * window and is kept in cloudsHeight between refreshes. Touch events and view-model changes call
 * invalidate(), which redraws from the existing buffer, while refresh() runs on every size change.
 */
package app.aero.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.view.MotionEvent;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import origo.weathixcpro.R;

public class CloudsCanvas extends CloudChartView {

    /**
     * Upper bound of the altitude axis. Each refresh() that gets past its early returns replaces
     * it with getMaxCloudsHeight(), and onDraw() copies it to canvasAero.maxValue, so drawing uses
     * the height from the last refresh.
     */
    private float cloudsHeight = 14000f;

    public CloudsCanvas(Context context) {
        super(context);
    }

    /**
     * Vrne maksimalno višino oblačnosti
     */
    private float getMaxCloudsHeight() {
        // Floor for the axis: 10000 is kept unless some slot's deltaTop is higher.
        float maxHeight = 10000f;

        // Covers one slot before the day start through eight after it, ten slots in all, and skips
        // slots that fail isValidIndex. Example: a deltaTop peak of 12000 returns 12500, and
        // values all at or under 10000 return 10500.
        for (int durationIndex = -1; durationIndex < 9; durationIndex++) {

            int slot = (int) getHour8CurrentDayBegin() + durationIndex;
            if (isValidIndex(slot, 0) && maxHeight < forecastSource.activeSeries.deltaTop[slot])
                    maxHeight = forecastSource.activeSeries.deltaTop[slot];

        }

        //dodamo kar malo zračja
        return maxHeight + 500f;

    }

    /**
     * Rebuilds the back buffer. overlayBitmap is cleared first, even when the method then returns
     * early because backCanvas is not created yet or no forecast is loaded.
     */
    @Override
    public void refresh() {
        if (overlayBitmap != null)
            overlayBitmap.eraseColor(Color.TRANSPARENT);
        // Make sure init has run
        if (backCanvas == null)
            return;

        if (!hasForecast())
            return;

        // CLEAR mode wipes every pixel left from the previous refresh to transparent instead of
        // blending over it.
        backCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        //narišemo tla
        backCanvas.drawRect(0f, canvasAero.getGroundY(), canvasAero.chartWidth, canvasAero.chartHeight, groundPaint);

        // The new height and the site elevation are stored in canvasAero before any of the drawing
        // calls below run.
        cloudsHeight = getMaxCloudsHeight();
        canvasAero.maxValue = cloudsHeight;
        canvasAero.groundHeight = forecastSource.activeSeries.elevation;

        drawGridLines();

        //izris izobar
        if (showIso)
            drawIsotherm();

        // Layer order: gradients first, then snow bars, then rain bars, and the overlay bitmap
        // last so it sits over all of them.
        drawForecastGradients(true);
        drawSnowBars();
        drawRainBars();

        backCanvas.drawBitmap(overlayBitmap, 0, 0, null);
    }


    /**
     * Obarva zgolje območje nastanka dežja
     */
    public void drawRainBars() {

        Canvas canvas = this.backCanvas;
        Matrix matrix = new Matrix();

        // Baseline for the labels of tall bars, 5% of the ground band (chartHeight minus
        // getGroundY()) above the chart bottom. labelLimit is half of that band.
        float offsetY = canvasAero.chartHeight - (canvasAero.chartHeight - canvasAero.getGroundY()) * 0.05f;
        float labelLimit = (canvasAero.chartHeight - canvasAero.getGroundY()) * 0.5f;

        // Nine columns, durationIndex 0 to 8. Each column starts at durationIndex * columnSpacing
        // * 3, and the rain bar takes its second barUnit, next to the snow bar in the first.
        for (int durationIndex = 0; durationIndex <= 8; durationIndex++) {

            int slot = (int) getHour8CurrentDayBegin() + durationIndex;
            if (isValidIndex(slot, 0)) {

                float valueActual;

                valueActual = forecastSource.activeSeries.rain[slot];

                // Amounts of 0.1 or less draw nothing.
                if (valueActual > 0.1) {

                    // A log scale keeps heavy rain on screen: 9 gives ln(10) * 10 ≈ 23 px and 99
                    // gives ≈ 46 px. The result is then capped at the height between groundY and
                    // the chart bottom.
                    float newValueActual = (float) Math.log1p(valueActual) * 10;

                    if (newValueActual > canvasAero.chartHeight - canvasAero.groundY) {
                        newValueActual = canvasAero.chartHeight - canvasAero.groundY;
                    }

                    // The bottom edge sits 15 px below chartHeight, so the lower rounded corners
                    // lie past the chart bottom. The same rectangle is drawn twice: filled with
                    // capePaint, then outlined with capeStrokePaint.
                    canvas.drawRoundRect(durationIndex * columnSpacing * 3 + barUnit,
                            canvasAero.chartHeight - newValueActual,
                            durationIndex * columnSpacing * 3 + 2 * barUnit, canvasAero.chartHeight + 15f, 20, 20, capePaint);

                    // Izris okvira stolpcu dežja
                    canvas.drawRoundRect(durationIndex * columnSpacing * 3 + barUnit,
                            canvasAero.chartHeight - newValueActual,
                            durationIndex * columnSpacing * 3 + 2 * barUnit, canvasAero.chartHeight + 15f, 20f, 20f, capeStrokePaint);


                    // Bars at least half the ground band tall get their label at the fixed offsetY
                    // near the bottom, and shorter bars get it 20 px above their top. "%.0f"
                    // rounds to whole numbers, so 0.4 shows as "0".
                    if (newValueActual >= labelLimit) {

                        Bitmap bitmap = createTextBitmap(String.format("%.0f", valueActual), titleTextSize, popisPaint);
                        // Shifts the text up by half its height and rotates it -90 degrees so it
                        // reads bottom to top, then moves it to the column. reset() returns the
                        // matrix to identity for the next label.
                        matrix.postTranslate(0, -(bitmap.getHeight() / 2));
                        matrix.postRotate(-90);
                        matrix.postTranslate(durationIndex * columnSpacing * 3 + stepX * 0.75f, offsetY);
                        canvas.drawBitmap(bitmap, matrix, null);
                        matrix.reset();


                    } else {

                        Bitmap bitmap = createTextBitmap(String.format("%.0f", valueActual), titleTextSize, popisPaint);
                        matrix.postTranslate(0, -(bitmap.getHeight() / 2));
                        matrix.postRotate(-90);
                        matrix.postTranslate(durationIndex * columnSpacing * 3 + stepX * 0.75f, canvasAero.chartHeight - newValueActual - 20);
                        canvas.drawBitmap(bitmap, matrix, null);
                        matrix.reset();
                    }
                }
            }
        }
    }

    /**
     * Obarva zgolje območje nastanka sneženja
     */
    public void drawSnowBars() {

        Canvas canvas = this.backCanvas;
        Matrix matrix = new Matrix();

        // As in drawRainBars, except that bottom labels sit 10% of the ground band above the chart
        // bottom.
        float offsetY = canvasAero.chartHeight - (canvasAero.chartHeight - canvasAero.getGroundY()) * 0.1f;
        float labelLimit = (canvasAero.chartHeight - canvasAero.getGroundY()) * 0.5f;

        for (int durationIndex = 0; durationIndex <= 8; durationIndex++) {

            int slot = (int) getHour8CurrentDayBegin() + durationIndex;
            if (isValidIndex(slot,0)) {

                float valueActual;

                valueActual = forecastSource.activeSeries.snow[slot];

                // Snow uses a factor of 60 instead of 10, so 1.0 gives ln(2) * 60 ≈ 42 px. The
                // result is capped below the same way as rain.
                float newValueActual = (float) Math.log1p(valueActual) * 60;

                // Here 0.1 itself still draws, whereas rain needs more than 0.1.
                if (valueActual >= 0.1) {

                    // Izris stolpcu sneženja
                    if (newValueActual > canvasAero.chartHeight - canvasAero.groundY) {
                        newValueActual = canvasAero.chartHeight - canvasAero.groundY;
                    }

                    // izris okvira stolpcu sneženja
                    canvas.drawRoundRect(durationIndex * columnSpacing * 3,
                            canvasAero.chartHeight - newValueActual, durationIndex * columnSpacing * 3 + barUnit
                            , canvasAero.chartHeight + 15f, 20f, 20f, rainPaint);

                    canvas.drawRoundRect(durationIndex * columnSpacing * 3,
                            canvasAero.chartHeight - newValueActual, durationIndex * columnSpacing * 3 + barUnit
                            , canvasAero.chartHeight + 15f, 20f, 20f, circleBorderPaint);

                    // Same placement rule as the rain labels, but with one decimal and the text at
                    // 0.25 * stepX instead of 0.75 * stepX. A raised label sits 10 px above the
                    // bar top.
                    if (newValueActual >= labelLimit) {

                        Bitmap bitmap = createTextBitmap(String.format("%.1f", valueActual), titleTextSize, popisPaint);
                        matrix.postTranslate(0, -(bitmap.getHeight() / 2));
                        matrix.postRotate(-90);
                        matrix.postTranslate(durationIndex * columnSpacing * 3 + 0.25f * stepX, offsetY);
                        canvas.drawBitmap(bitmap, matrix, null);
                        matrix.reset();


                    } else {

                        Bitmap bitmap = valueActual >= 0.1 ? createTextBitmap(String.format("%.1f"
                                , valueActual), titleTextSize, popisPaint) : createTextBitmap(String.format("%.2f"
                                , valueActual), titleTextSize, popisPaint);
                        matrix.postTranslate(0, -(bitmap.getHeight()) / 2f);
                        matrix.postRotate(-90);
                        matrix.postTranslate(durationIndex * columnSpacing * 3 + 0.25f * stepX, canvasAero.chartHeight - newValueActual - 10f);
                        canvas.drawBitmap(bitmap, matrix, null);
                        matrix.reset();
                    }
                }
            }
        }
    }


    /**
     * Paints the screen from the buffer that refresh() built, and recomputes none of the forecast
     * drawing.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (backCanvas == null)
            return;

        // Restores the axis height in canvasAero from cloudsHeight before the scale and labels are
        // drawn.
        canvasAero.maxValue = cloudsHeight;

        // Pobarvamo ozadje zaslona v barvo ozadja kartice
        canvas.drawColor(getResources().getColor(R.color.bgr_all_pages));

        // Without a forecast, only the background and a waiting message appear.
        if (!hasForecast()) {
            drawWaitingMessage(canvas);
            return;
        }

        // The scale, cursor and labels are drawn after the buffer image, so they lie on top of it.
        drawBackBuffer(canvas);
        drawAltitudeScale(canvas);
        drawCursor(canvas);
        drawValueLabels(canvas, 5);

    }

    /**
     * Set on the first size change so the view-model observers are added only once. Later size
     * changes only call refresh().
     */
    private boolean observing;

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        // New size, better redraw
        refresh();

        if (!observing) {
            observing = true;
            // getContext() must be a LifecycleOwner or this cast throws. The two touch observers
            // only store coordinates; redraws come from the shown-page observer or from
            // onTouchEvent.
            viewModel.getTouchX().observe((LifecycleOwner) getContext(), new Observer<Float>() {
                @Override
                public void onChanged(Float value) {
                    touchX = value;
                }
            });

            viewModel.getTouchY().observe((LifecycleOwner) getContext(), new Observer<Float>() {
                @Override
                public void onChanged(Float value) {
                    touchY = value;
                }
            });

            viewModel.getShownPage().observe((LifecycleOwner) getContext(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer value) {
                    // Redraws and updates the status and values only when page 5 becomes the shown
                    // one. Comparing the Integer with 5 unboxes it, so a null value would throw.
                    if (value == 5) {
                        invalidate();
                        updateValues();
                        updateStatusText();
                    }
                }
            });
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // touchY is stored before the range check, so a touch above or below the chart still
        // changes it. Such events are consumed without reaching super or causing a redraw.
        touchY = event.getY(0);
        if (touchY < 0 || touchY > canvasAero.chartHeight)
            return true;

        super.onTouchEvent(event);
        invalidate();
        updateStatusText();
        updateValues();

        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

}
