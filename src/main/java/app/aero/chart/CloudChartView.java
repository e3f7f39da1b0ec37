/*
 * Draws a height-over-time forecast chart and sends the values under a touch cursor to a shared
 * WeatherViewModel. The chart shows cloud bands, the cclHeights and isoHeights curves with marker
 * icons, thermal and inversion bars, wind arrows or barbs, an altitude scale and the cursor.
 * Geometry comes from the WindChartScale in canvasAero and data from forecastSource.activeSeries.
 * Each screen column maps to one forecast slot, starting one slot before startHour and shifted by
 * scrollDay. Layers are painted into backBitmap through backCanvas and into overlayBitmap through
 * overlayCanvas; onSizeChanged creates these before updateScale derives sizes, so the draw methods
 * need a first layout. Single-finger moves set the cursor, flings send swipe codes, and two-finger
 * vertical pinches change the height scale, which is stored in the default SharedPreferences.
 */
package app.aero.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.astro.ForecastSeries;
import app.astro.Location;

import app.colors.HumidityScale;
import app.colors.TemperatureScale;
import app.colors.WindScale;

import java.util.Locale;

import origo.weathixcpro.R;

public class CloudChartView extends View {

    /**
     * Every coordinate in this view is derived from this geometry object, including offsetX, endX,
     * rangeX, chartWidth, groundY and maxValue. setCanvasAero can replace it, but the sizes
     * computed in updateScale keep their old values until updateScale runs again.
     */
    public WindChartScale canvasAero = new WindChartScale();
    protected Location forecastSource;
    public WeatherViewModel viewModel;
    /**
     * Both canvases stay null until onSizeChanged wraps the newly created bitmaps. Grid lines,
     * zigzag caps and inversion bars go to backCanvas. Cloud bands, the two height curves with
     * their icons, and the wind symbols go to overlayCanvas.
     */
    public Canvas backCanvas;
    private Canvas overlayCanvas;
    public int viewWidth;
    public int viewHeight;
    private int dayOffset = 0;
    private float dayOffsetPx = 0.0f;
    GestureDetector gestureDetector;
    private float barWidth = 50.0f;
    private float scrollOffset = 0.0f;
    /**
     * Scroll position is counted in columnSpacing units. x positions add scrollDay × columnSpacing
     * while slot positions subtract scrollDay / 3, and the two agree because a column is 3 ×
     * columnSpacing wide. For example, scrollDay 3 shifts the chart by exactly one column and one
     * slot.
     */
    public int scrollDay = 0;
    /**
     * First visible slot. Every reader truncates it with (int), so only its whole part matters.
     * The drawing loops start one slot earlier so that the curves enter from beyond the left edge.
     */
    private float startHour = 0.0f;
    private float labelHeight = 50.0f;
    /**
     * Cursor position in view pixels. onSizeChanged centres it on the first layout and
     * onTouchEvent moves it. The value lookups read these fields instead of taking coordinates as
     * arguments.
     */
    public float touchX = 0.0f;
    public float touchY = 0.0f;
    private float pixelUnitA = 48.0f;
    public float columnSpacing = 24.0f;
    public float barUnit = 16.0f;
    public float stepX = 8.0f;
    public float cellWidth = 5.0f;
    public float gridStep = 5.0f;
    private float cursorRadius = 20.0f;
    public boolean showWindCurve = true;
    public boolean showDirectionCurve = true;
    public boolean showTemperatureCurve = true;
    public boolean showHumidityCurve = true;
    public boolean showDewPointCurve = true;
    public float spacing = 20.0f;
    public HumidityScale humidityScale;
    public Bitmap backBitmap;
    public Bitmap overlayBitmap;
    private Shader upperShader;
    private Shader middleShader;
    private Shader lowerShader;
    Paint bitmapPaint = new Paint();
    public Paint fillPaint = new Paint();
    public WindScale windScale;
    public String logTag = "ViewCanvas";
    public int windIconStyle;
    public int temperatureUnits;
    public int speedUnits;
    public int heightUnits;
    public boolean showCloudsBorder = true;
    public boolean showCcl = true;
    public boolean showIso = true;
    public boolean showInsta = true;
    public boolean showInverse = false;
    public boolean showGustAll = true;
    public Bitmap snowflakeBitmap;
    public Bitmap cclBitmap;
    public Bitmap patternBitmap;
    /**
     * Set while a two-finger scale gesture is running and cleared on ACTION_UP. While it is set,
     * single-finger moves leave the cursor where it is.
     */
    public boolean zoomActive = false;
    /**
     * Selects the touch handling. 0 ignores everything except fling detection. 1 to 4 allow pinch
     * scaling, and 1 only when the two fingers are within one column of each other horizontally.
     * The default −1 moves the cursor but never scales.
     */
    public int touchMode = -1;
    private int pointerCount;
    private int cloudLayerCount = 0;

    private final Paint arrowFillPaint = new Paint();
    private final Path arrowPathLeft = new Path();
    private final Path arrowPathRight = new Path();
    private final Paint arrowStrokePaint = new Paint();
    private final Path cclCurvePath = new Path();
    private final Paint blackLabelPaint = new Paint();
    private final Paint kkhClearPaint = new Paint();
    private final Paint isoClearPaint = new Paint();
    private final Path isothermPath = new Path();
    private final Paint blackTextPaint = new Paint();
    private final Paint whiteTextPaint = new Paint();
    private final Paint gridTextPaint = new Paint();
    private final Path windArrowPath = new Path();
    private final Paint hoursTextPaint = new Paint();
    private final Paint patternPaint = new Paint();
    private final Paint hoursCenterPaint = new Paint();
    private final Paint circlePaint = new Paint();
    private final Paint borderDarkPaint = new Paint();
    private final Paint cornerStrokePaint = new Paint();
    private final Path upperCloudPath = new Path();
    private final Path middleCloudPath = new Path();
    private final Path lowerCloudPath = new Path();
    private final Paint rectanglePaint = new Paint();
    private final Path cursorArrowPath = new Path();
    private final Path cloudBarPath = new Path();
    private final Paint messagePaint = new Paint();
    private final Paint zigzagPaint = new Paint();
    private final Paint thermicPaint = new Paint();
    private final Paint cyanPaint = new Paint();
    private final Paint textPaint = new Paint();
    public Paint cloudPaint = new Paint();
    public Paint cloudStrokePaint = new Paint();
    public Paint cloudBlurPaint = new Paint();
    private final Paint gridLinePaint = new Paint();
    public Paint pressPaint = new Paint();
    public Paint percentPaint = new Paint();
    public Paint cloudTextPaint = new Paint();
    private final Paint axisPaint = new Paint();
    /**
     * drawThermalBars and drawInversionBars both reset and stroke these two paths, so one call
     * must finish before the other starts.
     */
    private final Path leftSidePath = new Path();
    private final Path rightSidePath = new Path();
    public Paint kkhPaint = new Paint();
    private final Paint isoPaint = new Paint();
    private Paint valueTextPaint = new Paint();
    public Paint popisPaint = new Paint();
    private Paint valueTextPaint4BarbsOnly = new Paint();
    private Paint shadowPaint = new Paint();
    public Paint capePaint = new Paint();
    public Paint capeStrokePaint = new Paint();
    public Paint rainPaint = new Paint();
    private Paint aeroPaint = new Paint();
    private Paint aeroStrokePaint = new Paint();
    public float columnWidth = 40.0f;
    public float strokeUnit = 20.0f;
    public float smallTextSize = 20.0f;
    public float mediumTextSize = 20.0f;
    public float strokeWidth = 15.0f;
    public float labelTextSize = 18.0f;
    public float thinStroke = 10.0f;
    public float textMarginX = 5.0f;
    public float cloudTextSize = 30.0f;
    public float iconSize = 30.0f;
    public float bigTextSize = 25.0f;
    public float titleTextSize = 30.0f;
    public float pressureTextSize = 17.0f;
    public float fontTextSize = 16.0f;
    public float minorOffset = 8.0f;
    public float labelOffset = 12.0f;
    public Paint circleBorderPaint = new Paint();
    public Paint cloudFillPaint = new Paint();
    public Paint tempTextPaint = new Paint();
    public Paint dashedPaint = new Paint();
    public Paint groundPaint = new Paint();
    public Paint selectionPaint = new Paint();
    private Paint cloudBorderPaint = new Paint();
    private Paint redFont = new Paint();
    private Paint magentaFont = new Paint();
    private Paint pinkFont = new Paint();
    private Paint darkRedFont = new Paint();
    private Paint blueFont = new Paint();
    private Paint greenFont = new Paint();
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Height scale read from preferences. getPreferences copies it into canvasAero.maxValue and
     * activeScale.
     */
    private float activeScaleSetting = 3000.0f;
    private Paint overlayPaint = new Paint();
    /**
     * Height scale changed by the pinch gesture. onTouchEvent keeps it at or above 1500, and keeps
     * it plus groundHeight at or below 13000.
     */
    public int activeScale = 2500;
    /**
     * Vertical finger distances. Start holds the current one and Last the one at the previous
     * applied zoom step. A step fires only when the two differ by more than zoomThreshold.
     */
    private float touchDistanceStart = 0.0f;
    private float touchDistanceLast = 0.0f;
    /**
     * updateScale sets this to rangeY / 30. With a 600 px range, the fingers must close or spread
     * by more than 20 px for each zoom step.
     */
    private float zoomThreshold = 0.0f;
    /**
     * Layout of message text as fractions of the chart size. Text starts at 5 % of the width and
     * 25 % of the height, and each further line sits 5.5 % of the height lower.
     */
    private float textTopRatio = 0.25f;
    private float textLineSpacing = 0.055f;
    private float textLeftRatio = 0.05f;
    public float minScale = 1500.0f;
    public TemperatureScale temperatureScale;
    private float cornerRadius = 4.0f;
    private float secondTouchY = -1.0f;
    protected int gestureLimit = 2;
    private int windState = 0;

    /**
     * The context is cast to ViewModelStoreOwner below, so it must implement that interface or
     * construction throws ClassCastException. ViewModelProvider returns the same WeatherViewModel
     * instance to every caller using the same owner.
     */
    public CloudChartView(Context context) {
        super(context);

        // The detector receives only single-pointer events from onTouchEvent and reports flings to
        // GestureHandler.
        gestureDetector = new GestureDetector(getContext(), new GestureHandler());

        // viewmodel
        viewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(WeatherViewModel.class);
        humidityScale = new HumidityScale();
        windScale = new WindScale();
        temperatureScale = new TemperatureScale();

        cyanPaint.setColor(Color.rgb(0, 200, 200));
        cyanPaint.setStyle(Paint.Style.FILL);
        cyanPaint.setAntiAlias(true);

        // preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is kept for the life of the view and reused by setPrefeScale for each zoom
        // step.
        prefsEditor = prefs.edit();
        // This must run after prefs is assigned. canvasAero already exists here because field
        // initialisers run before the constructor body, so maxValue can take the stored scale.
        getPreferences();

        // start drawing
        setBackgroundColor(getContext().getResources().getColor(R.color.bgr_all_pages));

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        // Both wind symbols share this colour. drawWindArrow fills its shape with arrowFillPaint,
        // and drawWindBarbs strokes its lines with arrowStrokePaint at 3.5 px.
        arrowFillPaint.setColor(getContext().getResources().getColor(R.color.wind_arrow));
        arrowFillPaint.setAntiAlias(true);
        arrowFillPaint.setStyle(Paint.Style.FILL);

        arrowStrokePaint.setColor(getContext().getResources().getColor(R.color.wind_arrow));
        arrowStrokePaint.setStrokeWidth(3.5f);
        arrowStrokePaint.setAntiAlias(true);
        arrowStrokePaint.setStyle(Paint.Style.STROKE);

        circlePaint.setColor(Color.rgb(0, 0, 0));
        circlePaint.setStrokeWidth(1);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);

        borderDarkPaint.setColor(Color.rgb(50, 50, 50));
        borderDarkPaint.setStrokeWidth(2);
        borderDarkPaint.setAntiAlias(true);

        popisPaint.setColor(getContext().getResources().getColor(R.color.cloud_popis_bar));
        popisPaint.setStrokeWidth(1);
        popisPaint.setAntiAlias(true);
        popisPaint.setTextAlign(Paint.Align.LEFT);

        kkhPaint.setColor(getContext().getResources().getColor(R.color.kkh));
        kkhPaint.setAntiAlias(true);
        kkhPaint.setStyle(Paint.Style.STROKE);
        // The CLEAR transfer mode erases whatever it covers instead of painting. drawCclCurve
        // strokes the curve with kkhPaint and then with this narrower paint, which leaves two
        // coloured edges around a transparent core on the overlay bitmap.
        kkhClearPaint.setColor(getContext().getResources().getColor(R.color.kkh_clear));
        kkhClearPaint.setAntiAlias(true);
        kkhClearPaint.setStyle(Paint.Style.STROKE);
        kkhClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        isoPaint.setColor(getContext().getResources().getColor(R.color.iso));
        isoPaint.setAntiAlias(true);
        isoPaint.setStyle(Paint.Style.STROKE);
        // Uses the same hollow-line technique as kkhClearPaint, here for the isoHeights curve
        // drawn by drawIsotherm.
        isoClearPaint.setColor(getContext().getResources().getColor(R.color.iso_clear));
        isoClearPaint.setAntiAlias(true);
        isoClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        isoClearPaint.setStyle(Paint.Style.STROKE);

        cloudBlurPaint.setColor(getContext().getResources().getColor(R.color.cloud_lineblur));
        cloudBlurPaint.setAntiAlias(true);
        cloudBlurPaint.setStyle(Paint.Style.STROKE);
        // Dashes are 20 px drawn and 8 px blank. drawForecastGradients uses this paint for the
        // outline-only bands when filled is false.
        cloudBlurPaint.setPathEffect(new DashPathEffect(new float[]{20, 8}, 0));

