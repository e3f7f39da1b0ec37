/*
 * Builds and runs a Mapbox weather map inside a fragment. Small config classes write a tile URL
 * and a zoom range into source builders. Top-level configure functions insert styled layers next
 * to existing layer ids of the loaded style. When the view is created, the fragment loads the
 * Streets style with the weather sources and two layers, adds the other layers in the load
 * callback, and then turns on the location puck and camera following. A shared buttonStates map
 * sets each layer's visibility at load time, and the layer buttons flip it and update the live
 * layer. Camera following hangs on lastCameraTrackingMode: it becomes FOLLOWING after the style
 * loads and drops to NONE when the user pans.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.material.appbar.MaterialToolbar
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxExperimental
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.interpolate
import com.mapbox.maps.extension.style.expressions.dsl.generated.sum
import com.mapbox.maps.extension.style.expressions.dsl.generated.switchCase
import com.mapbox.maps.extension.style.layers.addLayerAbove
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.HillshadeLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.RasterParticleLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.generated.circleLayer
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.generated.hillshadeLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.generated.rasterLayer
import com.mapbox.maps.extension.style.layers.generated.rasterParticleLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.LineTranslateAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolPlacement
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.generated.RasterDemSource
import com.mapbox.maps.extension.style.sources.generated.VectorSource
import com.mapbox.maps.extension.style.sources.generated.rasterDemSource
import com.mapbox.maps.extension.style.sources.generated.vectorSource
import com.mapbox.maps.extension.style.style
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorBearingChangedListener
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorPositionChangedListener
import com.mapbox.maps.plugin.locationcomponent.location
import origo.weathixcpro.R

/**
 * Holds the tile URL template of a raster DEM source. configureSource writes that URL into the
 * builder the style DSL passes in, with zoom levels 1 to 15.
 */
data class HillShadingSourceConfig(
    val url: String,
)  {

    fun configureSource(
        rasterDemSource: RasterDemSource.Builder
    ){
        rasterDemSource.apply {
            tiles(listOf(url))
            minzoom(1)
            maxzoom(15)
        }
    }
}

/**
 * Same pattern for the pressure vector tiles, with a zoom range of 0 to 12. Past maxzoom the
 * renderer scales up level-12 tiles instead of requesting deeper ones.
 */
data class PressureSourceConfig(
    val url: String,
) {

    fun configureSource(
        vectorSource: VectorSource.Builder
    ) {
        vectorSource.apply {
            tiles(listOf(url))
            minzoom(0)
            maxzoom(12)
        }
    }

}



/**
 * Wind vector tiles, zoom 0 to 10. url is private here, so only configureSource reads it.
 */
data class WindSourceConfig(
    private val url: String,
) {

    fun configureSource(
        vectorSource: VectorSource.Builder,
    ) {
        vectorSource.apply {
            tiles(listOf(url))
            minzoom(0)
            maxzoom(10)
        }
    }
}



/**
 * Adds a label layer over the "pmsl" source-layer of sourceId, directly above labelsLayerId. Its
 * zoom range of 0–10 lies inside the pressure source's tile range of 0–12.
 */
