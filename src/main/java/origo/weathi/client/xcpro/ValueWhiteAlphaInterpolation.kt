/*
 * Builds a linear interpolation of each feature's "value" property between two color stops at 150
 * and 255. A value outside that range takes the nearer stop's color. A value of 202.5 blends both
 * stops evenly.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

internal object ValueWhiteAlphaInterpolation : (InterpolatorBuilder) -> Unit {

    override fun invoke(builder: InterpolatorBuilder) = builder.buildInterpolation()

    private fun InterpolatorBuilder.buildInterpolation() {
        linear()
        get("value")
        literal(150L)
        color(Color.parseColor("#10ffffff"))

        literal(255L)
        color(Color.parseColor("#14ffffff"))
    }
}