        whiteTextPaint.setColor(Color.rgb(250, 250, 250));
        whiteTextPaint.setStrokeWidth(1);
        whiteTextPaint.setTextAlign(Paint.Align.LEFT);
        whiteTextPaint.setAntiAlias(true);
        whiteTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        hoursTextPaint.setColor(getContext().getResources().getColor(R.color.popis_hours_rectangle));
        hoursTextPaint.setStrokeWidth(2);
        hoursTextPaint.setTextAlign(Paint.Align.CENTER);
        hoursTextPaint.setAntiAlias(true);

        hoursCenterPaint.setColor(getContext().getResources().getColor(R.color.popis_hours_rectangle));
        hoursCenterPaint.setStrokeWidth(1);
        hoursCenterPaint.setTextAlign(Paint.Align.CENTER);
        hoursCenterPaint.setAntiAlias(true);

        messagePaint.setColor(Color.WHITE);
        messagePaint.setAntiAlias(true);

        tempTextPaint.setStyle(Paint.Style.FILL);
        tempTextPaint.setColor(Color.rgb(0, 0, 0));
        // This size lasts only until updateScale, which resets it to width / 36. Most other text
        // paints are resized there from the view size in the same way.
        tempTextPaint.setTextSize(titleTextSize);
        tempTextPaint.setAntiAlias(true);
        tempTextPaint.setTextAlign(Paint.Align.CENTER);

        groundPaint.setColor(getContext().getResources().getColor(R.color.ground));
        groundPaint.setStrokeWidth(2);
        groundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        groundPaint.setAntiAlias(true);

        blackTextPaint.setColor(getContext().getResources().getColor(R.color.black));
        blackTextPaint.setStrokeWidth(1);
        blackTextPaint.setTextSize(25);
        blackTextPaint.setAntiAlias(true);
        blackTextPaint.setTextAlign(Paint.Align.CENTER);
        blackTextPaint.setStyle(Paint.Style.STROKE);

        blackLabelPaint.setColor(getContext().getResources().getColor(R.color.black));
        blackLabelPaint.setStrokeWidth(1);
        blackLabelPaint.setTextSize(25);
        blackLabelPaint.setAntiAlias(true);
        blackLabelPaint.setTextAlign(Paint.Align.CENTER);

        valueTextPaint.setColor(Color.rgb(0, 0, 0));
        valueTextPaint.setStrokeWidth(3);
        valueTextPaint.setTextSize(bigTextSize);
        valueTextPaint.setAntiAlias(true);
        valueTextPaint.setTextAlign(Paint.Align.CENTER);

        valueTextPaint4BarbsOnly.setColor(Color.rgb(0, 0, 0));
        valueTextPaint4BarbsOnly.setStrokeWidth(3);
        valueTextPaint4BarbsOnly.setTextSize(mediumTextSize);
        valueTextPaint4BarbsOnly.setAntiAlias(true);
        valueTextPaint4BarbsOnly.setTextAlign(Paint.Align.CENTER);

        cloudTextPaint.setColor(getContext().getResources().getColor(R.color.cloud_text));
        cloudTextPaint.setTextSize(cloudTextSize);
        cloudTextPaint.setAntiAlias(true);
        cloudTextPaint.setTextAlign(Paint.Align.CENTER);
        cloudTextPaint.setStyle(Paint.Style.FILL);
        cloudTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        textPaint.setColor(getContext().getResources().getColor(R.color.black));
        textPaint.setStrokeWidth(2);
        textPaint.setTextSize(25);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        rectanglePaint.setColor(getContext().getResources().getColor(R.color.popis_hours_rectangle));
        rectanglePaint.setStrokeWidth(1);
        rectanglePaint.setAntiAlias(true);
        rectanglePaint.setTextSize(20);
        rectanglePaint.setStyle(Paint.Style.FILL);

        // cursor rectangle and selection
        selectionPaint.setColor(getContext().getResources().getColor(R.color.rectangleLines));
        selectionPaint.setStrokeWidth(2);
        selectionPaint.setAntiAlias(true);
        selectionPaint.setTextSize(20);
        selectionPaint.setStyle(Paint.Style.FILL);

        pressPaint.setColor(getContext().getResources().getColor(R.color.popis_press));
        pressPaint.setStrokeWidth(2);
        pressPaint.setAntiAlias(true);
        pressPaint.setTextSize(20);
        pressPaint.setStyle(Paint.Style.FILL);
        pressPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        cornerStrokePaint.setColor(getContext().getResources().getColor(R.color.black));
        cornerStrokePaint.setStrokeWidth(1);
        cornerStrokePaint.setAntiAlias(true);
        cornerStrokePaint.setTextSize(30);
        cornerStrokePaint.setStyle(Paint.Style.STROKE);
        cornerStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        cornerStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        // CornerPathEffect rounds every path corner with radius cornerRadius (4 px) when stroking.
        cornerStrokePaint.setPathEffect(new CornerPathEffect(cornerRadius));
        cornerStrokePaint.setAntiAlias(true);

        shadowPaint.setColor(Color.argb(120, 200, 200, 200));
        shadowPaint.setStrokeWidth(1);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setStrokeJoin(Paint.Join.ROUND);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setPathEffect(new CornerPathEffect(cornerRadius));
        shadowPaint.setAntiAlias(true);

        gridLinePaint.setColor(-3355444);
        gridLinePaint.setStrokeWidth(1);
        gridLinePaint.setAntiAlias(true);

        gridTextPaint.setColor(Color.argb(255, 0, 0, 0));
        gridTextPaint.setStrokeWidth(1);
        gridTextPaint.setAntiAlias(true);

        axisPaint.setColor(Color.argb(190, 60, 60, 60));
        axisPaint.setStrokeWidth(0.7f);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setAntiAlias(true);
        axisPaint.setTextSize(smallTextSize);
        axisPaint.setTextAlign(Paint.Align.LEFT);

        cloudBorderPaint.setColor(getContext().getResources().getColor(R.color.cloud_border));
        cloudBorderPaint.setStrokeWidth(6);
        cloudBorderPaint.setAntiAlias(true);
        cloudBorderPaint.setStyle(Paint.Style.STROKE);
        cloudBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        cloudBorderPaint.setStrokeCap(Paint.Cap.ROUND);
        cloudBorderPaint.setPathEffect(new CornerPathEffect(20));

        fillPaint.setColor(Color.DKGRAY);
        fillPaint.setStrokeWidth(0);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        zigzagPaint.setColor(getContext().getResources().getColor(R.color.border_thermic));
        zigzagPaint.setStrokeWidth(8);
        zigzagPaint.setAntiAlias(true);
        zigzagPaint.setStyle(Paint.Style.STROKE);

        thermicPaint.setColor(getContext().getResources().getColor(R.color.inverse));
        thermicPaint.setStrokeWidth(2);
        thermicPaint.setAntiAlias(true);
        thermicPaint.setStyle(Paint.Style.STROKE);

        cloudFillPaint.setColor(Color.argb(100, 220, 220, 220));
        cloudFillPaint.setAntiAlias(true);
        cloudFillPaint.setStyle(Paint.Style.FILL);

