package com.dorsavik.expensemap.model3.impl;

import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.OnlineFeedbackConfiguration;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Online feedback settings of a data set; shares the data set's primary key.
 */
@Entity
@Table(name = "online_feedback_configration")
public class OnlineFeedbackConfigurationImpl implements
		OnlineFeedbackConfiguration {

	/* persistent fields */
	private String id;
	/**
	 * Inverse side of the one-to-one mapped by onlineFeedbackConfiguration, so this class owns no
	 * join column; the row is linked only through the shared primary key.
	 */
	private DataSet dataSet;

	/**
	 * The four flags map to not-null boolean columns; as primitives they default to false on a new
	 * instance.
	 */
	private boolean addFeedbackEnabled;
	private boolean moveFeedbackEnabled;
	private boolean renameFeedbackEnabled;
	private boolean mapFeedbackEnabled;

	/**
	 * Each double below is paired with an int condition field of the same name; the pairs are
	 * stored in separate columns and are only kept together by that naming.
	 */
	private double weight;
	private double specificity;
	/**
	 * The condition fields are stored as raw ints with no range check here, so any value set is
	 * persisted as given.
	 */
	private int specificityConditon;
	private double time;
	private int timeConditon;
	private double addNodeDepth;
	private int addNodeDepthConditon;

	/**
	 * @return Returns the id.
	 * 
	 * @hibernate.id column="DS_ID" unsaved-value="null" type="string"
	 * @hibernate.generator-param name="property" value="dataSet"
	 * @hibernate.generator class="foreign"
	 */
	@Id
	@GeneratedValue(generator = "myForeignGenerator")
	@GenericGenerator(name = "myForeignGenerator", strategy = "foreign", parameters = { @Parameter(name = "property", value = "dataSet") })
	@Column(name = "DS_ID", unique = true, nullable = false)
	public String getId() {
		// The value comes from the "foreign" generator, which copies the id of dataSet at insert
		// time; dataSet must be set before the entity is saved, or no id can be generated.
		return this.id;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId(final String id) {
		// Setting the id by hand bypasses the foreign generator; it must equal the owning data
		// set's id, since DS_ID is both key and link.
		this.id = id;
	}

	/**
	 * @return Returns the object.
	 */
	@OneToOne(mappedBy = "onlineFeedbackConfiguration", targetEntity = DataSetImpl.class, optional = false)
	@PrimaryKeyJoinColumn
	public DataSet getDataSet() {
		// Mapped with optional = false, so a persisted configuration always has a data set.
		return this.dataSet;
	}

	/**
	 * @param dataSet
	 *            The object to set.
	 */
	public void setDataSet(final DataSet dataSet) {
		this.dataSet = dataSet;
	}

	/**
	 * @hibernate.property name="addFeedbackEnabled" column="add_feedback" not-null="true" type="boolean"
	 */
	@Column(name = "add_feedback")
	public boolean isAddFeedbackEnabled() {
		return addFeedbackEnabled;
	}

	/**
	 * @param addFeedbackEnabled
	 *            the addFeedbackEnabled to set
	 */
	public void setAddFeedbackEnabled(boolean addFeedbackEnabled) {
		this.addFeedbackEnabled = addFeedbackEnabled;
	}

	/**
	 * @hibernate.property name="moveFeedbackEnabled" column="move_feedback" not-null="true" type="boolean"
	 */
	@Column(name = "move_feedback")
	public boolean isMoveFeedbackEnabled() {
		return moveFeedbackEnabled;
	}

	/**
	 * @param moveFeedbackEnabled
	 *            the moveFeedbackEnabled to set
	 */
	public void setMoveFeedbackEnabled(boolean moveFeedbackEnabled) {
		this.moveFeedbackEnabled = moveFeedbackEnabled;
	}

	/**
	 * @hibernate.property name="renameFeedbackEnabled" column="rename_feedback" not-null="true" type="boolean"
	 */
	@Column(name = "rename_feedback")
	public boolean isRenameFeedbackEnabled() {
		return renameFeedbackEnabled;
	}

	/**
	 * @param renameFeedbackEnabled
	 *            the renameFeedbackEnabled to set
	 */
	public void setRenameFeedbackEnabled(boolean renameFeedbackEnabled) {
		this.renameFeedbackEnabled = renameFeedbackEnabled;
	}

	/**
	 * @hibernate.property name="mapFeedbackEnabled" column="map_feedback" not-null="true" type="boolean"
	 */
	@Column(name = "map_feedback")
	public boolean isMapFeedbackEnabled() {
		return mapFeedbackEnabled;
	}

	/**
	 * @param mapFeedbackEnabled
	 *            the mapFeedbackEnabled to set
	 */
	public void setMapFeedbackEnabled(boolean mapFeedbackEnabled) {
		this.mapFeedbackEnabled = mapFeedbackEnabled;
	}

	/**
	 * @hibernate.property name="weight" column="weight_value" not-null="true" type="double"
	 */
	@Column(name = "weight_value")
	public double getWeight() {
		return weight;
	}

	/**
	 * @param weight
	 *            the weight to set
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * @hibernate.property name="specificity" column="specificity_value" not-null="true" type="double"
	 */
	@Column(name = "specificity_value")
	public double getSpecificity() {
		return specificity;
	}

	/**
	 * @param specificity
	 *            the specificity to set
	 */
	public void setSpecificity(double specificity) {
		this.specificity = specificity;
	}

	/**
	 * @hibernate.property name="specificityConditon" column="specificity_condition" not-null="true" type="int"
	 */
	@Column(name = "specificity_condition")
	public int getSpecificityConditon() {
		return specificityConditon;
	}

	/**
	 * @param specificityConditon
	 *            the specificityConditon to set
	 */
	public void setSpecificityConditon(int specificityConditon) {
		this.specificityConditon = specificityConditon;
	}

	/**
	 * @hibernate.property name="time" column="time_value" not-null="true" type="double"
	 */
	@Column(name = "time_value")
	public double getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(double time) {
		this.time = time;
	}

	/**
	 * @hibernate.property name="timeConditon" column="time_condition" not-null="true" type="int"
	 */
	@Column(name = "time_condition")
	public int getTimeConditon() {
		return timeConditon;
	}

	/**
	 * @param timeConditon
	 *            the timeConditon to set
	 */
	public void setTimeConditon(int timeConditon) {
		this.timeConditon = timeConditon;
	}

	/**
	 * @hibernate.property name="addNodeDepth" column="add_node_depth_value" not-null="true" type="double"
	 */
	@Column(name = "add_node_depth_value")
	public double getAddNodeDepth() {
		return addNodeDepth;
	}

	/**
	 * @param addNodeDepth
	 *            the addNodeDepth to set
	 */
	public void setAddNodeDepth(double addNodeDepth) {
		this.addNodeDepth = addNodeDepth;
	}

	/**
	 * @hibernate.property name="addNodeDepthConditon" column="add_node_depth_condition" not-null="true" type="int"
	 */
	@Column(name = "add_node_depth_condition")
	public int getAddNodeDepthConditon() {
		return addNodeDepthConditon;
	}

	/**
	 * @param addNodeDepthConditon
	 *            the addNodeDepthConditon to set
	 */
	public void setAddNodeDepthConditon(int addNodeDepthConditon) {
		this.addNodeDepthConditon = addNodeDepthConditon;
	}
}
