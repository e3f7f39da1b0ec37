/*
 * Hosts six chart pages in a ViewPager2 with swiping turned off, plus a row of six navigation
 * views that pick the page. onCreate fetches the activity-scoped WeatherViewModel. onCreateView
 * then builds the adapter and wires each navigation view to selectPage on click and to
 * openCardPage on long click. It also observes the view model's requested-page and swipe signals.
 * Every page change, from a tap or from the view model, ends in selectPage, which moves the pager,
 * records the page in the view model and repaints all six navigation views. Navigation child
 * order, adapter positions and page numbers 0 to 5 must stay aligned.
 */
package app.aero.chart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import origo.weathi.client.xcpro.ViewNavigationChrt;
import origo.weathi.client.xcpro.ViewNavigationClud;
import origo.weathi.client.xcpro.ViewNavigationHumi;
import origo.weathi.client.xcpro.ViewNavigationSola;
import origo.weathi.client.xcpro.ViewNavigationTemp;
import origo.weathi.client.xcpro.ViewNavigationWind;
import origo.weathixcpro.R;

/**
 * Фрагмент с пейджером графиков и панелью навигации по ним.
 */
public class CanvasPagerFragment extends Fragment {
    private static CanvasPagerFragment instance;
    /**
     * Log tag shared by every Log.v call in this class, including those inside the listeners and
     * observers.
     */
    String tag = "Fragment_canvas";

    /**
     * Public fields, null until set: viewModel in onCreate, and the pager and navigation views in
     * onCreateView.
     */
    public WeatherViewModel viewModel;
    public ViewPager2 viewPager;
    /**
     * Navigation views taken from the navigator layout by child position 0 to 5; selectPage writes
     * the same currentIndex into each of them.
     */
    public ViewNavigationSola solaNav;
    public ViewNavigationChrt chartNav;
    public ViewNavigationHumi humidityNav;
    public ViewNavigationTemp temperatureNav;
    public ViewNavigationWind windNav;
    public ViewNavigationClud cloudNav;
    /**
     * Animation flag passed to setCurrentItem by selectPage and by the swipe observer; the
     * requested-page observer jumps without animation first.
     */
    boolean smoothScroll = true;

    /**
     * Fragment instances obtained by createAdapter from the adapter's createFragment, one per
     * position 0 to 5.
     */
    private ChartFragment solaFragment = null;
    private ChartFragment chartFragment = null;
    private ChartFragment humidityFragment = null;
    private ChartFragment temperatureFragment = null;
    private ChartFragment windFragment = null;
    private ChartFragment cloudFragment = null;
    private ImageView slideListButton;
    private int longPressState = 0;
    /**
     * Starts at 0, so the first long press on any view with a nonzero id only arms openCardPage.
     */
    private int lastLongPressId = 0;

    @Override
    public void onPause() {
        super.onPause();
        Log.v(tag, "divnost onPause:");
    }

    /**
     * Creates the adapter for the host activity and asks it for positions 0 to 5, keeping each
     * result in the matching field. The casts fix which fragment class each position must return:
     * if any position returns a different class, ClassCastException is thrown here, before the
     * pager gets its adapter.
     */
    MainPagerAdapter createAdapter() {
        MainPagerAdapter adapter = new MainPagerAdapter(getActivity());
        solaFragment = (SolarFragment) adapter.createFragment(0);
        chartFragment = (AeroChartFragment) adapter.createFragment(1);
        humidityFragment = (HumidityFragment) adapter.createFragment(2);
        temperatureFragment = (TemperatureFragment) adapter.createFragment(3);
        windFragment = (WindFragment) adapter.createFragment(4);
        cloudFragment = (CloudsFragment) adapter.createFragment(5);
        return adapter;
    }

