package file

/** Where a storage volume lives: the device's own shared storage, or a removable one. */
enum class StorageType {
    INTERNAL,
    EXTERNAL;

    /**
     * An id without the "primary:" prefix, from any other volume, counts as EXTERNAL.
     */
    companion object {
        /** The type of a tree document id's volume ("primary:..." is the device's own). */
        fun of(documentId: String) = if (documentId.startsWith("primary:")) INTERNAL else EXTERNAL
    }
}
