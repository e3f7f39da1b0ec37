/*
 * Hosts a chart view inside the wind layout and keeps that view's size across saved instance
 * state. onCreateView inflates the layout, adds a new WindGraphView to its pane and only then
 * calls the superclass. onSaveInstanceState and onViewStateRestored write and read the width and
 * height under matching keys.
 */
package app.aero.chart;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import origo.weathixcpro.R;

public class WindFragment extends ChartFragment {

    String tag = "FragmentCanvas_wind";

    @Override
    public void onPause() {
        super.onPause();
        Log.v(tag, "divnost onPause:");
        Log.v(tag, "divnost onPause viewDrawAero.canvasScr:" + chartView.backCanvas);
    }

    @Override
    public void onResume() {
        // Logs selectedDayStart and selectedDayIndex before the superclass resume runs.
        Log.v(tag, "divnost onResume:" + selectedDayStart + " " + selectedDayIndex);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The size is saved only when the view exists. The keys must match the ones onViewStateRestored reads.
        if (chartView != null) {
            outState.putInt("viewDrawAero.xNew", chartView.viewWidth);
            outState.putInt("viewDrawAero.yNew", chartView.viewHeight);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The instanceof test is false for null, so a saved size is only restored when a bundle
        // was passed. It is assigned before super.onViewStateRestored runs.
        if (savedInstanceState instanceof Bundle) {
            chartView.viewWidth = savedInstanceState.getInt("viewDrawAero.xNew");
            chartView.viewHeight = savedInstanceState.getInt("viewDrawAero.yNew");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root gets no layout params from the container. It is
        // stored in the inherited container field; this.container tells that field apart from the
        // parameter of the same name.
        this.container = (ViewGroup) inflater.inflate(R.layout.view_fragment_wind, null);
        LinearLayout chartPane = this.container.findViewById(R.id.aero_draw_wind);

        chartView = new WindGraphView(getActivity());
        chartPane.addView(chartView);
        // The superclass receives the original container parameter, and its return value is
        // ignored; the inflated root is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        return this.container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(tag, "divnost onDestroy:");
    }
}
