package app.astro;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

public class DayViews {
    public Date date;
    public RelativeLayout day_layout;
    public TextView label;
    public ImageView icon_left;
    public int buttonId;
    public ImageView icon_mid;
    public ImageView icon_right;
    public int dayStart;

    /**
     * The argument order is not left to right: middle, right, left. All three views must be
     * assigned first.
     */
    public void setIcons(int midIcon, int rightIcon, int leftIcon) {
        this.icon_mid.setImageResource(midIcon);
        this.icon_right.setImageResource(rightIcon);
        this.icon_left.setImageResource(leftIcon);
    }
}
