// Stand-in for the Mapbox Maps SDK (com.mapbox.maps.extension.style.types), a renderer not served here.
package com.mapbox.maps.extension.style.types

/** Timing of a property change, in milliseconds. */
data class StyleTransition(val duration: Long?, val delay: Long?) {
    class Builder {
        private var duration: Long? = null
        private var delay: Long? = null
        /**
         * SDK builder methods return the builder; these return Unit.
         */
        fun duration(duration: Long) {
            this.duration = duration
        }
        fun delay(delay: Long) {
            this.delay = delay
        }
        fun build() = StyleTransition(duration, delay)
    }
}
