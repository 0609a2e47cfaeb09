/*
 * Maps one row of column_meta, a column linked to a dimension, a fact or both, as a secured object
 * whose access-control name follows the column's full display name. The setters for name, display
 * name and the two parent links rebuild that name through getFullDisplayName, which puts the
 * dimension display name or FACT in front of the column's display name. Identity rests on the
 * generated id alone, and the named queries fetch columns by security object, dimension or fact.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.acl.model.impl.AbstractSecuredObjectImpl;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.FactMeta;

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
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "column_meta")
@NamedQueries({
    // Each filtered query takes one positional parameter, the id of the related security object,
    // dimension meta or fact meta.
    @NamedQuery(name = "ColumnMeta.selectAll", query = "from ColumnMetaImpl c "),
    @NamedQuery(name = "ColumnMeta.byACObjectID", query = "from ColumnMetaImpl c where c.securityObject.id = ? "),
    @NamedQuery(name = "ColumnMeta.byDimensionMetaID", query = "from ColumnMetaImpl c where c.dimensionMeta.id = ? "),
    @NamedQuery(name = "ColumnMeta.byFactMetaID", query = "from ColumnMetaImpl c where c.factMeta.id = ? ") 
})
public class ColumnMetaImpl extends AbstractSecuredObjectImpl  implements ColumnMeta {
	
	// Hashes only the id, so an unsaved column with a null id hashes to 31, and its hash changes
	// once an id is assigned.
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ColumnMeta)) {
            return false;
        }

        ColumnMeta other = (ColumnMeta) obj;

        if (id == null) {
            if (other.getId() != null) {
                return false;
            }
        } else if (!id.equals(other.getId())) {
            return false;
        }
        return true;
    }
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String name;					// Column Name
	private String tableName;
	private String displayName;				// Column Display name
	private String columnMetaType;			// Column Meta type
	private int size;						// Column size
	private String fieldName;				// Column Field name in SDM	
	private int type;						// Column type
	private boolean visible;				// When true the column is shown in Report Drilldown
	private boolean indexed;				// When true the column requires Factlist index
	private boolean editable = true;		// When true, the column is editable in column meta management UI
	
	private DimensionMeta dimensionMeta;
	private FactMeta factMeta;
	
	/**
	 * Primary Key for the column.
	 **/
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "COLUMN_META_ID")
	public String getId() {
		// Filled by the Hibernate uuid generator when the entity is first saved; null until then.
		return this.id;
	}
	
	public void setId(String val) {
		this.id = val;
	}

	/**
	 * Name of the column
	 */
	@Column(name = "NAME")
	public String getName() {
		return name;
	}
	
	public void setName(String val) {
		this.name = val;
		// Needs securityObject to be set already, since it is dereferenced directly; the name
		// passed comes from getFullDisplayName, which uses the display name and parent, not this
		// column name.
		securityObject.setName(getFullDisplayName());
	}
	
	@Column(name = "TABLE_NAME")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Display name for the column/measure to show in UI
	 */
	@Column(name = "DISPLAY_NAME", unique = false, nullable = true, insertable = true, updatable = true)
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String val) {
		this.displayName = val;
		// The null check lets the display name be set before a security object is attached.
		if (securityObject != null) {
			securityObject.setName(getFullDisplayName());
		}
	}

	@Column(name = "COLUMN_META_TYPE", unique = false, nullable = true, insertable = true, updatable = true)
	public String getColumnMetaType() {
		return columnMetaType;
	}

	public void setColumnMetaType(String val) {
		this.columnMetaType = val;
	}
	
	@Column(name = "COL_SIZE", unique = false, nullable = false, insertable = true, updatable = true)
	public int getSize() {
		return size;
	}

	public void setSize(int val) {
		this.size = val;
	}
	
	/**
	 * Name of the column in the underlying SDM cube
	 */
	@Column(name = "FIELD_NAME", unique = false, nullable = true, insertable = true, updatable = true)
	public String getFieldName() {
		return this.fieldName;
	}
	
	public void setFieldName(String val) {
		this.fieldName = val;
	}
	
	/**
	 * Type of the Column/Measure
	 */
	@Column(name = "COL_TYPE", unique = false, nullable = false, insertable = true, updatable = true)
	public int getType() {
		return this.type;
	}
	
	public void setType(int val) {
		this.type = val;
	}

	/**
	 * To decide if the column is visible in the Report drilldown panel.
	 */
	@Column(name = "FVISIBLE", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean val) {
		this.visible = val;
	}
	
	/**
	 * Should the column be indexed in SDM.
	 */
	@Column(name = "FINDEXED", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isIndexed() {
		return indexed;
	}

	public void setIndexed(boolean val) {
		this.indexed = val;
	}

	@Column(name = "F_EDITABLE", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isEditable() {
		return editable;
	}
	
	public void setEditable(boolean val) {
		this.editable = val;
	}
	
	// Lazy and without cascade, so saving a column never saves or updates its dimension; the
	// dimension loads on first access.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, optional = true, targetEntity=DimensionMetaImpl.class)
	@JoinColumn(name = "DIMENSION_META_ID")
	public DimensionMeta getDimensionMeta() {
		return this.dimensionMeta;
	}

	public void setDimensionMeta(DimensionMeta val) {
		this.dimensionMeta = val;
		// Refreshed here because the dimension display name is the prefix of the full display
		// name; securityObject must already be set.
		securityObject.setName(getFullDisplayName());
	}

	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, optional = true, targetEntity=FactMetaImpl.class)
	@JoinColumn(name = "FACT_META_ID")
	public FactMeta getFactMeta() {
		return this.factMeta;
	}

	public void setFactMeta(FactMeta val) {
		this.factMeta = val;
		// Refreshes the name because a fact parent supplies the FACT prefix when no dimension is
		// set.
		securityObject.setName(getFullDisplayName());
	}
	
	@Transient
	public String getFullDisplayName() {
		FactMeta factMeta = getFactMeta();
		DimensionMeta dimMeta = getDimensionMeta();
		// The dimension takes precedence over the fact: with dimension display name Region and
		// column display name Country the result is Region.Country, with only a fact FACT.Country,
		// and with neither just Country.
		String prefix = null;
		if (dimMeta != null) {
			prefix = dimMeta.getDisplayName();
		} else if (factMeta != null) {
			prefix = "FACT";
		}

		String fullName = "";
		if (prefix != null) {
			fullName += (prefix + ".");
		}

		// String concatenation writes a null display name as the text null.
		fullName += getDisplayName();
		
		return fullName;
	}
	
	@Override
	@Transient
	public String getSecurityClassName() {
		// Returns the interface name rather than the implementation class, so security lookups key
		// on ColumnMeta.
		return ColumnMeta.class.getName();
	}
	
}
