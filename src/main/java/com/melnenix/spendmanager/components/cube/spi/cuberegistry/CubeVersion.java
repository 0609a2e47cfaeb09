/*
 * Converts between three identity values and the dotted text "family.revision.guid". The text is
 * parsed back by splitting on dots, so no part may contain a dot. isCubeVersionFormat lets callers
 * check a string before using the parsing constructor, which throws on malformed input.
 */
package com.melnenix.spendmanager.components.cube.spi.cuberegistry;

/**
 * Tie together the cubeFamilyGUID, cubeRevision and cubeGUID
 * External format is delimited by dot (.)
 * NOTE: Since dot is a regex metacharacter, the split pattern escapes it.
 */
public class CubeVersion {

    private String cubeFamilyGUID;
    private String cubeGUID;

    private Long cubeRevision;

    private static final String DELIMITER_PATTERN = "\\.";
    private static final String DELIMITER = ".";

    /**
     * Default constructor
     */
    public CubeVersion() {
    }

    /**
     * Parse from external form
     */
    public CubeVersion(String cubeVersionInExternalForm) {
        // Too few parts throws ArrayIndexOutOfBoundsException, and a non-numeric middle part
        // throws NumberFormatException. Parts after the third are ignored, so "F.7.G.X" parses as
        // family F, revision 7, guid G.
        String parts[] = cubeVersionInExternalForm.split(DELIMITER_PATTERN);

        this.cubeFamilyGUID = parts[0];
        this.cubeRevision = Long.parseLong(parts[1]);
        this.cubeGUID = parts[2];
    }

    /**
     * Requires exactly three parts with a numeric middle. String.split drops trailing empty
     * strings, so "F.7." yields two parts and returns false, and "F.x.G" also returns false.
     */
    public static boolean isCubeVersionFormat(String text) {
        String parts[] = text.split(DELIMITER_PATTERN);

        if (parts.length != 3) return false;

        try {
            Long.parseLong(parts[1]);
            return true;
        } catch (NumberFormatException ignore) {
        }
        return false;
    }

    public String toExternalForm() {
        // A null revision is written as the text "null", which the parsing constructor cannot read
        // back.
        return cubeFamilyGUID + DELIMITER + cubeRevision + DELIMITER + cubeGUID;
    }

    public String getCubeFamilyGUID() {
        return cubeFamilyGUID;
    }

    public void setCubeFamilyGUID(String cubeFamilyGUID) {
        this.cubeFamilyGUID = cubeFamilyGUID;
    }

    public String getCubeGUID() {
        return cubeGUID;
    }

    public void setCubeGUID(String cubeGUID) {
        this.cubeGUID = cubeGUID;
    }

    public Long getCubeRevision() {
        return cubeRevision;
    }

    public void setCubeRevision(Long cubeRevision) {
        this.cubeRevision = cubeRevision;
    }
}
