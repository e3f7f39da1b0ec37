/*
 * Emits four concat parts in order: the arrow-size number, a slash, the low-level number and " m";
 * the values 1.5 and 2 render as 1.5/2.0 m.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object SlashMetersText : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.numberFormat(getWindArrowSizeExpr(), OneFractionDigitFormatAlt)
        builder.literal("/")
        builder.numberFormat(getLowLevelExpression(), OneFractionDigitFormatSecond)
        builder.literal(" m")
    }
}
