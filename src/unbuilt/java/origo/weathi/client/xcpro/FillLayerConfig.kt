/*
 * Applies one fixed set of fill layer properties when invoked as a FillLayerDsl block. Only
 * visibility, opacity and the opacity transition timing come from the constructor.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.generated.FillLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

internal class FillLayerConfig(
    private val visibility: Visibility,
    private val opacity: Double,
    private val dur: Long,
    private val del: Long
) : (FillLayerDsl) -> Unit {

    override fun invoke(dsl: FillLayerDsl) {
            dsl.sourceLayer(featureTitle)
            dsl.maxZoom(maxZoom)
            dsl.minZoom(minZoom)
            dsl.fillColor(cloudIconSizeExpr)

            // A new FillOpacityTransition is built on each call from dur and del, so changes in
            // opacity fade over that duration after that delay.
            dsl.fillOpacityTransition(FillOpacityTransition(dur, del))
            dsl.visibility(visibility)
            // FillOutlineColor's four literals become the red, green, blue and alpha arguments of
            // rgba.
            dsl.fillOutlineColor(Expression.rgba(FillOutlineColor))
            dsl.fillOpacity(opacity)
        }
}
