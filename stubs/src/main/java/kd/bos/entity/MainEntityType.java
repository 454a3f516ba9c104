// Stand-in for the host platform: the type of an entity (a form), its header fields and its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    /**
     * Every field of the header and of the entries, by name.
     */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>(getProperties());
        for (DynamicObjectType entryType : getEntryTypes().values()) {
            fields.putAll(entryType.getProperties());
        }
        return fields;
    }
}
