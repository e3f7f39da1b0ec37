/*
 * Receives KrouzkoveMenu callbacks and turns each one into calls on WeatherMapFragment. State is
 * shared through the fragment's instance fields and WeatherMapFragment's companion fields level,
 * cloudLevel, atmoLevel and menuItem. Handlers write those fields before the refresh calls that
 * follow. The selection handlers follow a common order: store the choice, refresh visibility and
 * layers, update tile sources, then pass the current level combination to scaleMapsView. Long
 * presses feed a repeat counter that relays a path and anchor, and the collapse and expand
 * callbacks do nothing.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer

/**
 * Routes ring-menu events to the fragment. Long presses are counted in lastPressedItem and
 * pressCount, and menu choices are kept in WeatherMapFragment's shared fields.
 */
class MenuEventListener(private val fragment: WeatherMapFragment) : KrouzkoveMenu.MenuEventListener() {
    /**
     * The third long press in a row on the same item resets the counter and relays that item's
     * path and anchor. For example, A, A, A gives pressCount 1, 2, 0 and relays on the third. A
     * fourth A starts again at 1, and pressing B instead restarts at 1.
     */
    override fun onButtonLongClick(view: KrouzkoveMenu, index: Int) {
        // The index is recorded before the comparison, and lastPressedItem still holds the
        // previous long press, so a different index starts a new run at count 1.
        fragment.pressedItem = index
        // počítat opakované stisky téže položky
        if (fragment.pressedItem != fragment.lastPressedItem) {
            fragment.lastPressedItem = fragment.pressedItem
            fragment.pressCount = 1
        } else {
            // On the same item again, the assignment leaves lastPressedItem unchanged and the run
            // grows by one.
            fragment.lastPressedItem = fragment.pressedItem
            fragment.pressCount = fragment.pressCount + 1
            if (fragment.pressCount == 3) { // třetí stisk téže položky po sobě
                fragment.pressCount = 0

                // The index is compared against KrouzkoveMenu's index fields in turn, and the
                // first match relays. An index matching none of them only resets the counter.
                // Entries with an empty anchor relay just the path.
                if (index == fragment.krouzkoveMenu.WIND_LAYER)
                    fragment.relay("maps/wind-map", "#wind")

                else if (index == fragment.krouzkoveMenu.JET_LEVEL)
                    fragment.relay("maps/jet-map", "#jet")

                else if (index == fragment.krouzkoveMenu.GUST_A_LEVEL)
                    fragment.relay("maps/wind-gust", "#gust_a")

                else if (index == fragment.krouzkoveMenu.GUST_R_LEVEL)
                    fragment.relay("maps/wind-gust", "#gust_r")

                else if (index == fragment.krouzkoveMenu.TEMP_LAYER)
                    fragment.relay("maps/temperature-map", "")

                else if (index == fragment.krouzkoveMenu.HUMI_LAYER)
                    fragment.relay("maps/humidity-map", "")

                else if (index == fragment.krouzkoveMenu.PMSL_LAYER)
                    fragment.relay("maps/ground-pressure-map", "")

                else if (index == fragment.krouzkoveMenu.FLY_LAYER)
                    fragment.relay("maps/fly-map", "")

                else if (index == fragment.krouzkoveMenu.ATMO_LAYER)
                    fragment.relay("maps/atmo-map", "")

                else if (index == fragment.krouzkoveMenu.INSTABILITY_LAYER)
                    fragment.relay("maps/instability-map", "")

                else if (index == fragment.krouzkoveMenu.CLOUDS_LAYER)
                    fragment.relay("maps/clouds-map", "")

                else if (index == fragment.krouzkoveMenu.CONV_LEVEL)
                    fragment.relay("maps/atmo-map/atmo-map-conv", "#conv")

                else if (index == fragment.krouzkoveMenu.CAPE_LEVEL)
                    fragment.relay("maps/atmo-map/atmo-map-cape", "#cape")

                else if (index == fragment.krouzkoveMenu.CCL_LEVEL)
                    fragment.relay("maps/atmo-map/atmo-map-ccl", "#ccl")

                else if (index == fragment.krouzkoveMenu.CL_LH_LEVEL)
                    fragment.relay("maps/atmo-map/atmo-map-clhi", "#clhi")

                else if (index == fragment.krouzkoveMenu.CL_TOP_LEVEL)
                    fragment.relay("maps/clouds-map/clouds-map-top", "#cl_top")

                else if (index == fragment.krouzkoveMenu.CL_MID_LEVEL)
                    fragment.relay("maps/clouds-map/clouds-map-mid", "#cl_mid")

                else if (index == fragment.krouzkoveMenu.CL_DOWN_LEVEL)
                    fragment.relay("maps/clouds-map/clouds-map-low", "#cl_dwn")

                else if (index == fragment.krouzkoveMenu.RAIN_LEVEL) {
                    fragment.relay("maps/clouds-map/clouds-map-precipitation", "#rain")
                    // Rain is the only relay that also changes map state, because it hides the
                    // wind layer through setWindVisibility(false).
                    fragment.setWindVisibility(false)
                } else if (index == fragment.krouzkoveMenu.GROUND_LEVEL)
                    // The ground level and the pressure levels share the path "maps/levels" and
                    // differ only in the anchor.
                    fragment.relay("maps/levels", "#land")
                else if (index == fragment.krouzkoveMenu.LEVEL_925)
                    fragment.relay("maps/levels", "#925")
                else if (index == fragment.krouzkoveMenu.LEVEL_850)
                    fragment.relay("maps/levels", "#850")
                else if (index == fragment.krouzkoveMenu.LEVEL_750)
                    fragment.relay("maps/levels", "#750")
                else if (index == fragment.krouzkoveMenu.LEVEL_650)
                    fragment.relay("maps/levels", "#650")
            }
        }
    }

