/*
 * Recursive-descent parser over one string with a single cursor, pos, that every helper reads and
 * advances; parse makes a fresh instance per call. parseValue looks at the next character and
 * hands off to parseObject, parseArray, parseString or parseNumber, and scalars reach the handler
 * through fire. Object members pass their own name down, while arrays pass their name as both
 * member name and array name with a running index, so a nested object inherits the enclosing
 * array's context. After the top value only whitespace may remain.
 */
package com.ralvirex.premium.taxipro.model.entities;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Streaming JSON reader. The handler gets one event per scalar member, in document order; object
 * and array starts give no event. Each event carries the member name, its value as text, and the
 * name and element index of the innermost enclosing array (null and -1 outside any array). An
 * element of an array takes the array's name. JSON null and unnamed scalars give no event.
 * Malformed input throws IllegalArgumentException.
 */
public class JSON
{
    private final String text;
    private final Action<JSONParseEvent> handler;
    /**
     * Index of the next unread character; error reports it, and helpers that have already consumed
     * a bad character step back first so the position points at it.
     */
    private int pos;

    private JSON(String text, Action<JSONParseEvent> handler)
    {
        this.text = text;
        this.handler = handler;
    }

    public static void parse(String json, Action<JSONParseEvent> handler)
    {
        JSON parser = new JSON(json, handler);
        parser.skipWhitespace();
        // The top value has no name, so a bare scalar document gives no event; elements of a
        // top-level array have no array name either, yet objects inside it still pass their real
        // index.
        parser.parseValue(null, null, -1);
        parser.skipWhitespace();
        // Rejects trailing text, e.g. "{} x" ends the object at 2, skips the space and fails at
        // position 3.
        if (parser.pos < json.length())
        {
            throw parser.error("unexpected text after the document");
        }
    }

    private void parseValue(String name, String arrayName, int arrayIndex)
    {
        // peek throws at end of input, so an empty or whitespace-only document fails here.
        char c = peek();
        if (c == '{')
        {
            // The member's own name is dropped: members of the nested object report only their own
            // names, with the enclosing array's name and index.
            parseObject(arrayName, arrayIndex);
        }
        else if (c == '[')
        {
            // For "ids":[7,9] this gives events (ids, 7, ids, 0) and (ids, 9, ids, 1); an array
            // nested in it is also named ids and restarts its index at 0.
            parseArray(name);
        }
        else if (c == '"')
        {
            fire(name, parseString(), arrayName, arrayIndex);
        }
        else if (c == '-' || (c >= '0' && c <= '9'))
        {
            fire(name, parseNumber(), arrayName, arrayIndex);
        }
        else if (text.startsWith("true", pos))
        {
            pos += 4;
            fire(name, "true", arrayName, arrayIndex);
        }
        else if (text.startsWith("false", pos))
        {
            pos += 5;
            fire(name, "false", arrayName, arrayIndex);
        }
        else if (text.startsWith("null", pos))
        {
            // The cursor moves past null without firing, so null members never reach the handler.
            pos += 4;
        }
        else
        {
            throw error("unexpected character");
        }
    }

    private void parseObject(String arrayName, int arrayIndex)
    {
        // Skips the '{' that parseValue has already peeked.
        pos++;
        skipWhitespace();
        if (peek() == '}')
        {
            pos++;
            return;
        }
        while (true)
        {
            skipWhitespace();
            if (peek() != '"')
            {
                // Member names must be quoted strings; a trailing comma as in {"a":1,} fails here.
                throw error("member name expected");
            }
            String name = parseString();
            skipWhitespace();
            expect(':');
            skipWhitespace();
            parseValue(name, arrayName, arrayIndex);
            skipWhitespace();
            char c = next();
            if (c == '}')
            {
                return;
            }
            if (c != ',')
            {
                // Steps back so the reported position is that of the unexpected character.
                pos--;
                throw error("',' or '}' expected");
            }
        }
    }

    private void parseArray(String name)
    {
        pos++;
        skipWhitespace();
        if (peek() == ']')
        {
            pos++;
            return;
        }
        // Elements are counted from 0, and each index is passed before it is incremented.
        int index = 0;
        while (true)
        {
            skipWhitespace();
            // A trailing comma as in [1,] fails inside parseValue with "unexpected character".
            parseValue(name, name, index++);
            skipWhitespace();
            char c = next();
            if (c == ']')
            {
                return;
            }
            if (c != ',')
            {
                pos--;
                throw error("',' or ']' expected");
            }
        }
    }

