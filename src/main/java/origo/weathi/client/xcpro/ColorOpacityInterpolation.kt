package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression

object ColorOpacityInterpolation : Function1<Expression.InterpolatorBuilder, Unit> {
    override fun invoke(interpolatorDsl: Expression.InterpolatorBuilder) {
        configureColorInterpolation(interpolatorDsl)
    }

    /**
     * This function creates a linear interpolation for color values based on the feature's "value" property.
     */
    private fun configureColorInterpolation(interpolatorDsl: Expression.InterpolatorBuilder) {
        interpolatorDsl.apply {
            // Input is each feature's "value" property. Stops at 150 and 255 must stay ascending,
            // and values outside that range take the nearest stop's color.
            linear()
            get("value")
            literal(150L)
            // The color is given as ARGB: white with alpha 0x30, about 19% opaque.
            color(Color.parseColor("#30ffffff"))
            literal(255L)
            color(Color.parseColor("#30ffffff"))
        }
    }
}
