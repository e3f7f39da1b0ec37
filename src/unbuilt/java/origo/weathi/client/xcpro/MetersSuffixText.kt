/*
 * Emits two concat parts: getWindArrowSizeExpr() formatted by OneFractionDigitFormat, then the
 * literal " m"; ZoomFiveLabel joins them into one string.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MetersSuffixText : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.numberFormat(getWindArrowSizeExpr(), OneFractionDigitFormat)
        builder.literal(" m")
    }
}
