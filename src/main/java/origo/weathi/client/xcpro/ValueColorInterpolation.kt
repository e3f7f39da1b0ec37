/*
 * Builds a linear interpolation of each feature's "value" property across eight color stops, from
 * 50 to 175. Each literal is an input, and the color after it is that input's output, so the
 * inputs must stay ascending.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

internal object ValueColorInterpolation :
    (InterpolatorBuilder) -> Unit {

    override fun invoke(builder: InterpolatorBuilder) =
        builder.buildInterpolation()

    private fun InterpolatorBuilder.buildInterpolation() {
        linear()
        get("value")

        literal(50L)
        color(Color.parseColor("#2067f3fb"))

        // Example: a value of 67.5 lies halfway between 60 and 75, so the result blends those two
        // stops' colors evenly. A value below 50 keeps the first color, and a value above 175
        // keeps the last.
        literal(60L)
        color(Color.parseColor("#30ddfe59"))

        literal(75L)
        color(Color.parseColor("#40fba243"))

        literal(90L)
        color(Color.parseColor("#50fd6a4d"))

        literal(110L)
        color(Color.parseColor("#60f25094"))

        literal(130L)
        color(Color.parseColor("#70da5ef0"))

        literal(155L)
        color(Color.parseColor("#70be54d1"))

        literal(175L)
        color(Color.parseColor("#70805788"))
    }
}
