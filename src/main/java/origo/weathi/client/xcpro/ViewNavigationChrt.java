package origo.weathi.client.xcpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import origo.weathixcpro.R;

import app.aero.chart.NavigationMenuView;

/**
 * Menu item with pageIndex 1 that shows only the menu_chart icon.
 */
public class ViewNavigationChrt extends NavigationMenuView {

    public float chartX;
    public float chartY;

    public ViewNavigationChrt(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);

        pageIndex = 1;
        cachedBitmap = icon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_chart);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (geometry != null) {
            canvas.drawBitmap(cachedBitmap, chartX, chartY, iconPaint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The icon is scaled to the view height minus iconMargin above and below, keeping its
        // aspect ratio. Example: height 100, spacing 10 and a 160x80 source give an 80px height,
        // ratio 0.5 and a 160px width.
        float scaledHeight = (height - iconMargin * 2f);
        float ratio = ((float) icon.getHeight() / (float) icon.getWidth());
        cachedBitmap = Bitmap.createScaledBitmap(
                icon, (int)(scaledHeight / ratio), (int)(scaledHeight), true);

        // Centres the icon at 75% of rangeX. Unlike onDraw, this dereferences geometry without a
        // null check.
        chartX = geometry.rangeX * 0.75f - cachedBitmap.getWidth() / 2;
        chartY = iconMargin;
    }
}
