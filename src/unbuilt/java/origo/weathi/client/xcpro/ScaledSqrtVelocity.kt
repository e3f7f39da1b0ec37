/*
 * Builds expression operands: a literal 1.0, then the square root of a sum of two products, one of
 * which is the feature's "v" property times itself. The nested objects nest as builder blocks: sum
 * wraps two product calls.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

object ScaledSqrtVelocity : Function1<Expression.ExpressionBuilder, Unit> {
    override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
        // Invoke adds no operator of its own, so these two operands belong to whatever operator
        // the caller wraps this block in.
        expressionBuilder.literal(1.0)
        expressionBuilder.sqrt(VelocitySumOfSquares)
    }

    /**
     * Expression used to square velocity values.
     */
    object SquaredVelocityTerm : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            // The two reads of "v" become the operands of product. With v = 3, this term adds 9 to
            // the sum under the square root.
            expressionBuilder.get("v")
            expressionBuilder.get("v")
        }
    }

    /**
     * Expression listing the squared velocity terms that are summed.
     */
    object SquaredUComponentAlt : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.product(FirstSquaredTerm)
            expressionBuilder.product(SquaredVelocityTerm)
        }
    }

    /**
     * Expression used to sum the components of squared velocity.
     */
    object VelocitySumOfSquares : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.sum(SquaredUComponentAlt)
        }
    }
}
