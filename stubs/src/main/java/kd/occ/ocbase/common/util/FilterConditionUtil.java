// Stand-in for the host platform: reads a saved filter scheme, here a QFilter expression.
package kd.occ.ocbase.common.util;

import kd.bos.orm.query.QFilter;

public class FilterConditionUtil {

    public static QFilter translateInfoSqlFilter(String entityName, String filter) {
        return QFilter.parse(filter);
    }
}
