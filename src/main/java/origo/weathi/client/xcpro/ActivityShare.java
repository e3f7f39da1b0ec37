/*
 * Shows the sharing screen and connects its two image buttons to the system share chooser. Each
 * tap builds a plain-text share whose body is the about_text_text string resource, a newline and a
 * link. One button links to the store listing and the other to the web site, and both use the same
 * subject and chooser title. The chooser then lets the user pick which app receives the text.
 */
package origo.weathi.client.xcpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ShareCompat;

import origo.weathixcpro.R;

public class ActivityShare extends Activity {

    ImageView shareGooglePlayButton;
    ImageView shareWebButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_sharing);


        // Both ids must exist in layout_sharing; if one is missing, findViewById returns null and
        // setting its listener below throws a NullPointerException.
        shareGooglePlayButton = findViewById(R.id.imageView_share_google_play);
        shareWebButton = findViewById(R.id.imageView_share_web_aero);

        shareGooglePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareCompat.IntentBuilder.from(ActivityShare.this)
                        .setType("text/plain")
                        .setChooserTitle("Share URL")
                        .setSubject("Sky Forecast - Weather for free flying")
                        .setText(getString(R.string.about_text_text) + "\nhttps://play.google.com/store/apps/details?id=origo.weathixcpro")
                        .startChooser();

            }
        });


        shareWebButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareCompat.IntentBuilder.from(ActivityShare.this)
                        .setType("text/plain")
                        .setChooserTitle("Share URL")
                        .setSubject("Sky Forecast - Weather for free flying")
                        .setText(getString(R.string.about_text_text) + "\nhttps://skyforecast.example")
                        .startChooser();

            }
        });

    }

    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

}
