package com.dorsavik.cubem.model.impl;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackMeasure;
import com.dorsavik.cubem.model.EMFeedbackMember;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * EMFeedback class represents a user feedback on a given cube.
 *
 */

@Entity
@Table(name = "obj_em_feedback")
@NamedQueries(value = {
		@NamedQuery(name = "EMFeedback.selectAll", query = "from EMFeedbackImpl f"),
		@NamedQuery(name = "EMFeedback.byCubeMetaID", query = "from EMFeedbackImpl f where cubeMeta.id = ?"),
		@NamedQuery(name = "EMFeedback.byEMBookmarkID", query = "from EMFeedbackImpl f where f.emBookmark.id = ?"),
		@NamedQuery(name = "EMFeedback.byCubeMetaIDandDateRangeDimensionAndDispositionRange", query = "from EMFeedbackImpl f where f.cubeMeta.id = ? and f.dateCreated >= ? and f.dateCreated <= ? and f.dimensionMeta.id = ? and f.disposition in (?, ?) order by f.workFlowId, f.dateCreated asc"),
		@NamedQuery(name = "EMFeedback.byCubeandDateandDispandType", query = "from EMFeedbackImpl f where f.cubeMeta.id = ? and f.dateCreated >= ? and f.dateCreated <= ? and f.disposition = ? and feedbackType = ? order by f.workFlowId, f.dateCreated asc"),
		@NamedQuery(name = "EMFeedback.byCubeandDateandDispandTypeandUser", query = "from EMFeedbackImpl f where f.cubeMeta.id = ? and f.dateCreated >= ? and f.dateCreated <= ? and f.disposition = ? and feedbackType = ? and f.acUser.id = ? order by f.workFlowId, f.dateCreated asc"),
		@NamedQuery(name = "EMFeedback.byACUserID", query = "from EMFeedbackImpl f where f.acUser.id = ?"),
		@NamedQuery(name = "EMFeedback.byCubeMetaIDAndSdmFeedbackID", query = "from EMFeedbackImpl f where f.cubeMeta.id = ? and f.sdmFeedbackId = ?"),
		@NamedQuery(name = "EMFeedback.byDispositionAndCubeMetaId", query = "from EMFeedbackImpl f where f.disposition = ? and f.cubeMeta.id = ?"),
		@NamedQuery(name = "EMFeedback.ByFeedbackWorkFlowID", query = "from EMFeedbackImpl f where f.workFlowId = ?")

})
public class EMFeedbackImpl implements EMFeedback {

	private static final long serialVersionUID = -6865486149909476165L;

	// Has no generator, so the caller must assign it before persisting; it cannot change after
	// insert.
	private String id;

	// A primitive long, so an unset value is 0, not null, which still meets the not-null column.
	private long feedbackDisplayId;

	private String sdmFeedbackId;

	private String parentFeedbackId;

	private String name;

	private Date dateCreated;

	private String feedbackType;

	private String comments;

	private String disposition;

	private String dispositionComments;

	private Date dispositionDate;

	private String commitStatus;

	private String commitComments;

	private String commitErrors;

	private Date commitDate;

	private ACUser commitAcUser;

	// Starts empty rather than null so getEMFeedbackMembers and addEMFeedbackMember work on a new,
	// unsaved feedback without a null check.
	private List<EMFeedbackMember> eMFeedbackMembers = new ArrayList<EMFeedbackMember>(0);

	private List<EMFeedbackMeasure> eMFeedbackMeasures = new ArrayList<EMFeedbackMeasure>(0);

	private ACUser acUser;

	private CubeMeta cubeMeta;

	private EMBookmark emBookmark;

	private ACUser dispositionAcUser;

	private DimensionMeta dimensionMeta;

	private double weight;

	private String workFlowId;

	private Long workFlowDisplayId;


