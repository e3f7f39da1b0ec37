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
    public void D0() {
        super.D0();
        Log.v(tag, "divnost onPause:");
        Log.v(tag, "divnost onPause viewDrawAero.canvasScr:" + chartView.backCanvas);
    }

    @Override
    public void I0() {
        Log.v(tag, "divnost onResume:" + firstValue + " " + secondValue);
        super.I0();
    }

    @Override
    public void J0(Bundle outState) {
        super.J0(outState);
        // The size is saved only when the view exists. The keys must match the ones N0 reads.
        if (chartView != null) {
            outState.putInt("viewDrawAero.xNew", chartView.viewWidth);
            outState.putInt("viewDrawAero.yNew", chartView.viewHeight);
        }
    }

    @Override
    public void N0(Bundle savedInstanceState) {
        // The instanceof test is false for null, so a saved size is only restored when a bundle
        // was passed. It is assigned before super.N0 runs.
        if (savedInstanceState instanceof Bundle) {
            int viewWidthSaved = savedInstanceState.getInt("viewDrawAero.xNew");
            int viewHeightSaved = savedInstanceState.getInt("viewDrawAero.yNew");
            chartView.viewWidth = viewWidthSaved;
            chartView.viewHeight = viewHeightSaved;
        }
        super.N0(savedInstanceState);
    }

    @Override
    public void n0(Bundle savedInstanceState) {
        super.n0(savedInstanceState);
    }

    /**
     * The wind view is created and added to the layout before super.onCreateView runs, so the
     * parent call already finds chartView set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.view_fragment_wind, null);
        LinearLayout myLayout = (LinearLayout) rootView.findViewById(R.id.aero_draw_wind);

        chartView = new WindGraphView(j());
        myLayout.addView(chartView);
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void s0() {
        super.s0();
        Log.v(tag, "divnost onDestroy:");
    }
}
