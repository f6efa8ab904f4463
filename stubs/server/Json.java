// Part of the stand-in for the taxi company's booking server (see BookingServer): a tolerant JSON reader
// for the bodies the app's requests write (raw control characters inside strings, keys looked up in any
// case) and a writer for the replies (no nulls, integers without decimals).
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every parse gets its own instance, so the cursor p is never shared between calls; the reading
 * methods below advance it and call one another recursively, so a nested value starts where its
 * parent left p.
 */
final class Json {
    private final String s;
    /**
     * Index of the next unread character of s; each reading method leaves it just past what it
     * consumed, which is where the messages of error() point.
     */
    private int p;

    private Json(String s) {
        this.s = s;
    }

    /** Objects come back as maps whose keys match in any case; numbers as Double. */
    static Object parse(String text) {
        Json j = new Json(text);
        j.ws();
        // Blank text, or text of only whitespace, reads as an empty object rather than failing.
        if (j.p >= j.s.length()) return new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        Object v = j.value();
        j.ws();
        // For example, "{} x" reads the object, skips the space and then throws "trailing text at
        // 3".
        if (j.p < j.s.length()) throw j.error("trailing text");
        return v;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException(what + " at " + p);
    }

    /**
     * Any character up to and including the space counts as whitespace, control characters among
     * them.
     */
    private void ws() {
        while (p < s.length() && s.charAt(p) <= ' ') p++;
    }

    private Object value() {
        ws();
        if (p >= s.length()) throw error("unexpected end");
        char c = s.charAt(p);
        if (c == '{') return object();
        if (c == '[') return array();
        if (c == '"' || c == '\'') return string();
        int start = p;
        while (p < s.length() && ",}] \t\r\n".indexOf(s.charAt(p)) < 0) p++;
        String word = s.substring(start, p);
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        try {
            // Anything Double.valueOf accepts is a number, so "42" gives 42.0 and "1e3" gives
            // 1000.0.
            return Double.valueOf(word);
        } catch (NumberFormatException e) {
            // The word is empty only when the value starts on a stop character, as in {"a":},
            // which throws here.
            if (word.isEmpty()) throw error("value expected");
            // unquoted text is kept as a string
            return word;
        }
    }

    private Map<String, Object> object() {
        Map<String, Object> m = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        p++;
        while (true) {
            ws();
            if (p >= s.length()) throw error("unclosed object");
            if (s.charAt(p) == '}') {
                p++;
                return m;
            }
            // Stray commas are skipped, so leading, repeated or trailing commas are all accepted.
            if (s.charAt(p) == ',') {
                p++;
                continue;
            }
            Object key = s.charAt(p) == '"' || s.charAt(p) == '\'' ? string() : value();
            ws();
            if (p >= s.length() || s.charAt(p) != ':') throw error("':' expected");
            p++;
            // Because the map ignores case, {"Name":1,"name":2} keeps one entry; TreeMap keeps the
            // first key, "Name", and takes the later value, 2.0.
            m.put(String.valueOf(key), value());
        }
    }

    private List<Object> array() {
        List<Object> l = new ArrayList<Object>();
        p++;
        while (true) {
            ws();
            if (p >= s.length()) throw error("unclosed array");
            if (s.charAt(p) == ']') {
                p++;
                return l;
            }
            // As in object(), extra commas are skipped, so "[1,,2,]" gives [1.0, 2.0].
            if (s.charAt(p) == ',') {
                p++;
                continue;
            }
            l.add(value());
        }
    }

    private String string() {
        char quote = s.charAt(p++);
        StringBuilder b = new StringBuilder();
        while (true) {
            if (p >= s.length()) throw error("unclosed string");
            char c = s.charAt(p++);
            if (c == quote) return b.toString();
            // A backslash that is the last character is kept as it is; the next pass then throws
            // "unclosed string".
            if (c != '\\' || p >= s.length()) {
                // raw control characters are kept as they are
                b.append(c);
                continue;
            }
            char e = s.charAt(p++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 'r': b.append('\r'); break;
                case 't': b.append('\t'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u':
                    if (p + 4 <= s.length()) {
                        b.append((char) Integer.parseInt(s.substring(p, p + 4), 16));
                        p += 4;
                    }
                    break;
                // Any other escaped character is taken literally, which covers \", \', \\ and \/.
                default: b.append(e);
            }
        }
    }

    // ****************************************************************************
    // Writing
    // ****************************************************************************
    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    /**
     * Map keys must be Strings; entries are written in the map's own order, which for a parsed map
     * is its case-insensitive sorted order.
     */
    @SuppressWarnings("unchecked")
    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                // a null is never written: the key is left out
                if (e.getValue() == null) continue;
                b.append(sep);
                quote(b, e.getKey());
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            String sep = "";
            for (Object o : (List<Object>) v) {
                // Null elements are dropped too, so [1, null, 2] is written as [1,2] and later
                // indexes shift down.
                if (o == null) continue;
                b.append(sep);
                write(b, o);
                sep = ",";
            }
            b.append(']');
        } else if (v instanceof Double || v instanceof Float)
            b.append(new BigDecimal(((Number) v).doubleValue()).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        else if (v instanceof Number || v instanceof Boolean) b.append(v);
        else quote(b, String.valueOf(v));
    }

    private static void quote(StringBuilder b, String text) {
        b.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c == '\r') b.append("\\r");
            else if (c == '\t') b.append("\\t");
            else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
