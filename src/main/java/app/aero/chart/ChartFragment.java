/*
 * Connects the activity-scoped WeatherViewModel to the chart view. onViewCreated obtains the model
 * and registers one observer per LiveData. Each observer copies its value into chartView or into
 * this fragment's paging fields, and most of them invalidate the view afterwards. currentPage is
 * the shared state: the forecast and selected-page observers write it, and the day-index,
 * refreshing and forecast observers pass it to setShownPage. onDestroy later detaches observers
 * owned by the fragment itself.
 */
package app.aero.chart;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.astro.Location;
import app.astro.LocationSlot;

import origo.weathi.client.xcpro.PrefsFragment;

/**
 * Binds WeatherViewModel LiveData to chartView. chartView is not set here; AeroChartFragment
 * creates it in onCreateView, and it must exist before the first callback arrives.
 */
public class ChartFragment extends PrefsFragment {
	String logTag = "FragmentCanvas";
	protected ViewGroup container = null;
	/**
	 * Filled together with selectedDayStart from the two-element selected-day value; stays -1
	 * until that value arrives.
	 */
	protected int selectedDayIndex = -1 ;
	/**
	 * Stays -1 until a forecast slot or selected-page value arrives, and is passed to setShownPage
	 * as it stands.
	 */
	protected int currentPage = -1 ; 
	protected int selectedDayStart = 0 ;
	/**
	 * Assigned in onViewCreated and read again in onDestroy.
	 */
	protected WeatherViewModel viewModel;
	public CloudChartView chartView;