	/**
	 * @return Returns the id.
	 */
    @Id
    @Column(name = "EM_FEEDBACK_ID", unique = true, nullable = false, insertable = true, updatable = false, length = 50)
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId(String id) {
		this.id = id;
	}

	// Written once on insert and never updated, and unique across all feedbacks, so it must be set
	// before the first save.
	@Column(name = "FEEDBACK_DISPLAY_ID", unique = true, nullable = false, insertable = true, updatable = false)
	public long getFeedbackDisplayId() {
		return feedbackDisplayId;
	}

	public void setFeedbackDisplayId(long feedbackDisplayId) {
		this.feedbackDisplayId = feedbackDisplayId;
	}
	/**
	 * @return Returns the name.
	 */
	@Column(name = "NAME", unique = false, nullable = true, insertable = true, updatable = true)
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 *
	 * @return ACUser object
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACUserImpl.class)
    @JoinColumn(name = "ACUSERID")
	public ACUser getAcUser() {
		return acUser;
	}

	public void setAcUser(ACUser user) {
		this.acUser = user;
	}

	/**
	 * @return Returns the cubeMeta.
	 */
    @ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = CubeMetaImpl.class)
    @JoinColumn(name = "CUBE_META_ID")
	public CubeMeta getCubeMeta() {
		return cubeMeta;
	}

	/**
	 * @param cubeMeta
	 *            The cubeMeta to set.
	 */
	public void setCubeMeta(CubeMeta cubeMeta) {
		this.cubeMeta = cubeMeta;
	}

	// Persist, merge and refresh carry over to the bookmark but removal does not, so deleting a
	// feedback leaves its bookmark row in place.
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE,
			CascadeType.REFRESH }, fetch = FetchType.EAGER, targetEntity = EMBookmarkImpl.class)
	@JoinColumn(name = "EM_BOOKMARK_ID")
	public EMBookmark getEmBookmark() {
		return emBookmark;
	}

	/**
	 * @param bookmark
	 *            The emBookmark to set.
	 */
	public void setEmBookmark(EMBookmark bookmark) {
		this.emBookmark = bookmark;
	}

	/**
	 * @return the weight
	 */
	@Column(name = "WEIGHT")
	public double getWeight() {
		return weight;
	}

	/**
	 * @param weight the weight to set
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * @return Returns the dateCreated.
	 */
	@Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATE_CREATED")
	public Date getDateCreated() {
		return dateCreated;
	}

	/**
	 * @param date
	 *            The dateCreated to set.
	 */
	public void setDateCreated(Date date) {
		this.dateCreated = date;
	}

	/**
	 * @return Returns the feedbackType.
	 */
	@Column(name = "FEEDBACK_TYPE", unique = false, nullable = true, insertable = true, updatable = true, length = 20)
	public String getFeedbackType() {
		return feedbackType;
	}

	/**
	 * @param feedbackType
	 *            The feedbackType to set.
	 */
	public void setFeedbackType(String feedbackType) {
		this.feedbackType = feedbackType;
	}

	/**
	 * @return Returns the comments.
	 */
	@Column(name = "USER_COMMENTS", unique = false, nullable = true, insertable = true)
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments
	 *            The comments to set.
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * @return Returns the disposition.
	 */
	@Column(name = "DISPOSITION", unique = false, nullable = true, insertable = true, updatable = true, length = 20)
	public String getDisposition() {
		return disposition;
	}

	/**
	 * @param disposition
	 *            The disposition to set.
	 */
	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}

	/**
	 * @return Returns the disposition comments.
	 */
	@Column(name = "DISPOSITION_COMMENTS", unique = false, nullable = true, insertable = true, updatable = true)
	public String getDispositionComments() {
		return dispositionComments;
	}

	/**
	 * @param comments
	 *            The disposition comments to set.
	 */
	public void setDispositionComments(String comments) {
		this.dispositionComments = comments;
	}

	/**
	 * @return the dispositionDate
	 */
	 @Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DISPOSITION_DATE", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	public Date getDispositionDate() {
		return dispositionDate;
	}

	/**
	 * @param dispositionDate the dispositionDate to set
	 */
	public void setDispositionDate(Date dispositionDate) {
		this.dispositionDate = dispositionDate;
	}

	/**
	 * @return the dispositionAcUser
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACUserImpl.class)
	@JoinColumn(name = "DISPOSITION_ACUSERID")
	public ACUser getDispositionAcUser() {
		return dispositionAcUser;
	}

	/**
	 * @param dispositionACUser the dispositionAcUser to set
	 */
	public void setDispositionAcUser(ACUser dispositionACUser) {
		this.dispositionAcUser = dispositionACUser;
	}

	/**
	 * @return the commitStatus
	 */
	@Column(name = "DISPOSITION2", unique = false, nullable = true, insertable = true, updatable = true, length = 20)
	public String getCommitStatus() {
		return commitStatus;
	}

	/**
	 * @param commitStatus the commitStatus to set
	 */
	public void setCommitStatus(String commitStatus) {
		this.commitStatus = commitStatus;
	}

	/**
	 * @return the commitComments
	 */
	@Column(name = "DISPOSITION_COMMENTS2", unique = false, nullable = true, insertable = true, updatable = true)
	public String getCommitComments() {
		return commitComments;
	}

	/**
	 * @param commitComments the commitComments to set
	 */
	public void setCommitComments(String commitComments) {
		this.commitComments = commitComments;
	}

	/**
	 * @return the commitErrors
	 */
	@Column(name = "COMMIT_ERRORS", unique = false, nullable = true, insertable = true, updatable = true, length=65535)
	public String getCommitErrors() {
		return commitErrors;
	}

	/**
	 * @param commitErrors the commitErrors to set
	 */
	public void setCommitErrors(String commitErrors) {
		this.commitErrors = commitErrors;
	}

	/**
	 * @return the commitDate
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "COMMIT_DATE", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	public Date getCommitDate() {
		return commitDate;
	}

	/**
	 * @param commitDate the commitDate to set
	 */
	public void setCommitDate(Date commitDate) {
		this.commitDate = commitDate;
	}

	/**
	 * @return the commitAcUser
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACUserImpl.class)
	@JoinColumn(name = "COMMIT_ACUSERID")
	public ACUser getCommitAcUser() {
		return commitAcUser;
	}

	/**
	 * @param commitACUser the commitAcUser to set
	 */
	public void setCommitAcUser(ACUser commitACUser) {
		this.commitAcUser = commitACUser;
	}

	/**
	 * @return the workFlowId
	 */
	@Column(name = "WORKFLOW_ID", unique = false, nullable = true, insertable = true, updatable = true, length = 45)
	public String getWorkFlowId() {
		return workFlowId;
	}

	/**
	 * @param workFlowId the workFlowId to set
	 */
	public void setWorkFlowId(String workFlowId) {
		this.workFlowId = workFlowId;
	}

	/**
	 * @return the workFlowDisplayId
	 */
	@Column(name = "WORKFLOW_DISPLAY_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public Long getWorkFlowDisplayId() {
		return workFlowDisplayId;
	}

	/**
	 * @param workFlowDisplayId the workFlowDisplayId to set
	 */
	public void setWorkFlowDisplayId(Long workFlowDisplayId) {
		this.workFlowDisplayId = workFlowDisplayId;
	}
	/**
	 * Method to get the Parent DimensionMeta
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity=DimensionMetaImpl.class)
	@JoinColumn(name = "DIMENSIONID")
	public DimensionMeta getDimensionMeta() {
		return dimensionMeta;
	}

	/**
	 * Method to set the Parent DimensionMeta
	 * @param dimensionMeta
	 */
	public void setDimensionMeta(DimensionMeta dimensionMeta) {
		this.dimensionMeta = dimensionMeta;
	}

	/**
	 *
	 * @return All the members of EMFeedback
	 */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "emFeedback", targetEntity=EMFeedbackMemberImpl.class)
    @OrderBy("collectionMemberType")
    public List<EMFeedbackMember> getEMFeedbackMembers(){
        return eMFeedbackMembers;
    }

    // Private so only the persistence provider replaces the whole list when loading; callers go
    // through addEMFeedbackMember, which keeps each member's back-reference set.
    private void setEMFeedbackMembers(List<EMFeedbackMember> feedbackMembers) {
        this.eMFeedbackMembers = feedbackMembers;
    }

	/**
	 * @return the sdmFeedbackId
	 */
	@Column(name = "SDM_FEEDBACK_ID", unique = false, insertable = true, updatable = true)
	public String getSdmFeedbackId() {
		return sdmFeedbackId;
	}

	/**
	 * @param sdmFeedbackId the sdmFeedbackId to set
	 */
	public void setSdmFeedbackId(String sdmFeedbackId) {
		this.sdmFeedbackId = sdmFeedbackId;
	}

	/**
	 * Adds a member to this feedback and links the member back to it.
	 */
	public void addEMFeedbackMember(EMFeedbackMember feedbackMember){
        this.eMFeedbackMembers.add(feedbackMember);
        // The member side owns the relation (mappedBy = "emFeedback"), so without this
        // back-reference the member row is saved with no link to this feedback.
        feedbackMember.setEmFeedback(this);
    }

    /**
     * Returns all {@link EMFeedbackMeasure} for a feedback
     */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "emFeedback", targetEntity=EMFeedbackMeasureImpl.class)
	public List<EMFeedbackMeasure> getEMFeedbackMeasures() {
		return eMFeedbackMeasures;
	}

	// Unlike the members list, measures have no add method, so whoever fills this list must set
	// each measure's emFeedback itself or the link is not stored.
	public void setEMFeedbackMeasures(List<EMFeedbackMeasure> eMFeedbackMeasures) {
		this.eMFeedbackMeasures = eMFeedbackMeasures;
	}
	/**
	 * Hash based on the id.
	 */
    @Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id feeds the hash, so it stays in step with equals; a feedback hashed before
		// its id is set lands in a different bucket once the id is assigned.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	/**
	 * Two feedbacks are equal when both have the same non-null id.
	 */
    @Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Matches any EMFeedback implementation, not just this class, so a proxy of the entity
		// compares equal to the loaded object with the same id.
		if (!(obj instanceof EMFeedback))
			return false;
		EMFeedback other = (EMFeedback) obj;
		// Two distinct objects that both lack an id are never equal, so unsaved feedbacks stay
		// separate entries in sets and lists until ids are given.
		if (this.getId() == null || other.getId() == null)
			return false;
		else
			return getId().equals(other.getId());
	}
	/**
	 * Method to get a measure for a given measure name
	 * @param measureName
	 */
	@Transient
	public EMFeedbackMeasure getMeasureByName(String measureName){
		// Walks the lazily loaded measures list, so calling this outside an open session may fail
		// to load it.
		for(EMFeedbackMeasure m : eMFeedbackMeasures){
			// Matching ignores case, and the first measure whose meta name matches wins; a measure
			// with a null meta or meta name throws here.
			if (m.getMeasureMeta().getName().equalsIgnoreCase(measureName))
				return m;
		}
		// Null means no measure carries that name, including when the list is empty.
		return null;
	}

	/**
	 * @return the parentFeedbackId
	 */
	@Column(name = "PARENT_FEEDBACK_ID", unique = false, nullable = true, insertable = true, updatable = true, length = 45)
	public String getParentFeedbackId() {
		return parentFeedbackId;
	}

	/**
	 * @param parentFeedbackId the parentFeedbackId to set
	 */
	public void setParentFeedbackId(String parentFeedbackId) {
		this.parentFeedbackId = parentFeedbackId;
	}
}
