// Stand-in for the host platform: a column type of the job engine, with the conversion of a value to it.
package kd.bos.algo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataType implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final DataType StringType = new DataType("String");
    public static final DataType LongType = new DataType("Long");
    public static final DataType IntegerType = new DataType("Integer");
    public static final DataType BigDecimalType = new DataType("BigDecimal");
    public static final DataType DateType = new DataType("Date");
    public static final DataType TimestampType = new DataType("Timestamp");
    public static final DataType BooleanType = new DataType("Boolean");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    /**
     * The value in this type: numbers by value, dates from Date, epoch millis or 'yyyy-MM-dd[ HH:mm:ss]' text,
     * booleans from true/false or 1/0. Null stays null.
     */
    public Object convert(Object value) {
        if (value == null) {
            return null;
        }
        if (this == StringType) {
            return value.toString();
        }
        if (this == DateType || this == TimestampType) {
            return toDate(value);
        }
        if (this == BooleanType) {
            return value instanceof Boolean ? value : ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
        }
        BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
        if (this == LongType) {
            return number.longValue();
        }
        if (this == IntegerType) {
            return number.intValue();
        }
        return number;
    }

    public static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
