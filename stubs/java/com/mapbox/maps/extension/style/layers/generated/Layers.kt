// Stand-in for the Mapbox Maps SDK (com.mapbox.maps.extension.style.layers.generated), a renderer not served here.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.generated.LineTranslateAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolPlacement
import com.mapbox.maps.extension.style.types.StyleTransition

class SymbolLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun symbolPlacement(symbolPlacement: SymbolPlacement) = set("symbol-placement", symbolPlacement)
    fun textField(textField: Expression) = set("text-field", textField)
    fun textSize(textSize: Expression) = set("text-size", textSize)
    fun textColor(textColor: String) = set("text-color", textColor)
    fun textHaloBlur(textHaloBlur: Double) = set("text-halo-blur", textHaloBlur)
    fun textHaloColor(textHaloColor: String) = set("text-halo-color", textHaloColor)
    fun textHaloWidth(textHaloWidth: Double) = set("text-halo-width", textHaloWidth)
    fun textAllowOverlap(textAllowOverlap: Boolean) = set("text-allow-overlap", textAllowOverlap)
    fun textIgnorePlacement(textIgnorePlacement: Boolean) = set("text-ignore-placement", textIgnorePlacement)
    fun textFont(textFont: List<String>) = set("text-font", textFont)
    fun textOpacityTransition(block: StyleTransition.Builder.() -> Unit) =
        set("text-opacity-transition", StyleTransition.Builder().apply(block).build())
    fun filter(filter: Expression) = set("filter", filter)
}

class RasterLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun rasterOpacity(rasterOpacity: Double) = set("raster-opacity", rasterOpacity)
}

class CircleLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun circleRadius(circleRadius: Expression) = set("circle-radius", circleRadius)
    fun circleColor(circleColor: Expression) = set("circle-color", circleColor)
    fun circleOpacity(circleOpacity: Expression) = set("circle-opacity", circleOpacity)
    fun circleBlur(circleBlur: Double) = set("circle-blur", circleBlur)
}

class HillshadeLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun hillshadeExaggeration(hillshadeExaggeration: Double) = set("hillshade-exaggeration", hillshadeExaggeration)
    fun hillshadeIlluminationDirection(direction: Double) = set("hillshade-illumination-direction", direction)
    fun hillshadeAccentColor(hillshadeAccentColor: Int) = set("hillshade-accent-color", hillshadeAccentColor)
    fun hillshadeShadowColor(hillshadeShadowColor: Int) = set("hillshade-shadow-color", hillshadeShadowColor)
    fun hillshadeHighlightColor(hillshadeHighlightColor: Int) = set("hillshade-highlight-color", hillshadeHighlightColor)
}

class FillLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun fillColor(fillColor: Expression) = set("fill-color", fillColor)
}

class LineLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun lineColor(lineColor: Expression) = set("line-color", lineColor)
    fun lineWidth(lineWidth: Expression) = set("line-width", lineWidth)
    fun lineTranslateAnchor(lineTranslateAnchor: LineTranslateAnchor) = set("line-translate-anchor", lineTranslateAnchor)
}

/**
 * The SDK marks RasterParticleLayer as MapboxExperimental, needing opt-in; this class has no such
 * annotation.
 */
class RasterParticleLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun rasterParticleCount(rasterParticleCount: Long) = set("raster-particle-count", rasterParticleCount)
    fun rasterParticleFadeOpacityFactor(factor: Double) = set("raster-particle-fade-opacity-factor", factor)
    fun rasterParticleMaxSpeed(rasterParticleMaxSpeed: Double) = set("raster-particle-max-speed", rasterParticleMaxSpeed)
    fun rasterParticleColor(rasterParticleColor: Expression) = set("raster-particle-color", rasterParticleColor)
    fun rasterParticleSpeedFactor(factor: Double) = set("raster-particle-speed-factor", factor)
}

fun symbolLayer(layerId: String, sourceId: String, block: SymbolLayer.() -> Unit) = SymbolLayer(layerId, sourceId).apply(block)
fun rasterLayer(layerId: String, sourceId: String, block: RasterLayer.() -> Unit) = RasterLayer(layerId, sourceId).apply(block)
fun circleLayer(layerId: String, sourceId: String, block: CircleLayer.() -> Unit) = CircleLayer(layerId, sourceId).apply(block)
fun hillshadeLayer(layerId: String, sourceId: String, block: HillshadeLayer.() -> Unit) = HillshadeLayer(layerId, sourceId).apply(block)
fun fillLayer(layerId: String, sourceId: String, block: FillLayer.() -> Unit) = FillLayer(layerId, sourceId).apply(block)
fun lineLayer(layerId: String, sourceId: String, block: LineLayer.() -> Unit) = LineLayer(layerId, sourceId).apply(block)
fun rasterParticleLayer(layerId: String, sourceId: String, block: RasterParticleLayer.() -> Unit) =
    RasterParticleLayer(layerId, sourceId).apply(block)