fun configureSymbolLayer(
    style: Style,
    labelsLayerId: String,
    layerId: String,
    sourceId: String,
    visibility: Visibility,
){
    // label text is the feature value offset by 900
    val labelText = sum {
        get {
            literal("value")
        }
        literal(900.0)
    }
    // only features whose value is a multiple of 10 get a label
    val labelFilter = switchCase {
        // switchCase with one condition: the first literal is returned when the condition holds
        // and the second is the fallback. Example: value 110 gives mod 0, so it is labelled and
        // shows 1010. Value 113 gives mod 3 and is hidden.
        eq {
            mod {
                get {
                    literal("value")
                }
                literal(10.0)
            }
            literal(0.0)
        }
        literal(true)
        literal(false)
    }
    style.addLayerAbove(
        symbolLayer(layerId, sourceId) {
            this.apply {
                // Line placement draws each label along the feature's line geometry instead of at
                // a single point.
                symbolPlacement(SymbolPlacement.LINE)
                sourceLayer("pmsl")
                maxZoom(10.0)
                minZoom(0.0)
                textField(labelText)
                // Size grows linearly with zoom, from 12 at zoom 0 to 14 at zoom 10. At zoom 5 it
                // is 13, and past zoom 10 it stays 14.
                textSize(interpolate {
                    linear()
                    zoom()
                    stop {
                        literal(0)
                        literal(12.0)
                    }
                    stop {
                        literal(10)
                        literal(14.0)
                    }
                })
                textColor("#2a2a2a")
                textHaloBlur(2.5)
                textHaloColor("#FFF")
                textHaloWidth(1.5)
                // Both flags let these labels draw even where they collide with other symbols, and
                // let other symbols ignore them when placing.
                textAllowOverlap(true)
                textIgnorePlacement(true)
                textFont(listOf("Lato Bold"))
                textOpacityTransition {
                    duration(500)
                    delay(0)
                }
                visibility(visibility)
                filter(labelFilter)
            }
        },
        labelsLayerId
    )
}


/**
 * Adds a raster layer at 30% opacity directly above layerOverlayId. It reads whatever raster
 * source carries rasterSourceId in the style.
 */
fun configureRasterLayer(
    style: Style,
    rasterSourceId: String,
    rasterLayerId: String,
    visibility: Visibility,
    layerOverlayId: String,
) {
    style.addLayerAbove(
        rasterLayer(rasterLayerId, rasterSourceId) {
            visibility(visibility)
            rasterOpacity(0.3)
        },
        layerOverlayId
    )
}
/**
 * Draws each point of circleSourceLayer as a blurred circle. Its size follows zoom and its color
 * follows the feature's "value" property. It is called twice, once for pressure and once for wind,
 * each time above layerOverlayId.
 */
fun configureVectorLayer(
    style: Style,
    circleLayerId: String,
    vectorSourceId: String,
    circleSourceLayer: String,
    visibility: Visibility,
    layerOverlayId: String,
) {
    // addLayerAbove puts the layer directly above the anchor. When several calls share one anchor,
    // the layer added later ends up beneath the ones added before it.
    style.addLayerAbove(
        circleLayer(circleLayerId, vectorSourceId)
        {
            this.apply {
                sourceLayer(circleSourceLayer)
                // Radius runs from 2 at zoom 1 to 50 at zoom 11, so zoom 6 gives 26. Outside that
                // range the end values hold.
                circleRadius(
                    interpolate {
                        linear()
                        zoom()
                        stop {
                            literal(1.0)
                            literal(2.0)
                        }
                        stop {
                            literal(11.0)
                            literal(50.0)
                        }
                    }
                )
                // Color steps by value from 20 to 120. A value of 50 gets the color halfway
                // between the 40 and 60 stops, and values under 20 or over 120 keep the end
                // colors. The first two hex digits are alpha and rise along the ramp, so higher
                // values draw more opaque.
                circleColor(
                    interpolate {
                        linear()
                        get("value")
                        literal(20)
                        color(Color.parseColor("#40ababab"))
                        literal(40)
                        color(Color.parseColor("#5583dd02"))
                        literal(60)
                        color(Color.parseColor("#65f2d300"))
                        literal(80)
                        color(Color.parseColor("#88cf4907"))
                        literal(100)
                        color(Color.parseColor("#99973804"))
                        literal(120)
                        color(Color.parseColor("#aa950883"))
                    }
                )

                // Opacity is 0.3 at zoom 1 and rises 0.08 per zoom level. It reaches 1.0 at zoom
                // 9.75 and 1.1 at zoom 11, which is above opacity's 0–1 range.
                circleOpacity(
                    interpolate {
                        linear()
                        zoom()
                        stop {
                            literal(1.0)
                            literal(0.3)
                        }
                        stop {
                            literal(11)
                            literal(1.1)
                        }
                    }
                )
                circleBlur(0.8)
                visibility(visibility)
            }
        },
        layerOverlayId
    )
}

