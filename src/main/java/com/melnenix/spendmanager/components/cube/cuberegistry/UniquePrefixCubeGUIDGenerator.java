/*
 * Builds cube GUIDs as prefix, hyphen, then local id, so prefix "east" with id 7 gives "east-7".
 * It recovers the id from the text after the last hyphen, so hyphens inside the prefix do not
 * matter.
 */
package com.melnenix.spendmanager.components.cube.cuberegistry;

class UniquePrefixCubeGUIDGenerator implements CubeGUIDGenerator {

    private String uniquePrefix = null;

    UniquePrefixCubeGUIDGenerator( final String uniquePrefix ) {
        this.uniquePrefix = uniquePrefix;
    }

    public String createGUID( final int cubeId ) {
        return this.uniquePrefix + "-" + String.valueOf( cubeId ); //$NON-NLS-1$
    }

    public int convertGUIDToLocalCubeId( final String cubeGUID ) {
        String[] parts = cubeGUID.split( "-" ); //$NON-NLS-1$
        return Integer.parseInt( parts[ parts.length - 1 ] );
    }

}
