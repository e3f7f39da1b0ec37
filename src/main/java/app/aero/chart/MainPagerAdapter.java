package app.aero.chart;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class MainPagerAdapter extends FragmentStateAdapter {

    // Primary tabs, in pager order.
    private final Fragment[] fragments;

    public MainPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        // One fragment of each page, in pager order: they give the page count. createFragment
        // builds a new fragment for a position on every call. Valid positions are 0 to 5.
        fragments = new Fragment[]{
                new SolarFragment(),
                new AeroChartFragment(),
                new HumidityFragment(),
                new TemperatureFragment(),
                new WindFragment(),
                new CloudsFragment(),
        };
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0: return new SolarFragment();
            case 1: return new AeroChartFragment();
            case 2: return new HumidityFragment();
            case 3: return new TemperatureFragment();
            case 4: return new WindFragment();
            default: return new CloudsFragment();
        }
    }

    @Override
    public int getItemCount() {
        return fragments.length;
    }

    @Override
    public long getItemId(int position) {
        // Keeps the default id, which is the position.
        return super.getItemId(position);
    }
}