/**
 * Adds a hillshade layer directly below layerOverlayId, so the anchor layer and everything above
 * it draw over the shading.
 */
fun configureHillRasterLayer(
    style: Style,
    rasterSourceId: String,
    visibility: Visibility,
    hillRasterLayerId: String,
    layerOverlayId: String,
) {
    style.addLayerBelow(
        hillshadeLayer(hillRasterLayerId, rasterSourceId) {
            visibility(visibility)
            // An exaggeration of 0.10 keeps the relief faint, and the light comes from 235
            // degrees.
            hillshadeExaggeration(0.10)
            hillshadeIlluminationDirection(235.0)
            hillshadeAccentColor(Color.RED)
            hillshadeShadowColor(Color.BLACK)
            hillshadeHighlightColor(Color.WHITE)
        },
        layerOverlayId
    )
}

/**
 * Adds a fill layer for the polygons of vectorLayerId above layerOverlayId.
 */
fun configureFillLayer(
    style: Style,
    fillLayerId: String,
    vectorSourceId: String,
    vectorLayerId: String,
    visibility: Visibility,
    layerOverlayId: String,
) {
     style.addLayerAbove(
         fillLayer(layerId = fillLayerId, sourceId = vectorSourceId) {
           sourceLayer(vectorLayerId)
           // Both stops carry the same color, so every value, inside or outside 150–255, fills
           // with the same translucent white.
           fillColor(
               interpolate {
                   linear()
                   get("value")
                   literal(150)
                   color(Color.parseColor("#30ffffff"))
                   literal(255)
                   color(Color.parseColor("#30ffffff"))
               }
           )
           visibility(visibility)
         },
         layerOverlayId
     )
}

/**
 * Builds the same layer as configureFillLayer, from the same arguments and with the same color
 * ramp.
 */
fun configureFillRampLayer(
    style: Style,
    fillLayerId: String,
    vectorSourceId: String,
    vectorLayerId: String,
    visibility: Visibility,
    layerOverlayId: String,
){
    style.addLayerAbove(
        fillLayer(layerId = fillLayerId, sourceId = vectorSourceId) {
            sourceLayer(vectorLayerId)
            fillColor(
                interpolate {
                    linear()
                    get("value")
                    literal(150)
                    color(Color.parseColor("#30ffffff"))
                    literal(255)
                    color(Color.parseColor("#30ffffff"))
                }
            )
            visibility(visibility)
        },
        layerOverlayId
    )
}

/**
 * State of the map page that outlives its view. weatherMapMoving: each emission recentres the map
 * while it follows the user.
 */
class OrigoLayoutViewModel : ViewModel() {
    val weatherMapMoving = MutableLiveData<Boolean>()
}

/**
 * Callers must run on API 26 or later.
 */
@RequiresApi(Build.VERSION_CODES.O)
class WeatherMapFragment : Fragment() {

    /**
     * Implemented by the host activity: makes a picked map point the active location.
     */
    interface SymbolRenderer {
        fun drawSymbol(
            lat: Double, lon: Double, name: String, sourceType: Int, noti: Boolean,
            noti_cloud: Float, noti_rain: Float,
            noti_wgfr: Float, noti_wgto: Float,
            noti_whfr: Float, noti_whto: Float,
            noti_windDirect: Float, noti_windDirectDev: Float, noti_hwa: Float,
            noti_ccl: Float, noti_insta: Float
        )
    }

    /**
     * FOLLOWING keeps the camera on the user's position; a manual pan switches to NONE.
     */
    enum class CameraTrackingMode { FOLLOWING, NONE }

