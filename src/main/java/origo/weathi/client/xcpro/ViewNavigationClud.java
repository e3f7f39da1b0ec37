/*
 * Draws a small forecast strip of nine slots starting at series row firstIndex. Rain and cape bars
 * grow up from the bottom edge, three cloud bands rise above baselines at 25%, 50% and 75% of the
 * height, a vertical pointer line follows the cursor, and dashed baselines turn yellow when this
 * item's pageIndex equals currentIndex. onSizeChanged registers three WeatherViewModel observers
 * the first time it runs; each observer stores its value and calls invalidate. onSizeChanged also
 * lays out the baselines and configures the paints. onDraw does nothing until a Location with an
 * activeSeries has arrived. After that it draws in a fixed order, so later layers cover earlier
 * ones. Every array read is guarded by isValidIndex.
 */
package origo.weathi.client.xcpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import origo.weathixcpro.R;

import app.astro.Location;

import app.aero.chart.NavigationMenuView;

/**
 * Menu item with pageIndex 5. It draws a small forecast made of rain and cape bars, three
 * filled cloud bands, a pointer line and dashed band baselines. All data comes from
 * WeatherViewModel LiveData.
 */
public class ViewNavigationClud extends NavigationMenuView  {
    private Paint gridPaint = new Paint();
    private Paint cloudPaint = new Paint();
    public Paint rainPaint = new Paint();
    private Paint capePaint = new Paint();
    private Paint outlinePaint = new Paint();
    /**
     * These paths are reused on every draw. drawCloudArea resets and rebuilds them, so they hold
     * no state between frames.
     */
    private Path pathTop = new Path();
    private Path pathMid = new Path();
    private Path pathBottom = new Path();
    /**
     * These are the three cloud-band baselines. onSizeChanged sets them to 25%, 50% and 75% of the
     * view height.
     */
    private float topY = 0.0f;
    private float midY = 0.0f;
    private float bottomY = 0.0f;
    private float labelY = 0.0f;
    private float width = 100.0f;
    private float height = 100.0f;
    private float pointerX = 50.0f;
    private float hourWidth = 25.0f;
    private float unitWidth = 5.0f;
    private float barTextSize = 20.0f;
    /**
     * firstIndex is the first series row shown and comes from indices[0]. hourOffset comes from
     * indices[1] and shifts every cloud point right by hourOffset/24 of the width.
     */
    private float firstIndex = 0.0f;
    private float hourOffset = 0.0f;
    protected Location data;
    private String labelHigh = "70%";
    private String labelMid = "50%";
    private String labelLow = "20%";
    private String labelEmpty = "";
    private Path gridPathTop = new Path();
    private Path gridPathMid = new Path();
    private Path gridPathBottom = new Path();
    /**
     * This flag makes sure the observers are registered once, even though onSizeChanged runs on
     * every resize.
     */
    private boolean observing;

    private void drawGridLines(Canvas canvas) {

        // The colour is reset to light grey on every draw, so the yellow highlight disappears once
        // another item becomes current.
        outlinePaint.setColor(Color.LTGRAY);
        if (pageIndex == currentIndex) outlinePaint.setColor(Color.YELLOW);

        canvas.drawPath(gridPathTop, outlinePaint);
        canvas.drawPath(gridPathMid, outlinePaint);
        canvas.drawPath(gridPathBottom, outlinePaint);
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);

        pageIndex = 5;

        if (!isInEditMode()) {
            this.setBackgroundColor(Color.TRANSPARENT);
            this.rainPaint.setColor(getResources().getColor(R.color.rain));
            this.rainPaint.setAntiAlias(true);
            this.rainPaint.setStyle(Paint.Style.FILL);
            this.capePaint.setColor(getResources().getColor(R.color.cape));
            this.capePaint.setAntiAlias(true);
            this.capePaint.setStyle(Paint.Style.FILL);
            this.cloudPaint.setColor(getResources().getColor(R.color.cloud_fill));
            this.cloudPaint.setStrokeWidth(0.0f);
            this.cloudPaint.setAntiAlias(true);
            this.cloudPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
    }

