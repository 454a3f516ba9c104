// Stand-in for the host platform: the type of a record or of an entry row: its fields and its entries.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {

    private final String name;

    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    private final Map<String, DynamicObjectType> entryTypes = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The field, or null when the type has none of that name.
     */
    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    public Map<String, DynamicObjectType> getEntryTypes() {
        return entryTypes;
    }

    public void addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.put(property.getName(), property);
    }

    public void addEntryType(DynamicObjectType entryType) {
        entryTypes.put(entryType.getName(), entryType);
    }
}
