// Stand-in for the host platform: the save and delete operations on the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Any operation name other than "delete" runs as a save in this stub, and the option argument is
 * ignored, unlike the Kingdee platform, which runs the operation configured for that name on the
 * entity and applies the option to it.
 */
public class OperationServiceHelper {

    private static final AtomicLong LAST_ID = new AtomicLong();

    /**
     * "save": fails with one message per empty required field and stores nothing; otherwise gives new records and new
     * entry rows fresh ids and stores copies, replacing a saved record of the same id. "delete": removes the records.
     */
    public static OperationResult executeOperate(String operation, String entityName, DynamicObject[] objects, OperateOption option) {
        Map<String, String> billNos = new HashMap<>();
        List<IOperateInfo> errors = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            billNos.put(String.valueOf(i), objects[i].getString("billno"));
            if (operation.equals("save")) {
                checkRequired(objects[i], objects[i].getDynamicObjectType(), errors);
            }
        }
        if (!errors.isEmpty()) {
            return new OperationResult(false, errors, billNos);
        }
        Map<String, DynamicObject> saved = BusinessDataServiceHelper.saved(entityName);
        for (DynamicObject object : objects) {
            if (operation.equals("delete")) {
                saved.remove(String.valueOf(object.getPkValue()));
            } else {
                assignIds(object, object.getDynamicObjectType());
                saved.put(String.valueOf(object.getPkValue()), object.copy());
            }
        }
        return new OperationResult(true, errors, billNos);
    }

    private static void checkRequired(DynamicObject object, DynamicObjectType type, List<IOperateInfo> errors) {
        for (IDataEntityProperty property : type.getProperties().values()) {
            Object value = object.get(property.getName());
            if (((DynamicProperty) property).isRequired() && (value == null || value.toString().isEmpty())) {
                errors.add(() -> property.getDisplayName().getLocaleValue() + " is required");
            }
        }
        for (DynamicObjectType entryType : type.getEntryTypes().values()) {
            for (DynamicObject row : object.getDynamicObjectCollection(entryType.getName())) {
                checkRequired(row, entryType, errors);
            }
        }
    }

    private static void assignIds(DynamicObject object, DynamicObjectType type) {
        long id = object.getLong("id");
        if (id == 0) {
            object.set("id", LAST_ID.incrementAndGet());
        } else {
            LAST_ID.accumulateAndGet(id, Math::max);
        }
        for (DynamicObjectType entryType : type.getEntryTypes().values()) {
            for (DynamicObject row : object.getDynamicObjectCollection(entryType.getName())) {
                assignIds(row, entryType);
            }
        }
    }
}
