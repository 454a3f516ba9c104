/*
 * Reads a loaded rebate model record and its source-bill mapping records to get what the
 * calculation engine needs. That covers the model metadata's entity id and defined fields, the
 * calculation-field settings keyed by calc property id, the fields grouped by dimension, and the
 * dimension properties. It also maps each model property to a source-bill column. Every method is
 * static and keeps no state. The source-bill accessors throw KDBizException on a null record
 * before they read any field.
 */
package kd.occ.occpibc.engine.common.rebate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.occ.ocbase.common.util.EntityUtil;
import kd.occ.ocbase.common.util.StringUtils;
import kd.occ.occpibc.engine.common.util.EngineUtil;

public class RebateModelUtil {

	/****
	 * 服务类
	 ********/


	public static final DynamicObject getModelMetadata(DynamicObject rebateModel) {
		return rebateModel.getDynamicObject(RebateModelFormConst.F_MetadataId);
	}
	
	public static final String getModelEntityId(DynamicObject rebateModel) {
		DynamicObject metadata = getModelMetadata( rebateModel);
		if(metadata != null) {
			// The metadata's primary key is the entity form id, cast to String.
			return (String) metadata.getPkValue();
		}
		// An empty string, not null, means no metadata is set; callers test it with isEmpty or
		// isNotEmpty.
		return "";
	}
	
	public static final List<IDataEntityProperty> getModelMetadatasProperties(DynamicObject rebateModel){
		String formId = getModelEntityId(rebateModel);
		if(StringUtils.isEmpty(formId)) {
			return new ArrayList<IDataEntityProperty>(1);
		}
		
		return EngineUtil.getEntityAllDefinedField(formId);
	}
	
	public static final DynamicObjectCollection getBotpPropertis(DynamicObject sourceBill) {
		// Throws KDBizException when the source record is null, before the entry collection is
		// read.
		checkSourceBill(sourceBill);
		return sourceBill.getDynamicObjectCollection(RebateSourceFormConst.F_Propertisentity);
	}
	
	
	public static final String getSourceBillEntityId(DynamicObject sourceBill) {
		checkSourceBill(sourceBill);
		return (String) sourceBill.getDynamicObject(RebateSourceFormConst.F_SourceBill).getPkValue();
	}
	
	public static final String getBotpRebateModelPropertyId(DynamicObject botpObject) {
		return botpObject.getString(RebateSourceFormConst.F_RebatePropid);
	}
	
	public static final String getBotpSourceBillPropertyId(DynamicObject botpObject) {
		return botpObject.getString(RebateSourceFormConst.F_SourceFieldid);
	}
	
	private static final void checkSourceBill(DynamicObject sourceBill) {
		if (sourceBill == null) {
			throw new KDBizException("rebate source is null");
		}
	}

	/***** 计算模型相关方法 *****/
	
	/**
	 * 获取计算模型所有属性
	 * 
	 * @param rebateModel
	 * @return
	 */
	public static final List<IDataEntityProperty> getCalcModelFieldList(DynamicObject rebateModel) {
		
		// 元数据
		String formId = getModelEntityId(rebateModel);

		if(StringUtils.isNotEmpty(formId)){
			return EngineUtil.getEntityAllDefinedField(formId);
		}
		
		return new ArrayList<IDataEntityProperty>(0);
	}
	
	public static final Map<String, CalFieldInfo> getCalcFields(DynamicObject rebateModel){
		Map<String, CalFieldInfo> ret = new HashMap<>(6);
		
		if(rebateModel == null) {
			return ret;
		}
		
		// Returns the map built by toMap, not the empty ret map. Collectors.toMap throws
		// IllegalStateException if two calculation rows share the same calc property id. Plugin is
		// not filled in here.
		return rebateModel.getDynamicObjectCollection(RebateModelFormConst.F_CalcPropEntry).stream()
				.map(v -> new CalFieldInfo(v.getString(RebateModelFormConst.F_CalcPropId),
						v.getString(RebateModelFormConst.F_LinkPropId),
						v.getString(RebateModelFormConst.F_CalModelType),
						v.getString(RebateModelFormConst.F_SpecDimField)
						)
						)
				.collect(Collectors.toMap(v -> v.getKey(), v -> v));
	}

