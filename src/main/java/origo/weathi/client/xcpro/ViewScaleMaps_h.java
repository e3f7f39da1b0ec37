/*
 * Draws a legend for the map layer chosen by setLayer. setLayer stores layer, variant, rainKind
 * and cloudKind, points currentScale at one of the preloaded drawables and calls invalidate.
 * onDraw then sets that drawable as background and labels it through the inherited drawAxis. Cloud
 * and rain layers are split further by fixed kind codes. Wind and temperature labels also follow
 * the inherited speedUnit and temperatureUnit at draw time. Until setLayer is called, layer is 0,
 * so the grey scale shows with no labels.
 */
package origo.weathi.client.xcpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import origo.weathixcpro.R;

import app.aero.chart.AxisLabelView;

public class ViewScaleMaps_h extends AxisLabelView
{

    String tag="ViewScaleMaps_h";

    /**
     * Every scale image is loaded once per instance when the view is built, so setLayer only swaps
     * references.
     */
    private final Drawable greyScale = getResources().getDrawable(R.drawable.scale_grey, null);
    private final Drawable instabilityScale = getResources().getDrawable(R.drawable.scale7_insta, null);
    private final Drawable rainScale = getResources().getDrawable(R.drawable.scale6_rain,null);
    private final Drawable cloudDownScale = getResources().getDrawable(R.drawable.scale7_cl_dwn, null);
    private final Drawable cloudMidScale = getResources().getDrawable(R.drawable.scale7_cl_mid, null);
    private final Drawable cloudTopScale = getResources().getDrawable(R.drawable.scale7_cl_top, null);
    private final Drawable pressureScale = getResources().getDrawable(R.drawable.scale6_pmsl, null);
    private final Drawable tempScale = getResources().getDrawable(R.drawable.scale7_temp, null);
    private final Drawable humiScale = getResources().getDrawable(R.drawable.scale7_humi, null);
    private final Drawable windScale = getResources().getDrawable(R.drawable.scale7_wind, null);
    private final Drawable jetScale = getResources().getDrawable(R.drawable.scale6_jet, null);
    private final Drawable capeScale = getResources().getDrawable(R.drawable.scale7_cape, null);
    private final Drawable niceScale = getResources().getDrawable(R.drawable.scale7_nice, null);
    private final Drawable convScale = getResources().getDrawable(R.drawable.scale7_conv, null);
    private final Drawable cclScale = getResources().getDrawable(R.drawable.scale7_ccl, null);
    private final Drawable clhiScale = getResources().getDrawable(R.drawable.scale7_clhi, null);



    private Drawable currentScale = greyScale;




    float distanceFactor = 0.29f;
    float speedFactor = 0.57f;
    public float[] speedKmhValues = {80,120,160,220,260};
    /**
     * Each km/h value is multiplied by 0.29, divided by 10, truncated and multiplied by 10, so it
     * rounds down to tens: 80 gives 23.2, then 2, then 20, and 160 gives 46.4, then 40. Field
     * initialisers run in order, so speedKmhValues and distanceFactor must stay declared above.
     */
    public float[] speedMsValues = {(int)(speedKmhValues[0]* distanceFactor /10)*10,(int)(speedKmhValues[1]* distanceFactor /10)*10,(int)(speedKmhValues[2]* distanceFactor /10)*10,(int)(speedKmhValues[3]* distanceFactor /10)*10,(int)(speedKmhValues[4]* distanceFactor /10)*10};
    /**
     * The same truncation with 0.57: 80 gives 45.6, then 40, and 260 gives 148.2, then 140.
     */
    public float[] speedKtValues = {(int)(speedKmhValues[0]* speedFactor /10)*10,(int)(speedKmhValues[1]* speedFactor /10)*10,(int)(speedKmhValues[2]* speedFactor /10)*10,(int)(speedKmhValues[3]* speedFactor /10)*10,(int)(speedKmhValues[4]* speedFactor /10)*10};
    private final float[] percentLevels = {0f,20f,40f,60f,80f,100f};
    public float[] energyLevels = {10f,50f,500f,1000f,2000f};
    public float[] pressureLevels = {980f,1000f,1015f,1030f,1050f};






    /**
     * Layer codes compared in setLayer and onDraw; because modeNone is 0, modeTemp, modeHumidity
     * and modeRain come to 3000, 4000 and 5000.
     */
    private final int modeNone = 0;
    private final int modeDistance = 103;
    private final int modePressure = 105;
    private final int modeFlyable = 106;

    private final int modeJet=100;
    private final int modeCloud=1000;
    private final int modeWind=2000;
    private final int modeTemp=modeNone+3000;
    private final int modeHumidity = modeNone+4000;
    private final int modeRain = modeNone+5000;
    /**
     * Written only by setLayer and read by onDraw.
     */
    private int layer=0, variant=0, rainKind=0,cloudKind=0;



    public ViewScaleMaps_h(Context ctx, AttributeSet att)
    {
        super(ctx);

    }


