// Stand-in for the host platform: a job's data set, held in memory; each step gives a new data set at once.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.algo.Output;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;

public class DataSetX {

    private final JobSession session;

    private final RowMeta rowMeta;

    final List<Object[]> rows;

    DataSetX(JobSession session, RowMeta rowMeta, List<Object[]> rows) {
        this.session = session;
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public DataSetX union(DataSetX other) {
        List<Object[]> all = new ArrayList<>(rows);
        all.addAll(other.rows);
        return new DataSetX(session, rowMeta, all);
    }

    /**
     * Ascending by the fields in turn, nulls first; equal rows keep their order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataSetX orderBy(String[] fields) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String field : fields) {
            int index = rowMeta.getFieldIndex(field);
            order = order.thenComparing(row -> (Comparable) row[index], Comparator.nullsFirst(Comparator.naturalOrder()));
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new DataSetX(session, rowMeta, sorted);
    }

    public Grouper groupBy(String[] fields) {
        return new Grouper(this, fields);
    }

    /**
     * Reduces the whole data set as one group.
     */
    public DataSetX reduceGroup(GroupReduceFunction function) {
        return reduce(function, Collections.singletonList(rows));
    }

    /**
     * Keeps the rows that the expression, such as {@code material in (1,2) AND qty > 5}, matches by column name.
     */
    public DataSetX filter(String expression) {
        QFilter filter = QFilter.parse(expression);
        List<Object[]> kept = new ArrayList<>();
        for (Object[] row : rows) {
            if (filter.match(property -> {
                int index = rowMeta.getFieldIndex(property);
                return Collections.singletonList(index < 0 ? null : row[index]);
            })) {
                kept.add(row);
            }
        }
        return new DataSetX(session, rowMeta, kept);
    }

    public void output(Output output) {
        session.addOutput(this, output);
    }

    DataSetX reduce(GroupReduceFunction function, Collection<List<Object[]>> groups) {
        List<Object[]> result = new ArrayList<>();
        for (List<Object[]> group : groups) {
            List<RowX> groupRows = new ArrayList<>(group.size());
            for (Object[] row : group) {
                groupRows.add(new RowX(row));
            }
            function.reduce(groupRows, row -> result.add(row.values));
        }
        return new DataSetX(session, function.getResultRowMeta(), result);
    }
}
