package androidx.xr.scenecore

/** The mesh topology of the subset. Currently only TRIANGLES and STRIP are supported. */
public class MeshSubsetTopology private constructor(private val value: Int) {
    /**
     * The constructor is private, so these fields are the only instances callers can obtain.
     */
    public companion object {
        /** Mesh topology of independent triangles. */
        @JvmField public val TRIANGLES: MeshSubsetTopology = MeshSubsetTopology(1)

        /** Mesh topology of triangle strip. */
        @JvmField public val TRIANGLE_STRIP: MeshSubsetTopology = MeshSubsetTopology(2)
    }

    override fun toString(): String =
        when (this) {
            TRIANGLES -> "TRIANGLES"
            TRIANGLE_STRIP -> "TRIANGLE_STRIP"
            else -> value.toString()
        }

    /**
     * Equality and hashCode both rest on the wrapped value alone.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeshSubsetTopology) return false
        return (value == other.value)
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