    /**
     * Becomes true after a mini bar tap has hidden the action bar and shown the bottom app bar,
     * and flips back on the next tap.
     */
    private var tabBarHidden: Boolean = false
    private var originalBoundsMiniBar: Int? = null
    /**
     * Assigned in onCreateView and again in onViewCreated. The listeners below read it, so reading
     * it before onCreateView throws.
     */
    private lateinit var mapView: MapView
    /**
     * Set once per fragment instance, so the map setup in onViewCreated runs at most once, even if
     * the view is created again.
     */
    private var mapInitialized = false
    private val viewModel: OrigoLayoutViewModel by viewModels()
    /**
     * Starts as NONE and becomes FOLLOWING only after the style has loaded. The position listener
     * and the observer check it before moving the camera.
     */
    private var lastCameraTrackingMode = CameraTrackingMode.NONE

    /**
     * Tile server of the weather layers; the paths below are appended to it, so it ends in "/".
     */
    private val serverBaseUri = "https://tiles.example/"

    // Source ids, layer ids and the source-layer names inside the vector tiles.
    private val hillRasterSourceId = "hill-raster-source"
    private val hillLayerId = "hill-layer"
    private val windLineSourceId = "wind-line-source"
    private val windLineLayer = "wind"
    private val circleSourceId = "pressure-source"
    /**
     * Source-layer name read by the pressure circle layer. configureSymbolLayer hardcodes the same
     * name on its own.
     */
    private val circleLayer = "pmsl"
    private val symbolLayerId = "pressure-label-layer"
    /**
     * This id is given to the precipitation tile source. The particle layer, the precipitation
     * fill layer and the wind circle layer all read from it.
     */
    private val windSourceId = "precipitation-source"
    private val windLayerId = "wind-particle-layer"
    private val windLayer = "wind"
    private val windId = "wind-circle-layer"
    private val precipitationId = "precipitation-layer"
    private val precipitationLayer = "precipitation"
    private val tempSourceId = "temp-source"
    private val tempLayerId = "temp-layer"

    /**
     * Shown state of each layer button, keyed by the button's view id.
     */
    private val buttonStates = mutableMapOf<Int, Boolean>()

    // Last bearing and position the location indicator reported; the camera follows them.
    private var lastBearing: Double? = null
    private var lastPosition: Point? = null
    // Zoom the camera takes whenever it recentres on the user.
    private val followZoom = 3.0


    /**
     * Only inflates the layout and finds the map view. The map itself is set up in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_map, container, false)
        mapView = root.findViewById(R.id.mapView)!!

        return root
    }

    /**
     * Rotates the map to each new indicator bearing. It does not check the tracking mode, so the
     * map keeps rotating after a pan has turned following off.
     */
    @OptIn(MapboxExperimental::class)
    val onIndicatorBearingChangedListener = OnIndicatorBearingChangedListener {
        lastBearing = it
        mapView.mapboxMap.setCamera(CameraOptions.Builder().bearing(lastBearing).build())
    }

    /**
     * Stores every reported position. Only while FOLLOWING, it also centres on that position,
     * applies followZoom and makes gestures zoom around the user's point.
     */
    val onIndicatorPositionChangedListener = OnIndicatorPositionChangedListener {
        lastPosition = it
        if (lastCameraTrackingMode != CameraTrackingMode.FOLLOWING) return@OnIndicatorPositionChangedListener
        mapView.mapboxMap.setCamera(CameraOptions.Builder().center(lastPosition).build())
        // Centre and zoom go in as two separate setCamera calls, and each call changes only the
        // option it sets.
        mapView.getMapboxMap().setCamera(CameraOptions.Builder().zoom(followZoom).build())
        // pixelForCoordinate runs after the camera has moved, so the focal point is the user's
        // current screen position.
        mapView.gestures.focalPoint = mapView.getMapboxMap().pixelForCoordinate(it)
    }


