/*
 * Shows only the menu_sola icon. The constructor decodes it at full size, and onSizeChanged scales
 * it to the view height and places it. onDraw draws the scaled bitmap only once geometry exists.
 */
package origo.weathi.client.xcpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import origo.weathixcpro.R;

import app.aero.chart.NavigationMenuView;

/**
 * Menu item with pageIndex 0 that shows only the menu_sola icon.
 */
public class ViewNavigationSola extends NavigationMenuView {
    public float iconX;
    public float iconY;
    private String tag;

    public ViewNavigationSola(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.tag = "ViewNavigationSola";
        initialize(context);
        Log.v(this.tag, "ViewNavigationSola");
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);

        pageIndex = 0;
        cachedBitmap = icon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_sola);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (geometry != null) {
            canvas.drawBitmap(cachedBitmap, iconX, iconY, iconPaint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Scales the icon to the height minus iconMargin on both sides, keeping the aspect ratio.
        float scaledHeight = (height - iconMargin * 2f);
        float ratio = ((float) icon.getHeight() / (float) icon.getWidth());
        cachedBitmap = Bitmap.createScaledBitmap(
                icon, (int)(scaledHeight / ratio), (int)(scaledHeight), true);

        // The icon is centred at 70% of rangeX. Example: rangeX 200 and a bitmap 41px wide give
        // 140 − 20 = 120, because the halving uses integer division.
        iconX = geometry.rangeX * 0.7f - cachedBitmap.getWidth() / 2;
        iconY = iconMargin;
    }
}
