package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder
import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder
import com.mapbox.maps.extension.style.layers.generated.SymbolLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.generated.VectorSource

open class WeatherMapFragment {

    companion object {
        // zoom range of the symbol layer
        private val kMaxZoom = 15.0
        private val kMinZoom = 3.0
        private val kFrontIconSizeExpr = Expression.interpolate {
            zoom()
            literal(0.0)

            stop(2.0) {
                literal(0.45)
            }
            stop(4.0) {
                literal(0.5)
            }
            stop(7.0) {
                literal(0.6)
            }
            stop(9.0) {
                literal(0.65)
            }
        }
        private val kTextColor = Color.WHITE
        private val kTextFont = listOf("Open Sans Regular")
    }

    private class TileSourceConfigurer(private val url: String) : (VectorSource.Builder) -> Unit {
        override fun invoke(builder: VectorSource.Builder) {
            configureSource(builder)
        }

        private fun configureSource(builder: VectorSource.Builder) {
            builder.apply {
                tiles(listOf(url))
                minzoom(0L)
                // Above zoom 4 the map overzooms zoom-4 tiles instead of fetching new ones.
                maxzoom(4L)
            }
        }
    }

    // Higher opacity where the value is a multiple of 10
    private object SwitchCaseOpacity : (ExpressionBuilder) -> Unit {
        override fun invoke(builder: ExpressionBuilder) {
            // Arguments are condition, then match, then fallback: value 20 gives 0.6, 25 or 10.5
            // gives 0.2.
            builder.apply {
                eq {
                    mod {
                        get { literal("value") }
                        literal(10.0)
                    }
                    literal(0.0)
                }
                literal(0.6)
                literal(0.2)
            }
        }
    }

    private object ZoomStepScale : (ExpressionBuilder) -> Unit {
        override fun invoke(builder: ExpressionBuilder) {
            configureZoomStep(builder)
        }

        /**
         * Laid out as input, base output, then ascending stops: below zoom 2 gives 0.0, 2 to 4
         * gives 0.6, 4 to 7 gives 0.65, 7 and up gives 0.75.
         */
        private fun configureZoomStep(builder: ExpressionBuilder) {
            builder.apply {
                zoom()
                literal(0.0)

                stop(2.0) { literal(0.6) }
                stop(4.0) { literal(0.65) }
                stop(7.0) { literal(0.75) }
                stop(9.0) { literal(0.75) }
            }
        }
    }

    private object ColorRampInterpolator : (InterpolatorBuilder) -> Unit {
        override fun invoke(builder: InterpolatorBuilder) {
            applyColorRamp(builder)
        }

        private fun applyColorRamp(builder: InterpolatorBuilder) {
            builder.apply {
                linear()
                get("value")
                literal(50L)
                // Every color shares alpha 0x35, so only the hue changes along the ramp.
                color(Color.parseColor("#35ffd202"))
                literal(80L)
                color(Color.parseColor("#35f68101"))
                literal(100L)
                color(Color.parseColor("#35a32306"))
                literal(190L)
                color(Color.parseColor("#354d4541"))
            }
        }
    }

    private object ColorFadeInterpolator : (InterpolatorBuilder) -> Unit {
        override fun invoke(builder: InterpolatorBuilder) {
            applyColorFade(builder)
        }

        private fun applyColorFade(builder: InterpolatorBuilder) {
            builder.apply {
                linear()
                get("value")
                literal(150L)
                // Same RGB at both ends; only alpha rises from 0x09 to 0x11, clamped below 150 and
                // above 255.
                color(Color.parseColor("#09c09ffc"))
                literal(255L)
                color(Color.parseColor("#11c09ffc"))
            }
        }
    }

    private object OpacityZoomInterpolator : (InterpolatorBuilder) -> Unit {
        override fun invoke(builder: InterpolatorBuilder) {
            applyOpacityZoom(builder)
        }

        private fun applyOpacityZoom(builder: InterpolatorBuilder) {
            builder.apply {
                linear()
                zoom()
                // Linear in zoom: zoom 6 gives 26.0, and zooms outside 1 to 11 keep the end
                // values.
                stop {
                    literal(1.0)
                    literal(2.0)
                }
                stop {
                    literal(11.0)
                    literal(50.0)
                }
            }
        }
    }

    private object OpacityStop0_4 : (ExpressionBuilder) -> Unit {
        override fun invoke(builder: ExpressionBuilder) {
            builder.literal(0.4)
        }
    }

    private object OpacityStop0_45 : (ExpressionBuilder) -> Unit {
        override fun invoke(builder: ExpressionBuilder) {
            builder.literal(0.45)
        }
    }

    private object OpacityStop0_5 : (ExpressionBuilder) -> Unit {
        override fun invoke(builder: ExpressionBuilder) {
            builder.literal(0.5)
        }
    }

    private object OpacityStop0_55 : (ExpressionBuilder) -> Unit {
        override fun invoke(builder: ExpressionBuilder) {
            builder.literal(0.55)
        }
    }

    private object OpacityStop0_65 : (ExpressionBuilder) -> Unit {
        override fun invoke(builder: ExpressionBuilder) {
            builder.literal(0.65)
        }
    }

    private object OpacityStop0_8 : (ExpressionBuilder) -> Unit {
        override fun invoke(builder: ExpressionBuilder) {
            builder.literal(0.8)
        }
    }

    private object OpacityStop0_9 : (ExpressionBuilder) -> Unit {
        override fun invoke(builder: ExpressionBuilder) {
            builder.literal(0.9)
        }
    }

    private object OpacityFadeInterpolator : (InterpolatorBuilder) -> Unit {
        override fun invoke(builder: InterpolatorBuilder) {
            applyOpacityFade(builder)
        }

        private fun applyOpacityFade(builder: InterpolatorBuilder) {
            builder.apply {
                linear()
                zoom()
                // Linear in zoom: zoom 6 gives 0.7.
                stop {
                    literal(1.0)
                    literal(0.3)
                }
                stop {
                    literal(11.0)
                    literal(1.1)
                }
            }
        }
    }

    private class SymbolLayerConfigurer(
        private val textField: Expression,
        private val visibility: Visibility
    ) : (SymbolLayerDsl) -> Unit {

        override fun invoke(layer: SymbolLayerDsl) {
            configureSymbolLayer(layer)
        }

        private fun configureSymbolLayer(layer: SymbolLayerDsl) {
            layer.apply {
                // Must match the layer name inside the vector tiles; otherwise the layer draws
                // nothing.
                sourceLayer("cycl")
                // The layer draws only between zoom 3 and 15, so data is rendered at several zooms
                // above the source's maxzoom of 4.
                maxZoom(kMaxZoom)
                minZoom(kMinZoom)
                textField(textField)
                // With both overlap flags set, every label is drawn even when labels collide, and
                // none hides other symbols.
                textIgnorePlacement(true)
                textSize(kFrontIconSizeExpr)
                textColor(kTextColor)
                textAllowOverlap(true)
                textFont(kTextFont)
                // Opacity changes fade over 500 ms and start at once.
                textOpacityTransition {
                    duration(500L)
                    delay(0L)
                }
                visibility(visibility)
            }
        }
    }

}