    /**
     * Only onMoveEnd does anything, and it is the only way in this code for panning to end camera
     * following.
     */
    val onMoveListener: OnMoveListener = object : OnMoveListener {
        override fun onMoveBegin(detector: MoveGestureDetector) {

        }

        // Returning false leaves the move gesture to the map's default handling.
        override fun onMove(detector: MoveGestureDetector): Boolean {
            return false
        }

        // A manual pan drops FOLLOWING, so the position listener and the observer below stop
        // recentring until the mode is set again.
        override fun onMoveEnd(detector: MoveGestureDetector) {
            if(lastCameraTrackingMode == CameraTrackingMode.FOLLOWING){
                lastCameraTrackingMode = CameraTrackingMode.NONE
            }
        }
    }

    /**
     * Registers the follow observer. Then, once per fragment instance, it seeds button states,
     * wires the mini bar, loads the style with its sources and layers, starts location following
     * and attaches the layer buttons.
     */
    @OptIn(MapboxExperimental::class)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered on every view creation, before the once-only guard. It is bound to
        // viewLifecycleOwner, so it goes away with the view. Each emission recentres and rezooms,
        // but only while FOLLOWING; the emitted Boolean is not read.
        viewModel.weatherMapMoving.observe(viewLifecycleOwner,
            androidx.lifecycle.Observer { state ->

                if(lastCameraTrackingMode == CameraTrackingMode.FOLLOWING){
                    mapView.mapboxMap.setCamera(
                        CameraOptions.Builder().center(lastPosition).build()
                    )
                    mapView.mapboxMap.setCamera(CameraOptions.Builder().zoom(followZoom).build())
                }
            })

        // Everything below runs at most once for this fragment instance.
        if (mapInitialized) return
        mapInitialized = true
        // This finds the same map view that onCreateView already stored, since both search the
        // same inflated root.
        this.mapView = view.findViewById(R.id.mapView)!!
        val miniBar = view.findViewById<ConstraintLayout>(R.id.miniBar)!!

        // Pressure and hillshade start shown, temperature and wind hidden. Ids not seeded here,
        // such as precipButton and windLineButton, read as null, and the `== true` checks turn
        // null into hidden.
        if(buttonStates.isEmpty()){
            buttonStates.putAll(
                mapOf(
                    R.id.pmslButton to true,
                    R.id.tempButton to false,
                    R.id.windButton to false,
                    R.id.hiresButton to true,
                )
            )
        }

        // The first tap hides the action bar and shows the bottom app bar, and the next tap
        // reverses both. The ?. calls do nothing when there is no action bar or no bottomAppBar
        // view.
        miniBar.setOnClickListener {
            if (tabBarHidden == false) {
                (requireActivity() as AppCompatActivity).supportActionBar?.hide()
                requireActivity().findViewById<MaterialToolbar>(R.id.bottomAppBar)?.isVisible = true
                tabBarHidden = true
            }
            else {
                (requireActivity() as AppCompatActivity).supportActionBar?.show()
                requireActivity().findViewById<MaterialToolbar>(R.id.bottomAppBar)?.isVisible = false
                tabBarHidden = false
            }
        }



