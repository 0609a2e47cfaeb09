package com.melnenix.dsf.util;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Helpers of the data-sync servlets.
 */
public final class DSFUtil {

    /**
     * Every debug line from this class is logged under this class's name, not under the servlet
     * that received the DTO.
     */
    private static final ClassLogger LOGGER = ClassLogger.getInstance(DSFUtil.class);

    private DSFUtil() {
        // only statics
    }

    /**
     * Logs (at debug level) every field of a received DTO.
     *
     * @param dto the DTO
     */
    public static void logDTO(Object dto) {
        // The guard skips the reflective walk over every field, which would otherwise run even
        // with debug off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("logDTO", ToStringBuilder.reflectionToString(dto, ToStringStyle.MULTI_LINE_STYLE));
        }
    }
}
