/*
 * Shows an icon with the temperature at the cursor position, both driven by WeatherViewModel.
 * onSizeChanged scales the icon and, outside edit mode, registers the cursor-temperature observer
 * and the unit observer the first time; it then sets the icon and text positions. Each observer
 * stores its value and invalidates. onDraw draws the icon, and draws the text only while the item
 * is not pressed, converting from Celsius when unit 1 is chosen.
 */
package origo.weathi.client.xcpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import origo.weathixcpro.R;

import app.aero.chart.NavigationMenuView;

/**
 * Menu item with pageIndex 3 that shows an icon and a temperature.
 */
public class ViewNavigationTemp extends NavigationMenuView {
    private float temperature;
    private String tag;
    public float textY;
    public float textX;
    private int units;
    private boolean observing;
    public float iconX;
    public float iconY;

    public ViewNavigationTemp(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.tag = "ViewNavigationTemp";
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

        pageIndex = 3;
        cachedBitmap = icon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_temp);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInEditMode()) {
            canvas.drawBitmap(cachedBitmap, iconX, iconY, this.iconPaint);
            if (!getPressed()) {
                if (this.units == 0) {
                    // String.format without a Locale uses the default locale. Example: 21.0 is
                    // drawn as "21.0°C".
                    canvas.drawText(String.format("%.1f\u00b0C", this.temperature), textX, textY, textPaint);
                }
                if (this.units == 1) {
                    // Example: −10 °C is drawn as "14.0°F".
                    canvas.drawText(String.format("%.1f\u00b0F", this.temperature * 1.8f + 32.0f), textX, textY, textPaint);
                }
            } else {
                canvas.drawText("", textX, textY, textPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        float scaledHeight = ((float) height) - (iconMargin * 2.0f);
        float ratio = ((float) icon.getHeight() / (float) icon.getWidth());
        cachedBitmap = Bitmap.createScaledBitmap(
                icon, (int)(scaledHeight / ratio), (int)(scaledHeight), true);

        if (!isInEditMode()) {
            if (!observing) {
                observing = true;
                this.viewModel.getCursorTemperature().observe((LifecycleOwner) getContext(), new Observer<Float>() {
                    @Override
                    public void onChanged(Float value) {
                        setTemperature(value);
                    }
                });

                // The unit selector comes from temperatureUnit.
                this.viewModel.getTemperatureUnit().observe((LifecycleOwner) getContext(), new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer index) {
                        setUnits(index);
                    }
                });
            }
        }

        // The icon and the text share the same centre, half of rangeX. The text sits on the
        // baseline firstLineY.
        iconX = geometry.rangeX * 0.5f - cachedBitmap.getWidth() / 2;
        iconY = iconMargin;
        textX = geometry.rangeX * 0.5f;
        textY = firstLineY;
    }

    /**
     * Each new cursor temperature triggers a redraw, so the text follows the cursor.
     */
    public void setTemperature(float value) {
        this.temperature = value;
        invalidate();
    }
}