        // The style block is built at this call, so the two layers declared inside it read
        // buttonStates now. The trailing lambda runs once the style has loaded, when its sources
        // exist, and adds the remaining layers.
        mapView.getMapboxMap().loadStyle(
            style(Style.MAPBOX_STREETS) {
                +rasterDemSource(hillRasterSourceId) {
                    // Each config object hands the DSL's source builder to its configureSource,
                    // which sets the tile URL and zoom range.
                    val hillShadingSourceConfig = HillShadingSourceConfig(
                        url = "https://tiles.example/weathi/tilesets/mapbox-terrain-dem-v1/{z}/{x}/{y}.png"
                    )
                    hillShadingSourceConfig.configureSource(this)
                }
                +vectorSource(windLineSourceId)
                {
                    val windSourceConfig = WindSourceConfig(
                        "${serverBaseUri}weathi/tilesets/windVectorTiles/{z}/{x}/{y}.pbf"
                    )
                    windSourceConfig.configureSource(this)
                }
                +vectorSource(circleSourceId) {
                    val pressureSourceConfig = PressureSourceConfig(
                        url = "${serverBaseUri}weathi/tilesets/pressureVectorTiles/{z}/{x}/{y}.pbf"
                    )
                    pressureSourceConfig.configureSource(this)
                }
                // This template feeds the source registered as windSourceId. Tiles are requested
                // only up to zoom 4 and scaled up beyond that.
                val precipitationUrl = "${serverBaseUri}weathi/tilesets/precipitationTiles/{z}/{x}/{y}.pbf"
                +vectorSource(windSourceId)
                {
                    tiles(listOf(precipitationUrl)).minzoom(0).maxzoom(4)
                }
                +lineLayer("line-layer", windLineSourceId) {
                    this.apply {
                        lineColor(
                            interpolate {
                                linear()
                                get {
                                    literal("value")
                                }
                                stop {
                                    literal(0)
                                    color(Color.parseColor("#ffffff"))
                                }
                                stop {
                                    literal(18)
                                    color(Color.parseColor("#FFFFFF"))
                                }
                            }
                        )
                        // Width runs from 0.2 at zoom 6 to 1.2 at zoom 21, so zoom 13.5 gives 0.7.
                        // Below zoom 6 it stays 0.2.
                        lineWidth(
                                interpolate {
                                linear()
                                zoom()
                                stop {
                                    literal(6)
                                    literal(0.2)
                                }
                                stop {
                                    literal(21)
                                    literal(1.2)
                                }

                            }
                        )
                        sourceLayer(windLineLayer)
                        lineTranslateAnchor(LineTranslateAnchor.VIEWPORT)
                        // windLineButton is not among the seeded keys, so this lookup reads null
                        // and the layer starts hidden.
                        visibility(
                            if (
                                buttonStates[R.id.windLineButton] == true
                            ) {
                                Visibility.VISIBLE
                            }
                            else {
                                Visibility.NONE
                            }
                        )
                    }
                }
                +rasterParticleLayer(windLayerId, windSourceId)
                {
                    // Animated particles over the "wind" source-layer of the precipitation tile
                    // source. Their visibility is read from windButton when the style block is
                    // built.
                    rasterParticleCount(
                        3750
                    )
                    rasterParticleFadeOpacityFactor(0.05)
                    rasterParticleMaxSpeed(4.0)
                    sourceLayer(windLayer)
                    // Up to zoom 4 the particles take the first color. They blend to the second by
                    // zoom 8 and the third by zoom 12, then stay on that color through 16 and
                    // beyond.
                    rasterParticleColor(
                        interpolate {
                            linear()
                            zoom()
                            stop {
                                literal(4)
                                color(Color.parseColor("#ffffba"))
                            }
                            stop {
                                literal(8)
                                color(Color.parseColor("#b5e384"))
                            }
                            stop {
                                literal(12)
                                color(Color.parseColor("#ae2436"))
                            }
                            stop {
                                literal(16)
                                color(Color.parseColor("#ae2436"))
                            }
                        }
                    )
                    visibility(
                        if (
                            buttonStates[R.id.windButton] == true
                        ) {
                            Visibility.VISIBLE
                        }
                        else {
                            Visibility.NONE
                        }
                    )
                    rasterParticleSpeedFactor(0.15)
                }
            }
        ) {
            // Hillshade goes directly below "building-extrusion". It starts visible because
            // hiresButton is seeded true.
            configureHillRasterLayer(
                it,
                hillRasterSourceId,
                if (buttonStates[R.id.hiresButton] == true) Visibility.VISIBLE else Visibility.NONE,
                hillLayerId,
                "building-extrusion"
            )
            // Temperature raster above the same anchor. tempButton is seeded false, so it starts
            // hidden.
            configureRasterLayer(
                style = it,
                rasterLayerId = tempLayerId,
                rasterSourceId = tempSourceId,
                visibility = if(buttonStates[R.id.tempButton] == true) Visibility.VISIBLE else Visibility.NONE,
                layerOverlayId = "building-extrusion"
            )
            // Pressure circles. The layer id passed is circleSourceId itself, which is why the
            // pmsl button looks the layer up by that id.
            configureVectorLayer(
                it,
                circleSourceId,
                circleSourceId,
                circleLayer,
                if (buttonStates[R.id.pmslButton] == true) Visibility.VISIBLE else Visibility.NONE,
                "building-extrusion"
            )

            // Pressure labels sit above "airport-label" and read pmslButton like the circles, so
            // the two start with the same visibility.
            configureSymbolLayer(
                it,
                "airport-label",
                symbolLayerId,
                circleSourceId,
                if (buttonStates[R.id.pmslButton] == true) Visibility.VISIBLE else Visibility.NONE,
            )
            // Precipitation fill from windSourceId. precipButton is never seeded, so the null
            // lookup makes it start hidden.
            configureFillLayer(
                it,
                precipitationId,
                windSourceId,
                precipitationLayer,
                if (buttonStates[R.id.precipButton] == true) Visibility.VISIBLE else Visibility.NONE,
                "building-extrusion",
            )
            // A second circle layer, this one over the "wind" source-layer of windSourceId. It
            // takes windButton's state at load time.
            configureVectorLayer(
                it,
                windId,
                windSourceId,
                windLayer,
                if (buttonStates[R.id.windButton] == true) Visibility.VISIBLE else Visibility.NONE,
                "building-extrusion",
            )

            // Following starts only here, after all layers have been added. The indicator and move
            // listeners are registered only from this callback.
            lastCameraTrackingMode = CameraTrackingMode.FOLLOWING
            if(lastCameraTrackingMode == CameraTrackingMode.FOLLOWING){
                // Turns on the location puck and makes it show the bearing.
                mapView.location.updateSettings {
                    this.puckBearingEnabled = true
                    this.enabled = true
                }
                mapView.location.addOnIndicatorBearingChangedListener(onIndicatorBearingChangedListener)
                mapView.gestures.addOnMoveListener(onMoveListener)
                mapView.location.addOnIndicatorPositionChangedListener(
                    onIndicatorPositionChangedListener
                )
            }
        }