        dashedPaint.setColor(Color.argb(255, 220, 100, 100));
        dashedPaint.setStrokeWidth(2);
        dashedPaint.setAntiAlias(true);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{2, 2, 2}, 0));

        capePaint.setColor(getResources().getColor(R.color.cape));
        capePaint.setAntiAlias(true);
        capePaint.setStyle(Paint.Style.FILL);

        rainPaint.setColor(getContext().getResources().getColor(R.color.rain));
        rainPaint.setStrokeWidth(0);
        rainPaint.setAntiAlias(true);
        rainPaint.setStyle(Paint.Style.FILL);

        circleBorderPaint.setColor(getContext().getResources().getColor(R.color.rectangle_graph_stroke));
        circleBorderPaint.setStrokeWidth(4);
        circleBorderPaint.setAntiAlias(true);
        circleBorderPaint.setStyle(Paint.Style.STROKE);

        aeroPaint.setColor(getContext().getResources().getColor(R.color.bgr_aero));
        aeroPaint.setStrokeWidth(5);
        aeroPaint.setAntiAlias(true);
        aeroPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        aeroStrokePaint.setColor(Color.argb(180, 200, 200, 200));
        aeroStrokePaint.setStrokeWidth(2);
        aeroStrokePaint.setAntiAlias(true);
        aeroStrokePaint.setStyle(Paint.Style.STROKE);
        aeroStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        aeroStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        aeroStrokePaint.setPathEffect(new CornerPathEffect(cornerRadius));

        capeStrokePaint.setColor(getResources().getColor(R.color.rectangle_graph_stroke));
        capeStrokePaint.setStrokeWidth(4);
        capeStrokePaint.setAntiAlias(true);
        capeStrokePaint.setStyle(Paint.Style.STROKE);

        redFont.setColor(Color.RED);
        redFont.setTextSize(bigTextSize);
        redFont.setStrokeWidth(1);
        redFont.setTextAlign(Paint.Align.LEFT);
        redFont.setAntiAlias(true);
        redFont.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        magentaFont.setColor(Color.MAGENTA);
        magentaFont.setTextSize(bigTextSize);
        magentaFont.setStrokeWidth(1);
        magentaFont.setTextAlign(Paint.Align.LEFT);
        magentaFont.setAntiAlias(true);
        magentaFont.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        pinkFont.setColor(Color.MAGENTA);
        pinkFont.setTextSize(bigTextSize);
        pinkFont.setStrokeWidth(1);
        pinkFont.setTextAlign(Paint.Align.LEFT);
        pinkFont.setAntiAlias(true);
        pinkFont.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        darkRedFont.setColor(Color.rgb(150, 20, 0));
        darkRedFont.setTextSize(bigTextSize);
        darkRedFont.setStrokeWidth(1);
        darkRedFont.setTextAlign(Paint.Align.LEFT);
        darkRedFont.setAntiAlias(true);
        darkRedFont.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        blueFont.setColor(Color.BLUE);
        blueFont.setTextSize(bigTextSize);
        blueFont.setStrokeWidth(1);
        blueFont.setTextAlign(Paint.Align.LEFT);
        blueFont.setAntiAlias(true);
        blueFont.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        greenFont.setColor(Color.rgb(125, 255, 0));
        greenFont.setTextSize(bigTextSize);
        greenFont.setStrokeWidth(1);
        greenFont.setTextAlign(Paint.Align.LEFT);
        greenFont.setAntiAlias(true);
        greenFont.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        overlayPaint.setColor(Color.parseColor("#55ff7b00"));

        windState = 0;
    }

    /**
     * Turns flings into swipe codes sent through viewModel.setSwipe. A left swipe sends nextChart
     * (2), a right swipe previousChart (1) and a downward-code swipe nextPage (4).
     */
    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        //    Снова, чтобы улучшить обнаружение жестов, нужно переопределить onDown (), который
        //    возвращает true . Это упрощает процесс распознавания жестов в целом.
        int previousChart = 1;
        int nextChart = 2;
        int previousPage = 3;
        int nextPage = 4;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * A fling counts only along its dominant axis, and only when it travels more than 400 px
         * at over 550 px per second. For example, a 500 px leftward fling at 600 px/s calls
         * onSwipeLeft. If an exception is thrown, it is printed and the fling is reported as not
         * handled.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 400 && Math.abs(velocityX) > 550) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffY) > 400 && Math.abs(velocityY) > 550) {
                    // A positive diffY means the finger moved down the screen. That case calls
                    // onSwipeUp, which does nothing, while an upward fling calls onSwipeDown.
                    if (diffY > 0) {
                        onSwipeUp();
                    } else {
                        onSwipeDown();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        public void onSwipeLeft() {
            viewModel.setSwipe(nextChart);
        }

        public void onSwipeRight() {
            viewModel.setSwipe(previousChart);
        }

        public void onSwipeUp() {
        }

        public void onSwipeDown() {
            viewModel.setSwipe(nextPage);
        }
    }

    /**
     * This is bilinear interpolation. val1 → val2 is the lower level across two time slots, and
     * val3 → val4 is the upper level. Each pair is first interpolated in time at the cursor, then
     * the two results are blended by altitude. targetAlt only chooses the level pair. The vertical
     * fraction is recomputed from touchY, so the two agree only when targetAlt equals
     * yToAltitude(touchY), as it does in updateValues.
     */
    private float interpolateAltitude(int hour, float targetAlt, float val1, float val2, float val3, float val4) {
        int altIndex = forecastSource.activeSeries.findLevelIndex(targetAlt);
        float left = interpolateByScroll(hour, val1, val2);
        float right = interpolateByScroll(hour, val3, val4);
        int prevIndex = altIndex - 1 < 0 ? 0 : altIndex - 1;
        float prevAlt = forecastSource.activeSeries.levels[prevIndex];
        float upperAlt = forecastSource.activeSeries.levels[altIndex];
        // For example, with levels 1000 and 1500 on either side and the cursor at 1200, the
        // fraction is (1000 − 1200) / (1000 − 1500) = 0.4. The result then lies 40 % of the way
        // from the levels[altIndex − 1] value to the levels[altIndex] value.
        float mainfraction = prevAlt != upperAlt ? (prevAlt - yToAltitude(touchY)) / (prevAlt - upperAlt) : 1f;
        return left + (right - left) * mainfraction;
    }

    /**
     * Directions are blended as unit vectors, so angles on either side of 0 degrees do not average
     * to 180. Each level pair is first interpolated in time by averageAngle and turned back into a
     * vector. The two vectors are then blended by the same height fraction as in
     * interpolateAltitude and converted to degrees. For example, 350 and 10 at fraction 0.5 give
     * the vector (0.985, 0), which is 0 degrees.
     */
    private float interpolateWindAngleAtAltitude(int hour, float targetAlt, float val1, float val2, float val3, float val4) {
        int altIndex = forecastSource.activeSeries.findLevelIndex(targetAlt);
        float leftAvg = averageAngle(hour, val1, val2);
        float rightAvg = averageAngle(hour, val3, val4);
        double leftCos = Math.cos(Math.toRadians(leftAvg));
        double leftSin = Math.sin(Math.toRadians(leftAvg));
        double rightCos = Math.cos(Math.toRadians(rightAvg));
        double rightSin = Math.sin(Math.toRadians(rightAvg));
        int upperIndex = altIndex - 1 < 0 ? 0 : altIndex - 1;
        float upperAlt = forecastSource.activeSeries.levels[upperIndex];
        float lowerAlt = forecastSource.activeSeries.levels[altIndex];
        double altFraction = upperAlt != lowerAlt ? (upperAlt - yToAltitude(touchY)) / (upperAlt - lowerAlt) : 1.0;
        double cos = leftCos + (rightCos - leftCos) * altFraction;
        double sin = leftSin + (rightSin - leftSin) * altFraction;
        // atan2 returns −180 to 180 degrees. Adding 360 and taking the remainder maps that range
        // to 0 up to but not including 360, so −90 becomes 270.
        float angle = (float) ((Math.toDegrees(Math.atan2(sin, cos)) + 360.0) % 360.0);
        return angle;
    }

    /**
     * The cursor's fractional slot is touchX / chartWidth × 8 columns, minus scrollDay / 3, plus
     * the whole part of startHour. Subtracting baseIndex leaves the fraction past that slot. For
     * example, chartWidth 800, touchX 350, scrollDay 0 and startHour 6 give 9.5. With baseIndex 9
     * and values 10 and 14, the result is 12. With the base from getHourIndex the fraction is in
     * [0, 1); other bases extrapolate linearly.
     */
    public float interpolateByScroll(int baseIndex, float valueAtBase, float valueAtNext) {
        float fraction = ((touchX / canvasAero.chartWidth * 8.0f) - (scrollDay / 3f) + (int) startHour) - baseIndex;
        return valueAtBase + (valueAtNext - valueAtBase) * fraction;
    }

    /**
     * The level parameter is an index into levels, not a time slot. The fraction
     * places yToAltitude(touchY) between levels[level − 1] and levels[level]. At index 0 both
     * heights match, so val2 is returned unchanged.
     */
    public float interpolateValue(int level, float val1, float val2) {
        int currentAltIndex = level - 1 < 0 ? 0 : level - 1;
        float currentAlt = forecastSource.activeSeries.levels[currentAltIndex];
        float previousAlt = forecastSource.activeSeries.levels[level];
        // For example, with levels[level − 1] at 1000, levels[level] at 1500 and the cursor at
        // 1250, the fraction is 0.5, which lands halfway from val1 to val2.
        float fraction = currentAlt != previousAlt ? (currentAlt - yToAltitude(touchY)) / (currentAlt - previousAlt) : 1f;
        return val1 + (val2 - val1) * fraction;
    }

    /**
     * A slot is usable only when it lies in [0, humidity.length + margin), its humidity value is not
     * negative, and it is not past rowsCopy. Callers that also read index + 1 pass margin −1. The
     * bound check runs before the humidity read, which is what keeps that read inside the array for
     * margin 0 or −1.
     */
    public boolean isValidIndex(int index, int margin) {
        ForecastSeries series = forecastSource.activeSeries;
        // For example, with 48 humidity entries and margin −1, index 46 passes the bounds check
        // and 47 fails, so a following index + 1 read is at most 47.
        return index >= 0 && index < series.humidity.length + margin && series.humidity[index] >= 0.0f
                && index <= series.rowsCopy;
    }

    /**
     * Returns the logarithm of num in the given base, floored at 0. logBase(5, 25) is 2, and any
     * num at or below 1 gives 0. For num 0, the logarithm is negative infinity, which the floor
     * also catches. drawWindArrow uses this so the arrow grows one step for each fivefold rise in
     * speed.
     */
    public float logBase(float base, float num) {
        double result = Math.log(num) / Math.log(base);
        return (float) (result < 0.0 ? 0.0 : result);
    }

    /**
     * Derives every size from the chart ranges and the view size. onSizeChanged calls this after
     * canvasAero.setSize and after patternBitmap is decoded, because patternPaint's BitmapShader
     * is built from that bitmap here. Paints not resized below keep the sizes set in the
     * constructor.
     */
    void updateScale(int width, int height) {
        zoomThreshold = canvasAero.rangeY / 30f;
        // A column is rangeX / 8 wide and columnSpacing is a third of that, so stepX always equals
        // 3 × columnSpacing. The cloud, bar and label layouts rely on this. With rangeX 800,
        // barWidth and stepX are 100, columnSpacing is 33.3, barUnit is 50 and labelHeight is 50.
        barWidth = canvasAero.rangeX / 8;
        scrollOffset = 0;
        labelHeight = canvasAero.rangeX / 16;
        pixelUnitA = canvasAero.rangeX / 48;
        columnSpacing = canvasAero.rangeX / (8 * 3);
        barUnit = canvasAero.rangeX / (8 * 2);
        stepX = canvasAero.rangeX / 8;
        // The cursor circle scales with the chart width: 800 px gives a radius of 32 px.
        cursorRadius = canvasAero.chartWidth / 25;

        float unitHorizontal = width / 36f;
        cellWidth = unitHorizontal / 4;
        cellWidth = (float) ((width / (6 * 6)) / 5.5);
        minorOffset = width / 90f;
        labelOffset = width / 60f;
        fontTextSize = width / 45f;
        pressureTextSize = width / 42f;
        smallTextSize = unitHorizontal;
        mediumTextSize = height / 40f;
        labelTextSize = height / 50f;
        strokeWidth = height / 60f;
        thinStroke = height / 110f;
        textMarginX = height / 150f;
        cloudTextSize = height / 30f;
        iconSize = height / 20f;
        // The size is cut to a whole number, then capped at 25. Width 1080 gives 37, which the cap
        // reduces to 25; width 600 gives 20.
        bigTextSize = (int) (width / 29f);
        if (bigTextSize > 25)
            bigTextSize = 25;
        titleTextSize = width / 24f;
        columnWidth = width / 18f;
        strokeUnit = width / 33f;

        tempTextPaint.setTextSize(unitHorizontal);
        circlePaint.setTextSize(smallTextSize);
        gridTextPaint.setTextSize(mediumTextSize);
        popisPaint.setTextSize(labelTextSize);
        whiteTextPaint.setTextSize(bigTextSize);
        hoursTextPaint.setTextSize(bigTextSize);
        hoursCenterPaint.setTextSize(bigTextSize);
        borderDarkPaint.setTextSize(mediumTextSize);
        cloudTextPaint.setTextSize(mediumTextSize);
        messagePaint.setTextSize(titleTextSize);
        pressPaint.setTextSize(smallTextSize);
        rectanglePaint.setTextSize(smallTextSize);
        selectionPaint.setTextSize(smallTextSize);
        cornerStrokePaint.setTextSize(smallTextSize);
        percentPaint.setTextSize(fontTextSize);
        capePaint.setTextSize(smallTextSize);
        fillPaint.setTextSize(smallTextSize);
        rainPaint.setTextSize(smallTextSize);
        blackLabelPaint.setTextSize(mediumTextSize);
        blackTextPaint.setTextSize(bigTextSize);
        textPaint.setTextSize(bigTextSize);

        // The curve paints stroke at half of strokeUnit and their clearing paints at a fifth. With
        // width 990, strokeUnit is 30, so a 15 px stroke has 6 px cleared from its middle, leaving
        // two 4.5 px edges.
        isoPaint.setStrokeWidth(strokeUnit / 4 * 2);
        isoClearPaint.setStrokeWidth(strokeUnit / 5);
        patternPaint.setStrokeWidth(strokeUnit / 1);
        patternPaint.setStyle(Paint.Style.STROKE);
        patternPaint.setAntiAlias(true);
        patternPaint.setShader(new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        kkhPaint.setStrokeWidth(strokeUnit / 4 * 2);
        kkhClearPaint.setStrokeWidth(strokeUnit / 5);
        cloudBlurPaint.setStrokeWidth(strokeUnit / 4);
        zigzagPaint.setStrokeWidth(strokeUnit / 5);

        cloudPaint.setAntiAlias(true);
        cloudPaint.setStyle(Paint.Style.FILL);
        cloudStrokePaint.setColor(getResources().getColor(R.color.bgr_clouds_stroke));
        cloudStrokePaint.setAntiAlias(true);
        cloudStrokePaint.setStyle(Paint.Style.STROKE);
        cloudStrokePaint.setStrokeWidth(strokeUnit / 6);
    }

    /**
     * Difference of tempGrid between a level and the next one, per 100 height units. For example,
     * 10.0 at 1000 and 9.3 at 1100 gives 0.7. The level must have a following entry in both tempGrid
     * and levels.
     */
    public float computeRate(int index, int level) {
        int nextLevel = level + 1;
        float currentValue = forecastSource.activeSeries.tempGrid[index][level];
        float currentAltitude = forecastSource.activeSeries.levels[level];
        float nextValue = forecastSource.activeSeries.tempGrid[index][nextLevel];
        float nextAltitude = forecastSource.activeSeries.levels[nextLevel];
        return ((currentValue - nextValue) / (nextAltitude - currentAltitude)) * 100.0f;
    }

    /**
     * Renders the text into a bitmap just large enough to hold it, with the baseline at the
     * rounded ascent. For example, ascent −18.4 and descent 4.8 give baseline 18 and height 23.
     * The paint's alignment is set to LEFT and stays that way after return. The text must not be
     * empty, since Bitmap.createBitmap rejects a zero width.
     */
    public Bitmap createTextBitmap(String text, float textSize, Paint paint) {
        paint.setTextAlign(Paint.Align.LEFT);

        int textWidth = (int) (paint.measureText(text) + 0.5f);
        float textBaseline = (int) (-paint.ascent() + 0.5f);
        int textHeight = (int) (paint.descent() + textBaseline + 0.5f);

        Bitmap textBitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(textBitmap);
        bitmapCanvas.drawText(text, 0.0f, textBaseline, paint);

        return textBitmap;
    }

    // converts a screen y coordinate to an altitude
    float yToAltitude(float y) {
        // Linear map from screen y to height. y 0 gives maxValue above elevation, and y groundY
        // gives elevation itself. For example, maxValue 3500, groundY 700 and y 350 give 1750 +
        // elevation. A y beyond groundY gives a height under the elevation, so callers also test
        // touchY < groundY.
        return canvasAero.maxValue * (1.0f - y / canvasAero.groundY) + forecastSource.activeSeries.elevation;
    }

    public boolean hasForecast() {
        // updateValues calls this first and returns early when it is false, rather than reading a
        // null series.
        return forecastSource != null && forecastSource.activeSeries != null && forecastSource.isHourLoaded() && forecastSource.isAltiLoaded();
    }

    /**
     * Builds a four-point arrow pointing toward +y, rotates it by angle degrees about its centre
     * and fills it on overlayCanvas. Length scales by logBase(5, speed) + 1, so speed 1 or less
     * gives 1, 5 gives 2 and 25 gives 3. With chartHeight 870, the base unit is 10 px and the
     * half-width 3.7 px, so at speed 5 the tip is 10.5 px from the centre.
     */
    public void drawWindArrow(float centerX, float centerY, float angle, float speed) {
        // draw wind arrow
        float sizeBase = canvasAero.chartHeight / 87.0f;
        float arrowWidth = sizeBase / 2.7f;
        float speedScale = logBase(5.0f, speed) + 1.0f;

        Matrix matrix = new Matrix();
        matrix.setRotate(angle, centerX, centerY);

        windArrowPath.reset();
        // The first point is a notch at half the back distance, so the rear edge dips in between
        // the two back corners.
        windArrowPath.moveTo(centerX, centerY - (sizeBase / 1.9f) * speedScale * 0.5f);
        windArrowPath.lineTo(centerX - arrowWidth, centerY - (sizeBase / 1.9f) * speedScale);
        windArrowPath.lineTo(centerX, centerY + (sizeBase / 1.9f) * speedScale);
        windArrowPath.lineTo(centerX + arrowWidth, centerY - (sizeBase / 1.9f) * speedScale);
        windArrowPath.close();

        // The shape is built unrotated and then transformed as a whole. A positive angle turns it
        // clockwise on screen because y grows downward.
        windArrowPath.transform(matrix);
        overlayCanvas.drawPath(windArrowPath, arrowFillPaint);
    }

    /**
     * Draws a rotated barb symbol on overlayCanvas. The staff runs one barHeight (chartHeight /
     * 67) above and below startY. Five tick positions sit at −1, −0.5, 0, 0.5 and 1 barHeight
     * along it, each slanting back by 0.3 barHeight. Half ticks are 0.45 barHeight long and full
     * ticks 1 barHeight.
     */
    public void drawWindBarbs(float startX, float startY, float angle, float speed) {
        // draw wind barbs matrix
        float barHeight = canvasAero.chartHeight / 67f;
        float halfBarbX = startX - 0.45f * barHeight;
        float fullBarbX = startX - barHeight;
        float[] stem = {startX, startY + -1.0f * barHeight, halfBarbX, startY + -1.3f * barHeight};
        float[] nub = {startX, startY + -1.0f * barHeight, fullBarbX, startY + -1.3f * barHeight};
        float[] smNub = {startX, startY + -0.5f * barHeight, halfBarbX, startY + -0.8f * barHeight};
        float[] horizontal = {startX, startY + -0.5f * barHeight, fullBarbX, startY + -0.8f * barHeight};
        float[] xsmNub = {startX, startY + 0.0f * barHeight, halfBarbX, startY + -0.3f * barHeight};
        float[] smHorizontal = {startX, startY + 0.0f * barHeight, fullBarbX, startY + -0.3f * barHeight};
        float[] xxsmNub = {startX, startY + 0.5f * barHeight, halfBarbX, startY + 0.2f * barHeight};
        float[] xsmHorizontal = {startX, startY + 0.5f * barHeight, fullBarbX, startY + 0.2f * barHeight};
        float[] xxxsmNub = {startX, startY + 1.0f * barHeight, halfBarbX, startY + 0.7f * barHeight};
        float[] centralPoint = {startX, startY - barHeight, startX, startY + barHeight};
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, startX, startY);
        // All endpoints go through the same rotation about (startX, startY). The calm circle needs
        // no mapping because it is centred on that point.
        matrix.mapPoints(centralPoint);
        matrix.mapPoints(stem);
        matrix.mapPoints(nub);
        matrix.mapPoints(smNub);
        matrix.mapPoints(horizontal);
        matrix.mapPoints(xsmNub);
        matrix.mapPoints(smHorizontal);
        matrix.mapPoints(xxsmNub);
        matrix.mapPoints(xsmHorizontal);
        matrix.mapPoints(xxxsmNub);
        if (speed < 1.0) {
            overlayCanvas.drawCircle(startX, startY, barHeight, arrowStrokePaint);
        }
        if (speed >= 1.0) {
            overlayCanvas.drawLine(centralPoint[0], centralPoint[1], centralPoint[2], centralPoint[3], arrowStrokePaint);
        }
        // A full tick stands for 5 and a half tick for 2.5, filled from the top position down. For
        // example, speed 12 draws full ticks at the first two positions, and 13 adds a half tick
        // at the third. From 22.5 up the symbol stays at four full ticks plus a half.
        if (speed >= 2.5 && speed < 5.0) {
            overlayCanvas.drawLine(stem[0], stem[1], stem[2], stem[3], arrowStrokePaint);
        }
        if (speed >= 5.0) {
            overlayCanvas.drawLine(nub[0], nub[1], nub[2], nub[3], arrowStrokePaint);
        }
        if (speed >= 7.5 && speed < 10.0) {
            overlayCanvas.drawLine(smNub[0], smNub[1], smNub[2], smNub[3], arrowStrokePaint);
        }
        if (speed >= 10.0) {
            overlayCanvas.drawLine(horizontal[0], horizontal[1], horizontal[2], horizontal[3], arrowStrokePaint);
        }
        if (speed >= 12.5 && speed < 15.0) {
            overlayCanvas.drawLine(xsmNub[0], xsmNub[1], xsmNub[2], xsmNub[3], arrowStrokePaint);
        }
        if (speed >= 15.0) {
            overlayCanvas.drawLine(smHorizontal[0], smHorizontal[1], smHorizontal[2], smHorizontal[3], arrowStrokePaint);
        }
        if (speed >= 17.5 && speed < 20.0) {
            overlayCanvas.drawLine(xxsmNub[0], xxsmNub[1], xxsmNub[2], xxsmNub[3], arrowStrokePaint);
        }
        if (speed >= 20.0) {
            overlayCanvas.drawLine(xsmHorizontal[0], xsmHorizontal[1], xsmHorizontal[2], xsmHorizontal[3], arrowStrokePaint);
        }
        if (speed >= 22.5) {
            overlayCanvas.drawLine(xxxsmNub[0], xxxsmNub[1], xxxsmNub[2], xxxsmNub[3], arrowStrokePaint);
        }
    }

    public void refresh() {
    }

    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
    }

    /**
     * Draws the cclHeights line across the ten visible slots as a hollow stroke on overlayCanvas,
     * with an icon near the left. Each segment uses the slot value as its quadratic control point
     * and ends halfway to the next slot's value. The curve is therefore smooth and passes through
     * those midpoints rather than the data points. The shaders set on kkhPaint and kkhClearPaint
     * stay on them afterwards.
     */
    public void drawCclCurve() {
        // handle out-of-bounds start
        if (!isValidIndex((int) startHour, 0))
            return;

        cclCurvePath.reset();
        float scrollX = scrollDay * columnSpacing;
        int colorPoints = 10;

        int[] colors = new int[colorPoints];
        float[] zValues = new float[colorPoints];
        float startY = forecastSource.activeSeries.cclHeights[(int) startHour];
        // The path starts one eighth of the chart width left of the view, so the first segment
        // enters from off screen.
        cclCurvePath.moveTo(-canvasAero.chartWidth / 8f, canvasAero.valueToY(startY));

        for (int i = 0; i < colorPoints; i++) {
            // Stops are assigned before the validity check, so they stay evenly spaced from 0 to 1
            // even when slots are skipped. A skipped slot keeps colour 0, which is fully
            // transparent.
            zValues[i] = i / 9.0f;

            int currentIndex = (int) startHour + i - 1;
            if (!isValidIndex(currentIndex, -1))
                continue;

            // currentX lies half a column ahead of previousX. With stepX 100, step i 3 has its
            // control point at x 200 and ends at 250, both plus scrollX.
            float currentX = stepX * (i - 0.5f) + scrollX;
            float previousX = (i - 1f) * stepX + scrollX;

            float currentY = forecastSource.activeSeries.cclHeights[currentIndex];
            float nextY = forecastSource.activeSeries.cclHeights[currentIndex + 1];

            // quadratic curve through the midpoints
            cclCurvePath.quadTo(previousX, canvasAero.valueToY(currentY), currentX, canvasAero.valueToY((currentY + nextY) / 2f));

            colors[i] = getContext().getResources().getColor(R.color.kkh);

            // draw cclBitmap
            if (i == 1) {
                // The icon is placed only for the second column, at that segment's end, lifted by
                // its own height plus 2 px so it sits just above the line.
                overlayCanvas.drawBitmap(cclBitmap, currentX, canvasAero.valueToY((currentY + nextY) / 2f) - cclBitmap.getHeight() - 2f, null);
            }
        }

        float chartWidth = canvasAero.chartWidth;
        // The gradient spans from −chartWidth / 8 to 1.25 × chartWidth with ten equal stops, one
        // colour per step of the loop.
        LinearGradient cclShader = new LinearGradient(-chartWidth / 8f, 0f, chartWidth * 1.25f, 0f, colors, zValues, Shader.TileMode.CLAMP);
        kkhPaint.setShader(cclShader);
        kkhClearPaint.setShader(cclShader);

        overlayCanvas.setBitmap(overlayBitmap);
        // The wide stroke goes first and the narrower CLEAR stroke then erases its centre. In the
        // reverse order, the clear would hit nothing and the line would be solid.
        overlayCanvas.drawPath(cclCurvePath, kkhPaint);
        overlayCanvas.drawPath(cclCurvePath, kkhClearPaint);
    }

    /**
     * Ten columns starting one slot before startHour, drawn only when groundHeight is positive.
     */
    public void drawThermalLayer() {
        if (canvasAero.groundHeight > 0.0f) {
            for (int columnIndex = 0; columnIndex < 10; ++columnIndex) {
                int slot = (int) startHour + columnIndex - 1;
                // Margin 0 is enough here because drawThermalBars reads only this slot, never slot
                // + 1.
                if (isValidIndex(slot, 0)) {
                    drawThermalBars(backCanvas, columnIndex, slot);
                }
            }
        }
    }

    /**
     * From level 8 up to the one before last, every level with a positive deltaGrid value extends two
     * side lines. Each line is pushed outward from the column by value × 10 px. The first such
     * level also gets a zigzag cap, raised by 0.4 of that level's pixel height. Returns the sum of
     * the values.
     */
    public float drawThermalBars(Canvas canvas, int column, int slot) {
        leftSidePath.reset();
        rightSidePath.reset();
        float totalCloud = 0;
        boolean started = false;
        cloudLayerCount = forecastSource.activeSeries.cols;
        // The loop stops before the last level because each step reads levels[level + 1]. The last
        // level is handled below and runs its side lines down to the ground elevation instead.
        for (int level = 8; level < forecastSource.activeSeries.cols - 1; ++level) {
            float currentHeight = forecastSource.activeSeries.levels[level];

            float cloudValue = getCloudValue(slot, level);
            if (cloudValue <= 0.0f) {
                continue;
            }

            // Column centre is (column − 1) × one column plus the scroll offset, and the bar
            // is columnSpacing wide. For example, with columnSpacing 40, column 2 has edges at 100
            // and 140; a value of 0.5 widens them to 95 and 145.
            float topLeft = (column - 1) * columnSpacing * 3 + scrollDay * columnSpacing - columnSpacing * 0.5f;
            float topRight = (column - 1) * columnSpacing * 3 + scrollDay * columnSpacing + columnSpacing * 0.5f;

            float nextHeight = forecastSource.activeSeries.levels[level + 1];
            float topMiddleY = canvasAero.valueToY(currentHeight);
            float bottomMiddleY = canvasAero.valueToY(nextHeight);
            float zigzagRaise = (bottomMiddleY - topMiddleY) / 2.5f;
            float sideOffset = cloudValue * 10.0f;

            // Levels with a value of 0 or less add no points, so after the first positive level
            // the side lines bridge such gaps with straight segments to the next positive level.
            if (started) {
                leftSidePath.lineTo(topLeft - sideOffset, bottomMiddleY);
                rightSidePath.lineTo(topRight + sideOffset, bottomMiddleY);
            } else {
                leftSidePath.moveTo(topLeft - sideOffset, bottomMiddleY);
                rightSidePath.moveTo(topRight + sideOffset, bottomMiddleY);
                drawZigzag(topLeft - sideOffset, topMiddleY - zigzagRaise, topRight + sideOffset, bottomMiddleY);
                started = true;
            }
            totalCloud += cloudValue;
        }

        int lastLevel = forecastSource.activeSeries.cols - 1;
        float lastHeight = forecastSource.activeSeries.levels[lastLevel];
        float elevation = forecastSource.activeSeries.elevation;

        // The last level adds to the total even when no earlier level started the lines, but it
        // extends them only when they already exist.
        float cloudValue = getCloudValue(slot, lastLevel);
        if (cloudValue > 0.0f) {
            float topLeft = (column - 1) * columnSpacing * 3 + scrollDay * columnSpacing - columnSpacing * 0.5f;
            float topRight = (column - 1) * columnSpacing * 3 + scrollDay * columnSpacing + columnSpacing * 0.5f;
            canvasAero.valueToY(lastHeight);
            float bottomMiddleY = canvasAero.valueToY(elevation);

            if (started) {
                float sideOffset = cloudValue * 10.0f;
                leftSidePath.lineTo(topLeft - sideOffset, bottomMiddleY);
                rightSidePath.lineTo(topRight + sideOffset, bottomMiddleY);
            }
            totalCloud += cloudValue;
        }
        // Both side paths go to the passed canvas, while drawZigzag always draws the cap on
        // backCanvas.
        canvas.drawPath(leftSidePath, zigzagPaint);
        canvas.drawPath(rightSidePath, zigzagPaint);
        return totalCloud;
    }

    public Canvas getOverlayCanvas() {
        return overlayCanvas;
    }

    /**
     * The vertical lines stop at the circle edge, so the circle interior stays clear. Horizontal
     * lines and the side markers appear only while the cursor is above getGroundY().
     */
    public void drawCursor(Canvas canvas) {

        // Marker size is labelOffset (width / 60) cut to whole pixels. A 1080 px wide view gives
        // triangles 18 px long with an 18 px base.
        int labelX = (int) labelOffset;

        // draw cursor circle
        canvas.drawCircle(touchX, touchY, cursorRadius, circlePaint);

        // draw selection lines
        canvas.drawLine(touchX, touchY - cursorRadius, touchX, 0.0f, selectionPaint);
        canvas.drawLine(touchX, touchY + cursorRadius, touchX, canvasAero.chartHeight, selectionPaint);
        if (touchY < canvasAero.getGroundY()) {
            canvas.drawLine(0.0f, touchY, touchX - cursorRadius, touchY, selectionPaint);
            canvas.drawLine(touchX + cursorRadius, touchY, canvasAero.chartWidth, touchY, selectionPaint);
        }

        //draw selection Labels
        if (touchY < canvasAero.getGroundY()) {
            Point leftApex = new Point((int) canvasAero.offsetX, (int) touchY);
            Point leftBaseTop = new Point((int) canvasAero.offsetX + labelX, (int) touchY + (labelX / 2));
            Point leftBaseBottom = new Point((int) canvasAero.offsetX + labelX, (int) touchY - (labelX / 2));
            // After reset, starting with lineTo begins the contour at the origin. The out-and-back
            // segment to the apex encloses no area, so only the triangle is filled, with its tip
            // on offsetX pointing left.
            arrowPathLeft.reset();
            arrowPathLeft.setFillType(Path.FillType.EVEN_ODD);
            arrowPathLeft.lineTo(leftApex.x, leftApex.y);
            arrowPathLeft.lineTo(leftBaseTop.x, leftBaseTop.y);
            arrowPathLeft.lineTo(leftBaseBottom.x, leftBaseBottom.y);
            arrowPathLeft.lineTo(leftApex.x, leftApex.y);
            arrowPathLeft.close();
            canvas.drawPath(arrowPathLeft, selectionPaint);

            Point rightApex = new Point((int) canvasAero.endX, (int) touchY);
            Point rightBaseTop = new Point((int) canvasAero.endX - labelX, (int) touchY + (labelX / 2));
            Point rightBaseBottom = new Point((int) canvasAero.endX - labelX, (int) touchY - (labelX / 2));
            arrowPathRight.reset();
            arrowPathRight.setFillType(Path.FillType.EVEN_ODD);
            arrowPathRight.lineTo(rightApex.x, rightApex.y);
            arrowPathRight.lineTo(rightBaseTop.x, rightBaseTop.y);
            arrowPathRight.lineTo(rightBaseBottom.x, rightBaseBottom.y);
            arrowPathRight.lineTo(rightApex.x, rightApex.y);
            arrowPathRight.close();
            canvas.drawPath(arrowPathRight, selectionPaint);
        }

        // The bottom marker's tip sits at chartHeight and its base labelX higher, so it points
        // down at the bottom edge below the cursor.
        Point bottomTip = new Point((int) touchX, (int) canvasAero.chartHeight - labelX + (labelX));
        Point bottomBaseLeft = new Point((int) touchX + (labelX / 2), (int) canvasAero.chartHeight - labelX);
        Point bottomBaseRight = new Point((int) touchX - (labelX / 2), (int) canvasAero.chartHeight - labelX);
        cursorArrowPath.reset();
        cursorArrowPath.setFillType(Path.FillType.EVEN_ODD);
        cursorArrowPath.lineTo(bottomTip.x, bottomTip.y);
        cursorArrowPath.lineTo(bottomBaseLeft.x, bottomBaseLeft.y);
        cursorArrowPath.lineTo(bottomBaseRight.x, bottomBaseRight.y);
        cursorArrowPath.lineTo(bottomTip.x, bottomTip.y);
        cursorArrowPath.close();
        canvas.drawPath(cursorArrowPath, selectionPaint);
    }

    /**
     * Mode 2 shows humidityGrid as a whole number, mode 3 shows tempGrid in °C or °F, and modes 4 and 5 show
     * windGrid in m/s, knots or km/h. Any other mode draws empty text. Labels go 2 px above the
     * cursor, one per column.
     */
    public void drawValueLabels(Canvas canvas, int displayMode) {
        int firstHour = (int) startHour;
        float hourValue = (touchX / canvasAero.chartWidth) * 8.0f;
        float scrollX = scrollDay * columnSpacing;
        // Returns when scrolling has moved the cursor's rounded slot before the first forecast
        // slot. For example, startHour 0, scrollDay 6 and the cursor 0.3 of a column in give
        // int(0.3 − 2 + 0.5) = −1.
        if ((int) (hourValue - scrollDay / 3.0f + 0.5f) + firstHour < 0)
            return;

        float altValue = yToAltitude(touchY);
        // Determine altitude index
        int index = forecastSource.activeSeries.findLevelIndex(altValue);
        // Clamped as in interpolateValue, so level 0 pairs with itself.
        int prevIndex = index - 1;
        if (prevIndex < 0) prevIndex = 0;
        String bmpText = "";

        // Labels need the cursor above the ground line both on screen and in height. Otherwise the
        // else branch draws nothing visible.
        if (touchY < canvasAero.groundY && altValue >= forecastSource.activeSeries.elevation) {
            // Loop through 10 hours to display the value at touch height
            for (int i = 0; i < 10; i++) {
                int hourIndex = (int) startHour + i - 1;
                // index1 places each label at its column's x, (column − 1) × stepX, which is the
                // same layout the cloud bands and bars use.
                int index1 = i - 1;
                if (!isValidIndex(hourIndex, 0)) continue;

                // Wind speed display
                if (displayMode == 4 || displayMode == 5) {
                    float[] windSpeeds = forecastSource.activeSeries.windGrid[hourIndex];
                    float speed = interpolateValue(index, windSpeeds[prevIndex], windSpeeds[index]);

                    // For example, 10 m/s shows as 19.4 with speedUnits 1 and 36.0 with 2. Any
                    // other speedUnits value leaves the speed unconverted.
                    if (speedUnits == 1) speed *= 1.943844f; // m/s to knots
                    if (speedUnits == 2) speed *= 3.6f;     // m/s to km/h

                    bmpText = String.format("%.1f", speed);
                }

                // Temperature display
                if (displayMode == 3) {
                    float[] temperatures = forecastSource.activeSeries.tempGrid[hourIndex];
                    float temperature = interpolateValue(index, temperatures[prevIndex], temperatures[index]);
                    // temperatureUnits 1 converts to Fahrenheit, so 20 becomes 68.0. Other values
                    // keep the grid value.
                    if (temperatureUnits == 1)
                        temperature = temperature * 1.8f + 32f;

                    bmpText = String.format("%.1f", temperature);
                }

                if (displayMode == 2) {
                    float[] values = forecastSource.activeSeries.humidityGrid[hourIndex];
                    float value = interpolateValue(index, values[prevIndex], values[index]);

                    bmpText = String.format(Locale.getDefault(), "%.0f", value);
                }

                // tempTextPaint is centre-aligned, so each value is centred on its column x, 2 px
                // above the cursor line.
                canvas.drawText(bmpText, index1 * stepX + scrollX, touchY - 2, tempTextPaint);
            }
        } else {
            canvas.drawText("", 0, touchY - 2, tempTextPaint);
        }
    }

    /**
     * Metric tick step is floor(maxValue / 2500) × 0.5 km, with a minimum of 0.5. For example,
     * 3500 gives 0.5 km and 7500 gives 1.5 km. Labels are skipped within 0.1 km above groundHeight.
     */
    public void drawAltitudeScale(Canvas canvas) {

        Matrix matrix = new Matrix();

        if (heightUnits == 0) {
            float stepKm = (float) ((int) (canvasAero.maxValue / 2500.0f)) * 0.5f;
            stepKm = stepKm == 0.0f ? 0.5f : stepKm;

            float altKm = 0;
            // The upper bound is the whole number of kilometres in maxValue + groundHeight, plus
            // one. For 3500 and 400 that bound is 4, so with step 0.5 the ticks run from 0 to 4.0,
            // and 0 itself is never labelled.
            while (altKm <= (int) ((canvasAero.maxValue + canvasAero.groundHeight) / 1000.0f) + 1) {
                float yPos = canvasAero.valueToY(altKm * 1000);
                String label = String.format("%.1f km", altKm);
                if (altKm > 0 && altKm > canvasAero.groundHeight / 1000.0f + 0.1f) {
                    Bitmap labelBitmap = createTextBitmap(label, mediumTextSize, gridTextPaint);
                    // Each label bitmap is centred on the origin, turned −90 degrees so it reads
                    // upward, then moved to the left axis at the tick's y. matrix.reset afterwards
                    // stops the transforms from piling up across ticks.
                    matrix.postTranslate(-labelBitmap.getWidth() / 2, -labelBitmap.getHeight() / 2);
                    matrix.postRotate(-90f);
                    matrix.postTranslate(canvasAero.offsetX + labelOffset, yPos);
                    canvas.drawBitmap(labelBitmap, matrix, null);
                    matrix.reset();
                    // A short tick, as long as the label bitmap is tall, sits left of offsetX. A
                    // faint grid line then crosses the plot to endX.
                    canvas.drawLine(canvasAero.offsetX - labelBitmap.getHeight(), yPos, canvasAero.offsetX, yPos, gridTextPaint);

                    canvas.drawLine(canvasAero.offsetX, yPos, canvasAero.endX, yPos, axisPaint);
                }
                altKm += stepKm;
            }
        }
        if (heightUnits == 1) {
            float spacing = 1000.0f;
            // Tick spacing is 1000 ft times the number of whole 1800s in maxValue, or 1000 ft when
            // that count is 0. So 3500 gives 1000 ft and 7500 gives 4000 ft.
            float flSpacing = (float) ((int) (canvasAero.maxValue / 1800.0f)) * 1000;
            if (flSpacing != 0.0f)
                spacing = flSpacing;
            float maxAltitude = (canvasAero.maxValue + canvasAero.groundHeight) * 3.28084f;

            // Heights are counted in feet and turned back into metres for valueToY. The label
            // divides by 100, so 5000 ft reads 50 FL. Unlike the metric branch, every tick from 0
            // up is labelled, with no ground check.
            for (float altitude = 0; altitude <= maxAltitude; altitude += spacing) {
                float yPosition = canvasAero.valueToY(altitude / 3.28084f);
                String label = String.format("%.0f FL", (altitude / 100));
                Bitmap labelBitmap = createTextBitmap(label, mediumTextSize, gridTextPaint);
                matrix.postTranslate(-labelBitmap.getWidth() / 2.0f, -labelBitmap.getHeight() / 2.0f);
                matrix.postRotate(-90f);
                matrix.postTranslate(canvasAero.offsetX + labelOffset, yPosition);
                canvas.drawBitmap(labelBitmap, matrix, null);
                matrix.reset();

                canvas.drawLine(canvasAero.offsetX - labelBitmap.getHeight(), yPosition, canvasAero.offsetX, yPosition, gridTextPaint);

                canvas.drawLine(canvasAero.offsetX, yPosition, canvasAero.endX, yPosition, axisPaint);
            }
        }
    }

    /**
     * Each line sits at textTopRatio plus a multiple of textLineSpacing of the chart height, and
     * multiple 3 is left out to give a blank line. With chartHeight 1000, the rows fall at 250,
     * 305 and 360, then at 470 and onward.
     */
    public void drawWaitingMessage(Canvas canvas) {
        canvas.drawText("Just wait for the forecast...", canvasAero.chartWidth * textLeftRatio, canvasAero.chartHeight * textTopRatio, messagePaint);
        canvas.drawText("If the update lasts a long time check", canvasAero.chartWidth * textLeftRatio, canvasAero.chartHeight * (textTopRatio + textLineSpacing * 1.0f), messagePaint);
        canvas.drawText("your network and hold the \"init\".", canvasAero.chartWidth * textLeftRatio, canvasAero.chartHeight * (textTopRatio + textLineSpacing * 2.0f), messagePaint);
        canvas.drawText("Still nothing showed up:", canvasAero.chartWidth * textLeftRatio, canvasAero.chartHeight * (textTopRatio + textLineSpacing * 4.0f), messagePaint);
        canvas.drawText("Please check your device settings.", canvasAero.chartWidth * textLeftRatio, canvasAero.chartHeight * (textTopRatio + textLineSpacing * 5.0f), messagePaint);
        canvas.drawText("- autostart ( recommend - Android 9+ )", canvasAero.chartWidth * textLeftRatio, canvasAero.chartHeight * (textTopRatio + textLineSpacing * 6.0f), messagePaint);
        canvas.drawText("- data saver", canvasAero.chartWidth * textLeftRatio, canvasAero.chartHeight * (textTopRatio + textLineSpacing * 7.0f), messagePaint);
        canvas.drawText("- enable background data for this app", canvasAero.chartWidth * textLeftRatio, canvasAero.chartHeight * (textTopRatio + textLineSpacing * 8.0f), messagePaint);
        canvas.drawText("- antivirus tools...", canvasAero.chartWidth * textLeftRatio, canvasAero.chartHeight * (textTopRatio + textLineSpacing * 9.0f), messagePaint);
    }

    public WindChartScale getCanvasAero() {
        return canvasAero;
    }

    public float getHour8CurrentDayBegin() {
        return startHour;
    }

    /**
     * The int cast binds before %, so this computes ((int)(timeZone + 3)) % 3 − 3. Time zones 0, 1
     * and 2 give −3, −2 and −1. Java's remainder keeps the sign, so −5 gives −5. dayOffsetPx turns
     * this into pixels at one eighth of the plot width per step: −2 on an 800 px plot gives −200.
     */
    public void getLocalityTimePosun() {
        dayOffset = (int) (forecastSource.getTimeZone() + 3.0f) % 3 - 3;
        dayOffsetPx = (canvasAero.endX - canvasAero.offsetX) / 8 * dayOffset;
    }

    /**
     * Reads the display switches and the stored height scale, using 3500 when nothing is stored.
     * The scale key is the one setPrefeScale writes on each pinch step, so the last zoom comes
     * back whenever this runs.
     */
    public void getPreferences() {
        windIconStyle = prefs.getInt("set_wind_icon", 0);
        showCloudsBorder = prefs.getBoolean("set_show_clouds_border", true);
        showCcl = prefs.getBoolean("set_show_ccl", true);
        showInsta = prefs.getBoolean("set_show_insta", true);
        showInverse = prefs.getBoolean("set_show_inverse", false);
        activeScaleSetting = prefs.getFloat("set_active_scale", 3500);
        canvasAero.maxValue = activeScaleSetting;
        activeScale = (int) activeScaleSetting;
    }

    /**
     * Walks the same ten columns as drawThermalLayer but draws inversion bars. Nothing is drawn
     * when groundHeight is 0 or less.
     */
    public void drawInversionLayer() {
        if (canvasAero.groundHeight > 0.0f) {
            for (int columnIndex = 0; columnIndex < 10; ++columnIndex) {
                int slot = (int) startHour + columnIndex - 1;
                if (isValidIndex(slot, 0)) {
                    drawInversionBars(backCanvas, columnIndex, slot);
                }
            }
        }
    }

    /**
     * Only levels from index 8 up to the one before last are checked, and only where the deltaGrid
     * value is negative. A thermic bar is drawn when the rate is below 0.5 and the level lies
     * below cclHeights + 500 for that slot. column is the screen column and slot is the
     * forecast slot.
     */
    public float drawInversionBars(Canvas canvas, int column, int slot) {
        leftSidePath.reset();
        rightSidePath.reset();
        cloudLayerCount = forecastSource.activeSeries.cols;

        for (int level = 8; level < forecastSource.activeSeries.cols - 1; ++level) {
            float currentHeight = forecastSource.activeSeries.levels[level];
            // computeRate reads level + 1, which is always present because the loop stops before
            // the last level.
            float rate = computeRate(slot, level);

            float cloudValue = getCloudValue(slot, level);
            if (cloudValue >= 0) {
                continue;
            }

            float levelHeight = forecastSource.activeSeries.levels[level];

            // For example, a rate of 0.2 at height 1800 with cclHeights 1500 qualifies, since 1500
            // + 500 > 1800. At height 2100 it would not.
            if (rate < 0.5 && forecastSource.activeSeries.cclHeights[slot] + 500 > levelHeight) {
                float topLeft = (column - 1) * columnSpacing * 3 + scrollDay * columnSpacing - columnSpacing * 0.5f;
                float topRight = (column - 1) * columnSpacing * 3 + scrollDay * columnSpacing + columnSpacing * 0.5f;
                float nextHeight = forecastSource.activeSeries.levels[level + 1];
                float topMiddleY = canvasAero.valueToY(currentHeight);
                float bottomMiddleY = canvasAero.valueToY(nextHeight);
                // The bar's upper bound is raised by 0.4 of the level's pixel height, the same
                // raise drawThermalBars gives its zigzag cap.
                float nextMiddleY = topMiddleY - (bottomMiddleY - topMiddleY) / 2.5f;
                drawInversionBar(topLeft, nextMiddleY, topRight, bottomMiddleY, rate);
            }
        }

        canvas.drawPath(leftSidePath, zigzagPaint);
        canvas.drawPath(rightSidePath, zigzagPaint);

        // The result is always 0. Only drawThermalBars returns a sum.
        return 0;
    }

    /**
     * A flat band with a V-shaped bottom. Its depth grows with 3 − rate and with the band's own
     * y. For example, at middleY 400 with rate 0, the sides drop 8.4 px and the centre drops 13.2
     * px.
     */
    public void drawInversionBar(float topLeft, float topMiddleY, float topRight, float bottomMiddleY, float rate) {

        Canvas canvas = backCanvas;
        cloudBarPath.reset();

        float middleY = (topMiddleY + bottomMiddleY) / 2f;
        // Callers pass a rate below 0.5, so 3 − rate stays above 2.5 and the bottom always points
        // downward. Depth is proportional to middleY, so bars lower on screen are deeper.
        float sideBottomY = middleY + (middleY * 0.007f) * (3 - rate);
        cloudBarPath.moveTo(topLeft, middleY);
        cloudBarPath.lineTo(topRight, middleY);
        cloudBarPath.lineTo(topRight, sideBottomY);
        cloudBarPath.lineTo((topRight + topLeft) / 2f, middleY + (middleY * 0.011f) * (3 - rate));
        cloudBarPath.lineTo(topLeft, sideBottomY);
        cloudBarPath.lineTo(topLeft, middleY);
        canvas.drawPath(cloudBarPath, thermicPaint);
    }

    /**
     * Draws isoHeights on overlayCanvas with the same midpoint smoothing, ten-stop gradient and
     * hollow stroke as drawCclCurve, using isoPaint, isoClearPaint and snowflakeBitmap as the
     * marker. Stops are white, and transparent where a segment reaches below groundHeight.
     */
    public void drawIsotherm() {

        // handle out-of-bounds start
        if (!isValidIndex((int) startHour, 0))
            return;

        isothermPath.reset();
        float scrollX = scrollDay * columnSpacing;
        int colorPoints = 10;

        int[] colors = new int[colorPoints];
        float[] zValues = new float[colorPoints];
        float startY = forecastSource.activeSeries.isoHeights[(int) startHour];
        isothermPath.moveTo(-canvasAero.chartWidth / 8f, canvasAero.valueToY(startY));

        for (int i = 0; i < colorPoints; i++) {
            zValues[i] = i / 9.0f;

            int currentIndex = (int) startHour + i - 1;
            if (!isValidIndex(currentIndex, -1))
                continue;

            float currentX = stepX * (i - 0.5f) + scrollX;
            float previousX = (i - 1f) * stepX + scrollX;

            float currentIsoHeight = forecastSource.activeSeries.isoHeights[currentIndex];
            float nextIsoHeight = forecastSource.activeSeries.isoHeights[currentIndex + 1];

            isothermPath.quadTo(previousX, canvasAero.valueToY(currentIsoHeight), currentX, canvasAero.valueToY((currentIsoHeight + nextIsoHeight) / 2f));

            // hide the curve below the surface
            colors[i] = Color.argb(255, 255, 255, 255);
            float surface = canvasAero.groundHeight;
            // The test covers both ends of the segment, so its stop turns transparent if either
            // end is under groundHeight. The gradient still fades toward the neighbouring stops.
            if (currentIsoHeight < surface || nextIsoHeight < surface) {
                colors[i] = Color.argb(0, 0, 0, 0);
            }

            // draw snowflakeBitmap
            if (i == 1) {
                overlayCanvas.drawBitmap(snowflakeBitmap, currentX, canvasAero.valueToY((currentIsoHeight + nextIsoHeight) / 2f) - snowflakeBitmap.getHeight() - 2f, null);
            }
        }

        float chartWidth = canvasAero.chartWidth;
        LinearGradient isothermShader = new LinearGradient(-chartWidth / 8f, 0f, chartWidth * 1.25f, 0f, colors, zValues, Shader.TileMode.CLAMP);
        isoPaint.setShader(isothermShader);
        isoClearPaint.setShader(isothermShader);

        overlayCanvas.setBitmap(overlayBitmap);
        overlayCanvas.drawPath(isothermPath, isoPaint);
        overlayCanvas.drawPath(isothermPath, isoClearPaint);
    }

    /**
     * Draws on backCanvas only. With rangeX 800 and offsetX 50, the lines fall at x 150, 250, and
     * so on up to 750.
     */
    public void drawGridLines() {
        Canvas canvas = backCanvas;

        // draw middle lines
        for (int line = 1; line < 8; line++) {
            // Seven interior lines split the plot into eight hour columns, from the top down to
            // groundY.
            canvas.drawLine(canvasAero.offsetX + canvasAero.rangeX / 8 * line, 0,
                    canvasAero.offsetX + canvasAero.rangeX / 8 * line, canvasAero.groundY,
                    axisPaint);
        }
    }

    /**
     * cloudBarPath is shared with drawInversionBar. It is reset and drawn straight away here, so the
     * two calls must not interleave. Each side starts two steps outward at the top, bends in to
     * the edge by 2/6 of the height, then drops straight down.
     */
    public void drawZigzag(float topLeft, float topMiddleY, float topRight, float bottomMiddleY) {
        Canvas canvas = backCanvas;
        cloudBarPath.reset();
        // For a bar 60 px wide and 60 px tall, each step is 10 px. The left side starts 20 px
        // outside at the top, is 4 px outside 10 px down, and meets the edge 20 px down.
        float horizontalStep = (topRight - topLeft) / 6f;
        float verticalStep = (bottomMiddleY - topMiddleY) / 6f;
        float firstY = verticalStep * 1.0f + topMiddleY;
        float secondY = verticalStep * 2f + topMiddleY;
        cloudBarPath.moveTo(topLeft - horizontalStep * 2f, topMiddleY);
        cloudBarPath.lineTo(topLeft - horizontalStep * 0.4f, firstY);
        cloudBarPath.lineTo(topLeft, secondY);
        cloudBarPath.lineTo(topLeft, bottomMiddleY);
        cloudBarPath.moveTo(horizontalStep * 2f + topRight, topMiddleY);
        cloudBarPath.lineTo(horizontalStep * 0.4f + topRight, firstY);
        cloudBarPath.lineTo(topRight, secondY);
        cloudBarPath.lineTo(topRight, bottomMiddleY);

        canvas.drawPath(cloudBarPath, zigzagPaint);
    }

    /**
     * Copies the whole backBitmap onto the canvas at the origin without a paint. backBitmap is
     * null until the first onSizeChanged.
     */
    public void drawBackBuffer(Canvas canvas) {
        canvas.drawBitmap(backBitmap, 0.0f, 0.0f, null);
    }

    /**
     * Builds one closed outline for each of the high, mid and low bands and paints it on
     * overlayCanvas. Tops are traced left to right and bases right to left, so each path forms a
     * loop. Slots without usable heights fall back to series-wide averages, and opacity comes from
     * cover through horizontal gradients. When filled is true it paints fills, percentage labels
     * and solid outlines; otherwise it paints dashed outlines only. The outline shaders are kept
     * in upperShader, middleShader and lowerShader.
     */
    public void drawForecastGradients(boolean filled) {
        int elevation = forecastSource.activeSeries.elevation;
        // sums start from default layer heights above the ground, each counted as one height
        float lowTopSum = elevation + 1500;
        float lowBaseSum = elevation + 1000;
        float midTopSum = elevation + 5500;
        float midBaseSum = elevation + 5000;
        float highTopSum = elevation + 9500;
        float highBaseSum = elevation + 9000;

        // Because each sum already holds one default height and its count starts at 1, no average
        // divides by zero. For example, elevation 300 with low tops 1800 and 2200 gives (1800 +
        // 1800 + 2200) / 3 ≈ 1933.
        int lowTopCount = 1;
        int lowBaseCount = 1;
        int midTopCount = 1;
        int midBaseCount = 1;
        int highTopCount = 1;
        int highBaseCount = 1;

        // Loop through forecast slots
        for (int i = 0; i < forecastSource.activeSeries.lowCloudCover.length; ++i) {
            // Only positive heights are counted. The loop length comes from lowCloudCover, and the
            // other six arrays are read at the same indices.
            ForecastSeries series = forecastSource.activeSeries;
            if (series.lowCloudTop[i] > 0.0f) {
                lowTopSum += series.lowCloudTop[i];
                ++lowTopCount;
            }
            if (series.lowCloudBase[i] > 0.0f) {
                lowBaseSum += series.lowCloudBase[i];
                ++lowBaseCount;
            }
            if (series.midCloudTop[i] > 0.0f) {
                midTopSum += series.midCloudTop[i];
                ++midTopCount;
            }
            if (series.midCloudBase[i] > 0.0f) {
                midBaseSum += series.midCloudBase[i];
                ++midBaseCount;
            }
            if (series.highCloudTop[i] > 0.0f) {
                highTopSum += series.highCloudTop[i];
                ++highTopCount;
            }
            if (series.highCloudBase[i] > 0.0f) {
                highBaseSum += series.highCloudBase[i];
                ++highBaseCount;
            }
        }

        // average layer heights
        float averageLowTop = lowTopSum / lowTopCount;
        float averageLowBase = lowBaseSum / lowBaseCount;
        float averageMidTop = midTopSum / midTopCount;
        float averageMidBase = midBaseSum / midBaseCount;
        float averageHighTop = highTopSum / highTopCount;
        float averageHighBase = highBaseSum / highBaseCount;

        // Gradient color arrays
        int[] highFillColors = new int[10];
        int[] midFillColors = new int[10];
        int[] lowFillColors = new int[10];
        int[] midOutlineColors = new int[10];
        int[] highOutlineColors = new int[10];
        int[] lowOutlineColors = new int[10];

        float[][] cloudLabelValues = new float[6][10];
        float[] gradientPositions = new float[10];

        // Reset paths for cloud layers
        upperCloudPath.reset();
        middleCloudPath.reset();
        lowerCloudPath.reset();

        // Start paths from the left edge at the average layer tops
        upperCloudPath.moveTo(-canvasAero.chartWidth / 8f, canvasAero.valueToY(averageHighTop));
        middleCloudPath.moveTo(-canvasAero.chartWidth / 8f, canvasAero.valueToY(averageMidTop));
        lowerCloudPath.moveTo(-canvasAero.chartWidth / 8f, canvasAero.valueToY(averageLowTop));

        // layer tops, from left to right
        for (int slotIndex = 0; slotIndex < 10; ++slotIndex) {

            // Slots start one before startHour, so the curve enters from left of the visible area.
            // Margin −1 makes sure the read at slot + 1 is inside the data.
            int slot = (int) startHour + slotIndex - 1;

            if (!isValidIndex(slot, -1))
                continue;

            // Column k sits at (k − 1) × 3 × columnSpacing plus the scroll offset, matching stepX
            // spacing. Each segment ends half a column further right at nextX.
            float currentX = (slotIndex - 1) * columnSpacing * 3.0f + scrollDay * columnSpacing;
            float nextX = columnSpacing * 1.5f + currentX;

            gradientPositions[slotIndex] = slotIndex / 9.0f;

            ForecastSeries series = forecastSource.activeSeries;
            float highCover = series.highCloudCover[slot];
            float highTop = series.highCloudTop[slot];
            float highBase = series.highCloudBase[slot];
            float highCoverNext = series.highCloudCover[slot + 1];
            float highTopNext = series.highCloudTop[slot + 1];

            // fall back to the average heights where the layer has no data
            if ((highCover > 0.0f && highTop <= 0.0f) || highCover == 0.0f) {
                // For example, a slot with cover 40 and top 0, or with cover 0, takes
                // averageHighTop and averageHighBase. An empty band therefore still has a curve at
                // the usual height and is hidden by zero alpha rather than collapsing.
                highTop = averageHighTop;
                highBase = averageHighBase;
            }
            if ((highCoverNext > 0.0f && highTopNext <= 0.0f) || highCoverNext == 0.0f) {
                highTopNext = averageHighTop;
            }
            float startY = canvasAero.valueToY(highTop);
            float nextY = canvasAero.valueToY((highTopNext + highTop) / 2f);
            // As in drawCclCurve, the slot's top is the control point and the segment ends at the
            // height midway between this top and the next one.
            upperCloudPath.quadTo(currentX, startY, nextX, nextY);

            // Fill alpha is twice the cover, and outline alpha is 2.1 × cover + 45. Cover 100
            // gives 200 and 255, cover 50 gives 100 and 150, and cover 0 gives 0 for both.
            highFillColors[slotIndex] = Color.argb((int) (highCover * 2f), 230, 230, 230);
            if (highCover > 0.0f) {
                highOutlineColors[slotIndex] = Color.argb((int) (highCover * 2.1f + 45f), 255, 255, 255);
            } else {
                highOutlineColors[slotIndex] = Color.argb((int) (highCover * 2.255f), 255, 255, 255);
            }
            cloudLabelValues[0][slotIndex] = highCover;
            // Rows 0, 2 and 4 hold each band's cover, and rows 1, 3 and 5 the y midway between its
            // top and base, where the percentage label is later drawn.
            cloudLabelValues[1][slotIndex] = canvasAero.valueToY((highTop + highBase) / 2f);

            float midCover = series.midCloudCover[slot];
            float midTop = series.midCloudTop[slot];
            float midBase = series.midCloudBase[slot];
            float midCoverNext = series.midCloudCover[slot + 1];
            float midTopNext = series.midCloudTop[slot + 1];

            if ((midCover > 0.0f && midTop <= 0.0f) || midCover == 0.0f) {
                midTop = averageMidTop;
                midBase = averageMidBase;
            }
            if ((midCoverNext > 0.0f && midTopNext <= 0.0f) || midCoverNext == 0.0f) {
                midTopNext = averageMidTop;
            }

            startY = canvasAero.valueToY(midTop);
            nextY = canvasAero.valueToY((midTopNext + midTop) / 2f);
            middleCloudPath.quadTo(currentX, startY, nextX, nextY);
            midFillColors[slotIndex] = Color.argb((int) (midCover * 2f), 234, 205, 128);

            if (midCover > 0.0f) {
                midOutlineColors[slotIndex] = Color.argb((int) (midCover * 2.1f + 45f), 255, 255, 255);
            } else {
                midOutlineColors[slotIndex] = Color.argb((int) (midCover * 2.255f), 255, 255, 255);
            }
            cloudLabelValues[2][slotIndex] = midCover;
            cloudLabelValues[3][slotIndex] = canvasAero.valueToY((midTop + midBase) / 2f);

            float lowCover = series.lowCloudCover[slot];
            float lowTop = series.lowCloudTop[slot];
            float lowBase = series.lowCloudBase[slot];
            float lowCoverNext = series.lowCloudCover[slot + 1];
            float lowTopNext = series.lowCloudTop[slot + 1];

            if ((lowCover > 0.0f && lowTop <= 0.0f) || lowCover == 0.0f) {
                lowTop = averageLowTop;
                lowBase = averageLowBase;
            }
            if ((lowCoverNext > 0.0f && lowTopNext <= 0.0f) || lowCoverNext == 0.0f) {
                lowTopNext = averageLowTop;
            }

            startY = canvasAero.valueToY(lowTop);
            nextY = canvasAero.valueToY((lowTopNext + lowTop) / 2.0f);
            lowerCloudPath.quadTo(currentX, startY, nextX, nextY);
            lowFillColors[slotIndex] = Color.argb((int) (lowCover * 2f), 193, 181, 255);
            if (lowCover > 0.0f) {
                lowOutlineColors[slotIndex] = Color.argb((int) (lowCover * 2.1f + 45f), 255, 255, 255);
            } else {
                lowOutlineColors[slotIndex] = Color.argb((int) (lowCover * 2.255f), 255, 255, 255);
            }
            cloudLabelValues[4][slotIndex] = lowCover;
            cloudLabelValues[5][slotIndex] = canvasAero.valueToY((lowTop + lowBase) / 2f);
        }

        // layer bases, from right to left
        for (int slotIndex = 9; slotIndex >= 0; slotIndex--) {
            // Bases are walked from right to left, so each path comes back along the bottom of its
            // band after the top pass.
            int slot = (int) startHour + slotIndex - 1;

            // The base pass also reads slot − 1, so slot 0 is skipped along with invalid slots.
            if (!(slot > 0) || !isValidIndex(slot, 0)) continue;

            // Base x positions use chartWidth / 8 per column, and each segment ends half a column
            // to the left at prevX.
            float nextX = canvasAero.chartWidth / 8f * (slotIndex - 1f) + scrollDay * columnSpacing;
            float prevX = canvasAero.chartWidth / 8f * (slotIndex - 1.5f) + scrollDay * columnSpacing;

            ForecastSeries series = forecastSource.activeSeries;
            float highCover = series.highCloudCover[slot];
            float highBase = series.highCloudBase[slot];
            float highCoverPrev = series.highCloudCover[slot - 1];
            float highBasePrev = series.highCloudBase[slot - 1];

            if ((highCover > 0.0f && highBase <= 0.0f) || highCover == 0.0f) {
                highBase = averageHighBase;
            }
            if ((highCoverPrev > 0.0f && highBasePrev <= 0.0f) || highCoverPrev == 0.0f) {
                highBasePrev = averageHighBase;
            }

            float controlY = canvasAero.valueToY(highBase);
            float nextSlotY = canvasAero.valueToY((highBasePrev + highBase) / 2f);
            // The base control point is this slot's base. The segment ends midway between it and
            // the previous slot's base.
            upperCloudPath.quadTo(nextX, controlY, prevX, nextSlotY);

            float midCover = series.midCloudCover[slot];
            float midBase = series.midCloudBase[slot];
            float midCoverPrev = series.midCloudCover[slot - 1];
            float midBasePrev = series.midCloudBase[slot - 1];

            if ((midCover > 0.0f && midBase <= 0.0f) || midCover == 0.0f) {
                midBase = averageMidBase;
            }
            if ((midCoverPrev > 0.0f && midBasePrev <= 0.0f) || midCoverPrev == 0.0f) {
                midBasePrev = averageMidBase;
            }

            controlY = canvasAero.valueToY(midBase);
            nextSlotY = canvasAero.valueToY((midBasePrev + midBase) / 2f);
            middleCloudPath.quadTo(nextX, controlY, prevX, nextSlotY);

            float lowCover = series.lowCloudCover[slot];
            float lowBase = series.lowCloudBase[slot];
            float lowCoverPrev = series.lowCloudCover[slot - 1];
            float lowBasePrev = series.lowCloudBase[slot - 1];

            if ((lowCover > 0.0f && lowBase <= 0.0f) || lowCover == 0.0f) {
                lowBase = averageLowBase;
            }
            if ((lowCoverPrev > 0.0f && lowBasePrev <= 0.0f) || lowCoverPrev == 0.0f) {
                lowBasePrev = averageLowBase;
            }

            controlY = canvasAero.valueToY(lowBase);
            nextSlotY = canvasAero.valueToY((lowBasePrev + lowBase) / 2.0f);
            lowerCloudPath.quadTo(nextX, controlY, prevX, nextSlotY);
        }

        float chartWidth = canvasAero.chartWidth;
        // The gradients run from one eighth of the chart width left of the view to its right edge,
        // both shifted by the scroll offset, with ten stops at slotIndex / 9.
        float gradientStart = -chartWidth * 0.125f + scrollDay * columnSpacing;
        float gradientEnd = chartWidth * 1.0f + scrollDay * columnSpacing;

        LinearGradient upperFill = new LinearGradient(gradientStart, 0, gradientEnd, 0, highFillColors, gradientPositions, Shader.TileMode.CLAMP);
        LinearGradient middleFill = new LinearGradient(gradientStart, 0, gradientEnd, 0, midFillColors, gradientPositions, Shader.TileMode.CLAMP);
        LinearGradient lowerFill = new LinearGradient(gradientStart, 0, gradientEnd, 0, lowFillColors, gradientPositions, Shader.TileMode.CLAMP);

        this.upperShader = new LinearGradient(gradientStart, 0, gradientEnd, 0, highOutlineColors, gradientPositions, Shader.TileMode.CLAMP);
        this.middleShader = new LinearGradient(gradientStart, 0, gradientEnd, 0, midOutlineColors, gradientPositions, Shader.TileMode.CLAMP);
        this.lowerShader = new LinearGradient(gradientStart, 0, gradientEnd, 0, lowOutlineColors, gradientPositions, Shader.TileMode.CLAMP);

        // fill cloud layers
        if (filled) {
            // Fills go low, then mid, then high, so higher bands paint over lower ones where they
            // overlap. Labels and outlines follow so they stay on top. Filling treats each open
            // contour as closed, while the stroke passes leave that closing edge undrawn.
            cloudPaint.setShader(lowerFill);
            overlayCanvas.drawPath(lowerCloudPath, cloudPaint);
            cloudPaint.setShader(middleFill);
            overlayCanvas.drawPath(middleCloudPath, cloudPaint);
            cloudPaint.setShader(upperFill);
            overlayCanvas.drawPath(upperCloudPath, cloudPaint);

            for (int i = 0; i < cloudLabelValues[0].length; i++) {
                // Labels sit at the same column x as the top-pass control points. They appear only
                // for positive cover and are rounded to whole percents, so 42.6 shows as 43%.
                float xPos = (i - 1) * columnSpacing * 3f + scrollDay * columnSpacing;
                if (cloudLabelValues[0][i] > 0.0f) {
                    overlayCanvas.drawText(String.format("%.0f%%", cloudLabelValues[0][i]), xPos, cloudLabelValues[1][i], cloudTextPaint);
                }
                if (cloudLabelValues[2][i] > 0.0f) {
                    overlayCanvas.drawText(String.format("%.0f%%", cloudLabelValues[2][i]), xPos, cloudLabelValues[3][i], cloudTextPaint);
                }
                if (cloudLabelValues[4][i] > 0.0f) {
                    overlayCanvas.drawText(String.format("%.0f%%", cloudLabelValues[4][i]), xPos, cloudLabelValues[5][i], cloudTextPaint);
                }
            }

            cloudStrokePaint.setShader(lowerShader);
            overlayCanvas.drawPath(lowerCloudPath, cloudStrokePaint);
            cloudStrokePaint.setShader(middleShader);
            overlayCanvas.drawPath(middleCloudPath, cloudStrokePaint);
            cloudStrokePaint.setShader(upperShader);
            overlayCanvas.drawPath(upperCloudPath, cloudStrokePaint);
            return;
        }
        // dashed outline only
        cloudBlurPaint.setShader(lowerShader);
        // Without fills, the same outline gradients are stroked with the dashed cloudBlurPaint.
        overlayCanvas.drawPath(lowerCloudPath, cloudBlurPaint);
        cloudBlurPaint.setShader(middleShader);
        overlayCanvas.drawPath(middleCloudPath, cloudBlurPaint);
        cloudBlurPaint.setShader(upperShader);
        overlayCanvas.drawPath(upperCloudPath, cloudBlurPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        viewWidth = newWidth;
        viewHeight = newHeight;

        // setSize must come first, because both bitmaps are sized from the chartWidth and
        // chartHeight it sets.
        canvasAero.setSize(newWidth, newHeight);
        // Both bitmaps are replaced on every size change, so everything drawn earlier is
        // discarded, and the canvases below are rebuilt around the new ones.
        backBitmap = Bitmap.createBitmap((int) canvasAero.chartWidth, (int) canvasAero.chartHeight, Bitmap.Config.ARGB_8888);
        // create overlay bitmap
        overlayBitmap = Bitmap.createBitmap((int) canvasAero.chartWidth, (int) canvasAero.chartHeight, Bitmap.Config.ARGB_8888);
        // The three drawables are decoded before updateScale, which builds patternPaint's shader
        // from patternBitmap.
        snowflakeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.vlocka);
        cclBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ccl);
        patternBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pattern_line);

        backCanvas = new Canvas(backBitmap);
        overlayCanvas = new Canvas(overlayBitmap);

        // The cursor is centred only while both coordinates are still 0, so later size changes
        // keep the user's position.
        if (touchX == 0.0f && touchY == 0.0f) {
            touchX = newWidth / 2.0f;
            touchY = newHeight / 2.0f;
        }

        Log.i(logTag, "aaa onSizeChanged:" + backCanvas);
        // Sizes are derived last, once canvasAero, the bitmaps and the canvases are all in place.
        updateScale(newWidth, newHeight);
    }

    /**
     * Always returns true, so the view keeps receiving the rest of every gesture. The action codes
     * are the masked MotionEvent values: 0 down, 1 up, 2 move and 5 another finger down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-finger events reach the fling detector, so a pinch is not mistaken for a
        // swipe.
        pointerCount = event.getPointerCount();
        if (pointerCount == 1)
            gestureDetector.onTouchEvent(event);
        // Mode 0 stops here, after fling detection, so swipes still work but the cursor and the
        // scale stay fixed.
        if (touchMode == 0) {
            return true;
        }
        // touchY follows the first pointer on every event, including up and pinch events, while
        // touchX changes only in the single-finger cases below.
        touchY = event.getY(0);
        switch (event.getAction() & 0xff) {
            case 0:
                if (pointerCount == 1) {
                    touchX = event.getX(0);
                }
                break;
            // On release after a pinch, the zoom flag is cleared.
            case 1:
                if (zoomActive) {
                    zoomActive = false;
                }
                break;
            case 2:
                if (pointerCount == 1 && !zoomActive) {
                    touchX = event.getX(0);

                    // The view model receives the cursor in pixels and as a fraction across the
                    // plot, (touchX − offsetX) / rangeX. With offsetX 50 and rangeX 800, a touch
                    // at 450 gives 0.5.
                    viewModel.setTouchX(touchX);
                    viewModel.setTouchY(touchY);
                    viewModel.setCursorFraction(touchX / canvasAero.rangeX - canvasAero.offsetX / canvasAero.rangeX);
                }
                // Scaling needs two fingers and touchMode 1 to 4. Mode 1 also needs the fingers
                // within one column (rangeX / 8) horizontally, while modes 2 to 4 accept any
                // spacing.
                if (pointerCount == 2 && touchMode > 0 && touchMode < 5) {
                    // Each step starts from the current maxValue, so steps compound. With integer
                    // division by 12, 3600 becomes 3900 when the fingers close and 3300 when they
                    // spread.
                    activeScale = (int) getCanvasAero().maxValue;
                    secondTouchY = event.getY(1);
                    touchDistanceStart = Math.abs(touchY - secondTouchY);
                    if (Math.abs(event.getX(0) - event.getX(1)) < canvasAero.rangeX / 8.0f || touchMode > 1) {
                        // Fingers closer than at the last applied step widen the height range, and
                        // fingers farther apart narrow it. touchDistanceLast moves only when a
                        // step is applied, so slow motion builds up until it passes zoomThreshold.
                        if (touchDistanceLast > touchDistanceStart) {
                            if (Math.abs(touchDistanceLast - touchDistanceStart) > zoomThreshold) {
                                // The cap keeps activeScale + groundHeight at most 13000. With
                                // groundHeight 500, the scale stops at 12500.
                                activeScale += activeScale / 12;
                                // Check for zoom scale max value
                                if (activeScale + canvasAero.groundHeight > 13000)
                                    activeScale = (int) (13000.0f - canvasAero.groundHeight);
                                touchDistanceLast = touchDistanceStart;
                                // Every applied step writes the new scale to preferences with
                                // commit, which writes synchronously. The same value then goes
                                // into canvasAero.maxValue.
                                setPrefeScale(activeScale);
                                getCanvasAero().maxValue = activeScale;
                                refresh();
                                invalidate();
                            }
                        } else if (Math.abs(touchDistanceLast - touchDistanceStart) > zoomThreshold) {
                            // When a step would fall below 1500, the scale is clamped to 1500 but
                            // neither saved nor applied, so maxValue keeps its previous value.
                            activeScale -= activeScale / 12;
                            if (activeScale < 1500) {
                                activeScale = 1500;
                            } else {
                                setPrefeScale(activeScale);
                                getCanvasAero().maxValue = activeScale;
                                refresh();
                                invalidate();
                            }
                            touchDistanceLast = touchDistanceStart;
                        }
                        // zoomActive blocks single-finger cursor moves until the next ACTION_UP,
                        // so lifting one finger of a pinch does not make the cursor jump.
                        zoomActive = true;
                    }
                }
                break;
            case 5:
                if (pointerCount == 1) {
                    touchX = event.getX(0);
                }
                // A second finger landing records the starting vertical distance, so the first
                // move is compared with this gesture and not with an older value.
                if (pointerCount == 2) {
                    secondTouchY = event.getY(1);
                    touchDistanceStart = Math.abs(touchY - secondTouchY);
                    touchDistanceLast = touchDistanceStart;
                }
                break;
        }
        return true;
    }

    /**
     * Replacing the scale object does not recompute the sizes or recreate the bitmaps; that
     * happens only in onSizeChanged.
     */
    public void setCanvasAero(WindChartScale canvasAero) {
        this.canvasAero = canvasAero;
    }

    /**
     * Stored as given; every reader takes only its whole part.
     */
    public void setHour8CurrentDayBegin(float hour) { startHour = hour; }

    /**
     * Writes under the same key that getPreferences reads back into canvasAero.maxValue.
     */
    public void setPrefeScale(float scale) {
        prefsEditor.putFloat("set_active_scale", scale);
        prefsEditor.commit();
    }

    public void setShowBorder(boolean show) {
        showCloudsBorder = show;
    }

    public void setShowCcl(boolean show) {
        showCcl = show;
    }

    public void setShowGustAll(boolean show) {
        showGustAll = show;
    }

    public void setShowInsta(boolean show) {
        showInsta = show;
    }

    public void setShowInverse(boolean show) {
        showInverse = show;
    }

    public void setShowIso(boolean show) {
        showIso = show;
    }

    /**
     * 0 selects kilometre ticks and metre status text; 1 selects flight-level ticks and feet. Any
     * other value draws no altitude scale and keeps metres in the status text.
     */
    public void setUnitsHeight(int height) {
        heightUnits = height;
    }

    public void setUnitsWindIcon(int state) {
        windIconStyle = state;
    }

    /**
     * Draws the two version strings from resources, left-aligned at textLeftRatio of the width, at
     * half and at six tenths of the chart height.
     */
    public void drawVersion(Canvas canvas) {
        String message = getResources().getString(R.string.version_icon0);
        canvas.drawText(message, canvasAero.chartWidth * textLeftRatio, canvasAero.chartHeight * 0.5f, messagePaint);
        message = getResources().getString(R.string.version_icon1);
        canvas.drawText(message, canvasAero.chartWidth * textLeftRatio, canvasAero.chartHeight * 0.6f, messagePaint);
    }

    /**
     * Reads deltaGrid at [slot][level]. The sign picks the layer: drawThermalBars uses positive
     * values, drawInversionBars negative ones, and both skip zero.
     */
    public float getCloudValue(int index, int cloudLayerIndex) {
        return forecastSource.activeSeries.deltaGrid[index][cloudLayerIndex];
    }

    /**
     * Interpolates two directions in time at the cursor by blending their unit vectors with
     * interpolateByScroll and taking atan2 of the result, with hour as the base slot. For example,
     * 350 and 10 at the midpoint give 0 rather than 180.
     */
    public float averageAngle(int hour, float val1, float val2) {
        double cos1 = Math.cos(Math.toRadians(val1));
        double sin1 = Math.sin(Math.toRadians(val1));
        double cos2 = Math.cos(Math.toRadians(val2));
        double sin2 = Math.sin(Math.toRadians(val2));
        // interpolate direction vectors
        double cosAvg = interpolateByScroll(hour, (float) cos1, (float) cos2);
        double sinAvg = interpolateByScroll(hour, (float) sin1, (float) sin2);
        // average vector angle 0-360
        return (float) ((Math.toDegrees(Math.atan2(sinAvg, cosAvg)) + 360.0) % 360.0);
    }

    /**
     * Gives the same cursor position as interpolateByScroll, cut to a whole slot. For chartWidth
     * 800, touchX 350, scrollDay 0 and startHour 6 the result is 9. The cast truncates toward
     * zero, so positions just left of slot 0 also give 0.
     */
    public int getHourIndex() {
        return (int) (touchX / canvasAero.chartWidth * 8.0f
                - scrollDay / 3.0f + (int) startHour);
    }

    /**
     * The height comes from yToValue and is clamped up to groundHeight. If it equals groundHeight, the
     * height text becomes "surface" in either unit. Minutes come from the fractional hour, so
     * 13.75 shows as 13:45.
     */
    public void updateStatusText() {
        int heightInt = (int) canvasAero.yToValue(touchY);
        int hourInt = (int) canvasAero.xToHour(touchX);
        int minuteInt = (int) ((canvasAero.xToHour(touchX) - hourInt) * 60.0f);
        if (heightInt < canvasAero.groundHeight)
            heightInt = (int) canvasAero.groundHeight;
        String statusLabel = String.format("%02d:%02d / %d m", hourInt, minuteInt, heightInt);
        if (heightUnits == 1) {
            // Feet are truncated after conversion, so 1000 shows as 3280 ft.
            int ft = (int) (heightInt * 3.28084f);
            statusLabel = String.format("%02d:%02d / %d ft", hourInt, minuteInt, ft);
        }
        if (heightInt == canvasAero.groundHeight) {
            statusLabel = String.format("%02d:%02d", hourInt, minuteInt) + " / surface";
        }
        viewModel.setHeightText(statusLabel);
    }

    /**
     * Cursor values need slots index and index + 1. Inside the plot above ground they come from
     * the level grids, bilinear in time and height. Elsewhere they come from the hourly rows, in
     * time only. The results go out as temperature, X = {humidityGrid or humidity, dewGrid or dewPoint} and Y =
     * {speed, direction, gust}.
     */
    public void updateValues() {
        if (!hasForecast())
            return;

        int index = getHourIndex();
        // Margin −1 keeps every index + 1 read below inside the arrays.
        if (!isValidIndex(index, -1))
            return;

        float altitude = yToAltitude(touchY);
        float windDirection;
        float windSpeed;
        float gust;
        float temperature;
        float humidity;
        float dewPoint;
        // Check if cursor is inside the chart above the ground
        if (touchY < canvasAero.groundY && altitude >= forecastSource.activeSeries.elevation) {
            int levelIndex = forecastSource.activeSeries.findLevelIndex(altitude);
            // Clamped to 0, so the lowest level pairs with itself and the height fraction becomes
            // 1.
            int levelIndexMinus = levelIndex - 1 < 0 ? 0 : levelIndex - 1;
            // Interpolate wind direction
            float windDirLow = forecastSource.activeSeries.windDirGrid[index][levelIndexMinus];
            float windDirHigh = forecastSource.activeSeries.windDirGrid[index + 1][levelIndexMinus];
            float windDirTopLow = forecastSource.activeSeries.windDirGrid[index][levelIndex];
            float windDirTopHigh = forecastSource.activeSeries.windDirGrid[index + 1][levelIndex];
            windDirection = interpolateWindAngleAtAltitude(index, altitude, windDirLow, windDirHigh, windDirTopLow, windDirTopHigh);
            // Interpolate wind speed
            float windSpeedLow = forecastSource.activeSeries.windGrid[index][levelIndexMinus];
            float windSpeedHigh = forecastSource.activeSeries.windGrid[index + 1][levelIndexMinus];
            float windSpeedTopLow = forecastSource.activeSeries.windGrid[index][levelIndex];
            float windSpeedTopHigh = forecastSource.activeSeries.windGrid[index + 1][levelIndex];
            windSpeed = interpolateAltitude(index, altitude, windSpeedLow, windSpeedHigh, windSpeedTopLow, windSpeedTopHigh);
            // Interpolate gust by scroll
            float gustLow = forecastSource.activeSeries.gust[index];
            float gustHigh = forecastSource.activeSeries.gust[index + 1];
            gust = interpolateByScroll(index, gustLow, gustHigh);
            // Interpolate temperature
            float tempLow = forecastSource.activeSeries.tempGrid[index][levelIndexMinus];
            float tempHigh = forecastSource.activeSeries.tempGrid[index + 1][levelIndexMinus];
            float tempTopLow = forecastSource.activeSeries.tempGrid[index][levelIndex];
            float tempTopHigh = forecastSource.activeSeries.tempGrid[index + 1][levelIndex];
            temperature = interpolateAltitude(index, altitude, tempLow, tempHigh, tempTopLow, tempTopHigh);
            float humidityLow = forecastSource.activeSeries.humidityGrid[index][levelIndexMinus];
            float humidityHigh = forecastSource.activeSeries.humidityGrid[index + 1][levelIndexMinus];
            float humidityTopLow = forecastSource.activeSeries.humidityGrid[index][levelIndex];
            float humidityTopHigh = forecastSource.activeSeries.humidityGrid[index + 1][levelIndex];
            humidity = interpolateAltitude(index, altitude, humidityLow, humidityHigh, humidityTopLow, humidityTopHigh);
            float dewLow = forecastSource.activeSeries.dewGrid[index][levelIndexMinus];
            float dewHigh = forecastSource.activeSeries.dewGrid[index + 1][levelIndexMinus];
            float dewTopLow = forecastSource.activeSeries.dewGrid[index][levelIndex];
            float dewTopHigh = forecastSource.activeSeries.dewGrid[index + 1][levelIndex];
            dewPoint = interpolateAltitude(index, altitude, dewLow, dewHigh, dewTopLow, dewTopHigh);

            // When showGustAll is set, the above-ground branch sends −1 as the gust instead of the
            // interpolated value.
            if (showGustAll) {
                gust = -1.0f;
            }
        } else {
            // Interpolate wind speed by hour
            float windSpeedHourLow = forecastSource.activeSeries.windSpeed[index];
            float windSpeedHourHigh = forecastSource.activeSeries.windSpeed[index + 1];
            // At or below the ground line, or under the elevation, the single-level hourly rows
            // are used, so values no longer change with the cursor's height.
            windSpeed = interpolateByScroll(index, windSpeedHourLow, windSpeedHourHigh);
            // Interpolate wind direction by hour
            float windDirHourLow = forecastSource.activeSeries.windDirection[index];
            float windDirHourHigh = forecastSource.activeSeries.windDirection[index + 1];
            windDirection = averageAngle(index, windDirHourLow, windDirHourHigh);
            // Interpolate gust by hour
            float gustHourLow = forecastSource.activeSeries.gust[index];
            float gustHourHigh = forecastSource.activeSeries.gust[index + 1];
            gust = interpolateByScroll(index, gustHourLow, gustHourHigh);
            // Interpolate temperature by hour
            float tempHourLow = forecastSource.activeSeries.temperature[index];
            float tempHourHigh = forecastSource.activeSeries.temperature[index + 1];
            temperature = interpolateByScroll(index, tempHourLow, tempHourHigh);
            float humidityHourLow = forecastSource.activeSeries.humidity[index];
            float humidityHourHigh = forecastSource.activeSeries.humidity[index + 1];
            humidity = interpolateByScroll(index, humidityHourLow, humidityHourHigh);
            float dewHourLow = forecastSource.activeSeries.dewPoint[index];
            float dewHourHigh = forecastSource.activeSeries.dewPoint[index + 1];
            dewPoint = interpolateByScroll(index, dewHourLow, dewHourHigh);
        }
        // Set final values in viewmodel
        viewModel.setCursorTemperature(temperature);
        // Order inside the arrays is humidity then dew point, and speed, direction, gust.
        Float[] Xs = {humidity, dewPoint};
        viewModel.setHumidityValues(Xs);
        Float[] Ys = {windSpeed, windDirection, gust};
        viewModel.setWindValues(Ys);
    }
}
