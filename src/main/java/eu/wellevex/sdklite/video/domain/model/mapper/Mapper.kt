/*
 * Converts both ways between two types: map from M to R, inverseMap back.
 */
package eu.wellevex.sdklite.video.domain.model.mapper

abstract class Mapper<M, R> {
    abstract fun map(model: M): R
    abstract fun inverseMap(model: R): M
}
