/*
 * Persists a crosstab chart configuration in obj_em_chart_state: name, size, percentage and
 * override flags, category, chosen measures through a join table, and ordered row and column
 * dimension details. View type, chart type and the measures to display are held in memory only.
 * Combined dimension lists and the legacy-crosstab flag are derived from the row and column lists
 * on each call. Equality rests on the generated id alone, as in the bookmark entity.
 */
package com.dorsavik.cubem.model.impl;

import com.melnenix.charts.ChartType;
import com.melnenix.viewer.ReportViewType;
import com.dorsavik.cubem.model.CrosstabChartSize;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMCrossTabDimensionDetails;
import com.dorsavik.cubem.model.MeasureMeta;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name="obj_em_chart_state")
@NamedQueries({
	// Counts the chart states whose measure set contains the given measure meta, so a caller can
	// tell whether that measure is still in use.
	@NamedQuery( name = "EMChartState.selectCountByMeasureMeta", query = "select count(*) from EMChartStateImpl cs join cs.measures m where m = ?")
})
public class EMChartStateImpl implements EMChartState{

	private static final long serialVersionUID = -2004947110560447639L;
	
	private String id;
	private String chartName;
	private CrosstabChartSize chartSize;
	private boolean asPercentage;
	private boolean isOverride;
	// A LinkedHashSet keeps measures in insertion order in memory and drops duplicates by their
	// equals.
	private Set<MeasureMeta> measures= new LinkedHashSet<MeasureMeta>( 0 );
	private List<EMCrossTabDimensionDetails> rowDimensions= new ArrayList<EMCrossTabDimensionDetails>( 0 );
	private List<EMCrossTabDimensionDetails> columnDimensions= new ArrayList<EMCrossTabDimensionDetails>( 0 );
	// Stored in a non-null column; a chart state whose category was never set is saved with 0.
	private int categoryId;
	private ChartType chartType;
	private ReportViewType viewType;
	private String[] measuresToDisplay;
    
    
	public EMChartStateImpl(){
		
	}
	
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name="system-uuid", strategy = "uuid")
	@Column( name = "EM_CHART_STATE_ID", unique = true, nullable = false, insertable = true, updatable = true , length = 50)
	public String getId(){
		return id;
	}

	public void setId( String id ){
		this.id = id;
	}

	// updatable=false means a renamed chart keeps its original name in the database after the
	// first insert.
	@Column( name = "CHART_NAME", insertable = true, updatable = false )
	public String getChartName(){
		return chartName;
	}

	public void setChartName( String chartName ){
		this.chartName = chartName;
	}
	
	@Column( name = "AS_PERCENTAGE", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isAsPercentage(){
		return asPercentage;
	}

	public void setAsPercentage( boolean asPercentage ){
		this.asPercentage = asPercentage;
	}
    
	@Column(name = "CHART_SIZE", unique = false, nullable = true, insertable = true, updatable = true)
	@Enumerated(EnumType.STRING)
	public CrosstabChartSize getChartSize(){
		return chartSize;
	}

	public void setChartSize( CrosstabChartSize chartSize ){
		this.chartSize = chartSize;
	}
	
	@Column(name="IS_OVERRIDE")
	public boolean isOverride(){
		return isOverride;
	}

	public void setOverride( boolean isOverride ){
		this.isOverride = isOverride;
	}
	
	@Column( name = "CATEGORY_ID", unique = false, nullable = false, insertable = true, updatable = true)
	public int getCategoryId(){
		return categoryId;
	}

	public void setCategoryId( int categoryId ){
		this.categoryId = categoryId;
	}
	
	// There is no cascade, so the measure metas must already be persistent; only the join-table
	// rows follow this set.
	@ManyToMany(fetch= FetchType.LAZY,targetEntity =MeasureMetaImpl.class)
	@JoinTable(name="ref_chart_state_measure_meta",joinColumns = @JoinColumn( name="CHART_STATE_ID"),inverseJoinColumns =@JoinColumn(name = "MEASURE_META_ID"))
	public Set<MeasureMeta> getMeasures(){
		return measures;
	}

	public void setMeasures( Set<MeasureMeta> measures ){
		this.measures = measures;
	}

	// Row and column details map to different implementation classes but both point back through
	// emChartState, which owns the foreign key; they load sorted by sequenceNumber and cascade
	// with this chart state.
	@OneToMany(cascade=CascadeType.ALL,targetEntity=EMCrossTabRowDimensionDetailsImpl.class,mappedBy="emChartState",fetch=FetchType.LAZY)
	@OrderBy("sequenceNumber ASC")
	public List<EMCrossTabDimensionDetails> getRowDimensions(){
		return rowDimensions;
	}

	public void setRowDimensions( List<EMCrossTabDimensionDetails> rowsDimension ){
		this.rowDimensions = rowsDimension;
	}

	@OneToMany(cascade=CascadeType.ALL,targetEntity=EMCrossTabColumnDimensionDetailsImpl.class,mappedBy="emChartState",fetch=FetchType.LAZY)
	@OrderBy("sequenceNumber  ASC")
	public List<EMCrossTabDimensionDetails> getColumnDimensions(){
		return columnDimensions;
	}

	public void setColumnDimensions( List<EMCrossTabDimensionDetails> columnsDimension ){
		this.columnDimensions = columnsDimension;
	}
	

	@Transient
	public List<DimensionMeta> getDimensionMetas(){
		// Row dimensions come first, then column dimensions, each in list order. For example, rows
		// [A, B] and columns [C] give [A, B, C].
		List<DimensionMeta> dims=new ArrayList<DimensionMeta>( rowDimensions.size()+columnDimensions.size() );
		for( EMCrossTabDimensionDetails d:rowDimensions ){
			dims.add( d.getDimensionMeta() );
		}
		for( EMCrossTabDimensionDetails d:columnDimensions ){
		    dims.add( d.getDimensionMeta()   );
		}
		return dims;
	}
	
	@Transient
	public List<String> getDimensionNames(){
		// Same order as getDimensionMetas, but names instead of metas; every detail must carry a
		// dimension meta, or this throws a NullPointerException.
		List<String> dims = new ArrayList<String>( rowDimensions.size()+columnDimensions.size() );
		for( EMCrossTabDimensionDetails d:rowDimensions ){
			dims.add( d.getDimensionMeta().getName() );
		}
		for( EMCrossTabDimensionDetails d:columnDimensions ){
			dims.add( d.getDimensionMeta().getName()   );
		}
		return dims;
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
		if( !( obj instanceof EMChartState ) )
			return false;
		final EMChartState other = (EMChartState)obj;
		if( ( this.getId() == null ) || ( other.getId() == null ) )
			return false;
		return this.getId().equals( other.getId() );

	}
	
	// View type, chart type and measuresToDisplay are @Transient, so they are lost when the chart
	// state is reloaded from the database.
	@Transient
	public ReportViewType getViewType(){
		return viewType;
	}
	public void setViewType( ReportViewType type ){
		this.viewType = type;
	}
	
	@Transient
	public ChartType getChartType(){
		return chartType;
	}
	public void setChartType( ChartType type ){
		this.chartType = type;
	}

	@Transient
	public String[] getMeasuresToDisplay(){
		return measuresToDisplay;
	}

	public void setMeasuresToDisplay( String[] measuresToAdd ){
		this.measuresToDisplay = measuresToAdd;
	}
	
	@Transient
	public boolean isLegacyCrossTab(){
		// A crosstab counts as legacy unless either axis has more than two dimensions. For
		// example, 2 rows and 2 columns give true, while 1 row and 3 columns give false; a null
		// list counts as not exceeding the limit.
		if( ( this.rowDimensions != null && this.rowDimensions.size() > 2 ) || ( this.columnDimensions != null && this.columnDimensions.size() > 2 ) ){
		  return false;
		}
		return true;
	}
	
	// isLegacyCrossTab computes its answer from the dimension lists, so this setter keeps no
	// state.
	public void setLegacyCrossTab( boolean isLegacyCrossTab ){
	}
	
}