    /**
     * открывает экран справки
     *
     * @param viewId    id нажатого элемента меню
     * @param innerPath тип графика
     */
    void openCardPage(int viewId, String innerPath) {
        // The first long press on an item only records its id and sets longPressState to 1. A
        // second long press on the same id opens the help page in a browser and resets
        // longPressState to 0. The comparison uses view ids against the last recorded id, which
        // starts at 0.
        if (lastLongPressId != viewId) {
            longPressState = 1;
        } else {
            // innerPath fills the %s slot of the help address, so each chart opens its own help
            // page.
            String url = String.format("https://manual.example/man/%s", innerPath);
            // ACTION_VIEW with the parsed address lets the system pick an app to open it;
            // startActivity throws ActivityNotFoundException if no app can.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            longPressState = 0;
        }
        // Recorded on both branches. After a first long press on view X arms it and a second opens
        // help, a third long press on X opens help again at once.
        lastLongPressId = viewId;
    }

    /**
     * Установлю правильный режим скрола, положение и название в меню.
     *
     * @param selectedPosition номер графика
     */
    public void selectPage(int selectedPosition) {
        // Moves the pager first; with smoothScroll true the move is animated.
        viewPager.setCurrentItem(selectedPosition, smoothScroll);
        // Both the shown and the selected page are stored, so observers of either learn the new
        // position; WindChartView, for one, reacts to the shown page.
        viewModel.setShownPage(selectedPosition);
        viewModel.setSelectedPage(selectedPosition);

        // All six get the same index, whichever view was tapped; selectPage(3) leaves currentIndex
        // 3 in each.
        solaNav.currentIndex = selectedPosition;
        chartNav.currentIndex = selectedPosition;
        humidityNav.currentIndex = selectedPosition;
        temperatureNav.currentIndex = selectedPosition;
        windNav.currentIndex = selectedPosition;
        cloudNav.currentIndex = selectedPosition;

        // invalidate only schedules a redraw, so the six views repaint with the new index on the
        // next frame.
        solaNav.invalidate();
        chartNav.invalidate();
        humidityNav.invalidate();
        temperatureNav.invalidate();
        windNav.invalidate();
        cloudNav.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static instance is overwritten each time onCreate runs. viewModel must exist before
        // onCreateView registers its observers.
        instance = this;
        // Scoped to the activity, so this fragment shares one WeatherViewModel with the other
        // fragments and views of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(WeatherViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_canvas, container, false);

        // Layout whose first six children are the navigation views, read by index below.
        LinearLayout linearNavigator = root.findViewById(R.id.layoutNavigator);

        viewPager = root.findViewById(R.id.view_pager_canvas);
        MainPagerAdapter pagerAdapter = createAdapter();

        viewPager.setAdapter(pagerAdapter);
        // With six pages, a limit of 5 on each side keeps every page alive, whichever page is
        // current.
        viewPager.setOffscreenPageLimit(5);
        // Swiping is off, so pages change only through the navigation clicks and the two observers
        // below, all of which go through selectPage.
        viewPager.setUserInputEnabled(false);
        // Child 0 of a ViewPager2 is its internal RecyclerView; this listener only logs touches
        // and returns false, so they still reach the pages.
        viewPager.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                Log.v(tag, "onTouch: 0 " + motionEvent.toString());
                return false;
            }
        });

        slideListButton = root.findViewById(R.id.button_slide_list_maps);
        slideListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Asks the view model for main page 1 and clears the height text; this fragment's
                // own pager is left as it is.
                viewModel.setMainPage(1);
                viewModel.setHeightText("");
            }
        });

        // Casts by position: the layout must hold the ViewNavigationSola, Chrt, Humi, Temp, Wind
        // and Clud views in this order, or a cast throws. Each child position also equals the page
        // that view selects.
        solaNav = (ViewNavigationSola) linearNavigator.getChildAt(0);
        chartNav = (ViewNavigationChrt) linearNavigator.getChildAt(1);
        humidityNav = (ViewNavigationHumi) linearNavigator.getChildAt(2);
        temperatureNav = (ViewNavigationTemp) linearNavigator.getChildAt(3);
        windNav = (ViewNavigationWind) linearNavigator.getChildAt(4);
        cloudNav = (ViewNavigationClud) linearNavigator.getChildAt(5);

        // Each tap selects the page whose number equals this view's child position.
        solaNav.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           selectPage(0);
                                       }
                                   }
        );

        // Returning false leaves the long press unconsumed, so lifting the finger can still
        // deliver the click, which then also selects this page.
        solaNav.setOnLongClickListener(new View.OnLongClickListener() {
                                           @Override
                                           public boolean onLongClick(View v) {
                                               openCardPage(v.getId(), "carts/card-sun/");
                                               return false;
                                           }
                                       }
        );

        chartNav.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            selectPage(1);
                                        }
                                    }
        );

        chartNav.setOnLongClickListener(new View.OnLongClickListener() {
                                            @Override
                                            public boolean onLongClick(View v) {
                                                openCardPage(v.getId(), "carts/card-chart/");
                                                return false;
                                            }
                                        }
        );

        humidityNav.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               selectPage(2);
                                           }
                                       }
        );

        humidityNav.setOnLongClickListener(new View.OnLongClickListener() {
                                               @Override
                                               public boolean onLongClick(View v) {
                                                   openCardPage(v.getId(), "carts/card-humidity/");
                                                   return false;
                                               }
                                           }
        );

        temperatureNav.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  selectPage(3);
                                              }
                                          }
        );

        temperatureNav.setOnLongClickListener(new View.OnLongClickListener() {
                                                  @Override
                                                  public boolean onLongClick(View v) {
                                                      openCardPage(v.getId(), "carts/card-temperature/");
                                                      return false;
                                                  }
                                              }
        );

        windNav.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           selectPage(4);
                                       }
                                   }
        );

        windNav.setOnLongClickListener(new View.OnLongClickListener() {
                                           @Override
                                           public boolean onLongClick(View v) {
                                               openCardPage(v.getId(), "carts/card-wind/");
                                               return false;
                                           }
                                       }
        );

        cloudNav.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            selectPage(5);
                                        }
                                    }
        );

        cloudNav.setOnLongClickListener(new View.OnLongClickListener() {
                                            @Override
                                            public boolean onLongClick(View v) {
                                                openCardPage(v.getId(), "carts/card-cloud/");
                                                return false;
                                            }
                                        }
        );

        /**
         * Принудительное переключение графика извне.
         */
        viewModel.getRequestedPage().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(final Integer page) {
                // The observer is bound to the view lifecycle, so each onCreateView registers a
                // new one and it stops when the view is destroyed. LiveData also hands it the
                // current value when it becomes active, re-applying the last requested page.
                Log.v(tag, "getCanvasFragment onChanged " + page);
                // Jumps without animation so an external request lands at once; selectPage then
                // finds the pager already on that page, stores it and repaints the navigation
                // views.
                viewPager.setCurrentItem(page, false);
                viewModel.setShownPage(page);
                selectPage(page);
            }
        });
        /**
         * Клики по стрелочкам в меню: сдвиг позиций{0-5}; наверх 1 или вниз 2.
         */
        viewModel.getSwipe().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            // Signal values from the view model: 1 moves back one page, 2 forward one; any other
            // value keeps the current page but still runs selectPage.
            int prevSignal = 1;
            int nextSignal = 2;

            @Override
            public void onChanged(final Integer swipe) {
                Log.v(tag, "getCanvasFragmentNext onChanged:" + swipe);
                int shiftPos = viewPager.getCurrentItem();
                if (swipe == prevSignal) shiftPos = shiftPos - 1;
                if (swipe == nextSignal) shiftPos = shiftPos + 1;
                // Clamped to 0..5. At page 5, signal 2 gives 6, which is clamped to 5; at page 0,
                // signal 1 gives -1, which is raised to 0.
                if (shiftPos > 5) shiftPos = 5;
                if (shiftPos < 0) shiftPos = 0;
                viewPager.setCurrentItem(shiftPos, smoothScroll);
                viewModel.setShownPage(shiftPos);
                selectPage(shiftPos);
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(tag, "divnost onDestroy:");
    }
}
