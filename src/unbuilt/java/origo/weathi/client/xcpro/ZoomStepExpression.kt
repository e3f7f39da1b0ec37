/*
 * Lays out a zoom step: zoom is the input, 0.0 is the output below the first stop, and seven
 * ascending stops follow.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object ZoomStepExpression : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.zoom()
        // This base applies below zoom 4. For example, zoom 3.9 gives 0.0, zoom 6.5 gives 0.5, and
        // zoom 12 gives 0.9.
        builder.literal(0.0)

        builder.stop(4.0) {
            literal(0.4)
        }

        builder.stop(5.0) {
            literal(0.45)
        }

        builder.stop(6.0) {
            literal(0.5)
        }

        builder.stop(7.0) {
            literal(0.55)
        }

        builder.stop(8.0) {
            literal(0.65)
        }

        builder.stop(9.0) {
            literal(0.8)
        }

        builder.stop(10.0) {
            literal(0.9)
        }
    }
}
