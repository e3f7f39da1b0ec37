/*
 * Interpolates linearly by zoom, from 1.7 at zoom 1 to 3.3 at zoom 12.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

internal object ZoomInterpolation : (InterpolatorBuilder) -> Unit {

    override fun invoke(builder: InterpolatorBuilder) =
        builder.buildInterpolation()


    private fun InterpolatorBuilder.buildInterpolation() {
        linear()
        zoom()
        // Example: at zoom 6.5, halfway between the stops, the result is 1.7 + 0.5 × 1.6 = 2.5.
        stop(StopValueOne)

        stop(StopValueTwo)
    }
}
