package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

/**
 * This class holds information pertinent to algorithm configuration (such as
 * maximum number of iterations).
 */
public class RuleAlgorithmConfiguration {

    private int maximumNumberOfIterations;

    // never less than one iteration
    public int getMaximumNumberOfIterations() {
        if (maximumNumberOfIterations < 1)
            return 1;
        return maximumNumberOfIterations;
    }

    
    public void setMaximumNumberOfIterations(int maximumNumberOfIterations) {
        this.maximumNumberOfIterations = maximumNumberOfIterations;
    }

    /**
     * This checks the raw field, so it is true only for values of 2 or more; 0 and 1 both mean a
     * single pass.
     */
    public boolean isConfiguredForIterations() {
        return (maximumNumberOfIterations > 1);
    }

}
