/*
 * Checks the map page of ActivityMain, which openMap reaches by launching through AppHost and
 * sliding the pager from the chart page to the map. The tests read the Mapbox style the page
 * built, with its sources and layers and the class of each. They then click the layer buttons and
 * the mini bar, and call the location and gesture listeners the map registered, checking the
 * visibility or camera state each step produces.
 */
package origo.weathi.client.xcpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.layers.Layer;
import com.mapbox.maps.extension.style.layers.generated.CircleLayer;
import com.mapbox.maps.extension.style.layers.generated.FillLayer;
import com.mapbox.maps.extension.style.layers.generated.HillshadeLayer;
import com.mapbox.maps.extension.style.layers.generated.LineLayer;
import com.mapbox.maps.extension.style.layers.generated.RasterLayer;
import com.mapbox.maps.extension.style.layers.generated.RasterParticleLayer;
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer;
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility;
import com.mapbox.maps.extension.style.sources.generated.RasterDemSource;
import com.mapbox.maps.extension.style.sources.generated.VectorSource;
import com.mapbox.maps.plugin.gestures.GesturesKt;
import com.mapbox.maps.plugin.gestures.OnMoveListener;
import com.mapbox.maps.plugin.locationcomponent.LocationKt;
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorPositionChangedListener;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import origo.weathixcpro.R;

/** The map page of the main screen: its weather layers, the layer buttons, the mini bar, following the user. */
@RunWith(RobolectricTestRunner.class)
public class WeatherMapFragmentTest {

    /** Launches the main screen and opens the map with the chart page's slide-to-map button. */
    static ActivityMain openMap() throws Exception {
        ActivityMain main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        // The pager starts on page 0, the charts. The button moves it to page 1, the map, and
        // idling lets the change finish.
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.button_slide_list_maps).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        return main;
    }

    static MapboxMap map(ActivityMain main) {
        return ((MapView) main.findViewById(R.id.mapView)).getMapboxMap();
    }

    @Test public void theMapLoadsTheStreetsStyleWithTheWeatherSourcesAndLayers() throws Exception {
        Style style = map(openMap()).getStyle();
        assertEquals(Style.MAPBOX_STREETS, style.getStyleURI());
        Map<String, Class<?>> sources = new LinkedHashMap<>();
        // Each source's class is recorded with its id, so a source of the wrong type fails as well
        // as a missing one.
        style.getSources().forEach((id, source) -> sources.put(id, source.getClass()));
        Map<String, Class<?>> expected = new LinkedHashMap<>();
        expected.put("hill-raster-source", RasterDemSource.class);
        expected.put("wind-line-source", VectorSource.class);
        expected.put("pressure-source", VectorSource.class);
        expected.put("precipitation-source", VectorSource.class);
        assertEquals(expected, sources);
        // Of the source properties, only the pressure source's tile template is checked.
        assertEquals(Arrays.asList("https://tiles.example/weathi/tilesets/pressureVectorTiles/{z}/{x}/{y}.pbf"),
                ((VectorSource) style.getSources().get("pressure-source")).getProperties().get("tiles"));

        Map<String, Class<?>> layers = new LinkedHashMap<>();
        style.getLayers().forEach((id, layer) -> layers.put(id, layer.getClass()));
        expected.clear();
        expected.put("line-layer", LineLayer.class);
        expected.put("wind-particle-layer", RasterParticleLayer.class);
        expected.put("hill-layer", HillshadeLayer.class);
        expected.put("temp-layer", RasterLayer.class);
        // This circle layer has the same id as the pressure source, and that is how the page names
        // it.
        expected.put("pressure-source", CircleLayer.class);
        expected.put("pressure-label-layer", SymbolLayer.class);
        expected.put("precipitation-layer", FillLayer.class);
        expected.put("wind-circle-layer", CircleLayer.class);
        assertEquals(expected, layers);
    }

    @Test public void eachLayerButtonShowsOrHidesItsLayers() throws Exception {
        ActivityMain main = openMap();
        Style style = map(main).getStyle();
        // Each row holds a button id, the visibility its layers start with, and the layer ids it
        // toggles: pmsl and hires start visible, temp and wind hidden.
        Object[][] buttons = {
                {R.id.pmslButton, Visibility.VISIBLE, new String[]{"pressure-source", "pressure-label-layer"}},
                {R.id.tempButton, Visibility.NONE, new String[]{"temp-layer"}},
                {R.id.windButton, Visibility.NONE, new String[]{"wind-particle-layer"}},
                {R.id.hiresButton, Visibility.VISIBLE, new String[]{"hill-layer"}},
        };
        for (Object[] button : buttons) {
            View view = main.findViewById((Integer) button[0]);
            Visibility start = (Visibility) button[1];
            Visibility flipped = start == Visibility.VISIBLE ? Visibility.NONE : Visibility.VISIBLE;
            // Each button is checked in its start state, after one click and after a second click,
            // so a toggle that does not return to its start fails. The final click leaves the
            // layers flipped, and later rows do not read them.
            for (Visibility expected : new Visibility[]{start, flipped, start}) {
                for (String id : (String[]) button[2]) {
                    Layer layer = style.getLayers().get(id);
                    // The message names the button's resource entry and the layer, so a failure
                    // shows which pair was wrong.
                    assertEquals(view.getResources().getResourceEntryName(view.getId()) + " " + id, expected, layer.getVisibility());
                }
                view.performClick();
            }
        }
    }

    @Test public void tappingTheMiniBarSwapsTheActionBarForTheBottomBarAndBack() throws Exception {
        ActivityMain main = openMap();
        View miniBar = main.findViewById(R.id.miniBar);
        View bottomBar = main.findViewById(R.id.bottomAppBar);
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals(View.GONE, bottomBar.getVisibility());

        miniBar.performClick();
        // One second of idling lets the bar animations finish before visibility is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(main.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());

        miniBar.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the action bar slides back in
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals(View.GONE, bottomBar.getVisibility());
    }

    @Test public void theCameraFollowsTheUsersPositionUntilTheUserPansTheMap() throws Exception {
        ActivityMain main = openMap();
        MapView mapView = main.findViewById(R.id.mapView);
        MapboxMap map = mapView.getMapboxMap();
        Point here = Point.fromLngLat(14.42, 50.08);
        // Every registered position listener is called directly, as the location component would
        // on a new fix.
        for (OnIndicatorPositionChangedListener l : LocationKt.getLocation(mapView).getPositionListeners())
            l.onIndicatorPositionChanged(here);
        assertEquals(here, map.getCameraState().getCenter());
        // The first fix centres the camera on it at zoom 3.
        assertEquals(3.0, map.getCameraState().getZoom(), 0.0);

        // onMoveEnd marks the map as panned by the user, so the next fix, at another place, must
        // leave the camera where it was.
        for (OnMoveListener l : GesturesKt.getGestures(mapView).getMoveListeners()) l.onMoveEnd(new MoveGestureDetector());
        for (OnIndicatorPositionChangedListener l : LocationKt.getLocation(mapView).getPositionListeners())
            l.onIndicatorPositionChanged(Point.fromLngLat(11.0, 45.0));
        assertEquals(here, map.getCameraState().getCenter());
    }
}
