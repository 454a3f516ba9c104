// Stand-in for the host platform: copies of record values.
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectUtils {

    /**
     * Copies the header values and the entry rows of {@code from} onto {@code target}, all but the ids.
     */
    public static void copyPropertiesWithOutId(DynamicObject target, DynamicObject from) {
        DynamicObjectType type = from.getDynamicObjectType();
        for (String name : type.getProperties().keySet()) {
            target.set(name, from.get(name));
        }
        for (String entry : type.getEntryTypes().keySet()) {
            DynamicObjectCollection rows = target.getDynamicObjectCollection(entry);
            rows.clear();
            for (DynamicObject row : from.getDynamicObjectCollection(entry)) {
                copyPropertiesWithOutId(rows.addNew(), row);
            }
        }
    }
}
