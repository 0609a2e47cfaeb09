/*
 * A JPA entity mapped to table ref_cross_tab that implements CrossTab. Because @Id sits on a
 * getter, it uses property access, and the mapping annotations live on the getters. The named
 * queries declared on the class back the finders in CrossTabHomeImpl. The owner and last accessor
 * are lazy many-to-one links to ACUserImpl, and the bookmark and dataset are lazy one-to-one
 * links. The tabulation preferences are the inverse side of a one-to-one that cascades every
 * operation. Identity rests on the string primary key alone.
 */
package com.dorsavik.expensemap.model3.impl;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.impl.EMBookmarkImpl;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.TabulationPreferences;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Each query binds positional ? parameters in the order the home passes them. For example,
 * CrossTab.byCrossTabID takes the crossTabId and then the dataset id.
 */
@Entity
@Table(name = "ref_cross_tab")
@NamedQueries({@NamedQuery(name = "CrossTab.selectAll", query = "from CrossTabImpl a "), @NamedQuery(name = "CrossTab.byCrossTabID", query = "from CrossTabImpl a where a.crossTabId = ? and a.dataset.id = ?"), @NamedQuery(name = "CrossTab.byBookmarkID", query = "from CrossTabImpl c where c.bookmark.id= ? "), @NamedQuery(name = "CrossTab.byDataset", query = "from CrossTabImpl a where a.dataset.id = ? "), @NamedQuery(name = "CrossTab.byDatasetAndNotNullCrosstabs", query = "from CrossTabImpl a where a.dataset.id = ? and cross_tab_id is not null"), @NamedQuery(name = "CrossTab.byACUserID", query = "from CrossTabImpl a where a.acUser.id = ? "), @NamedQuery(name = "CrossTab.byBookmarkIDAndACUserID", query = "from CrossTabImpl c where c.bookmark.id= ? and c.acUser.id= ? "), @NamedQuery(name = "CrossTab.byDatasetIDAndACUserID", query = "from CrossTabImpl c where c.dataset.id= ? and c.acUser.id= ? ")})
public class CrossTabImpl implements CrossTab
{
  private static final long serialVersionUID = -7369628262999527010L;
  private String id;
  private String crossTabId;
  private String priority;
  private String expiration;
  private int state;
  private Date submittedDate;
  private Date completedDate;
  // Because its getter is @Transient, etc lives only in memory and reads 0.0 after a reload.
  private double etc;
  private EMBookmark bookmark;
  private ACUser acUser;
  private DataSet dataset;
  private TabulationPreferences tabulationPreference;
  private Date lastAccessedDate;
  private ACUser lastAccessedBy;