    public void drawCape(Canvas canvas) {
        // Nine slots, i = 0..8, each reading row firstIndex + i.
        int i = 0;
        while (true) {
            if (i > 8) {
                return;
            }
            int index = (int) this.firstIndex + i;
            if (isValidIndex(index, 0)) {
                // log1p compresses large values, and the result is capped at a quarter of the
                // height. Example: cape 999 gives ln(1000) × 2.9 ≈ 20px, which a 100px tall view
                // keeps below its 25px cap.
                float capeHeight = (float) Math.log1p((double) this.data.activeSeries.cape[index]) * 2.9f;
                if (capeHeight > this.height * 0.25f) {
                    capeHeight = this.height * 0.25f;
                }
                // A cape of 0 gives a height of 0, so no bar is drawn for that slot.
                if (capeHeight > 0.0) {
                    // Bars are anchored to the bottom edge and are sixteenthWidth wide. Each one
                    // starts at sixteenthWidth + i*eighthWidth and has 7px corners.
                    canvas.drawRoundRect((float) i * this.eighthWidth + this.sixteenthWidth, this.height - capeHeight, this.sixteenthWidth * 2.0f + (float) i * this.eighthWidth, this.height, 7.0f, 7.0f, this.capePaint);
                }
            }
            i++;
        }
    }

    public void drawCloudArea(Canvas canvas) {
        if (this.data != null && this.data.activeSeries != null) {
            // Full 100% cover raises a band by 13% of the view height. On a 100px view that is
            // 13px, about half the 25px gap between baselines.
            float scale = (this.height / 100.0f) * 0.13f;
            this.pathTop.reset();
            this.pathMid.reset();
            this.pathBottom.reset();
            // Each band starts on its baseline at x = 0. After its points are added it runs to
            // (width, baseline) and closes, so the fill lies between the cover curve and the
            // baseline.
            this.pathTop.moveTo(0.0f, this.topY);
            this.pathMid.moveTo(0.0f, this.midY);
            this.pathBottom.moveTo(0.0f, this.bottomY);
            float step = 0.0f;
            for (int i = 0; i <= 8; i++) {
                int index = (int) this.firstIndex + i;
                // A negative index is skipped without advancing step, so the first real row is
                // drawn at slot 0. With firstIndex -2, row 0 lands at x = hourOffset × width / 24.
                if (index >= 0) {
                    // Example: width 240, step 2 and hourOffset 3 give 60 + 30 = 90.
                    float x = (this.width / 8.0f) * step + this.hourOffset * (this.width / 24.0f);
                    step++;
                    // An invalid row still advances step but adds no point. The path then joins
                    // its neighbours with a straight line across that slot.
                    if (isValidIndex(index, 0)) {
                        float topHeight = this.data.activeSeries.highCloudCover[index] * scale;
                        float midHeight = this.data.activeSeries.midCloudCover[index] * scale;
                        float bottomHeight = this.data.activeSeries.lowCloudCover[index] * scale;
                        if (this.data.activeSeries != null) {
                            this.pathTop.lineTo(x, this.topY - topHeight);
                            this.pathMid.lineTo(x, this.midY - midHeight);
                            this.pathBottom.lineTo(x, this.bottomY - bottomHeight);
                        }
                    }
                }
            }
            this.pathTop.lineTo(this.width, this.topY);
            this.pathTop.close();
            canvas.drawPath(this.pathTop, this.cloudPaint);
            this.pathMid.lineTo(this.width, this.midY);
            this.pathMid.close();
            canvas.drawPath(this.pathMid, this.cloudPaint);
            this.pathBottom.lineTo(this.width, this.bottomY);
            this.pathBottom.close();
            canvas.drawPath(this.pathBottom, this.cloudPaint);
        }
    }

    public void drawPointer(Canvas canvas) {
        canvas.drawLine(this.pointerX, 0.0f, this.pointerX, this.height, this.gridPaint);
    }

    public void drawRain(Canvas canvas) {
        int i = 0;
        while (true) {
            if (i > 8) {
                return;
            }
            int index = (int) this.firstIndex + i;
            if (isValidIndex(index, 0)) {
                // Rain uses a steeper scale than cape. Rain 1 gives ln 2 × 20 ≈ 13.9px, again
                // capped at a quarter of the height.
                float rainHeight = (float) Math.log1p((double) this.data.activeSeries.rain[index]) * 20.0f;
                if (rainHeight > this.height * 0.25f) {
                    rainHeight = this.height * 0.25f;
                }
                // Bars shorter than 0.1px, which includes zero rain, are not drawn.
                if (rainHeight >= 0.1) {
                    // Rain bars start at twentyFourthWidth*3*i and are sixteenthWidth wide. This
                    // spacing is independent of the cape bars.
                    canvas.drawRoundRect(this.twentyFourthWidth * i * 3f, this.height - rainHeight, this.twentyFourthWidth * i * 3f + this.sixteenthWidth, this.height, 7.0f, 7.0f, this.rainPaint);
                }
            }
            i++;
        }
    }

