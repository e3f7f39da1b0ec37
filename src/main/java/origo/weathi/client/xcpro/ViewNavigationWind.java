/*
 * Shows wind direction, speed and maximum speed beside an icon, plus an arrow rotated to the
 * direction. WeatherViewModel pushes the values through setWind and the speed unit through
 * setUnits. Both observers are registered the first time onSizeChanged runs with a viewModel.
 * Speeds are stored in m/s and converted at draw time. Pressing the item hides the text and the
 * arrow, while the icon stays visible.
 */
package origo.weathi.client.xcpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import java.util.Locale;

import origo.weathixcpro.R;

import app.aero.chart.NavigationMenuView;

/**
 * Menu item with pageIndex 4. It shows an icon, a direction in degrees, the speed and maximum,
 * and a rotated arrow.
 */
public class ViewNavigationWind extends NavigationMenuView {
    public float degreeX;
    public float degreeY;
    public float iconX;
    public float iconY;
    public float speedX;
    public float speedY;
    public float arrowX;
    public float arrowY;
    private float arrowSize;
    private float viewWidth;
    private float viewHeight;
    /**
     * displaySpeed and displaySpeedMax hold the converted values for the current frame. onDraw
     * overwrites them on every draw.
     */
    private float displaySpeed;
    private float displaySpeedMax;
    private float windSpeed;
    private float windSpeedMax;
    private float windAngle;
    private String unitLabel;
    private int units;
    private Paint arrowPaint;
    private Path arrowPath;
    private boolean observing;

    public ViewNavigationWind(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // These defaults are shown until getWindValues delivers its first value.
        this.displaySpeed = 10.3f;
        this.displaySpeedMax = 10.3f;
        this.windSpeed = 10.3f;
        this.windAngle = 0.0f;
        this.windSpeedMax = 10.3f;
        this.unitLabel = "m";
        initialize(context);
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);

        this.pageIndex = 4;

        this.arrowPaint = new Paint();
        this.arrowPath = new Path();
        this.arrowPaint.setColor(getContext().getResources().getColor(R.color.compass_arrow));
        this.arrowPaint.setAntiAlias(true);
        this.arrowPaint.setStyle(Paint.Style.FILL);

        this.cachedBitmap = icon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_wind);
    }

    public void drawArrow(Canvas canvas, float x, float y, float angle) {
        // The arrow size scales with rangeY. Example: rangeY 80 gives length 8, wings 4px either
        // side at y − 8, a notch at y − 5.33 and the tip at y + 8. With angle 0 the tip points
        // down.
        float arrowLength = geometry.rangeY / 10.0f;
        float wingOffset = 0.5f * arrowLength;

        Matrix matrix = new Matrix();
        matrix.setRotate(angle, x, y);
        this.arrowPath.reset();
        this.arrowPath.moveTo(x, y - arrowLength + arrowLength / 3.0f);
        this.arrowPath.lineTo(x - wingOffset, y - arrowLength);
        this.arrowPath.lineTo(x, y + arrowLength);
        this.arrowPath.lineTo(x + wingOffset, y - arrowLength);
        this.arrowPath.close();
        // The path is built unrotated and then turned by angle degrees about (x, y), so the arrow
        // pivots on its own centre.
        this.arrowPath.transform(matrix);
        canvas.drawPath(this.arrowPath, this.arrowPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (geometry != null) {
            arrowSize = geometry.chartHeight / 7.0f;
            canvas.drawBitmap(cachedBitmap, iconX, iconY, iconPaint);

            if (!getPressed()) {
                // The unit is resolved again on every draw, and any value other than 1 or 2 falls
                // back to m/s. Example: 10 m/s is drawn as 19.4 kt with unit 1, or as 36.0 km with
                // unit 2.
                this.unitLabel = "m";
                this.displaySpeed = this.windSpeed;
                this.displaySpeedMax = this.windSpeedMax;
                if (this.units == 1) {
                    this.unitLabel = "kt";
                    this.displaySpeed = this.windSpeed * 1.943844f;
                    this.displaySpeedMax = this.windSpeedMax * 1.943844f;
                }
                if (this.units == 2) {
                    this.unitLabel = "km";
                    this.displaySpeed = this.windSpeed * 3.6f;
                    this.displaySpeedMax = this.windSpeedMax * 3.6f;
                }
                canvas.drawText(
                        String.format(Locale.getDefault(), "%.0f\u00b0", Float.valueOf(this.windAngle)),
                        this.degreeX,
                        this.degreeY, this.textPaint);
                // The maximum is shown only when it is positive. Example: "10.3/12.0m", otherwise
                // "10.3m".
                if (this.windSpeedMax > 0.0f) {
                    canvas.drawText(
                            String.format(Locale.getDefault(), "%.1f/%.1f%s", Float.valueOf(this.displaySpeed), Float.valueOf(this.displaySpeedMax), this.unitLabel),
                            this.speedX, this.speedY, this.textPaint);
                } else {
                    canvas.drawText(String.format(Locale.getDefault(), "%.1f%s", Float.valueOf(this.displaySpeed), this.unitLabel),
                            this.speedX, this.speedY, this.textPaint);
                }
                drawArrow(canvas, this.arrowX, this.arrowY, this.windAngle);
            } else {
                canvas.drawText("", this.geometry.rangeX * 0.15f, firstLineY, this.textPaint);
                canvas.drawText("", this.geometry.rangeX * 0.0f, secondLineY, this.textPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.viewWidth = (float) width;
        // The view height minus iconMargin on both sides also serves as the icon's scaled height.
        this.viewHeight = ((float) height) - (iconMargin * 2.0f);
        float scaledHeight = viewHeight;

        float ratio = ((float) icon.getHeight() / (float) icon.getWidth());
        cachedBitmap = Bitmap.createScaledBitmap(
                icon,
                (int)(scaledHeight / ratio),
                (int)(scaledHeight), true);

        if (this.viewModel != null) {
            if (!observing) {
                observing = true;
                this.viewModel.getWindValues().observe((LifecycleOwner) getContext(), new Observer<Float[]>() {
                    @Override
                    public void onChanged(Float[] values) {
                        setWind(values);
                    }
                });

                // Here the unit selector comes from speedUnit, whereas the Humi and Temp items use
                // temperatureUnit.
                this.viewModel.getSpeedUnit().observe((LifecycleOwner) getContext(), new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer index) {
                        setUnits(index);
                    }
                });
            }
        }

        // The icon is centred at 40% of rangeX. The arrow pivots one bitmap width to the right of
        // 35% of rangeX, halfway down rangeY.
        iconX = geometry.rangeX * 0.4f - (float)cachedBitmap.getWidth() / 2.0f;
        iconY = iconMargin * 0.9f;
        degreeX = geometry.rangeX * 0.45f;
        degreeY = firstLineY;
        arrowX = geometry.rangeX * 0.35f + cachedBitmap.getWidth();
        arrowY = geometry.rangeY * 0.5f;
        speedX = geometry.rangeX * 0.45f;
        speedY = secondLineY;
    }

    public void setUnits(int index) {
        this.units = index;
        invalidate();
    }

    // values: [0] speed, [1] direction in degrees, [2] maximum speed
    public void setWind(Float[] values) {
        // values needs at least three entries, and any null element throws a NullPointerException
        // when unboxed.
        this.windSpeed = values[0];
        this.windSpeedMax = values[2];
        this.windAngle = values[1];
        invalidate();
    }
}