  // The primary key column REF_BK_CROSSTAB_ID holds up to 50 characters; CrossTabHomeImpl.create
  // fills it with a UUID string.
  @Id
  @Column(name = "REF_BK_CROSSTAB_ID", unique=true, nullable=false, insertable=true, updatable=true, length=50)
  public String getId()
  {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  // CROSS_TAB_ID is nullable and not unique, so many records can share a value or have none.
  // findByDatasetIDandNotNullCrosstabIDs excludes the records with none.
  @Column(name="CROSS_TAB_ID", unique=false, nullable=true, insertable=true, updatable=true, length=50)
  public String getCrossTabId()
  {
    return this.crossTabId;
  }

  public void setCrossTabId(String crossTabID) {
    this.crossTabId = crossTabID;
  }

  @Column(name="EXPIRATION", unique=false, nullable=true, insertable=true, updatable=true)
  public String getExpiration()
  {
    return this.expiration;
  }

  public void setExpiration(String expiration) {
    this.expiration = expiration;
  }

  @Column(name="PRIORITY", unique=false, nullable=true, insertable=true, updatable=true, length=50)
  public String getPriority()
  {
    return this.priority;
  }

  public void setPriority(String priority) {
    this.priority = priority;
  }

  // STATE is a non-nullable int intended to hold the CrossTab status constants.
  @Column(name="STATE", unique=false, nullable=false, insertable=true, updatable=true)
  public int getState()
  {
    return this.state;
  }

  public void setState(int state) {
    this.state = state;
  }

  // A TIMESTAMP keeps both date and time, unlike the last-accessed date.
  @Column(name="DATE_SUBMITED", unique=false, nullable=true, insertable=true, updatable=true, length=0)
  @Temporal(TemporalType.TIMESTAMP)
  public Date getSubmittedDate()
  {
    return this.submittedDate;
  }

  public void setSubmittedDate(Date submittedDate) {
    this.submittedDate = submittedDate;
  }

  @Column(name="DATE_COMPLETED", unique=false, nullable=true, insertable=true, updatable=true, length=0)
  @Temporal(TemporalType.TIMESTAMP)
  public Date getCompletedDate()
  {
    return this.completedDate;
  }

  public void setCompletedDate(Date completedDate) {
    this.completedDate = completedDate;
  }

  @Transient
  public double getEtc()
  {
    return this.etc;
  }

  public void setEtc(double etc) {
    this.etc = etc;
  }

  // The link is lazy and has no cascade: the user loads on first access, and saving or deleting
  // the cross tab never saves or deletes the user.
  @ManyToOne(targetEntity=ACUserImpl.class, cascade={}, fetch=FetchType.LAZY)
  @JoinColumn(name="ACUSER_ID")
  public ACUser getAcUser()
  {
    return this.acUser;
  }

  public void setAcUser(ACUser user) {
    this.acUser = user;
  }

  // Bookmark and dataset are one-to-one links through BOOKMARK_ID and DATASET_ID. Neither
  // cascades.
  @OneToOne(targetEntity=EMBookmarkImpl.class, cascade={}, fetch=FetchType.LAZY)
  @JoinColumn(name="BOOKMARK_ID")
  public EMBookmark getBookmark()
  {
    return this.bookmark;
  }

  public void setBookmark(EMBookmark bookmark) {
    this.bookmark = bookmark;
  }

  @OneToOne(targetEntity=DataSetImpl.class, cascade={}, fetch=FetchType.LAZY)
  @JoinColumn(name="DATASET_ID")
  public DataSet getDataset()
  {
    return this.dataset;
  }

  public void setDataset(DataSet dataset) {
    this.dataset = dataset;
  }

  // The hash uses only the id, as 31 * 1 + id.hashCode(), or 31 when the id is null. Changing the
  // id after adding the object to a hash-based set leaves it in the wrong bucket.
  public final int hashCode()
  {
    int prime = 31;
    int result = 1;
    result = 31 * result + (
      getId() == null ? 0 : getId().hashCode());
    return result;
  }

  // Any CrossTab can be equal, not only CrossTabImpl, and the comparison goes through getId().
  // When either id is null, the objects are unequal unless they are the same instance. For
  // example, two new objects that both lack an id are not equal.
  public final boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof CrossTab))
      return false;
    CrossTab other = (CrossTab)obj;
    if ((getId() != null) && (other.getId() != null)) {
      return getId().equals(other.getId());
    }
    return false;
  }

  // This is the inverse side via mappedBy="refBkCrosstab": the preferences row holds the foreign
  // key, so TabulationPreferences.setRefBkCrosstab must point back here for the link to be stored.
  // CascadeType.ALL applies persist, merge and remove on the cross tab to its preferences as well.
  @OneToOne(targetEntity=TabulationPreferencesImpl.class, cascade={javax.persistence.CascadeType.ALL}, fetch=FetchType.LAZY, mappedBy="refBkCrosstab")
  public TabulationPreferences getTabulationPreference()
  {
    return this.tabulationPreference;
  }

  public void setTabulationPreference(TabulationPreferences tabulationPreference) {
    this.tabulationPreference = tabulationPreference;
  }

  // TemporalType.DATE stores only the date, so two accesses on the same day cannot be told apart.
  // The column is non-nullable.
  @Column(name="LAST_ACCESSED_DATE", unique=false, nullable=false, insertable=true, updatable=true, length=0)
  @Temporal(TemporalType.DATE)
  public Date getLastAccessedDate()
  {
    return this.lastAccessedDate;
  }

  public void setLastAccessedDate(Date lastAccessedDate) {
    this.lastAccessedDate = lastAccessedDate;
  }

  // Mapped like acUser, lazy and without cascade, but through the LAST_ACCESSED_BY column.
  @ManyToOne(targetEntity=ACUserImpl.class, cascade={}, fetch=FetchType.LAZY)
  @JoinColumn(name="LAST_ACCESSED_BY")
  public ACUser getLastAccessedBy()
  {
    return this.lastAccessedBy;
  }

  public void setLastAccessedBy(ACUser lastAccessedBy) {
    this.lastAccessedBy = lastAccessedBy;
  }
}
