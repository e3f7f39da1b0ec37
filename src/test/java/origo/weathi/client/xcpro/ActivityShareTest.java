/*
 * Opens the about screen from the main menu and checks that its share image starts a chooser
 * wrapping a plain-text send whose text begins with the about text and ends with the app's store
 * link.
 */
package origo.weathi.client.xcpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import origo.weathixcpro.R;

/** The about/share screen from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ActivityShareTest {

    @Test public void theShareButtonStartsAChooserWithTheAppsLink() throws Exception {
        ActivityMain main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        AppHost.menu(main, R.id.menu_about);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityShare.class.getName(), started.getComponent().getClassName());
        // Built from the intent the menu started, so the screen sees whatever extras the main
        // screen put on it.
        ActivityShare share = Robolectric.buildActivity(ActivityShare.class, started).setup().get();

        share.findViewById(R.id.imageView_share_google_play).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT, so action, type and text
        // are all checked on that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(share.getString(R.string.about_text_text)));
        assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=origo.weathixcpro"));
    }
}
