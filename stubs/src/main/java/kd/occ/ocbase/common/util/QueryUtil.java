// Stand-in for the host platform: loads one record over the in-memory store.
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class QueryUtil {

    /**
     * The first record that the filters match, or null.
     */
    public static DynamicObject loadSingle(String entityName, QFilter[] filters, String[] selectFields) {
        return BusinessDataServiceHelper.loadSingleFromCache(entityName, filters);
    }
}
