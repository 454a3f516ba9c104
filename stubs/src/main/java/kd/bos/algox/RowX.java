// Stand-in for the host platform: one row of a job's data set, its values by column index.
package kd.bos.algox;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.algo.DataType;

public class RowX implements Serializable {

    private static final long serialVersionUID = 1L;

    final Object[] values;

    public RowX(int size) {
        this(new Object[size]);
    }

    RowX(Object[] values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public void set(int index, Object value) {
        values[index] = value;
    }

    public BigDecimal getBigDecimal(int index) {
        return (BigDecimal) DataType.BigDecimalType.convert(values[index]);
    }

    public Long getLong(int index) {
        return (Long) DataType.LongType.convert(values[index]);
    }
}
