/*
 * Maps a saved cube-viewer bookmark onto the obj_em_bookmark table through JPA/Hibernate
 * annotations placed on the getters, and declares the HQL named queries used to look bookmarks up
 * by cube, owner, type, status, name or chart name. The bookmark owns its filter, chart state,
 * window states and feedback entries: saves and deletes cascade to them. It only references its
 * owning user, its cube, a search-members filter and the last-accessing user, and these must
 * already be persistent. Identity rests solely on the generated id. Each name change is copied to
 * the inherited security object.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.acl.model.impl.AbstractSecuredObjectImpl;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMWindowState;
import com.dorsavik.cubem.model.Filter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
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

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

/**
 * Each query binds positional "?" parameters in the order they appear, so callers must pass values
 * in that order. Several queries sort by name, and the two CrossTab queries match the literal
 * string 'Chart' in mainViewMode, so they only find bookmarks whose view mode was set to exactly
 * that text.
 */
@Entity
@Table(name = "obj_em_bookmark")
@NamedQueries({
	@NamedQuery(name= "EMBookmark.selectAll", query="from EMBookmarkImpl e "),
	@NamedQuery(name= "EMBookmark.byName", query="from EMBookmarkImpl e where e.name = ? "),
	@NamedQuery(name= "EMBookmark.byACUserID", query="from EMBookmarkImpl e where e.acUser.id = ? "),
	@NamedQuery(name= "EMBookmark.byCubeMetaID", query="from EMBookmarkImpl e where e.cubeMeta.id = ? "),
	@NamedQuery(name= "EMBookmark.byFilterID", query="from EMBookmarkImpl e where e.filter.id = ? "),
	@NamedQuery(name= "EMBookmark.byEMChartStateID", query="from EMBookmarkImpl e where e.emChartState.id = ? "),
	@NamedQuery(name= "EMBookmark.byBookmarkStatus", query="from EMBookmarkImpl e where e.status = ? "),
	
	@NamedQuery(name= "EMBookmark.byCubeAndTypeAndStatus", query="from EMBookmarkImpl e where e.cubeMeta.id = ? and e.type = ? and e.status = ? order by e.name "),
	
	@NamedQuery(name= "EMBookmark.byCubeMetaIDAndBookmarkStatus", query="from EMBookmarkImpl e where e.cubeMeta.id = ? and e.status = ? order by e.name "),
	@NamedQuery(name= "EMBookmark.byCubeMetaIDAndStatusAndACUserID", query="from EMBookmarkImpl e where e.cubeMeta.id = ? and e.status = ? and e.acUser.id = ? "),
	@NamedQuery(name= "EMBookmark.byCubeMetaIDAndStatusAndACUserIDAndName", query="from EMBookmarkImpl e where e.cubeMeta.id = ? and e.status = ? and e.acUser.id = ? and e.name = ? "),
	@NamedQuery(name= "EMBookmark.byCubeMetaIDAndNameanduserandType", query="from EMBookmarkImpl e where e.cubeMeta.id = ?  and e.name = ?  and e.acUser.id = ? "),
	@NamedQuery(name= "EMBookmark.byCubeMetaIDAndName", query="from EMBookmarkImpl e where e.cubeMeta.id = ?  and e.name = ? "),
	@NamedQuery(name= "EMBookmark.byCubeMetaIDAndTypeAndStatusAndACUserID", query="from EMBookmarkImpl e where e.cubeMeta.id = ? and e.type = ? and e.status = ? and e.acUser.id = ? "),
	@NamedQuery(name= "EMBookmark.byCubeMetaIDAndACUserID", query="from EMBookmarkImpl e where e.cubeMeta.id = ? and e.acUser.id = ? "),
	@NamedQuery(name= "EMBookmark.byCubeMetaIDAndTypeAndStatusAndNameLike", query="from EMBookmarkImpl e where e.cubeMeta.id = ? and e.type = ? and e.status = ? and e.name like ? order by e.name "),
	@NamedQuery(name= "EMBookmark.byCubeMetaIDAndTypeAndStatusAndNameNotLike", query="from EMBookmarkImpl e where e.cubeMeta.id = ? and e.type = ? and e.status = ? and e.name not like ? order by e.name "),
	@NamedQuery(name= "EMBookmark.byCubeMetaIDAndBookmarkType", query="from EMBookmarkImpl e where e.cubeMeta.id = ? and e.type = ? "),
	@NamedQuery(name= "EMBookmark.byCubeMetaIDAndOfCrossTabType", query="from EMBookmarkImpl e where e.cubeMeta.id = ? and e.mainViewMode = 'Chart' "),
	@NamedQuery(name= "EMBookmark.byCubeMetaIDAndOfCrossTabTypeAndChartNameBeginsWith", query="from EMBookmarkImpl e where e.cubeMeta.id = ? and e.mainViewMode = 'Chart' and e.emChartState.chartName like ? order by e.emChartState.chartName desc")
	
}) 

public class EMBookmarkImpl extends AbstractSecuredObjectImpl implements EMBookmark{

	private static final long serialVersionUID = -7465498014372717340L;
  	
