package com.melnenix.service.cube.exception;

import com.dorsavik.expensemap.framework.exception.EmBusinessException;

/**
 * Checked exception raised by the cube service; each constructor takes an i18n message key, and
 * the constants below are the keys used with it.
 */
public class CubeException extends EmBusinessException {
    private static final long serialVersionUID = -8281268015492507440L;


    public CubeException(final String il8nMessageKey, final Throwable err) {
        super(il8nMessageKey, err);
    }

    /**
     * Use this form when a literal message should travel alongside the message key and the cause.
     */
    public CubeException(final String il8nMessageKey, final String message, final Throwable err) {
        super(il8nMessageKey, message, err);
    }


    /**
     * Meta data for the request is missing/invalid
     */
    public static final String ERROR_META_NOT_FOUND_CUBE_ID = "errkey.cs.meta.not.found.cubeid";

    /**
     * Publish date not found in the latest meta data
     */
    public static final String ERROR_META_NOT_FOUND_PUBLISH_DATE = "errkey.cs.meta.not.found.publish.date";



    /**
     * Any error creating the filter
     */
    public static final String ERROR_BUILDING_FILTER = "errkey.cs.filter.creation.error";

    /**
     * Error when there is no dimension in the request
     */
    public static final String ERROR_DIMENSION_NONE = "errKey.cs.dimension.none";

}
