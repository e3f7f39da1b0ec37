/*
 * Shows a five-star rating screen whose rating persists in the default SharedPreferences under
 * star_count. onCreate restores the stored count and gives each star a click listener; every click
 * goes through updateStarRating, which saves the count, repaints the stars and, for a tapped full
 * rating, opens the app's store listing.
 */
package origo.weathi.client.xcpro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import origo.weathixcpro.R;

import app.aero.chart.BaseActivity;

public class ActivityStars extends BaseActivity {
    /**
     * Set in onCreate before the first updateStarRating call, which writes through it.
     */
    private  SharedPreferences prefs = null;

    /**
     * Callers pass 0 to 5, the positions that have star views. It repaints in two passes, all five
     * empty and then stars 1 to position filled; for example, position 3 fills stars 1 to 3 and
     * leaves 4 and 5 empty, while 0 leaves every star empty.
     */
    public void updateStarRating(int position) {
        prefs.edit().putInt("star_count", position).commit();
        for (int i = 1; i <= 5; ++i) {
            String idString = "imageViewStar" + String.valueOf(i);
            // Views are looked up by the resource name imageViewStar plus the index, so each name
            // must match an id in the layout.
            ImageView imView = findViewById(getResources().getIdentifier(idString, "id", getPackageName()));
            imView.setImageDrawable(getResources().getDrawable(R.drawable.star_n));
        }
        for (int i = 1; i <= position; ++i) {
            String idString = "imageViewStar" + String.valueOf(i);
            ImageView imView = findViewById(getResources().getIdentifier(idString, "id", getPackageName()));
            imView.setImageDrawable(getResources().getDrawable(R.drawable.star_a));
         }
        final String appPackageName = getPackageName();
        // Only a full rating that the user taps opens the store page. onCreate replays the stored
        // rating before the screen is resumed, so a stored 5 does not open the store again.
        if (position==5 && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            // Tries the store app's market scheme first; if no activity can handle it, the catch
            // opens the same listing over the web.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                // NO_HISTORY keeps the store page off the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stars);
        ImageView starImageViews[] = new ImageView[5];

        starImageViews[0] = findViewById(R.id.imageViewStar1);
        starImageViews[1] = findViewById(R.id.imageViewStar2);
        starImageViews[2] = findViewById(R.id.imageViewStar3);
        starImageViews[3] = findViewById(R.id.imageViewStar4);
        starImageViews[4] = findViewById(R.id.imageViewStar5);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 0 when the user has never rated, which paints every star empty.
        int storedStarCount = prefs.getInt("star_count", 0);
        updateStarRating(storedStarCount);
        starImageViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateStarRating(1);
            }
        });
        starImageViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateStarRating(2);
            }
        });
        starImageViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateStarRating(3);
            }
        });
        starImageViews[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateStarRating(4);
            }
        });
        starImageViews[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateStarRating(5);
            }
        });
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