        // Attaches a click handler to each seeded key: pmsl, temp, wind and hires. Each handler
        // flips the stored state, where a missing entry becomes true on the first tap, and then
        // sets the live layer to match.
        buttonStates.keys.forEach {
            view.findViewById<Button>(it)!!.setOnClickListener { v ->
                when(it){
                    // Only the particle layer changes here. The wind circle layer added under
                    // windId keeps the visibility it got at load.
                    R.id.windButton -> {
                        buttonStates[R.id.windButton] = buttonStates[R.id.windButton]?.not() ?: true
                        // style is null until a style has loaded. In that case only the stored
                        // state flips, and the layers added in the load callback read it when they
                        // are created.
                        mapView.mapboxMap.style?.apply {
                            // as? yields null when the id is missing or names another layer type,
                            // and the visibility call is then skipped.
                            val layer = getLayer(windLayerId) as? RasterParticleLayer
                            layer?.visibility(
                                if (
                                    buttonStates[R.id.windButton] == true
                                ) {
                                    Visibility.VISIBLE
                                }
                                else {
                                    Visibility.NONE
                                }
                            )
                        }
                    }
                    R.id.precipButton -> {
                        buttonStates[R.id.precipButton] = buttonStates[R.id.precipButton]?.not() ?: true
                        mapView.mapboxMap.style?.apply {
                            val layer = getLayer(precipitationId) as? FillLayer
                            layer?.visibility(
                                if (
                                    buttonStates[R.id.precipButton] == true
                                ) {
                                    Visibility.VISIBLE
                                }
                                else {
                                    Visibility.NONE
                                }
                            )
                        }
                    }
                    // Circles and labels change together, so this toggle keeps them in step.
                    R.id.pmslButton -> {
                        buttonStates[R.id.pmslButton] = buttonStates[R.id.pmslButton]?.not() ?: true
                        mapView.mapboxMap.style?.apply {
                            val layer = getLayer(circleSourceId) as? CircleLayer
                            layer?.visibility(
                                if (
                                    buttonStates[R.id.pmslButton] == true
                                ) {
                                    Visibility.VISIBLE
                                }
                                else {
                                    Visibility.NONE
                                }
                            )
                            val labelLayer = getLayer(symbolLayerId) as? SymbolLayer
                            labelLayer?.visibility(
                                if (
                                    buttonStates[R.id.pmslButton] == true
                                ) {
                                    Visibility.VISIBLE
                                }
                                else {
                                    Visibility.NONE
                                }
                            )
                        }
                    }
                    R.id.hiresButton -> {
                        buttonStates[R.id.hiresButton] = buttonStates[R.id.hiresButton]?.not() ?: true
                        mapView.mapboxMap.style?.apply {
                            val hillLayer = getLayer(hillLayerId) as? HillshadeLayer
                            hillLayer?.visibility(
                                if (
                                    buttonStates[R.id.hiresButton] == true
                                ) {
                                    Visibility.VISIBLE
                                }
                                else {
                                    Visibility.NONE
                                }
                            )
                        }
                    }
                    R.id.windLineButton -> {
                        buttonStates[R.id.windLineButton] = buttonStates[R.id.windLineButton]?.not() ?: true
                        mapView.mapboxMap.style?.apply {
                            val windLineLayer = getLayer("line-layer") as? LineLayer
                            windLineLayer?.visibility(
                                    if(
                                        buttonStates[R.id.windLineButton] == true
                                    ) {
                                        Visibility.VISIBLE
                                    }
                                    else {
                                        Visibility.NONE
                                    }
                                )
                            }
                    }
                    R.id.tempButton -> {
                        buttonStates[R.id.tempButton] = buttonStates[R.id.tempButton]?.not() ?: true
                        mapView.mapboxMap.style?.apply {
                            // No cast is needed here: visibility is set through the generic layer
                            // type.
                            this.getLayer(tempLayerId)?.visibility(
                                if (
                                    buttonStates[R.id.tempButton] == true
                                ) {
                                    Visibility.VISIBLE
                                }
                                else {
                                    Visibility.NONE
                                }
                            )
                        }
                    }
                }
            }
        }

    }

    /**
     * Walks each edge a→b, with the last point wrapping to the first. It counts the edge unless
     * point.second lies below the quotient computed for that edge, and returns true on an odd
     * count, so three counted edges give 3 % 2 = 1 and true. An empty polygon counts nothing and
     * returns false.
     */
    fun isPointInPolygon(point: Pair<Double, Double>, polygon: List<Pair<Double, Double>>) : Boolean {
        var crossings = 0
        val size = polygon.size
        for(i in 0 until size){
            val a = polygon[i]
            // j wraps to 0 for the last vertex, which closes the ring without the list repeating
            // its first point.
            val j  = if (i  == size - 1) 0 else i + 1
            val b = polygon[j]
            // If an edge has equal second coordinates the divisor is zero. Double division then
            // yields infinity or NaN instead of throwing, and a comparison with NaN is false, so a
            // NaN edge is counted.
            if(point.second < (b.first - a.first) * (point.second - a.second) / (b.second- a.second)) continue
            else crossings++
        }
        return crossings % 2 > 0
    }
}
