// Stand-in for the host platform: a query condition, "property compare value" joined by AND with nested conditions.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|>=|<=|!=|<>|[=<>(),]|[A-Za-z_][A-Za-z0-9_.]*|-?\\d+(?:\\.\\d+)?)");

    private String property;

    private final String cp;

    private final Object value;

    private final List<QFilterNest> nests = new ArrayList<>();

    /**
     * Compares: =, !=, <>, >, >=, <, <= and in (a collection or an array).
     */
    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest(filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        for (QFilterNest nest : nests) {
            copy.and(nest.getFilter().copy());
        }
        return copy;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    /**
     * The filters joined to this one (those joined to them stay nested in them).
     */
    public List<QFilterNest> getNests(boolean deep) {
        return nests;
    }

    /**
     * Whether the condition holds for one of the values that {@code values} gives for the property, and every nested
     * filter matches too. A reference compares by its key, numbers and dates by value.
     */
    public boolean match(Function<String, List<Object>> values) {
        return values.apply(property).stream().anyMatch(this::test)
            && nests.stream().allMatch(nest -> nest.getFilter().match(values));
    }

    private boolean test(Object left) {
        Object key = left instanceof DynamicObject ? ((DynamicObject) left).getPkValue() : left;
        if (cp.equalsIgnoreCase("in")) {
            return key != null && items(value).stream().anyMatch(item -> item != null && compare(key, item) == 0);
        }
        if (key == null || value == null) {
            return cp.equals("=") ? key == value : (cp.equals("!=") || cp.equals("<>")) && key != value;
        }
        int compared = compare(key, value);
        switch (cp) {
            case "=":
                return compared == 0;
            case "!=":
            case "<>":
                return compared != 0;
            case ">":
                return compared > 0;
            case ">=":
                return compared >= 0;
            case "<":
                return compared < 0;
            case "<=":
                return compared <= 0;
            // Any other compare, such as like, is rejected only here, when the filter is matched,
            // since the constructor takes any text; the platform's QFilter accepts like as a
            // compare.
            default:
                throw new IllegalArgumentException("Unknown compare " + cp);
        }
    }

    private static int compare(Object left, Object right) {
        if (left instanceof Date || right instanceof Date) {
            return DataType.toDate(left).compareTo(DataType.toDate(right));
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return Boolean.compare((Boolean) DataType.BooleanType.convert(left), (Boolean) DataType.BooleanType.convert(right));
        }
        if (left instanceof Number || right instanceof Number) {
            try {
                return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
            } catch (NumberFormatException e) {
                // not both numbers: compared as text
            }
        }
        return left.toString().compareTo(right.toString());
    }

    private static List<Object> items(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }

    /**
     * A readable expression, such as {@code customer in (101,102) AND bizdate >= '2026-01-01'}, that
     * {@link #parse(String)} reads back.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property).append(' ').append(cp).append(' ').append(format(value));
        for (QFilterNest nest : nests) {
            String nested = nest.getFilter().toString();
            text.append(" AND ").append(nest.getFilter().nests.isEmpty() ? nested : "(" + nested + ")");
        }
        return text.toString();
    }

    private static String format(Object value) {
        if (value instanceof DynamicObject) {
            return format(((DynamicObject) value).getPkValue());
        }
        if (value == null || value instanceof Number) {
            return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
        }
        if (value instanceof Collection || value instanceof Object[]) {
            return items(value).stream().map(QFilter::format).collect(Collectors.joining(",", "(", ")"));
        }
        String text = value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) : value.toString();
        return "'" + (value instanceof Date ? text.replace(" 00:00:00", "") : text.replace("'", "''")) + "'";
    }

    /**
     * Reads an expression such as {@code customer in (101,102) AND (bizdate >= '2026-01-01' AND qty > 5)}: conditions
     * joined by AND, parentheses, quoted text, numbers and null.
     */
    public static QFilter parse(String expression) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(expression);
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            tokens.add(matcher.group(1));
            end = matcher.end();
        }
        if (!expression.substring(end).trim().isEmpty()) {
            throw new IllegalArgumentException("Cannot read the filter at: " + expression.substring(end));
        }
        int[] position = {0};
        QFilter filter = parseAnd(tokens, position);
        if (position[0] != tokens.size()) {
            throw new IllegalArgumentException("Cannot read the filter at: " + tokens.get(position[0]));
        }
        return filter;
    }

    private static QFilter parseAnd(List<String> tokens, int[] position) {
        QFilter filter = parseCondition(tokens, position);
        while (position[0] < tokens.size() && tokens.get(position[0]).equalsIgnoreCase("and")) {
            position[0]++;
            filter.and(parseCondition(tokens, position));
        }
        return filter;
    }

    private static QFilter parseCondition(List<String> tokens, int[] position) {
        if (tokens.get(position[0]).equals("(")) {
            position[0]++;
            QFilter filter = parseAnd(tokens, position);
            expect(tokens, position, ")");
            return filter;
        }
        String property = tokens.get(position[0]++);
        String cp = tokens.get(position[0]++);
        if (!cp.equalsIgnoreCase("in")) {
            return new QFilter(property, cp, literal(tokens.get(position[0]++)));
        }
        expect(tokens, position, "(");
        List<Object> items = new ArrayList<>();
        do {
            items.add(literal(tokens.get(position[0]++)));
        } while (tokens.get(position[0]++).equals(","));
        return new QFilter(property, "in", items);
    }

    private static void expect(List<String> tokens, int[] position, String token) {
        if (!tokens.get(position[0]++).equals(token)) {
            throw new IllegalArgumentException("Expected " + token + " in the filter");
        }
    }

    private static Object literal(String token) {
        if (token.startsWith("'")) {
            return token.substring(1, token.length() - 1).replace("''", "'");
        }
        if (token.equalsIgnoreCase("null")) {
            return null;
        }
        return token.contains(".") ? new BigDecimal(token) : (Object) Long.valueOf(token);
    }

    public static class QFilterNest implements Serializable {

        private static final long serialVersionUID = 1L;

        private final QFilter filter;

        QFilterNest(QFilter filter) {
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
