/*
 * Builds the aero chart screen by inflating the chart layout, placing a new AeroChartView in its
 * pane and wiring five checkboxes to the view's wind force, wind direction, temperature, dew point
 * and humidity curve flags. Each checkbox starts from a stored preference read through loadFlag.
 * On every click it writes the new state back through saveFlag, then asks the view to refresh and
 * redraw. The view's width and height survive recreation: onSaveInstanceState writes them to the
 * bundle and onViewStateRestored puts them back before the base class restores. Binding to the
 * shared view model is done by ChartFragment, which relies on chartView being set here.
 */
package app.aero.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import origo.weathixcpro.R;

public class AeroChartFragment extends ChartFragment {


	/**
	 * A key that was never saved yields true, so each curve starts visible until the user turns it
	 * off.
	 */
	public boolean loadFlag(String key) {
		return prefs.getBoolean(key , true);
	}
	
	/**
	 * commit writes synchronously, so the stored choice is in place before the click handler goes
	 * on to refresh and redraw.
	 */
	public void saveFlag(String key,boolean flag){				
		prefsEditor.putBoolean(key, flag);												
		prefsEditor.commit();	
	}
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// instanceof is false for null, so a first start keeps the view's own size. These keys
		// must match those written in onSaveInstanceState, and chartView must already exist.
		if ( savedInstanceState instanceof Bundle  ) {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {				
        // Inflated without a parent; onCreateView returns this container.
        container = (ViewGroup)inflater.inflate(R.layout.view_fragment_chart, null);        
        LinearLayout chartPane = container.findViewById(R.id.aero_draw_aero);
        // A new view is made on each call and stored in the inherited chartView field, which the
        // base class observers and onSaveInstanceState then use.
        chartView = new AeroChartView(getActivity());
        chartPane.addView(chartView);
        CheckBox box = container.findViewById(R.id.check_legenda_wind_force);
	    CheckBox boxDir = container.findViewById(R.id.check_legenda_wind_direct);
	    CheckBox boxTe = container.findViewById(R.id.check_aero_temperature);
	    CheckBox boxHum = container.findViewById(R.id.check_legenda_rel_humidity);
	    CheckBox boxDew = container.findViewById(R.id.check_aero_devpoint);

        // Stored keys: visible_wind drives showWindCurve,
        // visible_dire showDirectionCurve, visible_temp showTemperatureCurve, visible_devp
        // showDewPointCurve and visible_humi showHumidityCurve. Renaming a key resets the saved
        // choice to true.
        chartView.showWindCurve = loadFlag("visible_wind");		       
        box.setChecked(chartView.showWindCurve);
	    // The five listeners share one pattern: read the box, copy its state into the matching
	    // view flag, persist it under the same key it was loaded from, then refresh the view and
	    // invalidate it so the change is drawn.
	    box.setOnClickListener( new View.OnClickListener() {
     		    
     		    @Override
     		    public void onClick(View view) {
     		    		// For a CheckBox the click arrives after the box has toggled, so isChecked
     		    		// already gives the new state.
     		    		CompoundButton chkbox = ((CompoundButton)view);
     		        	if (chkbox.isChecked() ) {
     		        		chartView.showWindCurve = true ;
     		        	}
     		        	else {
     		        		chartView.showWindCurve = false;
     		        	}
     		        	saveFlag("visible_wind",chartView.showWindCurve);
    					chartView.refresh();
    					chartView.invalidate();
     		    }
     		});		           
        chartView.showDirectionCurve = loadFlag("visible_dire");
        boxDir.setChecked(chartView.showDirectionCurve);
	    boxDir.setOnClickListener( new View.OnClickListener() {
     		    
     		    @Override
     		    public void onClick(View view) {
     		    		CompoundButton chkbox = ((CompoundButton)view);
     		        	if (chkbox.isChecked() ) {
     		        		chartView.showDirectionCurve = true ;
     		        	}
     		        	else {
     		        		chartView.showDirectionCurve = false;
     		        	}
     		        	saveFlag("visible_dire",chartView.showDirectionCurve);
     		        	
    					chartView.refresh();
    					chartView.invalidate();
     		    }
     		});
 
        chartView.showTemperatureCurve = loadFlag("visible_temp");
        boxTe.setChecked(chartView.showTemperatureCurve);
	    boxTe.setOnClickListener( new View.OnClickListener() {
     		    
     		    @Override
     		    public void onClick(View view) {
     		    		CompoundButton chkbox = ((CompoundButton)view);
     		        	if (chkbox.isChecked() ) {
     		        		chartView.showTemperatureCurve = true ;
     		        	}
     		        	else {
     		        		chartView.showTemperatureCurve = false;
     		        	}
     		        	saveFlag("visible_temp",chartView.showTemperatureCurve);     		        	
    					chartView.refresh();
    					chartView.invalidate();
     		    }
     		});
        chartView.showDewPointCurve = loadFlag("visible_devp");
        boxDew.setChecked(chartView.showDewPointCurve);
	    boxDew.setOnClickListener( new View.OnClickListener() {
     		    
     		    @Override
     		    public void onClick(View view) {
     		    		CompoundButton chkbox = ((CompoundButton)view);
     		        	if (chkbox.isChecked() ) {
     		        		chartView.showDewPointCurve = true ;
     		        	}
     		        	else {
     		        		chartView.showDewPointCurve = false;
     		        	}
     		        	saveFlag("visible_devp",chartView.showDewPointCurve);     		        	
    					chartView.refresh();
    					chartView.invalidate();
     		    }
     		});

        chartView.showHumidityCurve= loadFlag("visible_humi");
	    boxHum.setChecked(chartView.showHumidityCurve);	    
        boxHum.setOnClickListener( new View.OnClickListener() {
	    		    
	    		    @Override
	    		    public void onClick(View view) {
	    		    		CompoundButton chkbox = ((CompoundButton)view);
	    		        	if (chkbox.isChecked() ) {
	    		        		chartView.showHumidityCurve = true ;
	    		        	}
	    		        	else {
	    		        		chartView.showHumidityCurve = false;
	    		        	}
	    		        	saveFlag("visible_humi",chartView.showHumidityCurve);
	    		        	
	    					chartView.refresh();
	    					chartView.invalidate();
	    		    }
	    		});
		
        // The base result is ignored; the container filled above is what this fragment returns and
        // shows.
        super.onCreateView(inflater, parent, savedState);
        return  container;
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outInstances) {
		super.onSaveInstanceState(outInstances);
		// chartView is null if onCreateView has not run. These keys are read back in onViewStateRestored.
		if ( chartView != null ) {
			outInstances.putInt("viewDrawAero.xNew",chartView.viewWidth);
			outInstances.putInt("viewDrawAero.yNew",chartView.viewHeight);			
		}
	}
	

}
