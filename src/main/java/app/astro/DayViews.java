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
    public int day;
    public ImageView icon_mid;
    public ImageView icon_right;
    public int state;

    /**
     * The argument order is not left to right: icon0 goes to the middle view, icon1 to the right
     * and icon2 to the left. All three views must be assigned first.
     */
    public void setIcons(int icon0, int icon1, int icon2) {
        this.icon_mid.setImageResource(icon0);
        this.icon_right.setImageResource(icon1);
        this.icon_left.setImageResource(icon2);
    }
}
