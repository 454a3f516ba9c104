// Stand-in for the host platform: the formula service, here only the names an expression reads.
package kd.bos.formula;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormulaEngine {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

    private static final List<String> KEYWORDS = Arrays.asList("and", "or", "not", "in", "is", "like", "null", "true", "false");

    /**
     * The field names in the expression, each once, in order; quoted text and keywords are not names.
     */
    public static String[] extractVariables(String expression) {
        Matcher matcher = NAME.matcher(expression.replaceAll("'(?:[^']|'')*'", " "));
        Set<String> names = new LinkedHashSet<>();
        while (matcher.find()) {
            if (!KEYWORDS.contains(matcher.group().toLowerCase(Locale.ENGLISH))) {
                names.add(matcher.group());
            }
        }
        return names.toArray(new String[0]);
    }
}
