/*
 * Writes two operands into an expression builder: the number from
 * WeatherMapFragment.getCalmIconExpression formatted as text, then the literal " km" suffix.
 * NumberFormatOptions supplies the formatting rules. Each of its nested objects writes a single
 * literal into the option slot it is passed to.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

private object DistanceKmText : Function1<Expression.ExpressionBuilder, Unit> {
    object NumberFormatOptions : Function1<Expression.NumberFormatBuilder, Unit> {
        object EnUsLocale : Function1<Expression.ExpressionBuilder, Unit> {
            override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
                expressionBuilder.literal("en-US")
            }
        }

        object MinFractionDigitsOne : Function1<Expression.ExpressionBuilder, Unit> {
            override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
                expressionBuilder.literal(1L)
            }
        }

        object MaxFractionDigitsOne : Function1<Expression.ExpressionBuilder, Unit> {
            override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
                expressionBuilder.literal(1L)
            }
        }

        override fun invoke(numberFormatBuilder: Expression.NumberFormatBuilder) {
            configure(numberFormatBuilder)
        }

        /**
         * Equal minimum and maximum fraction digits pin the output to exactly one decimal place
         * under en-US rules. So 3 renders as "3.0" and 12.36 as "12.4", which is then followed by
         * " km".
         */
        private fun configure(numberFormatBuilder: Expression.NumberFormatBuilder) {
            numberFormatBuilder.locale(EnUsLocale)
            numberFormatBuilder.minFractionDigits(MinFractionDigitsOne)
            numberFormatBuilder.maxFractionDigits(MaxFractionDigitsOne)
        }
    }

    override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
        expressionBuilder.numberFormat(WeatherMapFragment.getCalmIconExpression(), NumberFormatOptions)
        expressionBuilder.literal(" km")
    }
}