	/**
	 * Must run after viewModel is set and while a view exists, because getViewLifecycleOwner is
	 * only available between onCreateView and onDestroyView.
	 */
	public void observeViewModel() {
        // Every observer uses the view's lifecycle as its owner, so it goes with the view. LiveData also
        // delivers its current value once the owner is active.
        viewModel.getSelectedDay().observe(getViewLifecycleOwner(), new Observer<Integer[]>() {
			@Override
			public void onChanged(Integer[] newValue) {
				// Index 0 carries the start and index 1 the index; an array with fewer than two
				// elements throws ArrayIndexOutOfBoundsException.
				selectedDayStart = newValue[0];
				selectedDayIndex = newValue[1];
			}
		});		
        viewModel.getActiveScale().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer newValue) {
				// Only the scale maximum changes here and no invalidate follows, so the new scale
				// shows on the view's next redraw.
				chartView.getCanvasAero().maxValue = newValue;
				
			}
		});
        viewModel.getDayIndices().observe(getViewLifecycleOwner(), new Observer<Integer []>() {
			@Override
			public void onChanged(Integer newValue[]) {
				// The array's order is fixed: day begin, scroll day, then gesture limit.
				chartView.setHour8CurrentDayBegin(newValue[0]);
				chartView.scrollDay = newValue[1];
				chartView.gestureLimit = newValue[2];
				Log.v(logTag,"viewDrawAero.setHour8CurrentDayBegin(hd8[0]) "+newValue[0]);				
				// Uses whatever index the forecast or selected-page observer last stored.
				viewModel.setShownPage(currentPage);
			}
		});

        viewModel.getLocation().observe(getViewLifecycleOwner(), new Observer<Location>() {
			@Override
			public void onChanged(Location newValue) {
				chartView.forecastSource = newValue ;							
			}  
		});	    	
		
        viewModel.getRefreshing().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean newValue) {				
				Log.v(logTag,"aaa onChanged:"+newValue);
				// Only true reloads the view's preferences and refreshes it; false still
				// invalidates, so the current data is redrawn, and both cases re-announce the
				// page.
				if ( newValue  ) {
					chartView.getPreferences();
			        chartView.refresh();
				}
		        chartView.invalidate();
				viewModel.setShownPage(currentPage);
			}
		});
        
        // The slot carries both the location and the page, so it overwrites the forecastSource set
        // by the location observer.
        viewModel.getForecast().observe(getViewLifecycleOwner(), new Observer<LocationSlot>() {
			@Override
			public void onChanged(LocationSlot newSlot) {														
				// The slot's page drives both the touch mode and the selected row, and row height
				// is then recomputed.
				chartView.forecastSource = newSlot.location ;
				chartView.touchMode = newSlot.page;
				currentPage = newSlot.page ;
				viewModel.setShownPage(currentPage);

			}  
		});
        
        viewModel.getSelectedPage().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer page) {																				
					// Unlike the forecast observer, this one does not call setShownPage, so the
					// stored page goes out with the next day-index or refreshing change.
					chartView.touchMode = page;
					currentPage = page ;
			}
		});    
        
        // Each remaining observer forwards one display flag or unit to the view and invalidates
        // it, so the change appears at once.
        viewModel.getCloudsBorderVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
        	@Override
        	public void onChanged(Boolean b) {
        			chartView.setShowBorder(b);
        			chartView.invalidate();
        	}
        });      		
       
        viewModel.getCclVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
        	@Override
        	public void onChanged(Boolean b) {
        			chartView.setShowCcl(b);
        			chartView.invalidate();
        	}
        }); 
        
        viewModel.getIsoVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
        	@Override
        	public void onChanged(Boolean b) {
        			chartView.setShowIso(b);
        			chartView.invalidate();
        	}
        });   
        viewModel.getInstaVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
        	@Override
        	public void onChanged(Boolean b) {
        			chartView.setShowInsta(b);
        			chartView.invalidate();
        	}
        }); 
        
        viewModel.getInverseVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
        	@Override
        	public void onChanged(Boolean b) {
        			chartView.setShowInverse(b);
        			chartView.invalidate();
        	}
        });         
        viewModel.getGustOnlyGround().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
        	@Override
        	public void onChanged(Boolean b) {
        			chartView.setShowGustAll(b);
        			chartView.invalidate();
        	}
        });         
        
        viewModel.getWindIcon().observe(getViewLifecycleOwner(), new Observer<Integer>() {
        	@Override
        	public void onChanged(Integer i) {
        			chartView.setUnitsWindIcon(i);
        			chartView.invalidate();
        	}
        });         
        viewModel.getSpeedUnit().observe(getViewLifecycleOwner(), new Observer<Integer>() {
        	@Override
        	public void onChanged(Integer i) {
        			// Speed and temperature units are written straight to view fields, while the
        			// other units go through setters.
        			chartView.speedUnits = i;
        			chartView.invalidate();
        	}
        });         
        
        viewModel.getTemperatureUnit().observe(getViewLifecycleOwner(), new Observer<Integer>() {
        	@Override
        	public void onChanged(Integer i) {
        			chartView.temperatureUnits = i;
        			chartView.invalidate();
        	}
        });         
        viewModel.getHeightUnit().observe(getViewLifecycleOwner(), new Observer<Integer>() {
        	@Override
        	public void onChanged(Integer i) {
        			chartView.setUnitsHeight(i);
        			chartView.invalidate();
        	}
        });                  
		        
	}	
	  
	@Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
      super.onViewCreated(v, savedInstanceState);
      // The provider is scoped to requireActivity(), so every caller using that same owner gets this same
      // WeatherViewModel instance.
      viewModel = new ViewModelProvider(requireActivity()).get(WeatherViewModel.class);      
      // Registered here rather than in onCreate because the observers need the view lifecycle
      // owner and chartView, and both exist only once the view is built.
      observeViewModel();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		// Lets this fragment contribute items to the host's options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
		return super.onCreateView(inflater, parent, savedState);
	}
	
	@Override
	public void onDestroy() {
    	super.onDestroy();
        // removeObservers(this) drops only observers whose owner is this fragment; the ones above
        // go with the view's lifecycle.
        viewModel.getSelectedDay().removeObservers(this);
        viewModel.getActiveScale().removeObservers(this);
        viewModel.getDayIndices().removeObservers(this);
        viewModel.getLocation().removeObservers(this);
        viewModel.getRefreshing().removeObservers(this);
        viewModel.getForecast().removeObservers(this);
        viewModel.getSelectedPage().removeObservers(this);
        viewModel.getCloudsBorderVisible().removeObservers(this);
        viewModel.getCclVisible().removeObservers(this);
        viewModel.getIsoVisible().removeObservers(this);
        viewModel.getInstaVisible().removeObservers(this);
        viewModel.getInverseVisible().removeObservers(this);
        viewModel.getFrontsVisible().removeObservers(this);
        viewModel.getSpeedUnit().removeObservers(this);
        viewModel.getWindIcon().removeObservers(this);
        viewModel.getTemperatureUnit().removeObservers(this);
        viewModel.getHeightUnit().removeObservers(this);          
     }	

}
