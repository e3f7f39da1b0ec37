package origo.weathi.client.xcpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import origo.weathixcpro.R;

import app.aero.chart.AxisLabelView;

public class ViewScaleTemp_h extends AxisLabelView

{

    public Drawable icon = getResources().getDrawable(R.drawable.scale7_temp);
    public int style = 0;

    public ViewScaleTemp_h (Context ctx, AttributeSet att)
    {
        super(ctx);



    }



    /**
     * temperatureUnit chooses the unit: 0 draws tempTicksC in °C, and 1 draws tempTicksF in °F.
     * Any other value leaves only the background.
     */
    @Override
    public void onDraw(Canvas canvas)

{
    setBackground(icon);


        if(temperatureUnit==0)
            drawAxis(canvas,"°C", tempTicksC, scaleFactor, style);
        if(temperatureUnit==1)
            drawAxis(canvas,"°F", tempTicksF, scaleFactor, style);
    }



}
