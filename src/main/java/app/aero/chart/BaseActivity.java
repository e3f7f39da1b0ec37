/*
 * Adds no behaviour of its own: onCreate only calls AppCompatActivity's version.
 */
package app.aero.chart;

import android.os.Bundle;

public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
