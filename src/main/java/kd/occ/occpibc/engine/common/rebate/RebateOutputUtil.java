/*
 * Reads a rebate output configuration record and answers the engine's questions about it. These
 * are the target entity and its fields, the rebate model's entity id, the enabled configuration of
 * a model, and the botp entry rows grouped by hand type code. It also copies values from one data
 * object to another. Missing references are handled in two ways: the property reader returns an
 * empty list, while the form-id readers throw KDBizException.
 */
package kd.occ.occpibc.engine.common.rebate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.QueryUtil;
import kd.occ.occpibc.engine.common.util.EngineUtil;

public class RebateOutputUtil {

	/**
	 * 
	 * 获取目标所有实体字段
	 * 
	 * @param dataObject
	 * @return
	 */
	public static final List<IDataEntityProperty> getTargetProperties(DynamicObject dataObject) {
		DynamicObject targetObject = dataObject.getDynamicObject(RebateModelOutputConst.F_Target);

		if (targetObject == null) {
			// With no target, an empty list comes back, whereas getTargetFormId throws.
			return new ArrayList<IDataEntityProperty>();
		}
		return EngineUtil.getEntityAllDefinedField((String) targetObject.getPkValue());
	}

	public static final String getRebateModelFormId(DynamicObject dataObject) {
		DynamicObject rebateModel = dataObject.getDynamicObject(RebateModelOutputConst.F_RebateModel);

		if (rebateModel == null) {
			throw new KDBizException("请先选择返利计算模型");
		}
		// 获取返利计算模型基础的实体标识
		return RebateModelUtil.getModelEntityId(rebateModel);
	}

	public static final Map<String, IDataEntityProperty> getIdNameKey4Target() {
		List<IDataEntityProperty> properties = EngineUtil.getEntityAllDefinedField(RebateModelOutputConst.P_RebateTarget);
		// Each property is stored under both its internal name and its localized display name, so
		// either one finds it. A display name equal to another field's name overwrites that entry.
		Map<String, IDataEntityProperty> map = new HashMap<>(26);
		for (IDataEntityProperty property : properties) {
			map.put(property.getName(), property);
			map.put(property.getDisplayName().getLocaleValue(), property);
		}
		return map;
	}
	
	public static final DynamicObject getTargetInfo(Object rebateModelId) {
		
		// The literal "rebatemodel" matches F_RebateModel. Only the enabled configuration is
		// loaded.
		QFilter qFilter = new QFilter("rebatemodel", "=", rebateModelId);
		qFilter.and("enable", "=", "1");
		return QueryUtil.loadSingle(RebateModelOutputConst.P_Name, qFilter.toArray(), new String[0]);
	}

	public static final String getTargetFormId(DynamicObject dataObject) {
		DynamicObject targetObject = dataObject.getDynamicObject(RebateModelOutputConst.F_Target);

		if (targetObject == null) {
			// Gives the same message as a missing rebate model, although this checks the target.
			throw new KDBizException("请先选择返利计算模型");
		}

		return (String) targetObject.getPkValue();
	}
	
	public static final List<String> getBillUniqueField(DynamicObject dataObject){
		// Hand type "a" marks bill-unique rows. Only their target field ids (tid) are returned, in
		// entry order.
		return dataObject.getDynamicObjectCollection(RebateModelOutputConst.F_BotpEntry).stream().filter(p -> p.getString(RebateModelOutputConst.F_HandType).equalsIgnoreCase("a"))
				.map(v -> v.getString(RebateModelOutputConst.F_Tid))
				.collect(Collectors.toList());
	}
	
	/**
	 * Uses the same "a" filter as getBillUniqueField but returns whole rows, so source and target
	 * ids both stay available.
	 */
	public static final List<DynamicObject> getBillUniqueBotpProperties(DynamicObject dataObject){
		return dataObject.getDynamicObjectCollection(RebateModelOutputConst.F_BotpEntry).stream()
				.filter(p -> p.getString(RebateModelOutputConst.F_HandType).equalsIgnoreCase("a"))
				.collect(Collectors.toList());
	}
	
	public static final List<DynamicObject> getRowUniqueField(DynamicObject dataObject){
		return dataObject.getDynamicObjectCollection(RebateModelOutputConst.F_BotpEntry).stream().filter(p -> p.getString(RebateModelOutputConst.F_HandType).equalsIgnoreCase("b"))
				.collect(Collectors.toList());
	}
	
	public static final List<DynamicObject> getRowUniqueSumField(DynamicObject dataObject){
		return dataObject.getDynamicObjectCollection(RebateModelOutputConst.F_BotpEntry).stream().filter(p -> p.getString(RebateModelOutputConst.F_HandType).equalsIgnoreCase("c"))
				.collect(Collectors.toList());
	}
	
	public static final void copyData(DynamicObject fromDataObject, DynamicObject targetDataObject) {
		// The helper takes the target first and the source second, the reverse of this method's
		// parameters. The id is excluded from the copy.
		DynamicObjectUtils.copyPropertiesWithOutId(targetDataObject, fromDataObject);
	}
}
