// Stand-in for the host platform: entity metadata look-ups.
package kd.occ.ocbase.common.util;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;

public class EntityUtil {

    public static MainEntityType getMainEntityType(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    public static Map<String, IDataEntityProperty> getEntityAllFields(String entityName) {
        return getMainEntityType(entityName).getAllFields();
    }

    /**
     * The query path of the field: {@code f} for a header field, {@code entry.f} for an entry field, null for none.
     */
    public static String getColFullId(MainEntityType entityType, String field) {
        IDataEntityProperty property = entityType.getAllFields().get(field);
        if (property == null) {
            return null;
        }
        return property.getParent() instanceof EntryType ? property.getParent().getName() + "." + field : field;
    }
}
