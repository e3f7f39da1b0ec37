/*
 * Draws the wind scale image behind speed labels. The inherited speedUnit picks one of three fixed
 * seven-value arrays, which goes to drawAxis with scale 1 and style 0.
 */
package origo.weathi.client.xcpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import origo.weathixcpro.R;

import app.aero.chart.AxisLabelView;

public class ViewScaleWind_h extends AxisLabelView

{

     Drawable icon = getResources().getDrawable(R.drawable.scale7_wind);
    /**
     * The arrays line up by index as about equal speeds, e.g. 4 m/s, 8 kt and 14 km/h, so changing
     * one value means changing its partners.
     */
    public float[] speedsMs = {0,2,4,8,12,16,20};
    public float[] speedsKt = {0,4,8,16,23,31,39};
    public float[] speedsKmh = {0,7,14,29,43,58,72};



    public ViewScaleWind_h (Context ctx, AttributeSet att)
    {
        super(ctx);



    }



        /**
         * speedUnit 0, 1 and 2 pick m/s, kt and km/h; other values draw no labels.
         */
        @Override
        public void onDraw(Canvas canvas)

        {
            setBackground(icon);

            if(speedUnit==0)
                drawAxis(canvas,"m/s", speedsMs,1,0);

            if(speedUnit==1)
                drawAxis(canvas,"kt", speedsKt,1,0);

            if(speedUnit==2)
                drawAxis(canvas,"km/h", speedsKmh,1,0);

        }


}
