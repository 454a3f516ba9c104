// Stand-in for the host platform: a field that refers to a record of another entity by its key.
package kd.bos.entity.property;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {

    private final String baseEntityId;

    public BasedataProp(String name, String displayName, boolean required, String baseEntityId, DataType keyType) {
        super(name, displayName, keyType, required);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /**
     * A bare object of the referenced entity that holds only the key.
     */
    public DynamicObject reference(Object key) {
        DynamicObject reference = new DynamicObject(new DynamicObjectType(baseEntityId));
        reference.set("id", getDataType().convert(key instanceof DynamicObject ? ((DynamicObject) key).getPkValue() : key));
        return reference;
    }
}
