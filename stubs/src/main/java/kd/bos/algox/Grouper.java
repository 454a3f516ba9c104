// Stand-in for the host platform: a data set grouped by key columns, reduced group by group.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Grouper {

    private final DataSetX dataSet;

    private final String[] fields;

    Grouper(DataSetX dataSet, String[] fields) {
        this.dataSet = dataSet;
        this.fields = fields;
    }

    /**
     * Calls the function once per group of equal key values, the groups in the order of their first row.
     */
    public DataSetX reduceGroup(GroupReduceFunction function) {
        int[] indexes = Arrays.stream(fields).mapToInt(field -> dataSet.getRowMeta().getFieldIndex(field)).toArray();
        Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
        for (Object[] row : dataSet.rows) {
            Object[] key = new Object[indexes.length];
            for (int i = 0; i < indexes.length; i++) {
                key[i] = row[indexes[i]];
            }
            groups.computeIfAbsent(Arrays.asList(key), k -> new ArrayList<>()).add(row);
        }
        return dataSet.reduce(function, groups.values());
    }
}