    public void setLayer(int lay ,int var, int rain, int cloud)
    {

        layer=lay;
        variant=var;
        rainKind=rain;
        cloudKind=cloud;

        // An unknown layer falls through to the final else and gets the grey scale.
        if (layer == modeNone)
        {
            currentScale = greyScale;
        }


        else if(layer == modeJet)
        {
            currentScale = jetScale;
        }

        else if(layer == modeDistance)
        {
            currentScale = instabilityScale;
        }

        else if(layer == modeCloud)
        {

            // These are independent ifs with no fallback, so a cloudKind other than 301, 311, 321
            // or 331 keeps whatever currentScale was already set.
            if (cloudKind == modeNone+331)
                currentScale = convScale;
            if (cloudKind == modeNone+321)
                currentScale = cclScale;
            if (cloudKind == modeNone+311)
                currentScale = capeScale;
            if (cloudKind == modeNone+301)
                currentScale = clhiScale;

        }

        else if(layer == modeWind)
        {

            currentScale = windScale;
        }
        else if(layer == modeTemp)
        {

            currentScale = tempScale;
        }
        else if(layer == modeHumidity)
        {

            currentScale = humiScale;
        }


        else if(layer == modeRain)
        {
            // Kinds 100 to 102 take the three cloud-level images and 150 the rain image; any other
            // rainKind also leaves currentScale unchanged.
            if (rainKind == modeNone+100)
                currentScale = cloudDownScale;
            if (rainKind == modeNone+101)
                currentScale = cloudMidScale;
            if (rainKind == modeNone+102)
                currentScale = cloudTopScale;
            if (rainKind == modeNone+150)
                currentScale = rainScale;

        }

        else if(layer == modePressure)
            currentScale = pressureScale;

        else if(layer == modeFlyable)
            currentScale = niceScale;

        else
            currentScale = greyScale;



        // Requests a redraw so onDraw applies the new background and labels.
        invalidate();

    }




    /**
     * The labels depend on layer plus cloudKind, rainKind, variant and the inherited speedUnit or
     * temperatureUnit. An unmatched combination leaves only the background.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        setBackground(currentScale);

// The instability layer (code 103) labels kilometres with style 1.
if(layer==modeDistance)
        drawAxis(canvas,"km", new float[]{0.5f,1,2,3,5}, 1, 1);

if(layer==modeCloud)
{
    if(cloudKind==modeNone+301)
        drawAxis(canvas,"km", new float[]{0.5f,1,2,3,4,6}, 1, 1);

    // The CAPE kind labels energyLevels, 10 to 2000, with unit text "kj".
    if(cloudKind==modeNone+311)
        drawAxis(canvas,"kj", energyLevels, 1, 0);

    if(cloudKind==modeNone+321) //CCL
        drawAxis(canvas,"km", new float[]{1,2,4,6,8}, 1, 1);

    if(cloudKind==modeNone+331) //CONVECTIVITY
        drawAxis(canvas,"%", percentLevels, 1, 1);

}


if(layer==modeHumidity)
    drawAxis(canvas,"%", percentLevels, 1, 0);

if(layer==modeRain)
{
    // The three cloud-level rain kinds share the percent labels.
    if(rainKind==modeNone+100 || rainKind==modeNone+101 || rainKind==modeNone+102)
        drawAxis(canvas,"%", percentLevels, 1, 0);

    if(rainKind==modeNone+150)
        drawAxis(canvas,"mm", new float[]{0.2f,0.5f,1,5,20}, 1, 1);
}

    // temperatureUnit 0 labels tempTicksC in °C, and 1 labels tempTicksF in °F.
    if(layer==modeTemp) {    //TEMPERATURE VALUES
        if (temperatureUnit == 0) {

            drawAxis(canvas, "°C", tempTicksC, 1, 0);
        }
        if (temperatureUnit == 1) {

            drawAxis(canvas, "°F", tempTicksF, 1, 0);

        }
    }


if(layer==modeWind) {    //WIND VALUES

    // Variant 503 uses the fixed speed arrays above, and every other variant uses speedTicksMs to
    // speedTicksKmh. speedUnit 0, 1 and 2 select m/s, kt and km/h.
    if(variant==modeNone+503) {

        if (speedUnit == 0) {
            drawAxis(canvas, "m/s", speedMsValues, 1, 0);
        }
        if (speedUnit == 1) {
            drawAxis(canvas, "kt", speedKtValues, 1, 0);
        }
        if (speedUnit == 2) {
            drawAxis(canvas, "km/h", speedKmhValues, 1, 0);
        }
    }

    else{

        if (speedUnit == 0) {
            drawAxis(canvas, "m/s", speedTicksMs, 1, 0);
        }
        if (speedUnit == 1) {
            drawAxis(canvas, "kt", speedTicksKt, 1, 0);
        }
        if (speedUnit == 2) {
            drawAxis(canvas, "km/h", speedTicksKmh, 1, 0);
        }
    }



}



// Pressure uses pressureLevels, 980 to 1050, with style 0.
if(layer==modePressure)
    drawAxis(canvas,"hpa",pressureLevels, 1, 0);

// The flyable layer draws text instead of an axis: x is a quarter of the width, and y reduces to
// textSize because viewHeight minus (viewHeight minus textSize) cancels out.
if (layer==modeFlyable)
    canvas.drawText("possible to fly", viewWidth*0.25f,  viewHeight-(viewHeight-textSize), centerPaint);
    }
}
