package androidx.xr.scenecore

/**
 * Class defining a subset of a [Mesh] for hit testing, given as an index range into the mesh's
 * index buffer.
 */
/** Constructor for MeshSubset. */
public class MeshSubset(
    /** The mesh topology of the subset. Currently only TRIANGLES and STRIP are supported. */
    public val topology: MeshSubsetTopology,

    /** Offset into the index buffer of first index for ray casting. */
    public val indexOffset: Int,

    /** Number of indices for ray casting. */
    public val indexCount: Int,
) {

    /**
     * Zero is allowed for either value, so an empty subset is valid; no upper bound against the
     * mesh's index buffer is checked here.
     */
    init {
        require(indexOffset >= 0) { "indexOffset must not be negative." }
        require(indexCount >= 0) { "indexCount must not be negative." }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeshSubset) return false
        if (topology != other.topology) return false
        if (indexOffset != other.indexOffset) return false
        return indexCount == other.indexCount
    }

    /**
     * Combines the same three fields equals compares, so equal subsets hash alike; Int overflow
     * just wraps.
     */
    override fun hashCode(): Int {
        var result = topology.hashCode()
        result = result * 31 + indexOffset
        result = result * 31 + indexCount
        return result
    }

    override fun toString(): String =
        "MeshSubset(topology=$topology, indexOffset=$indexOffset, indexCount=$indexCount)"
}
