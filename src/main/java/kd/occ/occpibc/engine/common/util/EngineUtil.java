/*
 * Returns every field of the named entity except those whose parent is a link entry type, by
 * filtering the field map from EntityUtil and collecting its values into a list.
 */
package kd.occ.occpibc.engine.common.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.LinkEntryType;
import kd.occ.ocbase.common.util.EntityUtil;

/**
 * Engine 工具类
 *
 */
public class EngineUtil {
	
	/**
	 * 获取实体所有定义字段(排除关联分录字段)
	 * @param entityNumber
	 */
	public static final List<IDataEntityProperty> getEntityAllDefinedField(String entityNumber) {
		return EntityUtil.getEntityAllFields(entityNumber)
			.entrySet().stream()
			.filter(v->!(v.getValue().getParent() instanceof LinkEntryType))
			.map(v->v.getValue()).collect(Collectors.toList());
	}
	
}
