package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.layers.generated.LineLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.types.StyleTransition

class LineLayerStyle(private val visibility: Visibility) : Function1<LineLayerDsl, Unit> {
    override fun invoke(lineLayerDsl: LineLayerDsl) {
        lineLayerDsl.apply {
            // The source layer name is fixed. Tiles without a "pmsl" layer draw no lines.
            this.sourceLayer("pmsl")
            this.maxZoom(WeatherMapFragment.getMaxZoom())
            this.minZoom(WeatherMapFragment.getMinZoom())
            this.lineColor("#FFF")
            this.lineWidth(WeatherMapFragment.getGustExpression())
            this.visibility(visibility)
            // Only opacity gets an explicit transition here.
            this.lineOpacityTransition(LineOpacityTransition)
        }
    }

    /**
     * Holds configuration for transition of the [LineLayer] opacity property
     */
    private object LineOpacityTransition : Function1<StyleTransition.Builder, Unit> {
        override fun invoke(styleTransitionOptions: StyleTransition.Builder) {
            configureTransition(styleTransitionOptions)
        }

        /**
         * Function that configures the transition between line opacities.
         * The time of the transition is completed in 500 miliseconds.
         * The transition has no delay before being started.
         */
        private fun configureTransition(styleTransitionOptions: StyleTransition.Builder) {
            // A new opacity replaces the old one over 500 ms, starting immediately.
            styleTransitionOptions.duration(500L)
            styleTransitionOptions.delay(0L)
        }
    }

}