    /**
     * The collapse and expand callbacks are overridden with empty bodies, so these menu
     * transitions trigger nothing here.
     */
    override fun onCollapseStart(view: KrouzkoveMenu) {
    }

    override fun onMenuCollapsed(view: KrouzkoveMenu) {
    }

    override fun onExpandStart(view: KrouzkoveMenu) {
    }

    override fun onMenuExpanded(view: KrouzkoveMenu) {
    }

    override fun onLayerSelected(view: KrouzkoveMenu, index: Int) {

        // Any layer except 2000 leaves the height levels 501–503, which sets level back to 0 and
        // resets the menu's height selection. For example, with level 502, selecting layer 105
        // sets level to 0, while selecting 2000 keeps 502.
        if (index != 2000) {
            if (WeatherMapFragment.level == 501 || WeatherMapFragment.level == 502 || WeatherMapFragment.level == 503) {
                WeatherMapFragment.level = 0
                fragment.krouzkoveMenu.resetHeightLevel()
            }
        }

        // The new layer is stored first, then style, visibility and layers are refreshed and every
        // tile family is updated, including pmsl, versatile and wind tiles, which the other
        // handlers skip.
        fragment.setMapLayer(index)
        fragment.refreshLayerVisibility()
        fragment.refreshStyle()
        fragment.refreshLayers()
        fragment.refreshMapLayers()
        fragment.updateAtmoTiles()
        fragment.updateCloudTiles()
        fragment.updateLevelTiles()
        fragment.callUpdatePmslTiles()
        fragment.updateWindTiles()
        fragment.callUpdateVersatileTiles()

        // Each cloud source id is paired with a short key. The ids are plain strings, so a source
        // renamed in the style would not be caught at compile time.
        fragment.applyLayerSource("SOURCE_V_CLOUD_DWN_0", "cl_d")
        fragment.applyLayerSource("SOURCE_V_CLOUD_MID_0", "cl_m")
        fragment.applyLayerSource("SOURCE_V_CLOUD_TOP_0", "cl_t")


        fragment.refreshWind()
        fragment.callUpdateFronts()

        // The scale receives the raw index here, whereas the other handlers pass
        // WeatherMapFragment.menuItem. The !! throws if scaleMapsView has not been set.
        fragment.scaleMapsView!!.setLayer(index, WeatherMapFragment.level, WeatherMapFragment.cloudLevel, WeatherMapFragment.atmoLevel)

        // indices[1] becomes 0 for the four listed layer ids and 1 for all others, so 3000 gives 0
        // and 101 gives 1.
        if (index == 105 || index == 2000 || index == 3000 || index == 4000)
            fragment.indices[1] = 0
        else
            fragment.indices[1] = 1
    }

