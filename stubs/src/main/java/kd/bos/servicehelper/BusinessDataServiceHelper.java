// Stand-in for the host platform: the business data service over an in-memory store of saved records; loads give copies.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, Map<String, DynamicObject>> SAVED = new ConcurrentHashMap<>();

    /**
     * The saved records of the entity by key, in the order saved; only a save or a delete changes them.
     */
    public static Map<String, DynamicObject> saved(String entityName) {
        return SAVED.computeIfAbsent(entityName, name -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /**
     * A copy of the saved record, or null when there is none.
     */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject saved = saved(entityName).get(String.valueOf(pk));
        return saved == null ? null : copyWithReferences(saved);
    }

    /**
     * Copies of the saved records that every filter matches: a record matches where its header does, or for an entry
     * property one of its entry rows.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : new ArrayList<>(saved(entityName).values())) {
            if (Arrays.stream(filters).allMatch(filter -> filter.match(property -> values(record, property)))) {
                result.add(copyWithReferences(record));
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        DynamicObject[] records = load(entityName, "", filters);
        return records.length == 0 ? null : records[0];
    }

    /**
     * Replaces each reference of the objects, and of their entry rows, by a copy of the saved record, or by a bare
     * object holding only the key where no record is saved.
     */
    public static void loadRefence(DynamicObject[] objects, DynamicObjectType type) {
        for (DynamicObject object : objects) {
            for (IDataEntityProperty property : type.getProperties().values()) {
                DynamicObject reference = property instanceof BasedataProp ? object.getDynamicObject(property.getName()) : null;
                if (reference != null) {
                    BasedataProp basedataProp = (BasedataProp) property;
                    DynamicObject saved = saved(basedataProp.getBaseEntityId()).get(String.valueOf(reference.getPkValue()));
                    object.set(property.getName(), saved == null ? basedataProp.reference(reference) : saved.copy());
                }
            }
            for (DynamicObjectType entryType : type.getEntryTypes().values()) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(entryType.getName());
                loadRefence(rows.toArray(new DynamicObject[0]), entryType);
            }
        }
    }

    private static DynamicObject copyWithReferences(DynamicObject saved) {
        DynamicObject copy = saved.copy();
        loadRefence(new DynamicObject[]{copy}, copy.getDynamicObjectType());
        return copy;
    }

    private static List<Object> values(DynamicObject record, String property) {
        int dot = property.indexOf('.');
        if (dot < 0) {
            return Collections.singletonList(record.get(property));
        }
        List<Object> values = new ArrayList<>();
        for (DynamicObject row : record.getDynamicObjectCollection(property.substring(0, dot))) {
            values.add(row.get(property.substring(dot + 1)));
        }
        return values;
    }
}
