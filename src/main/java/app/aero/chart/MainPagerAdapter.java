package app.aero.chart;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class MainPagerAdapter extends FragmentStateAdapter {

    // Primary tabs, in pager order.
    private final Fragment[] fragments;

    public MainPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        // Instances are built once, and createFragment returns the same fragment for a position.
        // Valid positions are 0 to 5.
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
        return fragments[position];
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
