// Stand-in for the Mapbox Maps SDK (com.mapbox.maps.extension.style.expressions.dsl.generated), a renderer not served here.
package com.mapbox.maps.extension.style.expressions.dsl.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression

fun interpolate(block: Expression.InterpolatorBuilder.() -> Unit): Expression =
    Expression.InterpolatorBuilder("interpolate").apply(block).build()

fun sum(block: Expression.ExpressionBuilder.() -> Unit): Expression =
    Expression.ExpressionBuilder("+").apply(block).build()

fun switchCase(block: Expression.ExpressionBuilder.() -> Unit): Expression =
    Expression.ExpressionBuilder("case").apply(block).build()
