// Stand-in for the host platform: a record or an entry row, its values by property name.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

public class DynamicObject {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new HashMap<>();

    /**
     * A new object of the type, with id 0 and each plain field at its type's empty value: "" for text, 0 for numbers,
     * false for a boolean; references and dates start empty (null).
     */
    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        values.put("id", 0L);
        for (IDataEntityProperty property : type.getProperties().values()) {
            if (!(property instanceof BasedataProp)) {
                values.put(property.getName(), emptyValue(((DynamicProperty) property).getDataType()));
            }
        }
    }

    private static Object emptyValue(DataType dataType) {
        if (dataType == DataType.StringType) {
            return "";
        }
        if (dataType == DataType.BooleanType) {
            return false;
        }
        return dataType == DataType.DateType ? null : dataType.convert(BigDecimal.ZERO);
    }

    /**
     * The value, or for an entry its rows.
     */
    public Object get(String name) {
        DynamicObjectType entryType = type.getEntryTypes().get(name);
        if (entryType != null) {
            return values.computeIfAbsent(name, entry -> new DynamicObjectCollection(entryType));
        }
        return values.get(name);
    }

    /**
     * Sets the value in the type that the field declares; a reference takes a DynamicObject, or a key through the
     * reference itself or through {@code <field>_id} in any case.
     */
    public void set(String name, Object value) {
        String field = name;
        IDataEntityProperty property = type.getProperties().get(name);
        if (property == null && name.toLowerCase(Locale.ENGLISH).endsWith("_id")
            && type.getProperties().get(name.substring(0, name.length() - 3)) instanceof BasedataProp) {
            field = name.substring(0, name.length() - 3);
            property = type.getProperties().get(field);
        }
        if (property instanceof BasedataProp) {
            value = value == null || value instanceof DynamicObject ? value : ((BasedataProp) property).reference(value);
        } else if (property instanceof DynamicProperty) {
            value = ((DynamicProperty) property).getDataType().convert(value);
        } else if (name.equals("id") && value instanceof Number) {
            value = ((Number) value).longValue();
        }
        values.put(field, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /**
     * A copy with copies of the entry rows; referenced objects are shared.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> value : values.entrySet()) {
            Object item = value.getValue();
            if (item instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) item).getDynamicObjectType());
                for (DynamicObject row : (DynamicObjectCollection) item) {
                    rows.add(row.copy());
                }
                item = rows;
            }
            copy.values.put(value.getKey(), item);
        }
        return copy;
    }
}
