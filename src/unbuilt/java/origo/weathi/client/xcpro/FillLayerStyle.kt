package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.generated.FillLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.types.StyleTransition

class FillLayerStyle(private val sourceLayerName: String, private val fillColorExpression: Expression, private val visibility: Visibility, private val outlineColorExpression: Expression) : Function1<FillLayerDsl, Unit> {
    override fun invoke(fillLayerDsl: FillLayerDsl) {
        fillLayerDsl.apply {
            // The name must match a layer inside the vector tiles, or nothing is drawn.
            this.sourceLayer(sourceLayerName)
            this.maxZoom(WeatherMapFragment.getMaxZoom())
            this.minZoom(WeatherMapFragment.getMinZoom())
            this.fillColor(fillColorExpression)
            // Opacity fades over 400 ms while color changes over 200 ms, so a color change
            // finishes first.
            this.fillOpacityTransition(FillOpacityTransition)
            this.fillColorTransition(FillColorTransition)
            this.visibility(visibility)
            // The outline has its own expression, separate from fillColorExpression.
            this.fillOutlineColor(outlineColorExpression)
        }
    }

    /**
     * Holds configuration for transition of the [FillLayer] opacity property
     */
    private object FillOpacityTransition : Function1<StyleTransition.Builder, Unit> {
        override fun invoke(styleTransitionOptions: StyleTransition.Builder) {
            configureTransition(styleTransitionOptions)
        }

        /**
         * Function that configures the transition between fill opacities.
         * The time of the transition is completed in 400 miliseconds.
         * The transition has no delay before being started.
         */
        private fun configureTransition(styleTransitionOptions: StyleTransition.Builder) {
            styleTransitionOptions.duration(400L)
            // With zero delay the fade starts as soon as the property changes.
            styleTransitionOptions.delay(0L)
        }
    }

    /**
     * Holds configuration for transition of the [FillLayer] color property
     */
    private object FillColorTransition : Function1<StyleTransition.Builder, Unit> {
        override fun invoke(styleTransitionOptions: StyleTransition.Builder) {
            configureTransition(styleTransitionOptions)
        }

        /**
         * Function that configures the transition between fill colors.
         * The time of the transition is completed in 200 miliseconds.
         * The transition has no delay before being started.
         */
        private fun configureTransition(styleTransitionOptions: StyleTransition.Builder) {
            styleTransitionOptions.duration(200L)
            // With zero delay the color change starts at once and ends 200 ms later.
            styleTransitionOptions.delay(0L)
        }
    }
}