    override fun onHeightSelected(view: KrouzkoveMenu, index: Int) {
        // Height choices that arrive while the menu is collapsed are dropped entirely, so level,
        // the label text and the scale all stay unchanged.
        if (fragment.krouzkoveMenu.menuExpanded) { //menu musí být rozbalen
            fragment.setHgLevel(index)
            WeatherMapFragment.level = index
            fragment.refreshLayerVisibility()
            fragment.refreshLayers()
            fragment.updateCloudTiles()
            fragment.updateWindTiles()
            fragment.updateLevelTiles()

            // The label text of both wind symbol layers depends on level: 0, 501 and 502 show
            // cloudCoverExpr, 503 shows empty text, and any other level shows windSpeedExpr. Each
            // lookup uses !!, so a missing style or layer throws NullPointerException, and a
            // non-symbol layer throws ClassCastException.
            if (WeatherMapFragment.level == 0 || WeatherMapFragment.level == 501 || WeatherMapFragment.level == 502) {
                (fragment.mapboxMap.getStyle()!!.getLayer("LAYER_WIND_S_0")!! as SymbolLayer).textField(WeatherMapFragment.cloudCoverExpr)
                (fragment.mapboxMap.getStyle()!!.getLayer("LAYER_WIND_MULTI_S_0")!! as SymbolLayer).textField(WeatherMapFragment.cloudCoverExpr)
            } else {
                (fragment.mapboxMap.getStyle()!!.getLayer("LAYER_WIND_S_0")!! as SymbolLayer).textField(WeatherMapFragment.windSpeedExpr)
                (fragment.mapboxMap.getStyle()!!.getLayer("LAYER_WIND_MULTI_S_0")!! as SymbolLayer).textField(WeatherMapFragment.windSpeedExpr)
                // Level 503 first receives windSpeedExpr, which these calls then overwrite with
                // empty text, because the last textField call sets the property.
                if (WeatherMapFragment.level == 503) { // skrýt popisky
                    (fragment.mapboxMap.getStyle()!!.getLayer("LAYER_WIND_S_0")!! as SymbolLayer).textField("")
                    (fragment.mapboxMap.getStyle()!!.getLayer("LAYER_WIND_MULTI_S_0")!! as SymbolLayer).textField("")
                }
            }
            // The scale is refreshed for every accepted height, using the stored menuItem rather
            // than the height index.
            fragment.scaleMapsView!!.setLayer(WeatherMapFragment.menuItem, WeatherMapFragment.level, WeatherMapFragment.cloudLevel, WeatherMapFragment.atmoLevel)
        }
    }

    override fun onAtmoSelected(view: KrouzkoveMenu, index: Int) {
        // The atmo level is saved through the fragment before the refreshes run, so the shared
        // field and the saved value agree.
        fragment.saveAtmoLevel(index)
        // atmoLevel is the atmo choice that the scale view reads below.
        WeatherMapFragment.atmoLevel = index
        fragment.refreshStyle()

        fragment.refreshLayerVisibility()

        fragment.refreshLayers()

        // This handler updates only the atmo, cloud and level tiles plus wind. It does not touch
        // wind, pmsl or versatile tiles or fronts, unlike onLayerSelected.
        fragment.updateAtmoTiles()
        fragment.updateCloudTiles()
        fragment.updateLevelTiles()
        fragment.refreshWind()

        fragment.scaleMapsView!!.setLayer(WeatherMapFragment.menuItem, WeatherMapFragment.level, WeatherMapFragment.cloudLevel, WeatherMapFragment.atmoLevel)
    }

    override fun onCloudSelected(view: KrouzkoveMenu, index: Int) {
        // cloudLevel is the cloud choice that decides below whether the scale is refreshed.
        WeatherMapFragment.cloudLevel = index
        // The four visibility flags are copied from the menu's current selection before saving and
        // refreshing, so the scale check below tests the fresh values.
        fragment.cloudTopVisible = fragment.krouzkoveMenu.cloudTopSelected

        fragment.cloudMidVisible = fragment.krouzkoveMenu.cloudMidSelected

        fragment.cloudDownVisible = fragment.krouzkoveMenu.cloudDownSelected

        fragment.rainVisible = fragment.krouzkoveMenu.rainSelected

        // The menu state is saved only after the visibility flags have been copied.
        fragment.saveMenuState(index)

        fragment.refreshWind()

        fragment.refreshLayerVisibility()

        fragment.refreshLayers()

        fragment.updateCloudTiles()

        // měřítko obnovit jen pro zobrazenou vrstvu oblačnosti
        if (WeatherMapFragment.cloudLevel == fragment.krouzkoveMenu.CL_DOWN_LEVEL
            && fragment.cloudDownVisible
            || WeatherMapFragment.cloudLevel == fragment.krouzkoveMenu.CL_MID_LEVEL
            && fragment.cloudMidVisible
            || WeatherMapFragment.cloudLevel == fragment.krouzkoveMenu.CL_TOP_LEVEL && fragment.cloudTopVisible
            || WeatherMapFragment.cloudLevel == fragment.krouzkoveMenu.RAIN_LEVEL && fragment.rainVisible
        ) {
            // For example, cloudLevel CL_MID_LEVEL with cloudMidVisible false leaves the scale
            // unchanged, while the same level with the flag true refreshes it. RAIN_LEVEL depends
            // only on rainVisible.
            fragment.scaleMapsView!!.setLayer(WeatherMapFragment.menuItem, WeatherMapFragment.level, WeatherMapFragment.cloudLevel, WeatherMapFragment.atmoLevel)
        }
    }
}
