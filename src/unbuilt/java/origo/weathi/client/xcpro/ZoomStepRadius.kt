/*
 * Lays out a zoom step for radius: 0 below zoom 6.5, then the RadiusStep outputs in ascending stop
 * order. For example, zoom 8.5 gives 10.5, and zoom 10 gives 11.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object ZoomStepRadius : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.zoom()
        builder.literal(0L)

        builder.stop(6.5, RadiusStep9)

        builder.stop(7.0, RadiusStep10)

        builder.stop(8.0, RadiusStep10Half)

        builder.stop(9.0, RadiusStep11)

        builder.stop(12.0, RadiusStep11Alt)
    }
}