	public static final Map<String, CalFieldInfo> getCalcFields(DynamicObject rebateModel, String[] expVariables){
		// A null or empty variable array returns an empty map without reading the model.
		if(expVariables == null || expVariables.length == 0) {
			return new HashMap<>(1);
		}

		Map<String, CalFieldInfo> allCalcFields = getCalcFields(rebateModel);
		List<String> expVariableList = Arrays.asList(expVariables);
		// Keeps only the entries whose key is among the variables. For example, calc fields {amt,
		// qty} with variables ["amt", "x"] give {amt}.
		return allCalcFields.entrySet().stream().filter(v -> expVariableList.contains(v.getKey()))
				.collect(Collectors.toMap(v -> v.getKey(), v -> v.getValue()));
	}
	
	public static final Map<String, List<String>> getCalFieldsByDimension(DynamicObject rebateModel, String defaultDimension){
		Map<String, List<String>> ret = new HashMap<>();
		
		if(rebateModel == null) {
			return ret;
		}
		
		DynamicObjectCollection calPropertyCollection = rebateModel.getDynamicObjectCollection(RebateModelFormConst.F_CalcPropEntry);
		
		for(DynamicObject calProperty : calPropertyCollection) {
			
			// Only a null dimension falls back to the default; an empty string forms its own
			// group. For example, rows (amt, null) and (qty, "customer") with default "org" give
			// {org: [amt], customer: [qty]}.
			String dim = calProperty.getString(RebateModelFormConst.F_SpecDimField) == null ? defaultDimension : calProperty.getString(RebateModelFormConst.F_SpecDimField);
			
			List<String> fields = ret.get(dim);
			
			if(fields == null) {
				fields = new ArrayList<>(2);
				ret.put(dim, fields);
			}
			
			fields.add(calProperty.getString(RebateModelFormConst.F_CalcPropId));
		}
		
		return ret;
	}
	
	/***
	 * 获取维度信息
	 * @param rebateModel
	 * @return
	 */
	public static final List<String> getDimension(DynamicObject rebateModel){
		// Maps each defined field name to its display name; only the keys are used below. toMap
		// throws if two fields share a name.
		Map<String, String> calcModelPropertiesMap = getCalcModelFieldList(rebateModel).stream().collect(Collectors.toMap(v -> v.getName(), v -> v.getDisplayName().getLocaleValue()));
		// A dimension is a property row whose type is "a", ignoring case, and whose prop id is a
		// defined field of the model metadata. The result keeps the entry row order.
		return rebateModel.getDynamicObjectCollection(RebateModelFormConst.F_PropertyEntry)
				.stream()
				.filter(v -> v.getString(RebateModelFormConst.F_PropertyType).equalsIgnoreCase("a") && calcModelPropertiesMap.containsKey(v.getString(RebateModelFormConst.F_PropId))
						)
				.map(x -> x.getString(RebateModelFormConst.F_PropId))
				.collect(Collectors.toList());
	}
	
	/**
	 * 获取返利的数据集圈
	 * 
	 * @param rebateModel
	 * @return
	 */
	public static final Map<String, DynamicObject> getRebateModelProperties(DynamicObject rebateModel) {
		// Keys each property row by its prop id; a repeated prop id makes toMap throw
		// IllegalStateException.
		return rebateModel.getDynamicObjectCollection(RebateModelFormConst.F_PropertyEntry)
				.stream().collect(Collectors.toMap(v -> v.getString(RebateModelFormConst.F_PropId), v -> v));
	}

	/***
	 * 获取botp的关联关系
	 * @param sourceBill
	 * @return
	 */
	public static final Map<String, String> getBotpProperties(DynamicObject sourceBill) {
		DynamicObjectCollection properties = RebateModelUtil.getBotpPropertis(sourceBill);
		String sourceEntityId = RebateModelUtil.getSourceBillEntityId(sourceBill);
		MainEntityType sourceEntityType = EntityUtil.getMainEntityType(sourceEntityId);
		Map<String, String> propertiesMap = new HashMap<>();
		for (DynamicObject property : properties) {
			// The source field id is turned into its full column id through the source bill's main
			// entity type.
			String sourcePropertyId = EntityUtil.getColFullId(sourceEntityType, RebateModelUtil.getBotpSourceBillPropertyId(property));
			String rebateModelPropertyId = RebateModelUtil.getBotpRebateModelPropertyId(property);
			// When two rows name the same model property, the later row overwrites the earlier
			// one.
			propertiesMap.put(rebateModelPropertyId, sourcePropertyId);
		}
		
		return propertiesMap;
	}
}
