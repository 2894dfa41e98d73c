/*
 * Tags stream packages with an integer type, looked up by that integer.
 */
package eu.wellevex.sdklite.video.domain.model

enum class StreamPackageType(val type: Int) {
    AUDIO(0), IMAGE(1), VIDEO(1);

    companion object {
        /**
         * IMAGE and VIDEO both use 1, so valueFor(1) returns IMAGE, which is declared first; other
         * values throw.
         */
        fun valueFor(type: Int) = values().first {
            it.type == type
        }
    }
}
