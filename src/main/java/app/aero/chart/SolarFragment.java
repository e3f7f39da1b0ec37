/*
 * Shows a SunArcView inside the view_fragment_sola layout and saves and restores that view's
 * viewWidth and viewHeight with the instance state.
 */
package app.aero.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import origo.weathixcpro.R;

public class SolarFragment extends ChartFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent; the returned container is what the framework attaches.
        this.container = (ViewGroup) inflater.inflate(R.layout.view_fragment_sola, null);
        LinearLayout chartPane = this.container.findViewById(R.id.aero_draw_solace);

        // Created and added before super.onCreateView, so the base class finds chartView already
        // set.
        chartView =  new SunArcView(getActivity());
        chartPane.addView(chartView);

        super.onCreateView(inflater, container, savedInstanceState);
        return this.container;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onViewStateRestored. The other chart fragments use the same key names.
        if (chartView != null) {
            outState.putInt("viewDrawAero.xNew", chartView.viewWidth);
            outState.putInt("viewDrawAero.yNew", chartView.viewHeight);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // False for null, so a fresh start restores nothing. An absent key reads as 0. The sizes
        // are applied before super.onViewStateRestored, and chartView is already there because
        // onCreateView runs earlier.
        if ((savedInstanceState instanceof Bundle)) {
            chartView.viewWidth = savedInstanceState.getInt("viewDrawAero.xNew");
            chartView.viewHeight = savedInstanceState.getInt("viewDrawAero.yNew");
        }

        super.onViewStateRestored(savedInstanceState);
    }


}
