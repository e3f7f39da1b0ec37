/*
 * Draws a row of numeric axis labels with a unit caption near the top of the view, and keeps the
 * selected speed and temperature units in step with the shared WeatherViewModel. The constructor
 * subscribes to both units, onSizeChanged sets the text size from the height, and drawAxis lays
 * the labels out using the sizes stored there.
 */
package app.aero.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import origo.weathixcpro.R;

public class AxisLabelView extends View {
    public Paint centerPaint = new Paint();
    public Paint rightPaint = new Paint();
    public float tickSpacing;
    /**
     * speedTicksKt and speedTicksKmh are speedTicksMs scaled by about 1.94 and 3.6, so 8 gives 16
     * and 29. tempTicksF is tempTicksC in Fahrenheit, so 0 gives 32.
     */
    public float[] speedTicksMs = {0, 2, 4, 8, 12, 16, 20 };
    public float[] speedTicksKt = {0, 4, 8, 16, 23, 31, 39 };
    public float[] speedTicksKmh = {0, 7, 14, 29, 43, 58, 72 };
    public float[] tempTicksC = {-40, -20, -10, 0, 10, 20, 30 };
    public float[] tempTicksF = {-40, -4, 14, 32, 50, 68, 86};
    public float viewHeight = 0f;
    public float viewWidth = 0f;
    public float scaleFactor = 1.0f;
    public float textSize = 18f;
    public int speedUnit = 0;
    public int temperatureUnit = 0;
    public void drawAxis(Canvas canvas, String units, float[] labels, float scale,  int precision)
    {
        String text;
        float posX;
        float posY;
        // Seven labels on a 650 px wide view give 650 / 6.5 = 100 px steps, placing ticks at 0 to
        // 600.
        tickSpacing = viewWidth / (labels.length -0.5f);
        for (int i = 0; i < labels.length; i++) {
            // The width of 10 pads the number with leading spaces, and centerPaint centres the
            // whole string, so the digits sit right of posX; precision 2 turns 8 into "
            // 8.00".
            text = String.format("%10." + precision + "f", labels[i]);
            posX = tickSpacing * i;
            // Reduces to textSize, so the baseline sits one text height below the top.
            posY = viewHeight - (viewHeight - textSize);
            canvas.drawText(text, posX, posY, centerPaint);
        }
        canvas.drawText( units, viewWidth * 0.1f, viewHeight - (viewHeight - textSize), centerPaint);
    }
    public AxisLabelView(Context context) {
        super(context);
        centerPaint.setColor(getResources().getColor(R.color.white));
        centerPaint.setStrokeWidth(1);
        centerPaint.setAntiAlias(true);
        centerPaint.setTextAlign(Paint.Align.CENTER);

        rightPaint.setColor(getResources().getColor(R.color.white));
        rightPaint.setStrokeWidth(1);
        rightPaint.setAntiAlias(true);
        rightPaint.setTextAlign(Paint.Align.RIGHT);

        // The context must be both a ViewModelStoreOwner and a LifecycleOwner, or these casts
        // throw ClassCastException.
        WeatherViewModel viewModel = new ViewModelProvider((ViewModelStoreOwner) getContext())
                .get(WeatherViewModel.class);

        viewModel.getSpeedUnit().observe((LifecycleOwner) getContext(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer newValue) {
                speedUnit = newValue;
                invalidate();
            }
        });
        viewModel.getTemperatureUnit().observe((LifecycleOwner) getContext(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer newValue) {
                temperatureUnit = newValue;
                invalidate();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewHeight = h;
        viewWidth = w;
        // A 28 px tall view gets 20 px text; only centerPaint is resized here.
        textSize = viewHeight /1.4f;
        centerPaint.setTextSize(textSize);

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