	private String id;
    private String name;
    private String description;
    private boolean hasDropped;
    private String droppedMembers;
    // Type and status start as the UNDEFINED constants, so their non-null columns get a value even
    // on a bookmark whose setters were never called.
    private EMBookmarkType type = EMBookmarkType.TYPE_UNDEFINED;
    private EMBookmarkStatus status = EMBookmarkStatus.STATUS_UNDEFINED;
    private Date dateCreated;
    private Date dateLastUpdated;
    private String mainViewMode;
    // These lists start empty so that addWindowStates and getWindowStateByDimensionName work on a
    // new, unsaved bookmark; on load Hibernate installs its own collections through the setters.
    private List<EMWindowState> windowStates = new ArrayList<EMWindowState>( 0 );
    private List<EMFeedback> emFeedbacks = new ArrayList<EMFeedback>( 0 );
    private ACUser acUser;
	private CubeMeta cubeMeta;
    private Filter filter;
    private EMChartState emChartState;
    private Filter searchMembers;
    
    private Date lastAccessedDate;
    private ACUser lastAccessedBy;

    public EMBookmarkImpl(){
    	
    }

    // The id is assigned by Hibernate's uuid generator on first save, so it is null until then;
    // updatable=false keeps it fixed afterwards.
    @Id
    @GeneratedValue( generator = "system-uuid" )
    @GenericGenerator( name = "system-uuid", strategy = "uuid" )
    @Column( name = "EM_BOOKMARK_ID", unique = true, nullable = false, insertable = true, updatable = false, length = 50 )
    public String getId(){
        return id;
    }

    public void setId( String id ){
        this.id = id;
    }
    
    @Column( name = "FNAME", unique = false, nullable = true, insertable = true, updatable = true )
    public String getName(){
        return name;
    }
    
    // The name is also copied to the inherited securityObject, so this throws a
    // NullPointerException if that field is null when called.
    public void setName( String name ){
        this.name = name;
        this.securityObject.setName( name );
    }
    
    @Column( name = "BOOKMARK_DESC", unique = false, nullable = true, insertable = true, updatable = true )
	public String getDescription(){
		return description;
	}
	
	public void setDescription( String description ){
		this.description = description;
	}

	@Temporal( TemporalType.TIMESTAMP )
    @Column( name = "DATE_CREATED", unique = false, nullable = true, insertable = true, updatable = true, length = 0 )
	public Date getDateCreated(){
		return dateCreated;
	}
	
	public void setDateCreated( Date dateCreated ){
		this.dateCreated = dateCreated;
	}
	
	@Temporal( TemporalType.TIMESTAMP )
    @Column( name = "DATE_LAST_UPDATED", unique = false, nullable = true, insertable = true, updatable = true, length = 0 )
	public Date getDateLastUpdated(){
		return dateLastUpdated;
	}
	
	public void setDateLastUpdated( Date dateLastUpdated ){
		this.dateLastUpdated = dateLastUpdated;
	}
	
	@Column( name = "MAIN_VIEW_MODE", unique = false, nullable = true, insertable = true, updatable = true )
	public String getMainViewMode(){
		return mainViewMode;
	}
	
	public void setMainViewMode( String mainViewMode ){
		this.mainViewMode = mainViewMode;
	}
	
	// Ordinal storage writes each constant's position, so reordering or inserting constants in
	// EMBookmarkType or EMBookmarkStatus changes what existing rows mean; the same holds for
	// status below.
	@Column( name = "BOOKMARK_TYPE", unique = false, nullable = false, insertable = true, updatable = true )
    @Enumerated( EnumType.ORDINAL )
	public EMBookmarkType getType(){
		return type;
	}

	public void setType( EMBookmarkType type ){
		this.type = type;
	}
	
	@Column( name = "BOOKMARK_STATUS", unique = false, nullable = false, insertable = true, updatable = true )
    @Enumerated( EnumType.ORDINAL )
	public EMBookmarkStatus getStatus(){
		return status;
	}

	public void setStatus( EMBookmarkStatus emBookmarkStatus ){
		this.status = emBookmarkStatus;
	}
	
	// The filter belongs to this bookmark: with CascadeType.ALL it is saved, merged and deleted
	// together with it.
	@OneToOne( cascade = CascadeType.ALL, fetch = FetchType.LAZY, targetEntity = FilterImpl.class)
	@JoinColumn( name = "FILTER_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public Filter getFilter(){
		return filter;
	}

	public void setFilter( Filter filter ){
		this.filter = filter;
	}

	// No cascade here, so the search-members filter must be persisted separately before the
	// bookmark is saved, and several bookmarks may point at the same row.
	@ManyToOne( cascade = {}, fetch = FetchType.LAZY, targetEntity = FilterImpl.class)
	@JoinColumn( name = "SEARCH_MEMBERS_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public Filter getSearchMembers(){
		return searchMembers;
	}

	public void setSearchMembers( Filter searchMembers ){
		this.searchMembers = searchMembers;
	}
	
	@Column(name="HAS_DROPPED_MEMBERS",unique=false,nullable=false,insertable=true,updatable=true)
	public boolean isHasDropped(){
		return hasDropped;
	}

