package origo.weathi.client.xcpro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

public class PrefsFragment extends Fragment {

    protected SharedPreferences prefs;
    protected SharedPreferences.Editor prefsEditor;

    /**
     * prefs and prefsEditor stay null until onCreate runs. Changes made through the single editor
     * persist only after commit or apply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        prefsEditor = prefs.edit();


    }


}
