// Stand-in for the Mapbox Maps SDK (com.mapbox.maps.extension.style.expressions.generated), a renderer not served here.
package com.mapbox.maps.extension.style.expressions.generated

import android.graphics.Color

/**
 * A style expression as data: an operator and its arguments (plain values or nested expressions).
 * toString gives the style JSON, e.g. ["get","value"].
 */
class Expression(val operator: String, val arguments: List<Any>) {
    /**
     * Strings are quoted without escaping, so unlike the SDK's JSON a quote inside one gives
     * invalid output.
     */
    override fun toString(): String = (listOf("\"$operator\"") + arguments.map {
        if (it is String) "\"$it\"" else it.toString()
    }).joinToString(",", "[", "]")

    /** Collects arguments; each call appends one. The builder methods return nothing. */
    open class ExpressionBuilder(private val operator: String) {
        // Unlike the SDK's, this builder has no concat, numberFormat or NumberFormatBuilder.
        internal val arguments = mutableListOf<Any>()

        fun literal(value: String) {
            arguments.add(value)
        }
        fun literal(value: Double) {
            arguments.add(value)
        }
        fun literal(value: Long) {
            arguments.add(value)
        }
        fun literal(value: Boolean) {
            arguments.add(value)
        }
        fun get(key: String) {
            arguments.add(Expression("get", listOf(key)))
        }
        fun get(block: ExpressionBuilder.() -> Unit) = add("get", block)
        fun eq(block: ExpressionBuilder.() -> Unit) = add("==", block)
        fun mod(block: ExpressionBuilder.() -> Unit) = add("%", block)
        fun zoom() {
            arguments.add(Expression("zoom", emptyList()))
        }
        fun color(color: Int) {
            arguments.add(Expression("rgba", listOf(
                Color.red(color).toDouble(), Color.green(color).toDouble(), Color.blue(color).toDouble(),
                Color.alpha(color) / 255.0)))
        }
        /** A stop's input and output are appended to this expression in turn. */
        fun stop(block: ExpressionBuilder.() -> Unit) {
            arguments.addAll(ExpressionBuilder("stop").apply(block).arguments)
        }

        private fun add(operator: String, block: ExpressionBuilder.() -> Unit) {
            arguments.add(ExpressionBuilder(operator).apply(block).build())
        }

        fun build() = Expression(operator, arguments.toList())
    }

    class InterpolatorBuilder(operator: String) : ExpressionBuilder(operator) {
        fun linear() {
            arguments.add(Expression("linear", emptyList()))
        }
    }
}
