/*
 * Feeds a ViewPager2 exactly two pages, whose count comes from the length of the fragments array.
 */
package app.aero.chart;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import origo.weathi.client.xcpro.WeatherMapFragment;

public class DetailPagerAdapter extends FragmentStateAdapter {

    private final Fragment[] fragments;

    public DetailPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        // Position 0 is CanvasPagerFragment and 1 is WeatherMapFragment. createFragment builds a
        // new one of them on every call.
        fragments = new Fragment[] {
                new CanvasPagerFragment(),
                new WeatherMapFragment(),
        };
    }

    @Override
    public Fragment createFragment(int position) {
        // Any position other than 0, including an out-of-range one, yields a WeatherMapFragment.
        return position == 0 ? new CanvasPagerFragment() : new WeatherMapFragment();
    }

    @Override
    public int getItemCount() {
        return fragments.length;
    }

    @Override
    public long getItemId(int position) {
        // FragmentStateAdapter's default uses the position as the id, which suits a page list that
        // never changes.
        return super.getItemId(position);
    }
}
