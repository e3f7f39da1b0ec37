/*
 * Shows an icon with a humidity percentage and a temperature, both fed from WeatherViewModel.
 * onSizeChanged scales the icon to the view height and, when a viewModel exists, registers the
 * humidity/temperature observer and the unit observer the first time. It then places the icon and
 * the two text lines. onDraw always draws the icon, but draws the values only while the item is
 * not pressed. The temperature is converted to the chosen unit at draw time.
 */
package origo.weathi.client.xcpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import java.util.Locale;

import origo.weathixcpro.R;

import app.aero.chart.NavigationMenuView;

/**
 * Menu item with pageIndex 2. It shows an icon, a humidity percentage and a temperature.
 */
public class ViewNavigationHumi extends NavigationMenuView {
    /**
     * Temperature is kept in Celsius. Unit 1 converts it to Fahrenheit when drawn, and a unit
     * other than 0 or 1 shows no temperature.
     */
    private float temperature;
    private float humidity;
    public float tempY;
    public float humiY;
    public float tempX;
    public float humiX;
    public float iconX;
    public float iconY;
    private int units;
    private boolean observing;

    public ViewNavigationHumi(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.temperature = 0.0f;
        // These defaults are shown until getHumidityValues delivers its first value.
        this.humidity = 50.0f;
        this.units = 0;
        initialize(context);
    }

    private void setUnits(int i) {
        this.units = i;
        invalidate();
    }


    @Override
    public void initialize(Context context) {
        super.initialize(context);
        pageIndex = 2;
        cachedBitmap = icon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_humi);
    }

    public void setValues(float humidity, float temperature) {
        this.humidity = humidity;
        this.temperature = temperature;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (geometry != null) {
            canvas.drawBitmap(cachedBitmap, iconX, iconY, iconPaint);
            if (!getPressed()) {
                // The humidity is rounded to a whole number using the device locale. Example: 57.6
                // is drawn as "58%".
                canvas.drawText(String.format(Locale.getDefault(), "%.0f%%", Float.valueOf(this.humidity)),
                        humiX, humiY, textPaint);
                if (this.units == 0) {
                    canvas.drawText(String.format(Locale.getDefault(), "%.1f\u00b0C", Float.valueOf(this.temperature)),
                            tempX,
                            tempY, textPaint);
                }
                if (this.units == 1) {
                    // Example: 20 °C is drawn as "68.0°F".
                    canvas.drawText(String.format(Locale.getDefault(), "%.1f\u00b0F", Float.valueOf(this.temperature * 1.8f + 32.0f)),
                            tempX,
                            tempY, textPaint);
                }
            } else {
                // While pressed, empty strings are drawn, which hides both values. firstLineY and
                // secondLineY serve as text baselines.
                canvas.drawText("", this.humiX, firstLineY, textPaint);
                canvas.drawText("", this.tempX, secondLineY, textPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The icon is scaled to the height minus iconMargin above and below, keeping its aspect
        // ratio.
        float scaledHeight = ((float) height) - (iconMargin * 2.0f);
        float ratio = (float) icon.getHeight() / icon.getWidth();
        cachedBitmap = Bitmap.createScaledBitmap(
                icon,
                (int) (scaledHeight / ratio), (int) scaledHeight,
                true);

        if (viewModel != null) {
            if (!observing) {
                observing = true;
                this.viewModel.getHumidityValues().observe((LifecycleOwner) getContext(), new Observer<Float[]>() {
                    @Override
                    public void onChanged(Float[] x) {
                        // x[0] is the humidity and x[1] the temperature, matching setValues'
                        // parameter order.
                        setValues(x[0], x[1]);
                    }
                });

                this.viewModel.getTemperatureUnit().observe((LifecycleOwner) getContext(), new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer index) {
                        setUnits(index);
                    }
                });
            }
        }

        // The icon is centred at half of rangeX. Both text lines start at 52% of rangeX, on the
        // baselines firstLineY and secondLineY.
        iconX = geometry.rangeX * 0.5f - cachedBitmap.getWidth() / 2;
        iconY = iconMargin;
        humiX = geometry.rangeX * 0.52f;
        humiY = firstLineY;
        tempX = geometry.rangeX * 0.52f;
        tempY = secondLineY;
    }
}
