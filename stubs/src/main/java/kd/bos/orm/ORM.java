// Stand-in for the host platform: the ORM, here typing and running "path as alias" selects over the in-memory store.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /**
     * Types each column of the select from its field: text String, long and references Long, decimal BigDecimal,
     * integer Integer, date Date, boolean Boolean.
     */
    public RowMeta createRowMeta(String entityName, String selectFields) {
        Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType(entityName).getAllFields();
        List<Field> columns = new ArrayList<>();
        for (String[] column : columns(selectFields)) {
            IDataEntityProperty property = fields.get(column[0].substring(column[0].indexOf('.') + 1));
            if (property == null) {
                throw new KDBizException("No field " + column[0] + " in " + entityName);
            }
            columns.add(new Field(column[1], ((DynamicProperty) property).getDataType()));
        }
        return new RowMeta(columns.toArray(new Field[0]));
    }

    /**
     * One row per row of the entry that the select or the filters name (per record where they name none, and one row
     * of nulls for a record without entry rows), the rows that every filter matches. Each column takes its path's
     * value (a reference's key) or its literal, such as {@code 0 as igroupno}, in the column's type.
     */
    public List<Object[]> query(String entityName, String selectFields, QFilter[] filters, RowMeta rowMeta) {
        List<String[]> columns = columns(selectFields);
        List<String> paths = new ArrayList<>();
        columns.forEach(column -> paths.add(column[0]));
        Arrays.stream(filters).forEach(filter -> addProperties(filter, paths));
        String entry = null;
        for (String path : paths) {
            entry = path.indexOf('.') > 0 && !isLiteral(path) ? path.substring(0, path.indexOf('.')) : entry;
        }
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject record : BusinessDataServiceHelper.load(entityName, selectFields, new QFilter[0])) {
            List<DynamicObject> entryRows = entry == null ? new ArrayList<>() : record.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : entryRows) {
                Function<String, List<Object>> values = path -> Collections.singletonList(value(record, entryRow, path));
                if (Arrays.stream(filters).allMatch(filter -> filter.match(values))) {
                    Object[] row = new Object[rowMeta.getFields().length];
                    for (String[] column : columns) {
                        int index = rowMeta.getFieldIndex(column[1]);
                        Object value = isLiteral(column[0]) ? column[0].replace("'", "") : value(record, entryRow, column[0]);
                        row[index] = rowMeta.getFields()[index].getDataType().convert(value);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static List<String[]> columns(String selectFields) {
        List<String[]> columns = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String[] column = item.trim().split("(?i)\\s+as\\s+");
            columns.add(new String[]{column[0], column.length > 1 ? column[1] : column[0]});
        }
        return columns;
    }

    private static boolean isLiteral(String path) {
        return path.matches("-?\\d.*|'.*");
    }

    private static void addProperties(QFilter filter, List<String> paths) {
        paths.add(filter.getProperty());
        filter.getNests(false).forEach(nest -> addProperties(nest.getFilter(), paths));
    }

    private static Object value(DynamicObject record, DynamicObject entryRow, String path) {
        int dot = path.indexOf('.');
        Object value = dot < 0 ? record.get(path) : entryRow == null ? null : entryRow.get(path.substring(dot + 1));
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
