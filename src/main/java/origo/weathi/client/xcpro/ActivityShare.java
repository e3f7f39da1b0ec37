package origo.weathi.client.xcpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.h;

import origo.weathixcpro.R;

public class ActivityShare extends Activity {

    ImageView shareGooglePlayButton;
    ImageView shareWebButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_sharing);


        shareGooglePlayButton = findViewById(R.id.imageView_share_google_play);
        shareWebButton = findViewById(R.id.imageView_share_web_aero);

        shareGooglePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                h.c(ActivityShare.this)
                        .h("text/plain")
                        .e("Share URL")
                        .f("Sky Forecast - Weather for free flying")
                        .g(getString(R.string.about_text_text) + "\nhttps://play.google.com/store/apps/details?id=origo.weathixcpro")
                        .i();

            }
        });


        shareWebButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                h.c(ActivityShare.this)
                        .h("text/plain")
                        .e("Share URL")
                        .f("Sky Forecast - Weather for free flying")
                        .g(getString(R.string.about_text_text) + "\nhttps://skyforecast.example")
                        .i();

            }
        });

    }

    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

}
