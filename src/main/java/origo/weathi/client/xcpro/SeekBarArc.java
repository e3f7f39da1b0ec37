/*
 * Draws a compass dial with a filled arc between two bearings and lets the user drag either end to
 * change it. Bearings are degrees clockwise from north. angleBetween turns a touch point into a
 * bearing, onTouchEvent moves the grabbed end, and onDraw draws the arc, compass letters and a
 * from/to label. The view system calls onSizeChanged before the first draw, and it sets the
 * center, radius and bounds the other methods use. setAngelDeviation and setAngelDirect set the
 * arc from a middle bearing and a half-width, and the two getters derive those back from the ends.
 */
package origo.weathi.client.xcpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

import origo.weathixcpro.R;

public class SeekBarArc extends View {

    private final RectF arcBounds = new RectF();
    private final RectF outerBounds = new RectF();
    private final Paint ringPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint markerPaint = new Paint();
    private final Paint labelPaint = new Paint();
    private final Paint textPaint = new Paint();
    /**
     * The arc runs clockwise from startAngle to endAngle and may cross north.
     */
    private float startAngle = 20;
    /**
     * Canvas angles start at east and turn clockwise, so adding -90 puts bearing 0 at the top.
     */
    private float rotationOffset = -90;
    private float endAngle = 340;
    private float angelDeviation = 20;
    private float angelDirect = 0;
    private float width, height, centerX, centerY;
    float ratio = 0.5f, left, top, right, bottom, radius, strokeInset, tickLength;

