package com.melnenix.kdd.analysis.projectionapi;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * An entry that can be clustered
 *
 */
public class KBEntry implements HilbertEntry{

    private String kbId;
    private String kbPid;
    /**
     * Each element is a double[] parsed from one comma-separated string; the list grows with every
     * call to setConceptAndsynnonyms.
     */
    private ArrayList conceptAndsynnonyms = new ArrayList(INIT_SIZE);
    private String fullTreePathIds;
    private String fullTreePath;
    private static final int INIT_SIZE = 10;

    /**
     * Get full tree path ids
     * @return fullTreePathIds
     */
    public String getFullTreePathIds() {
        return fullTreePathIds;
    }

    /**
     * Set full tree path ids
     * @param fullTreePathIds
     */
    public void setFullTreePathIds(String fullTreePathIds) {
        this.fullTreePathIds = fullTreePathIds;
    }

    /**
     * Get full tree path
     * @return
     */
    public String getFullTreePath() {
        return fullTreePath;
    }

    /**
     * set full tree path
     * @param fullTreePath
     */
    public void setFullTreePath(String fullTreePath) {
        this.fullTreePath = fullTreePath;
    }

    /**
     * get kb Pid
     * @return
     */
    public String getKbPid() {
        return kbPid;
    }

    /**
     * set kb pid
     * @param kbPid
     */
    public void setKbPid(String kbPid) {
        this.kbPid = kbPid;
    }

    /**
     * set concept and synnonyms
     * @param value
     */
    public void setConceptAndsynnonyms(String value) {
        this.conceptAndsynnonyms.add(this.convertStringToDoubleArray(value));
    }

    /**
     * get concept and synnonyms
     * @return
     */
    public ArrayList getConceptAndsynnonyms() {
        return conceptAndsynnonyms;
    }



    /**
     * Get the KBid
     * @return kbId
     */
    public String getKbId() {
        return kbId;
    }

    /**
     * set the KBid
     * @param kbId
     */
    public void setKbid(String kbId) {
        this.kbId = kbId;
    }

    /**
     * Always 0, so every KBEntry counts as identical to any entry.
     */
    public double compare(HilbertEntry entry) {
        return 0;
    }

    /**
     * Parses comma-separated numbers, e.g. "0.5,1,2" gives {0.5, 1.0, 2.0}. Empty fields are
     * skipped by StringTokenizer; a non-numeric token throws NumberFormatException.
     */
    private double[] convertStringToDoubleArray(String nameProjection) {
        StringTokenizer stk = new StringTokenizer(nameProjection, ",");
        double[] nameProjectionDouble = new double[stk.countTokens()];
        int count = 0;
        while (stk.hasMoreElements()) {
            nameProjectionDouble[count] = Double.parseDouble(stk.nextToken());
            count++;
        }

        return nameProjectionDouble;
    }
}
