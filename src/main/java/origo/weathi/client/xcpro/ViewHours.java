/*
 * Draws a horizontal hour axis: a tick mark for each hour, or the hour's number for every third
 * hour, at x positions that the ChartScale gives. The constructor creates the paints and then
 * calls init, which casts the context to ActivityMain and creates the ChartScale. onSizeChanged
 * hands the new size to that scale and sets the text sizes, and onDraw calls drawHours with them.
 * Outside edit mode, onSizeChanged must run before onDraw, or the text size stays at its default.
 * In edit mode all of this is skipped and model stays null. setType chooses between two layouts:
 * type 1 stops at hour 22 and adds an "LT" label near the right edge.
 */
package origo.weathi.client.xcpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import origo.weathixcpro.R;

import app.aero.chart.ChartScale;

public class ViewHours extends View {
    public ActivityMain activity;
    public ChartScale model;
    float smallTextSize;
    Paint tickPaint;
    float textSize;
    Paint textPaint;
    Paint labelPaint;
    int type;

    public void drawHours(Canvas canvas) {
        // All vertical positions are fractions of model.chartHeight. With chartHeight 40, ticks
        // run from y 12 to 24 and labels sit on a baseline at 27.6.
        float labelY = this.model.chartHeight * 0.69f;
        float tickTop = this.model.chartHeight * 0.3f;
        float tickBottom = this.model.chartHeight * 0.6f;
        if (this.type != 1) {
            for (int i = 1; i <= 23; i++) {
                float x = this.model.hourToX(i);
                // Hours 3, 6, …, 21 get their number, centred on x because textPaint is
                // CENTER-aligned. Every other hour gets a tick line.
                if (i % 3 != 0) {
                    canvas.drawLine(x, tickTop, x, tickBottom, this.tickPaint);
                } else {
                    canvas.drawText("" + i, x, labelY, this.textPaint);
                }
            }
        }
        int hour = 1;
        // Type 1 stops at hour 22, so the "LT" label at 96.8% of chartWidth has the right edge to
        // itself.
        if (this.type == 1) {
            while (hour <= 22) {
                float hourX = this.model.hourToX(hour);
                if (hour % 3 != 0) {
                    canvas.drawLine(hourX, tickTop, hourX, tickBottom, this.tickPaint);
                } else {
                    canvas.drawText("" + hour, hourX, labelY, this.textPaint);
                }
                hour++;
            }
        }
        if (this.type == 1) {
            canvas.drawText("LT", this.model.chartWidth * 0.968f, labelY, this.textPaint);
        }
    }

    public void init(Context context) {
        if (!isInEditMode()) {
            // The hosting context must be an ActivityMain. Any other context makes this cast throw
            // ClassCastException.
            this.activity = (ActivityMain) context;
            this.model = new ChartScale();

            // The paints were created in the constructor before init was called. Calling init
            // before they exist would throw a NullPointerException here.
            this.tickPaint.setColor(getContext().getResources().getColor(R.color.white));
            this.tickPaint.setStrokeWidth(1.0f);
            this.tickPaint.setTextAlign(Paint.Align.CENTER);
            this.tickPaint.setAntiAlias(true);

            this.textPaint.setColor(getContext().getResources().getColor(R.color.white));
            this.textPaint.setStrokeWidth(1.0f);
            this.textPaint.setTextAlign(Paint.Align.CENTER);
            this.textPaint.setAntiAlias(true);

            this.labelPaint.setColor(getContext().getResources().getColor(R.color.white));
            this.labelPaint.setStrokeWidth(1.0f);
            this.labelPaint.setTextSize(12.0f);
            this.labelPaint.setTextAlign(Paint.Align.CENTER);
            this.labelPaint.setAntiAlias(true);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            drawHours(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (!isInEditMode()) {
            this.model.setSize(width, height);
            // Text height follows the view height. Example: a 30px tall view gives 20px hour
            // labels.
            this.textSize = height / 1.5f;
            this.smallTextSize = width / 23.0f;
            this.textPaint.setTextSize(this.textSize);
            this.tickPaint.setTextSize(this.smallTextSize);
        }
    }

    public void setType(int i) {
        this.type = i;
    }

    public ViewHours(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The paints are created here, before init, because init only configures them.
        this.model = null;
        this.tickPaint = new Paint();
        this.textPaint = new Paint();
        this.labelPaint = new Paint();
        this.type = 0;
        init(context);
    }
}