	public void setHasDropped( boolean hasDropped ){
		this.hasDropped = hasDropped;
	}

	@Column( name = "DROPPED_MEMBERS", unique = false, nullable = true, insertable = true, updatable = true, length=65535)
	public String getDroppedMembers(){
		return droppedMembers;
	}
	
	public void setDroppedMembers( String droppedMembers ){
		this.droppedMembers = droppedMembers;
	}
	
	// The chart state is saved and deleted with the bookmark; the CrossTab named queries filter
	// and sort on its chartName.
	@OneToOne( cascade = CascadeType.ALL, fetch = FetchType.LAZY, targetEntity = EMChartStateImpl.class )
	@JoinColumn( name = "CHART_STATE_ID", nullable = true )
	public EMChartState getEmChartState(){
		return emChartState;
	}

	public void setEmChartState( EMChartState emChartState ){
		this.emChartState = emChartState;
	}

	// mappedBy means each EMWindowState row holds the foreign key, so a window state must point
	// back to this bookmark to be linked. DELETE_ORPHAN deletes rows removed from this list, and
	// rows load sorted by displayOrder.
	@OneToMany( cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "emBookmark", targetEntity = EMWindowStateImpl.class)
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	@OrderBy("displayOrder")
	public List<EMWindowState> getWindowStates(){
		return windowStates;
	}
	
	@OneToMany( cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "emBookmark", targetEntity = EMFeedbackImpl.class)
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	public List<EMFeedback> getEmFeedbacks(){
		return emFeedbacks;
	}
	
	public void setEmFeedbacks( List<EMFeedback> emFeedbacks ){
		this.emFeedbacks = emFeedbacks;
	}

	@Transient
    public EMWindowState getWindowStateByDimensionName( String dimName ){
        // Linear scan that returns the first window state whose dimension name equals dimName, or
        // null if none matches; a null dimName never matches. Every window state must have a
        // dimension meta with a non-null name, or this throws a NullPointerException.
        for( EMWindowState w : windowStates ){
            if( w.getDimensionMeta().getName().equals( dimName ) ){
                return w;
            }
        }
        return null;
    }

	// Because the annotations sit on the getters, Hibernate uses property access and calls this
	// private setter to put its persistent collection in place.
	@SuppressWarnings( "unused" )
    private void setWindowStates( List<EMWindowState> windowStates ){
        this.windowStates = windowStates;
    }
    @SuppressWarnings( "unused" )
	public void addWindowStates( EMWindowState windowState){
        windowStates.add( windowState );
        windowState.setEmBookmark( this );
    }
    
	// The owner is required, and updatable=false means a later setAcUser on a saved bookmark is
	// never written to the database.
	@ManyToOne( cascade = {}, fetch = FetchType.LAZY, targetEntity = ACUserImpl.class)
	@JoinColumn( name = "ACUSER_ID", unique = false, nullable = false, insertable = true, updatable = false)
	public ACUser getAcUser(){
		return acUser;
	}

	public void setAcUser( ACUser acUser ){
		this.acUser = acUser;
	}

	// Every bookmark must belong to a cube before it can be inserted; unlike the owner, the cube
	// can be changed later.
	@ManyToOne( cascade = {}, fetch = FetchType.LAZY, targetEntity = CubeMetaImpl.class)
	@JoinColumn( name = "CUBE_META_ID", unique = false, nullable = false, insertable = true, updatable = true)
	public CubeMeta getCubeMeta(){
		return cubeMeta;
	}

	public void setCubeMeta( CubeMeta cubeMeta ){
		this.cubeMeta = cubeMeta;
	}

	@Override
	public final int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( getId() == null ) ? 0 : getId().hashCode() );
		return result;
	}

	@Override
	public final boolean equals( Object obj ){
		if( this == obj )
		return true;
		if( obj == null )
		return false;
		if( !( obj instanceof EMBookmark ) )
		return false;
		final EMBookmark other = (EMBookmark)obj;
		if( ( this.getId() == null ) || ( other.getId() == null ) )
		return false;
		return this.getId().equals( other.getId() );
	}

	@Transient
	public String getSecurityClassName(){
		return EMBookmark.class.getName();
	}
	
	// TemporalType.DATE keeps only the calendar day and drops the time. The column is non-null, so
	// this must be set before the bookmark is saved.
	@Temporal( TemporalType.DATE )
    @Column( name = "LAST_ACCESSED_DATE", unique = false, nullable = false, insertable = true, updatable = true, length = 0 )
	public Date getLastAccessedDate(){
		return lastAccessedDate;
	}
	
	public void setLastAccessedDate( Date date ){
		this.lastAccessedDate = date;
	}
	
	// Unlike the owner, this join column is nullable and updatable, so a bookmark can be saved
	// before anyone has accessed it.
	@ManyToOne( cascade = {}, fetch = FetchType.LAZY, targetEntity = ACUserImpl.class)
	@JoinColumn( name = "LAST_ACCESSED_BY")
	public ACUser getLastAccessedBy(){
		return lastAccessedBy;
	}

	public void setLastAccessedBy( ACUser acUser ){
		this.lastAccessedBy = acUser;
	}
	
}
