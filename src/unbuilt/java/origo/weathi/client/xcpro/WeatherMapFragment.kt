/*
 * Collects Mapbox style pieces as named function objects. Each object or small class implements
 * Function1 over a Mapbox builder: a vector or GeoJSON source builder, an expression or
 * interpolator builder, or a symbol or fill layer DSL. Passed wherever the DSL expects a
 * configuration block, each one writes its URL, zoom range, color ramp, zoom curve or layer
 * properties into that builder. Companion constants hold the zoom range, text size curve, text
 * color and font that SymbolLayerConfigurer applies. Nothing here keeps state between calls apart
 * from constructor arguments.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder
import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder
import com.mapbox.maps.extension.style.layers.generated.FillLayerDsl
import com.mapbox.maps.extension.style.layers.generated.SymbolLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.VectorSource

open class WeatherMapFragment {

    companion object {
        // zoom range of the symbol layer
        private val kMaxZoom = 15.0
        private val kMinZoom = 3.0
        /**
         * Text size curve by zoom, with stops 0.45 at 2, 0.5 at 4, 0.6 at 7 and 0.65 at 9. It is
         * built once and reused by every SymbolLayerConfigurer.
         */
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

    /**
     * When invoked as a source block, it sets one tile URL template and zoom 0 to 4. Above zoom 4
     * the renderer scales up level-4 tiles.
     */
    private class TileSourceConfigurer(private val url: String) : (VectorSource.Builder) -> Unit {
        override fun invoke(builder: VectorSource.Builder) {
            configureSource(builder)
        }

        private fun configureSource(builder: VectorSource.Builder) {
            builder.apply {
                tiles(listOf(url))
                minzoom(0L)
                maxzoom(4L)
            }
        }
    }

    // Higher opacity where the value is a multiple of 10
    private object SwitchCaseOpacity : (ExpressionBuilder) -> Unit {
        /**
         * Appends the condition, the then-value and the else-value for an enclosing switchCase.
         * Value 40 gives mod 0 and so 0.6; value 43 gives 0.2.
         */
        override fun invoke(builder: ExpressionBuilder) {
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

    /**
     * Zoom stops are 0.6 at 2, 0.65 at 4, and 0.75 at both 7 and 9, so the result stays flat from
     * zoom 7 on.
     */
    private object ZoomStepScale : (ExpressionBuilder) -> Unit {
        override fun invoke(builder: ExpressionBuilder) {
            configureZoomStep(builder)
        }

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

    /**
     * Color by value from 50 to 190 at a constant alpha of 0x35. A value of 90 gets the color
     * halfway between the 80 and 100 stops, and values outside the range keep the end colors.
     */
    private object ColorRampInterpolator : (InterpolatorBuilder) -> Unit {
        override fun invoke(builder: InterpolatorBuilder) {
            applyColorRamp(builder)
        }

        private fun applyColorRamp(builder: InterpolatorBuilder) {
            builder.apply {
                linear()
                get("value")
                literal(50L)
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

    /**
     * Both stops share one color, and only alpha rises, from 0x09 at value 150 to 0x11 at 255, so
     * higher values draw slightly less transparent.
     */
    private object ColorFadeInterpolator : (InterpolatorBuilder) -> Unit {
        override fun invoke(builder: InterpolatorBuilder) {
            applyColorFade(builder)
        }

        private fun applyColorFade(builder: InterpolatorBuilder) {
            builder.apply {
                linear()
                get("value")
                literal(150L)
                color(Color.parseColor("#09c09ffc"))
                literal(255L)
                color(Color.parseColor("#11c09ffc"))
            }
        }
    }

    /**
     * Maps zoom 1 to 2 and zoom 11 to 50, linear in between, so zoom 6 gives 26.
     */
    private object OpacityZoomInterpolator : (InterpolatorBuilder) -> Unit {
        override fun invoke(builder: InterpolatorBuilder) {
            applyOpacityZoom(builder)
        }

        private fun applyOpacityZoom(builder: InterpolatorBuilder) {
            builder.apply {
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
        }
    }

    /**
     * Each OpacityStop object appends a single number literal, the value in its name, to whatever
     * builder it receives.
     */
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

    /**
     * Runs from 0.3 at zoom 1 to 1.1 at zoom 11, rising 0.08 per level, so the result passes 1.0
     * at zoom 9.75.
     */
    private object OpacityFadeInterpolator : (InterpolatorBuilder) -> Unit {
        override fun invoke(builder: InterpolatorBuilder) {
            applyOpacityFade(builder)
        }

        private fun applyOpacityFade(builder: InterpolatorBuilder) {
            builder.apply {
                linear()
                zoom()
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

    /**
     * Configures a label layer on the "cycl" source-layer. The caller supplies the text expression
     * and visibility, and the companion supplies the zoom range, size curve, color and font. The
     * overlap flags let labels draw over colliding symbols.
     */
    private class SymbolLayerConfigurer(
        private val textField: Expression,
        private val visibility: Visibility
    ) : (SymbolLayerDsl) -> Unit {

        override fun invoke(layer: SymbolLayerDsl) {
            configureSymbolLayer(layer)
        }

        private fun configureSymbolLayer(layer: SymbolLayerDsl) {
            layer.apply {
                sourceLayer("cycl")
                maxZoom(kMaxZoom)
                minZoom(kMinZoom)
                textField(textField)
                textIgnorePlacement(true)
                textSize(kFrontIconSizeExpr)
                textColor(kTextColor)
                textAllowOverlap(true)
                textFont(kTextFont)
                textOpacityTransition {
                    duration(500L)
                    delay(0L)
                }
                visibility(visibility)
            }
        }
    }

    /**
     * Color by value from 10 to 250, with alpha climbing from 0x20 to 0x40. A value of 85 lands
     * halfway between the 60 and 110 stops.
     */
    private object ColorRampValue10 : Function1<InterpolatorBuilder, Unit> {
        override fun invoke(builder: InterpolatorBuilder) {
            builder.linear()
            builder.get("value")
            builder.literal(10L)
            builder.color(Color.parseColor("#200066d9"))
            builder.literal(60L)
            builder.color(Color.parseColor("#2500ebeb"))
            builder.literal(110L)
            builder.color(Color.parseColor("#30ffff00"))
            builder.literal(180L)
            builder.color(Color.parseColor("#35d93800"))
            builder.literal(250L)
            builder.color(Color.parseColor("#40870101"))
        }
    }

    /**
     * Dense ramp with stops every 4 from 209 to 229 and one more at 255, with alpha climbing from
     * 0x33 to 0xcc. A value of 215 lands halfway between the 213 and 217 colors.
     */
    private object ColorRampValue209 : Function1<InterpolatorBuilder, Unit> {
        override fun invoke(builder: InterpolatorBuilder) {
            builder.linear()
            builder.get("value")
            builder.literal(209L)
            builder.color(Color.parseColor("#3383c9ff"))
            builder.literal(213L)
            builder.color(Color.parseColor("#44577bff"))
            builder.literal(217L)
            builder.color(Color.parseColor("#7700f406"))
            builder.literal(221L)
            builder.color(Color.parseColor("#9962bf0f"))
            builder.literal(225L)
            builder.color(Color.parseColor("#aaf3ea00"))
            builder.literal(229L)
            builder.color(Color.parseColor("#bbf73a00"))
            builder.literal(255L)
            builder.color(Color.parseColor("#cc624123"))
        }
    }

    /**
     * Configures a layer over the "wind" source-layer with rotated icons, text and a filter. The
     * source-layer, icon offset, padding, overlap flags and visibility are fixed here. Every other
     * value comes from getter calls made when the block runs.
     */
    class WindSymbolLayer(private val visibility: Visibility) : Function1<SymbolLayerDsl, Unit> {
        override fun invoke(layer: SymbolLayerDsl) {
            layer.sourceLayer("wind")
            layer.maxZoom(getMaxZoom())
            layer.minZoom(getMinZoom())
            layer.iconImage(getTextExpression())
            layer.iconOffset(listOf(0.0, 0.0))
            layer.iconRotate(getWindDirectionExpr())
            layer.iconAllowOverlap(true)
            layer.iconPadding(0.0)
            layer.iconOpacity(getFillExpression())
            layer.iconSize(getPrecipExpression())
            layer.textField(getWindSpeedExpr())
            layer.textSize(getFillExpression2())
            layer.textColor(getSourceLayerId())
            layer.textOffset(getColorExpression())
            layer.textAllowOverlap(true)
            layer.visibility(visibility)
            layer.filter(getHighlightExpression())
        }
    }

    /**
     * Value ramp from 110 to 250, with alpha 0x10 at the low end and 0x20 at 140, rising to 0x25
     * from 175 up.
     */
    private object ColorRampValue110 : Function1<InterpolatorBuilder, Unit> {
        override fun invoke(builder: InterpolatorBuilder) {
            builder.linear()
            builder.get("value")
            builder.literal(110L)
            builder.color(Color.parseColor("#100066d9"))
            builder.literal(140L)
            builder.color(Color.parseColor("#2004fede"))
            builder.literal(175L)
            builder.color(Color.parseColor("#25ffff00"))
            builder.literal(210L)
            builder.color(Color.parseColor("#25d93800"))
            builder.literal(250L)
            builder.color(Color.parseColor("#25870101"))
        }
    }

    /**
     * Same zoom curve as OpacityFadeInterpolator: 0.3 at zoom 1 to 1.1 at zoom 11.
     */
    private object OpacityInterpolation : Function1<InterpolatorBuilder, Unit> {
        override fun invoke(builder: InterpolatorBuilder) {
            builder.linear()
            builder.zoom()
            builder.stop {
                literal(1.0)
                literal(0.3)
            }
            builder.stop {
                literal(11.0)
                literal(1.1)
            }
        }
    }

    /**
     * Six-digit colors have no alpha digits, so Color.parseColor makes them fully opaque. The ramp
     * runs over values 150 to 255, and 187.5 lands halfway between the 175 and 200 stops.
     */
    private object ColorRampValue150 : Function1<InterpolatorBuilder, Unit> {
        override fun invoke(builder: InterpolatorBuilder) {
            builder.linear()
            builder.get("value")
            builder.literal(150L)
            builder.color(Color.parseColor("#a5c0d0"))
            builder.literal(175L)
            builder.color(Color.parseColor("#16a0ef"))
            builder.literal(200L)
            builder.color(Color.parseColor("#f7df03"))
            builder.literal(225L)
            builder.color(Color.parseColor("#eaa602"))
            builder.literal(255L)
            builder.color(Color.parseColor("#c36212"))
        }
    }

    /**
     * Loads GeoJSON from a URL with clustering off, so each feature stays separate, and cuts tiles
     * up to zoom 14.
     */
    class ClusterlessGeoJsonSource(private val geoJsonUrl: String) : Function1<GeoJsonSource.Builder, Unit> {
        override fun invoke(builder: GeoJsonSource.Builder) {
            builder.url(geoJsonUrl)
            builder.cluster(false)
            builder.maxzoom(14L)
        }
    }

    /**
     * The constructor supplies visibility, a fixed opacity and the opacity transition timing. The
     * source-layer, zoom range and fill pattern come from getter calls made when the block runs.
     */
    class FillLayer2(private val visibility: Visibility, private val opacity: Double, private val transitionDuration: Long, private val transitionDelay: Long) : Function1<FillLayerDsl, Unit> {
        override fun invoke(layer: FillLayerDsl) {
            layer.sourceLayer(getWindSymbolImage())
            layer.maxZoom(getMaxZoom())
            layer.minZoom(getMinZoom())
            layer.fillOpacityTransition { duration(transitionDuration); delay(transitionDelay) }
            layer.visibility(visibility)
            layer.fillOpacity(opacity)
            layer.fillPattern(getFillPattern())
        }
    }

    /**
     * Stops are 10.5 at zoom 8, 11 at zoom 9 and 14 at zoom 10.
     */
    private object ZoomStepFill : Function1<ExpressionBuilder, Unit> {
        override fun invoke(builder: ExpressionBuilder) {
            builder.zoom()
            builder.literal(0.0)
            builder.stop(8.0) { literal(10.5) }
            builder.stop(9.0) { literal(11.0) }
            builder.stop(10.0) { literal(14.0) }
        }
    }

    /**
     * Configures a source the same way ClusterlessGeoJsonSource does.
     */
    class ClusterlessGeoJsonSourceB(private val geoJsonUrl: String) : Function1<GeoJsonSource.Builder, Unit> {
        override fun invoke(builder: GeoJsonSource.Builder) {
            builder.url(geoJsonUrl)
            builder.cluster(false)
            builder.maxzoom(14L)
        }
    }

    /**
     * One tile URL with zoom 2 to 6. The calls can be chained because each returns the builder.
     */
    class VectorTileSource(private val tileUrl: String) : Function1<VectorSource.Builder, Unit> {
        override fun invoke(builder: VectorSource.Builder) {
            builder.tiles(listOf(tileUrl)).minzoom(2L).maxzoom(6L)
        }
    }

    /**
     * Leaves the builder untouched, so the source keeps only the builder's defaults.
     */
    private object EmptyGeoJsonSourceConfig : Function1<GeoJsonSource.Builder, Unit> {
        override fun invoke(builder: GeoJsonSource.Builder) {
        }
    }

    /**
     * Interpolates a two-number list by zoom, element by element: from [0, 1] at zoom 0 to [1, 2]
     * at zoom 12, so zoom 6 gives [0.5, 1.5].
     */
    private object ZoomInterpolateScale : Function1<InterpolatorBuilder, Unit> {
        override fun invoke(builder: InterpolatorBuilder) {
            builder.linear()
            builder.zoom()
            builder.stop {
                literal(0.0)
                literal(listOf(0.0, 1.0))
            }
            builder.stop {
                literal(12.0)
                literal(listOf(1.0, 2.0))
            }
        }
    }

    /**
     * Configures a source the same way ClusterlessGeoJsonSource does.
     */
    class ClusterlessGeoJsonSourceC(private val geoJsonUrl: String) : Function1<GeoJsonSource.Builder, Unit> {
        override fun invoke(builder: GeoJsonSource.Builder) {
            builder.url(geoJsonUrl)
            builder.cluster(false)
            builder.maxzoom(14L)
        }
    }

    // m/s to knots
    private object SpeedScaleProductAlt : Function1<ExpressionBuilder, Unit> {
        /**
         * Appends the factor and the "g" property as two operands, which multiply only inside an
         * enclosing product expression. For a "g" of 10 the product is 19.438.
         */
        override fun invoke(builder: ExpressionBuilder) {
            builder.literal(1.9438)
            builder.get("g")
        }
    }

    // m/s to km/h
    private object SpeedScaleProduct : Function1<ExpressionBuilder, Unit> {
        /**
         * Same two-operand form with the factor 3.6, so a "g" of 10 gives 36 inside an enclosing
         * product.
         */
        override fun invoke(builder: ExpressionBuilder) {
            builder.literal(3.6)
            builder.get("g")
        }
    }
}
