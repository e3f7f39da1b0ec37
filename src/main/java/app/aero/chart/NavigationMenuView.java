package app.aero.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import origo.weathi.client.xcpro.ActivityMain;
import origo.weathixcpro.R;

/**
 * One navigation menu item. onDraw only picks the icon tint, depending on whether pageIndex
 * equals currentIndex.
 */
public class NavigationMenuView extends View {

    public WeatherViewModel viewModel;

    public NavigationMenuView(Context context, AttributeSet attrs) {
	    super(context, attrs);
    }

	private String tag = "ViewNavigationMaster";
	public ActivityMain activity = null;
	public ChartScale geometry = null;
	public Paint textPaint = new Paint();
	public Paint iconPaint = new Paint();
	public float firstLineY;
	public float secondLineY;
	public float iconMargin;
	public int pageIndex = 0;
	public int currentIndex = 0;
	public boolean pressed = false;
	public float fortyEighthWidth = 48f;
	public float twentyFourthWidth = 24f;
	public float sixteenthWidth = 16f;
	public float eighthWidth = 8f;
	public float labelTextSize = 20f;
	public Bitmap cachedBitmap;
	// The icon as decoded; each size change scales cachedBitmap from it.
	public Bitmap icon;
	/**
	 * The context must be both an ActivityMain and a ViewModelStoreOwner, or the casts throw. In
	 * edit mode this returns at once and leaves geometry null.
	 */
	public void initialize (Context context)
	{
		if (isInEditMode())
			return;
		activity = (ActivityMain) context;
		geometry = new ChartScale();
		textPaint.setColor(getContext().getResources().getColor(R.color.text_line_listview));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		iconPaint.setAntiAlias(true);
		iconPaint.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color.menu_navigation_icon_color), PorterDuff.Mode.SRC_ATOP));
		// Attach this menu to the activity-scoped view model.
		viewModel = new ViewModelProvider((ViewModelStoreOwner) context)
				.get(WeatherViewModel.class);
	}

	public boolean getPressed() {
		return (pressed);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
	    // Tint the icon depending on whether this item is the selected one.
        if (pageIndex == currentIndex)
            iconPaint.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color.selected), PorterDuff.Mode.SRC_ATOP));
        else
            iconPaint.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color.menu_navigation_icon_color), PorterDuff.Mode.SRC_ATOP));

	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Until initialize has run, all sizes keep their defaults.
		if (geometry == null)
			return;
		geometry.setSize(w,h);

		// Определим размер текста меню
		labelTextSize = h / 4.6f;
		// For example, rangeX 480 gives fortyEighthWidth 10, twentyFourthWidth 20,
		// sixteenthWidth 30 and eighthWidth 60.
		fortyEighthWidth =  ( (geometry.rangeX)/ 48f );
		twentyFourthWidth =  ( (geometry.rangeX)/ 24f );
		sixteenthWidth =  ( (geometry.rangeX)/ 16f );
		eighthWidth =  ( (geometry.rangeX)/ 8f );

		textPaint.setTextSize(labelTextSize);

		// Вычислим положения левого конца первой иконки и зазор между иконками
		firstLineY = geometry.chartHeight * 0.25f;
		secondLineY = geometry.chartHeight * 0.87f;
		iconMargin = geometry.chartHeight * 0.3f;
	}
}