    /**
     * An index is valid when it lies in 0..humidity.length+margin-1 and does not exceed rowsCopy. A row
     * whose humidity is negative is treated as missing. Every call here passes margin = 0. The method
     * requires data and activeSeries to be non-null.
     */
    public boolean isValidIndex(int index, int margin) {
        if (index < 0 || index >= this.data.activeSeries.humidity.length + margin || this.data.activeSeries.humidity[index] < 0.0f || index > this.data.activeSeries.rowsCopy) {
            return false;
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The draw helpers read activeSeries arrays directly, so nothing is drawn before the first
        // Location with data arrives.
        if (this.data == null || this.data.activeSeries == null) return;
        if (this.data != null && this.data.activeSeries != null) {
            updateFrame();
            drawRain(canvas);
            drawCape(canvas);
            drawCloudArea(canvas);
            drawPointer(canvas);
            drawGridLines(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int viewWidth, int viewHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(viewWidth, viewHeight, oldWidth, oldHeight);

        if (isInEditMode()) {
            return;
        }

        // The context must be a LifecycleOwner. LiveData delivers values only while that owner is
        // active and drops the observers when it is destroyed.
        if (!observing) {
            observing = true;
            this.viewModel.getLocation().observe((LifecycleOwner) getContext(), new Observer<Location>() {
                @Override
                public void onChanged(Location location) {
                    data = location;
                    invalidate();
                }
            });

            this.viewModel.getDayIndices().observe((LifecycleOwner) getContext(), new Observer<Integer[]>() {
                @Override
                public void onChanged(Integer[] indices) {
                    // The indices array needs at least two entries. The first becomes the starting
                    // row and the second the hour shift used by drawCloudArea.
                    firstIndex = indices[0];
                    hourOffset = (float)indices[1];
                    invalidate();
                }
            });

            this.viewModel.getCursorFraction().observe((LifecycleOwner) getContext(), new Observer<Float>() {
                @Override
                public void onChanged(Float value) {
                    // The value is a fraction of the view width. Example: 0.5 on a 200px view puts
                    // the pointer at x 100.
                    setxPointer(value);
                    invalidate();
                }
            });
        }

        this.topY = 0.25f * ((float) viewHeight);
        this.midY = 0.5f * ((float) viewHeight);
        this.bottomY = 0.75f * ((float) viewHeight);
        this.labelY = 0.77f * ((float) viewHeight);
        // The grid paths are rebuilt only on resize, so onDraw just strokes them.
        this.gridPathTop.reset();
        this.gridPathMid.reset();
        this.gridPathBottom.reset();
        this.gridPathTop.moveTo(0.0f, this.topY);
        this.gridPathTop.lineTo(geometry.chartWidth, this.topY);
        this.gridPathMid.moveTo(0.0f, this.midY);
        this.gridPathMid.lineTo(geometry.chartWidth, this.midY);
        this.gridPathBottom.moveTo(0.0f, this.bottomY);
        this.gridPathBottom.lineTo(geometry.chartWidth, this.bottomY);
        this.width = (float) viewWidth;
        this.height = (float) viewHeight;
        // The view width is split into 23 hour columns and 100 units. Bar text is sized at
        // height/5.5, so a 110px tall view gives 20px text.
        this.hourWidth = ((float) viewWidth) / 23.0f;
        this.unitWidth = ((float) viewWidth) / 100.0f;
        this.barTextSize = ((float) viewHeight) / 5.5f;
        this.rainPaint.setTextSize(this.barTextSize);
        this.capePaint.setTextSize(this.barTextSize);
        this.gridPaint.setColor(getContext().getResources().getColor(R.color.white));
        this.gridPaint.setStrokeWidth(1.0f);
        this.outlinePaint.setColor(getResources().getColor(R.color.white));
        this.outlinePaint.setStrokeWidth(1.0f);
        this.outlinePaint.setAntiAlias(true);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setPathEffect(new DashPathEffect(new float[]{20.0f, 10.0f, 20.0f}, 0.0f));
    }

    public void setxPointer(float f) {
        // The pointer uses the width from the last resize. Values already pushed are not rescaled
        // when the size changes.
        this.pointerX = this.width * f;
    }

    public ViewNavigationClud(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // In edit mode initialize is skipped and viewModel stays null. onSizeChanged returns
        // early in that case, so the null is never dereferenced.
        if (!isInEditMode()) {
            initialize(context);
        }
    }

    /**
     * This empty hook runs at the start of every onDraw, before anything is drawn. A subclass can
     * override it to adjust layout fields for the frame.
     */
    public void updateFrame() {
    }

}
