/*
 * Holds the settings of one calculation field of a rebate model: its key, linked field, model
 * type, specific dimension and plugin. RebateModelUtil.getCalcFields builds one instance per
 * calculation row and keys the map by getKey().
 */
package kd.occ.occpibc.engine.common.rebate;

import java.io.Serializable;

public class CalFieldInfo implements Serializable {
	private static final long serialVersionUID = -3555323437517878840L;

	/**
	 * The constructor leaves plugin null. It is set only through setPlugin, and getCalcFields
	 * never calls that.
	 */
	public CalFieldInfo(String key, String field, String modeltype, String specDim) {
		super();
		this.key = key;
		this.field = field;
		this.modelType = modeltype;
		this.specDim = specDim;
	}

	String key;
	String field;
	String modelType;
	String specDim;
	String plugin;

	public String getKey() {
		return key;
	}

	/**
	 * Each setter returns this, so several settings can be chained on one instance.
	 */
	public CalFieldInfo setKey(String key) {
		this.key = key;
		return this;
	}

	public String getField() {
		return field;
	}

	public CalFieldInfo setField(String field) {
		this.field = field;
		return this;
	}

	public String getModelType() {
		return modelType;
	}

	public CalFieldInfo setModelType(String modelType) {
		this.modelType = modelType;
		return this;
	}

	public String getSpecDim() {
		return specDim;
	}

	public CalFieldInfo setSpecDim(String specDim) {
		this.specDim = specDim;
		return this;
	}
	
	public String getPlugin() {
		return plugin;
	}

	public CalFieldInfo setPlugin(String plugin) {
		this.plugin = plugin;
		return this;
	}

}
