package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

// Linear colour ramp over the feature's "value" property.
internal val ColorInterpolation: (InterpolatorBuilder) -> Unit = {
    it.linear()
    it.get("value")
    it.stop(ColorStop50)
    it.stop(ColorStop85)
    it.stop(ColorStop106)
    it.stop(ColorStop116)
    it.stop(ColorStop125)
    it.stop(ColorStop126)
    it.stop(ColorStop136)
    it.stop(ColorStop146)
    it.stop(ColorStop156)
    it.stop(ColorStop176)
    it.stop(ColorStop196)
}
