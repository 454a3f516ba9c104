// Stand-in for the host platform: a field of an entity or entry, with its value type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.newdevportal.entity.bo.DbTypes;

public class DynamicProperty implements IDataEntityProperty, IFieldHandle {

    private static final DataType[] DATA_TYPES = {DataType.StringType, DataType.LongType, DataType.IntegerType,
        DataType.BigDecimalType, DataType.DateType, DataType.BooleanType};

    private static final DbTypes[] DB_TYPES = {DbTypes.NVARCHAR, DbTypes.BIGINT, DbTypes.INTEGER, DbTypes.DECIMAL,
        DbTypes.DATE, DbTypes.BOOLEAN};

    private final String name;

    private final LocaleString displayName;

    private final DataType dataType;

    private final boolean required;

    private DynamicObjectType parent;

    public DynamicProperty(String name, String displayName, DataType dataType, boolean required) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
        this.dataType = dataType;
        this.required = required;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    /**
     * The type of the field's values; a reference's is the type of its key.
     */
    public DataType getDataType() {
        return dataType;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public int getDbType() {
        for (int i = 0; i < DATA_TYPES.length; i++) {
            if (DATA_TYPES[i] == dataType) {
                return DB_TYPES[i].getValue();
            }
        }
        return DbTypes.NVARCHAR.getValue();
    }
}
