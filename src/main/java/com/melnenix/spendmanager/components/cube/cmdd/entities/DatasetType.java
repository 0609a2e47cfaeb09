package com.melnenix.spendmanager.components.cube.cmdd.entities;

/**
 * The kind of a cube dataset, fixed when the dataset is constructed.
 */
enum DatasetType {
    /**
     * Package-private, so only this package's entities use these two kinds.
     */
    FACT,
    DIMENSION
}
