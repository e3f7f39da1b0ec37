/*
 * Shows the humidity scale image as background on every draw and labels it 0 to 100 percent in
 * steps of 20 through drawAxis with scale 1 and style 0. Only the Context reaches the superclass
 * constructor.
 */
package origo.weathi.client.xcpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import origo.weathixcpro.R;

import app.aero.chart.AxisLabelView;

public class ViewScaleHumi_h extends AxisLabelView

{

    Drawable icon = getResources().getDrawable(R.drawable.scale7_humi);
    float[] percentLevels = {0,20,40,60,80,100};
    float labelScale = 1.0f;
    int labelStyle = 0;


    public ViewScaleHumi_h (Context ctx, AttributeSet att)
    {
        super(ctx);



    }



    @Override
    public void onDraw(Canvas canvas)

    {
        setBackground(icon);
        drawAxis(canvas,"%", percentLevels, labelScale, labelStyle);

    }


}
