/*
 * Sets the launch counter and first-run flag so the main screen opens the rating screen at launch,
 * then checks that the fourth star stores a rating of four, fills stars one to four and opens
 * nothing, while the fifth opens the store page through a market URI. A second rating screen built
 * from the same intent shows the fifth star filled and starts nothing.
 */
package origo.weathi.client.xcpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import origo.weathixcpro.R;

/** The rating screen, which the launcher opens at its 182nd start. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStarsTest {
    /**
     * Star view ids in display order, so index i holds star i + 1.
     */
    static final int[] STARS = {R.id.imageViewStar1, R.id.imageViewStar2, R.id.imageViewStar3, R.id.imageViewStar4, R.id.imageViewStar5};

    @Test public void theFourthStarStoresFourAndTheFifthOpensTheStorePage() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The counter of 182 and the cleared first-run flag are committed before launch, so the
        // main screen sees them at startup.
        prefs.edit().putInt("prefer_counter_task", 182).putBoolean("prefer_firstrun", false).commit();
        ActivityMain main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        Intent started = null;
        // Drains every activity the main screen started and keeps the last one aimed at
        // ActivityStars; intents with no component are skipped rather than dereferenced.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ActivityStars.class.getName())) started = i;
        ActivityStars stars = Robolectric.buildActivity(ActivityStars.class, started).setup().get();

        stars.findViewById(R.id.imageViewStar4).performClick();
        assertEquals(4, prefs.getInt("star_count", 0));
        // Drawables loaded from the same resource share one ConstantState, so equal states mean
        // the view shows that resource: star_a for stars 1 to 4 and star_n for star 5.
        for (int i = 0; i < 5; i++)
            assertEquals("star " + (i + 1), stars.getDrawable(i < 4 ? R.drawable.star_a : R.drawable.star_n).getConstantState(),
                    ((ImageView) stars.findViewById(STARS[i])).getDrawable().getConstantState());
        // A rating of four stays on this screen and starts nothing.
        assertNull(shadowOf(stars).getNextStartedActivity());

        stars.findViewById(R.id.imageViewStar5).performClick();
        Intent store = shadowOf(stars).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=origo.weathixcpro", store.getDataString());

        // opened again, it shows the stored five stars and stays
        ActivityStars again = Robolectric.buildActivity(ActivityStars.class, started).setup().get();
        // The reopened screen is checked on its fifth star only, which is filled only when five
        // stars were stored.
        assertEquals(stars.getDrawable(R.drawable.star_a).getConstantState(),
                ((ImageView) again.findViewById(STARS[4])).getDrawable().getConstantState());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
