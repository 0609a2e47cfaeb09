/*
 * Maps one feedback member row of table obj_em_feedback_member to a JPA/Hibernate entity. Each
 * member holds nullable string attributes and two lazy many-to-one links: one to its parent
 * EMFeedback through EM_FEEDBACK_ID and one to a DimensionMeta through EM_DIM_META_ID. Mapping
 * annotations sit on the getters, so Hibernate uses property access and reads and writes state
 * through these getters and setters. Identity comes only from the generated id, which hashCode and
 * equals both use.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackMember;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name="obj_em_feedback_member")
@NamedQueries({
	// The two positional parameters bind in order: the owning feedback's id, then the collection
	// member type. The path m.emFeedback.id is resolved through the EM_FEEDBACK_ID join column.
	@NamedQuery(name = "EMFeedbackMember.byEMFeedbackIdAndMemberCollectionType", query = "from EMFeedbackMemberImpl m where m.emFeedback.id = ? and m.collectionMemberType = ?")
})
public class EMFeedbackMemberImpl implements EMFeedbackMember {


    private static final long serialVersionUID = 3328952908354575015L;

    private String id;
    private String member;
    private String memberNodeId;
    private String memberLegacyId;
    private String memberLevel;
    private String memberSpend;
    private String type;
    private String collectionMemberType;
    private EMFeedback emFeedback;
    private DimensionMeta dimensionMeta;

    // The id is filled by Hibernate's "uuid" generator when the entity is first saved. Until then
    // it stays null unless setId is called.
    @Override
    @Id
    @GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
    @Column(name = "EM_FEEDBACK_MEMBER_ID", unique = true, nullable = false, insertable = true, updatable = true, length = 50)
    public String getId() {
        return id;
    }

    // With property access, Hibernate calls this setter both when it assigns the generated id and
    // when it loads a row.
    public void setId(String newId) {
        this.id = newId;
    }

    @Override
    @Column(name = "MEMBER_NAME", unique = false, nullable = true, insertable = true, updatable = true)
    public String getMember() {
        return member;
    }

    @Override
    public void setMember(String name) {
        this.member = name;
    }

    @Column(name="MEMBER_LEGACY_ID", unique = false, nullable = true, insertable = true, updatable = true, length = 50)
    public String getMemberLegacyId() {
        return memberLegacyId;
    }

    public void setMemberLegacyId(String memberId) {
        this.memberLegacyId = memberId;
    }

    @Override
    @Column(name = "MEMBER_LEVEL", unique = false, nullable = true, insertable = true, updatable = true, length = 50)
    public String getMemberLevel() {
        return memberLevel;
    }

    @Override
    public void setMemberLevel(String level) {
        this.memberLevel = level;
    }

    @Override
    @Column(name="MEMBER_NODEID", unique = false, nullable = true, insertable = true, updatable = true, length = 50)
    public String getMemberNodeId() {
        return memberNodeId;
    }

    @Override
    public void setMemberNodeId(String nodeId) {
        this.memberNodeId = nodeId;
    }

    @Override
    @Column(name="MEMBER_SPEND", unique = false, nullable = true, insertable = true, updatable = true, length = 50)
    public String getMemberSpend() {
        return memberSpend;
    }

    @Override
    public void setMemberSpend(String spend) {
        this.memberSpend = spend;
    }

    @Override
    @Column(name = "TYPE", unique = false, nullable = true, insertable = true, updatable = true, length = 20)
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    @Column(name = "COLLECTION_MEMBER_TYPE", unique = false, nullable = true, insertable = true, updatable = true, length = 20)
    public String getCollectionMemberType() {
        return this.collectionMemberType;
    }

    @Override
    public void setCollectionMemberType(String type) {
        this.collectionMemberType = type;
    }


    // No cascade is set, so saving this member never saves the DimensionMeta. The referenced meta
    // must already be persistent. Because of lazy fetching, the getter may return an uninitialized
    // Hibernate proxy.
    @Override
    @ManyToOne(targetEntity = DimensionMetaImpl.class, fetch = FetchType.LAZY, cascade = {})
    @JoinColumn(name="EM_DIM_META_ID")
    public DimensionMeta getDimensionMeta() {
        return dimensionMeta;
    }

    @Override
    public void setDimensionMeta(DimensionMeta _dim) {
        this.dimensionMeta = _dim;
    }

    // Persisting, merging or refreshing a member also persists, merges or refreshes its parent
    // feedback. REMOVE is not cascaded, so deleting a member leaves the feedback row in place.
    @Override
    @ManyToOne(targetEntity = EMFeedbackImpl.class, fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
    @JoinColumn(name = "EM_FEEDBACK_ID")
    public EMFeedback getEmFeedback() {
        return emFeedback;
    }

    @Override
    public void setEmFeedback(EMFeedback emFeedback) {
        this.emFeedback = emFeedback;
    }

    // Only the id feeds the hash. A member with a null id hashes to 31*1+0 = 31, and the value
    // changes once the id is assigned.
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    // Any EMFeedbackMember implementation, including a Hibernate proxy, can compare equal, because
    // the check uses instanceof on the interface and reads the other id through getId(). If either
    // id is null, the two objects are equal only when they are the same instance.
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (!(obj instanceof EMFeedbackMember)) {
            return false;
        }
        EMFeedbackMember other = (EMFeedbackMember)obj;
        if (getId() != null && other.getId() != null) {
            return getId().equals(other.getId());
        } else {
            return false;
        }
    }
}
