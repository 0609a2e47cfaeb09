package com.melnenix.viewer.admin.intgmgmt;

import com.melnenix.cubem.exception.DuplicateDeleteFailureException;
import com.melnenix.cubem.exception.ImportFileParsingException;
import com.melnenix.cubem.exception.VSMDataExcutionFailureException;
import com.melnenix.viewer.controllers.LabelPropertyVO;
import com.dorsavik.expensemap.view2.ZSession;

import java.io.InputStream;
import java.util.List;

/**
 * VSM operations.
 *
 */
public interface VSMSupport {

    /**
     * Returns List of attributes
     * @param zs session object
     * @param dimensionId
     * @return
     */
    public List<LabelPropertyVO> getAttributeList(final ZSession zs, final String dimensionId);

    /**
     * Reads the given file and imports the mapping data into the VSM table
     *
     * @param dataSetId
     * @param dimensionMetaId
     * @param inputStream
     * @param fileName
     * @param description
     * @throws ImportFileParsingException
     * @throws DuplicateDeleteFailureException
     */

    public void importVSMMapping(final String dataSetId, final String dimensionMetaId,
			final InputStream inputStream, final String fileName, final String description) throws ImportFileParsingException,
            DuplicateDeleteFailureException;

    /**
     * Map the imported mapping data into individual dimension records.
     *
     * @param vsmMappingId
     * @throws VSMDataExcutionFailureException
     */
    public void executeVSMMappingData(final Long vsmMappingId) throws VSMDataExcutionFailureException;

}
