/*
 * Applies a fixed symbol-layer style. The zoom limits, the icon image, rotation, opacity and size,
 * and the text field, size, color and offset all come from WeatherMapFragment getters. Icons and
 * text may overlap other symbols, and the visibility passed to the constructor is set last.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.generated.SymbolLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

private class SymbolLayerConfig(
    private val visibility: Visibility
) : Function1<SymbolLayerDsl, Unit> {
    override fun invoke(symbolLayerDsl: SymbolLayerDsl) {
        symbolLayerDsl.maxZoom(WeatherMapFragment.getMaxZoom())
        symbolLayerDsl.minZoom(WeatherMapFragment.getMinZoom())
        symbolLayerDsl.iconImage(WeatherMapFragment.getTextExpression())
        symbolLayerDsl.iconOffset(listOf(0.0, 0.0))
        symbolLayerDsl.iconRotate(WeatherMapFragment.getWindDirectionExpr())
        // Allowing overlap with zero padding keeps colliding icons from being hidden during
        // placement.
        symbolLayerDsl.iconAllowOverlap(true)
        symbolLayerDsl.iconPadding(0.0)
        symbolLayerDsl.iconOpacity(WeatherMapFragment.getFillExpression())
        symbolLayerDsl.iconSize(WeatherMapFragment.getWindFilter())
        symbolLayerDsl.textField(WeatherMapFragment.getWindSpeedExpr())
        symbolLayerDsl.textSize(WeatherMapFragment.getWindDirectionExpression2())
        symbolLayerDsl.textColor(WeatherMapFragment.getSourceLayerId())
        symbolLayerDsl.textOffset(WeatherMapFragment.getColorExpression())
        symbolLayerDsl.textOpacity(1.0)
        symbolLayerDsl.textAllowOverlap(true)
        // Only show symbols from zoom level 8 upward
        symbolLayerDsl.filter(Expression.gte(Expression.zoom(), Expression.literal(8.0)))
        symbolLayerDsl.visibility(visibility)
    }
}
