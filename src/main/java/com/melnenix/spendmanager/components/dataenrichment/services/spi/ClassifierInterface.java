package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.ClassificationFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;

/**
 * Interface of a classification core.
 */
public interface ClassifierInterface
{
    /**
     * Returns best class matches for a given classification input string.
     */
    public MatchedListData getBestMatches(ClassificationInfoVO classificationInfo)
        throws ClassificationFailedException;
}