    private String parseString()
    {
        // Skips the opening quote; the loop ends at the first unescaped quote, and next throws if
        // the input ends first.
        pos++;
        StringBuilder sb = new StringBuilder();
        while (true)
        {
            char c = next();
            if (c == '"')
            {
                return sb.toString();
            }
            if (c != '\\')
            {
                sb.append(c);
                continue;
            }
            char e = next();
            switch (e)
            {
                case '"': sb.append('"'); break;
                case '\\': sb.append('\\'); break;
                case '/': sb.append('/'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (pos + 4 > text.length())
                    {
                        throw error("incomplete \\u escape");
                    }
                    try
                    {
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    }
                    catch (NumberFormatException ex)
                    {
                        throw error("bad \\u escape");
                    }
                    pos += 4;
                    break;
                default:
                    // Steps back so the position points at the bad escape letter.
                    pos--;
                    throw error("bad escape");
            }
        }
    }

    private String parseNumber()
    {
        int start = pos;
        // Collects the longest run of sign, digit, point and exponent characters and returns it
        // verbatim, e.g. -12.5e3 stays "-12.5e3"; the handler does any numeric conversion.
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
        {
            pos++;
        }
        return text.substring(start, pos);
    }

    private void fire(String name, String value, String arrayName, int arrayIndex)
    {
        // Unnamed scalars, such as the top value or elements of an unnamed array, are dropped
        // here.
        if (name != null)
        {
            handler.run(new JSONParseEvent(name, value, arrayName, arrayIndex));
        }
    }

    private void skipWhitespace()
    {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
        {
            pos++;
        }
    }

    private char peek()
    {
        // Every read goes through peek, so running out of input anywhere becomes an
        // IllegalArgumentException, not an index exception.
        if (pos >= text.length())
        {
            throw error("unexpected end of input");
        }
        return text.charAt(pos);
    }

    private char next()
    {
        char c = peek();
        pos++;
        return c;
    }

    private void expect(char c)
    {
        if (next() != c)
        {
            pos--;
            throw error("'" + c + "' expected");
        }
    }

    private IllegalArgumentException error(String what)
    {
        // Returned rather than thrown, so call sites write throw error(...) and the compiler
        // treats that branch as ending.
        return new IllegalArgumentException("Invalid JSON at position " + pos + ": " + what);
    }

    /**
     * One scalar member of the document.
     */
    public static class JSONParseEvent
    {
        // Zoned forms are read in their own zone, the rest as UTC. The whole value must match.
        private static final String[] DATE_FORMATS = {
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy-MM-dd HH:mm:ss.SSSZ",
                "yyyy-MM-dd HH:mm:ssZ",
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss.SSS",
                "yyyy-MM-dd HH:mm:ss"
        };

        private final String name;
        private final String value;
        private final String arrayName;
        private final int arrayIndex;

        public JSONParseEvent(String name, String value, String arrayName, int arrayIndex)
        {
            this.name = name;
            this.value = value;
            this.arrayName = arrayName;
            this.arrayIndex = arrayIndex;
        }

        public String getName()
        {
            return name;
        }

        public String getValue()
        {
            return value;
        }

        public String getArrayName()
        {
            return arrayName;
        }

        public int getArrayIndex()
        {
            return arrayIndex;
        }

        /**
         * The value read as a date, e.g. "2024-05-01T10:15:00Z" or "2024-05-01 10:15:00.000+0000".
         * Null when the value is no date in a known form.
         */
        public Calendar getDateValue()
        {
            // The first format that both parses and consumes the whole value wins; e.g.
            // "2024-05-01T10:15:00Z" fails the first format at the missing '.' and matches the
            // second.
            for (String format : DATE_FORMATS)
            {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                parser.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Non-lenient, so out-of-range fields such as month 13 fail instead of rolling
                // over into the next year.
                parser.setLenient(false);
                ParsePosition position = new ParsePosition(0);
                Date date = parser.parse(value, position);
                if (date != null && position.getIndex() == value.length())
                {
                    // The Calendar uses the device's default time zone but holds the same instant
                    // that was parsed.
                    Calendar result = Calendar.getInstance();
                    result.setTime(date);
                    return result;
                }
            }
            return null;
        }
    }
}
