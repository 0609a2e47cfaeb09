/*
 * JPA entity for the ref_analytics table that ties one user to one analytic master record and
 * stores a report id, priority, expiration and status. The named queries select rows by master, by
 * user, by the master's cube meta, or only rows whose user is the master's own user. Mapping
 * annotations sit on the getters, so the provider reads and writes state through these getters and
 * setters. Identity, hashing and equality depend only on the generated id.
 */
package com.dorsavik.expensemap.analytic.impl;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.ReportStatus;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name="ref_analytics")
@NamedQueries({
	@NamedQuery(name="Analytic.selectAll", query="from AnalyticImpl a "),
	@NamedQuery(name="Analytic.byReportID", query="from AnalyticImpl a where a.master.id = ? "),
    @NamedQuery(name="Analytic.byACUserID", query="from AnalyticImpl a where a.acUser.id = ? "),
    @NamedQuery(name="Analytic.ownerAnalyticByReportID", query="from AnalyticImpl a where a.acUser.id = a.master.acUser.id and a.master.id = ? "),
    @NamedQuery(name="Analytic.byACUserIDAndReportID", query="from AnalyticImpl a where a.acUser.id = ? and a.master.id = ? "),
    @NamedQuery(name="Analytic.byCubeMetaIDAndACUserID", query="from AnalyticImpl a where a.master.cubeMeta.id= ? and a.acUser.id = ? "),
    @NamedQuery(name="Analytic.byReportIDAndEriReportID", query="from AnalyticImpl a where a.master.id = ? and eriReportId = ? "),
    @NamedQuery(name="Analytic.validOwnerAnalyticByCubeMetaId", query="from AnalyticImpl a where a.master.cubeMeta.id = ? and a.acUser = a.master.acUser and a.status != ?")    
})

public class AnalyticImpl implements Analytic {

	private Integer id;
	private String eriReportId;
	private String priority;
	private String expiration;
	private ReportStatus status;
	private AnalyticMaster master;
	private ACUser acUser;

	@Override
    @Id
	@GeneratedValue
	@Column(name="ID")		
	public Integer getId() {
		return this.id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	@Override
    @Column(name="ANALYTIC_ERI_REPORT_ID",length=50)
	public String getEriReportId() {
		return this.eriReportId;
    } 
	
	@Override
    public void setEriReportId(String erireportId) {
		this.eriReportId=erireportId;
    }
	
	@Override
    @Column(name="EXPIRATION",unique=false,nullable=true)
	public String getExpiration() {
		return this.expiration;
	}
	
	@Override
    public void setExpiration(String expiration){
		this.expiration=expiration;
	}
	
	@Override
    @Column(name="PRIORITY",unique=false,nullable=true,length=50)
	public String getPriority() {
		return this.priority;
	}
	
	@Override
    public void setPriority(String priority) {
		this.priority=priority;
	}
	
	// The enum is stored by constant name, not ordinal, so reordering ReportStatus constants
	// leaves stored rows readable; names must fit in 20 characters.
	@Override
    @Column(name = "status", length=20)
	@Enumerated(EnumType.STRING)
	public ReportStatus getStatus() {
		return this.status;
	}
	
	@Override
    public void setStatus(ReportStatus status) {
		this.status=status;
	}
	
	// targetEntity is required because the property type is the ACUser interface, which JPA cannot
	// map by itself.
	@Override
    @ManyToOne(targetEntity=ACUserImpl.class)
    @JoinColumn(name = "ACUSER_ID")		 
    public ACUser getAcUser() {
        return this.acUser;
    }
    
    @Override
    public void setAcUser(ACUser user) {
        this.acUser=user;
    }
    
    // Same reason as above: AnalyticMaster is an interface, so the concrete entity class is named
    // here.
    @Override
	@ManyToOne(targetEntity=AnalyticMasterImpl.class)
    @JoinColumn(name = "ANALYTIC_REPORT_ID")		
	public AnalyticMaster getMaster() {
		return this.master;
	}

	@Override
    public void setMaster(AnalyticMaster master) {
		this.master=master;
	}
    
    @Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends only on the id: a null id gives 31 and id 5 gives 31 + 5 = 36, so the
		// value changes once the id is generated.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Analytic))
			return false;
		Analytic other = (Analytic) obj;
		// Two different instances with null ids are never equal; any Analytic implementation with
		// the same non-null id is equal.
		if ((this.getId() != null) && (other.getId() != null)) {
			return getId().equals(other.getId());
		}
		return false;
	}
}