    public SeekBarArc(Context context, AttributeSet attrs) {
        super(context, attrs);

        ringPaint.setColor(Color.argb(100, 255, 255, 255));

        gridPaint.setColor(Color.rgb(70, 70, 70));
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint.setStrokeWidth(6f);

        markerPaint.setColor(Color.rgb(70, 70, 70));
        markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        markerPaint.setStrokeWidth(6f);

        progressPaint.setColor(Color.argb(235, 74, 138, 255));
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(1f);
        progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setStrokeWidth(2.2f);
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint.setColor(getResources().getColor(R.color.noti_text));
        textPaint.setStrokeWidth(2.2f);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28f);
    }

    /**
     * With center (100,100), a touch at (100,40) gives adjac 0 and oppos -60. acos gives 90°,
     * oppos < 0 makes it 270, and adding 90 then taking mod 360 gives 0 (north). A touch at
     * (160,100) gives 0 + 90 = 90 (east). A touch on the center has hyp 0 and yields 90.
     */
    public double angleBetween(Point center, Point current) {
        double adjac, oppos, hyp;
        double theta;

        adjac = current.x - center.x;
        oppos = current.y - center.y;

        hyp = Math.sqrt(adjac * adjac + oppos * oppos);

        if (hyp > 0) {
            theta = Math.acos(adjac / hyp);
        } else {
            theta = 0;
        }
        //Convert rad to degrees
        theta *= 180 / Math.PI;
        if (oppos < 0) {
            //Adjust by subtracting from 360 degrees, the screen Y axis is inverted
            theta = 360 - theta;
        }
        //Offset the angle so 0 degrees is toward the top
        theta += 90;

        theta %= 360;
        return theta;
    }

    /**
     * When start is past end the arc crosses north, so start is shifted back by 360 first: start
     * 340, end 20 gives (20 + 20) / 2 = 20. With equal ends neither branch runs and the last
     * stored value is returned.
     */
    public float getAngelDeviation() {
        if (startAngle < endAngle) {
            angelDeviation = (endAngle - startAngle) / 2;
        }
        if (startAngle > endAngle) {
            angelDeviation = (endAngle - (startAngle - 360)) / 2;
        }
        return angelDeviation;
    }

    /**
     * Midpoint bearing with the same wrap handling: start 340, end 20 gives 0, and the defaults 20
     * and 340 give 180. Adding 360 before % keeps a negative midpoint in range, since Java's %
     * keeps the sign: start 300, end 10 gives -25, returned as 335.
     */
    public float getAngelDirect() {
        if (startAngle < endAngle) {
            angelDirect = (endAngle + startAngle) / 2;
        }
        if (startAngle > endAngle) {
            angelDirect = (endAngle + (startAngle - 360)) / 2;
        }
        return (angelDirect + 360) % 360;
    }

    @Override
    public void onDraw(Canvas canvas) {
        //end, big
        canvas.drawArc(outerBounds, rotationOffset + startAngle, 0, true, gridPaint);
        // Both this call and the one above use a zero sweep at one end's bearing, on outerBounds,
        // which extend strokeInset past arcBounds on each side.
        canvas.drawArc(outerBounds, rotationOffset + endAngle, 0, true, markerPaint);

        if (startAngle < endAngle) {
            canvas.drawArc(arcBounds, rotationOffset + startAngle, endAngle - startAngle, true, progressPaint);
        } else {
            // An arc crossing north is drawn as two wedges, start to north and north to end: start
            // 340, end 20 draws 20° and then 20°. Equal ends also land here and fill the whole
            // circle, since 360 - start + end is 360.
            canvas.drawArc(arcBounds, rotationOffset + startAngle, 360 - startAngle, true, progressPaint);
            canvas.drawArc(arcBounds, rotationOffset + 0, endAngle, true, progressPaint);
        }
        Rect rect = new Rect();
        String fmt = "from:%.0f...to:%.0f°";
        // Locale.US fixes the number format whatever the device locale; %.0f rounds to whole
        // degrees.
        String txtShow = String.format(Locale.US, fmt, startAngle, endAngle);
        labelPaint.getTextBounds(txtShow, 0, txtShow.length(), rect);
        // A quarter of the label's measured height spaces the N, S, W and E letters in from the
        // circle edge, so they scale with the text size set in onSizeChanged.
        float offset = Math.abs(rect.height()) / 4;
        canvas.drawText("N", centerX, top + offset * 3.5f, labelPaint);
        canvas.drawText("S", centerX, bottom - offset * 1.3f, labelPaint);
        canvas.drawText("W", left + offset * 2, centerY + offset, labelPaint);
        canvas.drawText("E", right - offset * 2.5f, centerY + offset, labelPaint);

        // Draw axes

        canvas.drawLine(left + tickLength, centerY, right - tickLength, centerY, labelPaint);
        canvas.drawLine(centerX, top + tickLength, centerX, bottom - tickLength, labelPaint);

        canvas.drawCircle(centerX, centerY, radius * 0.6f, ringPaint);
        canvas.drawText(txtShow, centerX, centerY - 5, textPaint);
    }

    @Override
    protected void onSizeChanged(
            int w, int h,
            int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        width = w;
        height = h;
        // Text size follows the width: a 450 px wide view gets 30 px text.
        labelPaint.setTextSize(width / 15);
        textPaint.setTextSize(width / 15);

        centerX = width / 2f;
        centerY = height / 2f;//may differ
        ratio = 0.9f;
        // The radius is 90% of the smaller half side: a 400 by 300 view gives 0.9 * 150 = 135.
        radius = ratio * centerX;

        if (width > height) {
            radius = ratio * centerY;//adapt
        }

        left = centerX - radius;
        top = centerY - radius;
        right = centerX + radius;
        bottom = centerY + radius;

        arcBounds.set(left, top, right, bottom);

        strokeInset = radius / 8f;
        // tickLength shortens each axis line by a third of the radius at both ends.
        tickLength = radius / 3f;

        outerBounds.set(left - strokeInset, top - strokeInset, right + strokeInset, bottom + strokeInset);
    }

    /**
     * 0 when no end is held, 1 for the start end and 2 for the end end, matching minThumb and
     * maxThumb below.
     */
    private int touchedThumb = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int minThumb = 1, maxThumb = 2;
        float touchx = event.getX();
        float touchy = event.getY();

        Point center = new Point();
        Point current = new Point();
        center.set((int) centerX, (int) centerY);
        current.set((int) touchx, (int) touchy);

        // Truncated to whole degrees, so a dragged end always holds an integer bearing.
        int angle = (int) angleBetween(center, current);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A thumb is grabbed within ±10° of its angle, across north too. The end thumb is
                // checked second, so it wins when both windows match.
                if (Math.abs((angle - startAngle + 540) % 360 - 180) < 10) {
                    // Example: angle 358 and start 5 give (358 - 5 + 540) % 360 = 173, and |173 -
                    // 180| = 7, so the start end is grabbed across north.
                    touchedThumb = minThumb;
                }
                if (Math.abs((angle - endAngle + 540) % 360 - 180) < 10) {
                    touchedThumb = maxThumb;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Releasing drops the grab, so a later move changes nothing until a new down lands
                // near an end.
                touchedThumb = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchedThumb == minThumb) {
                    // Nothing ties the ends together, so start may pass end; onDraw then takes its
                    // wrap branch.
                    startAngle = angle;
                }
                if (touchedThumb == maxThumb) {
                    endAngle = angle;
                }
                invalidate();
                break;
        }
        // Returning true for every event keeps the gesture's later move and up events coming to
        // this view.
        return true;
    }

    public void setAngelDeviation(float angelDeviation) {
        this.angelDeviation = angelDeviation;
    }

    /**
     * Uses the stored angelDeviation, so setAngelDeviation must be called first. The local is
     * raised by 360 so that neither result goes negative under %: direct 10 with deviation 20
     * gives start 350 and end 30. The field keeps the value as passed.
     */
    public void setAngelDirect(float angelDirect) {
        this.angelDirect = angelDirect;
        angelDirect = angelDirect + 360;
        startAngle = (angelDirect - angelDeviation) % 360;
        endAngle = (angelDirect + angelDeviation) % 360;
    }
}
