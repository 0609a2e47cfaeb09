/*
 * A feedback record raised against a cube, a dimension and optionally a bookmark, with a type,
 * comments and a weight. It then passes through two recorded stages: a disposition and a commit.
 * Each stage has its own status string, comments, date and user. Members and measures hang off the
 * feedback, and workflow ids and a parent feedback id link it to other records. The String
 * constants below supply the type, disposition and commit status values, since those properties
 * are plain Strings.
 */
package com.dorsavik.cubem.model;

import com.dorsavik.acl.model.ACUser;

import java.util.Date;
import java.util.List;

public interface EMFeedback {

    /**
     * feedbackType is a String, so these four values are matched by string comparison, not by the
     * type system.
     */
    public static final String FEEDBACK_TYPE_ADD = "Add";
    public static final String FEEDBACK_TYPE_RENAME = "Rename";
    public static final String FEEDBACK_TYPE_MOVE = "Move";
    public static final String FEEDBACK_TYPE_MAPSPEND = "Map";

    /**
     * FEEDBACK_DISP_OPEN and FEEDBACK_COMMIT_OPEN share the value "Open", so a bare "Open" does
     * not show which stage it came from.
     */
    public static final String FEEDBACK_DISP_OPEN = "Open";
    public static final String FEEDBACK_DISP_ACCEPTED = "Accepted";
    public static final String FEEDBACK_DISP_REJECTED = "Rejected";
    public static final String FEEDBACK_DISP_APPLIED = "Applied";
    public static final String FEEDBACK_DISP_NOTAPPLIED = "Not Applied";
    public static final String FEEDBACK_DISP_DEACTIVATED = "Deactivated";
    public static final String FEEDBACK_DISP_SUBMITTED = "Submitted";
    public static final String FEEDBACK_DISP_COMMITTED = "Committed";
    public static final String FEEDBACK_DISP_COMMIT_FAILED = "Commit Failed";

    public static final String FEEDBACK_COMMIT_OPEN = "Open";
    public static final String FEEDBACK_COMMIT_SUCCEED = "Succeeded";
    public static final String FEEDBACK_COMMIT_FAIL = "Failed";
    /**
     * All three detailed failures start with "Failed: ", and FEEDBACK_COMMIT_FAIL is "Failed", so
     * startsWith("Failed") matches all four failure values but not "Succeeded" or "Open".
     */
    public static final String FEEDBACK_COMMIT_FAIL_NO_DATA = "Failed: NO DATA";
    public static final String FEEDBACK_COMMIT_FAIL_NO_SOLUTION = "Failed: NO SOLUTION";
    public static final String FEEDBACK_COMMIT_FAIL_WAS_ERROR = "Failed: WAS ERROR";

    public String getId();

    public void setId(String id);

    /**
     * The feedback display id is a primitive long, while the workflow display id is a boxed Long
     * that can hold null.
     */
    public long getFeedbackDisplayId();

    public void setFeedbackDisplayId(long feedbackDisplayId);

    public Long getWorkFlowDisplayId();

    public void setWorkFlowDisplayId(Long workFlowDisplayId);

    public String getName();

    public void setName(String name);

    public ACUser getAcUser();

    public void setAcUser(ACUser acUser);

    public CubeMeta getCubeMeta();

    public void setCubeMeta(CubeMeta cubeMeta);

    public EMBookmark getEmBookmark();

    public void setEmBookmark(EMBookmark emBookmark);

    public double getWeight();

    public void setWeight(double weight);

    public Date getDateCreated();

    public void setDateCreated(Date dateCreated);

    public String getFeedbackType();

    public void setFeedbackType(String feedbackType);

    public String getComments();

    public void setComments(String comments);

    public String getDisposition();

    public void setDisposition(String disposition);

    public String getDispositionComments();

    public void setDispositionComments(String dispositionComments);

    public Date getDispositionDate();

    public void setDispositionDate(Date dispositionDate);

    public ACUser getDispositionAcUser();

    public void setDispositionAcUser(ACUser dispositionAcUser);

    public String getCommitStatus();

    public void setCommitStatus(String commitStatus);

    public String getCommitComments();

    public void setCommitComments(String commitComments);

    public String getCommitErrors();

    public void setCommitErrors(String errors);

    public Date getCommitDate();

    public void setCommitDate(Date commitDate);

    public ACUser getCommitAcUser();

    public void setCommitAcUser(ACUser commitAcUser);

    public String getWorkFlowId();

    public void setWorkFlowId(String workFlowId);

    public DimensionMeta getDimensionMeta();

    public void setDimensionMeta(DimensionMeta dimensionMeta);

    /**
     * Members can only be added one at a time, while measures have a whole-list setter and can be
     * looked up by name with getMeasureByName.
     */
    public List<EMFeedbackMember> getEMFeedbackMembers();

    public void addEMFeedbackMember(EMFeedbackMember emFeedbackMember);

    public String getSdmFeedbackId();

    public void setSdmFeedbackId(String sdmFeedbackId);

    public List<EMFeedbackMeasure> getEMFeedbackMeasures();

    public void setEMFeedbackMeasures(List<EMFeedbackMeasure> measures);

    public EMFeedbackMeasure getMeasureByName(String name);

    /**
     * The parent is held as an id string, not as an EMFeedback reference.
     */
    public String getParentFeedbackId();

    public void setParentFeedbackId(String id);
}
