/*
 * Serializes a request object into a flat JSON object string by hand, and makes each concrete
 * request supply the response object to parse into and its request method. toJSON writes the
 * opening brace, three fixed base entries, one entry for each readable non-null field declared on
 * the runtime subclass, and then whatever the subclass's addToJSON appends. Reflection finds those
 * fields, and the Object overload of getJSONString picks a typed formatter by runtime type. A
 * field that needs nested or renamed output is kept private, so reflection cannot read it, and is
 * written in addToJSON instead.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    private int agentId;
    /**
     * Sent under the key clientApplication, not bundleId. These three fields live on this class,
     * so the reflective loop over the subclass's declared fields never sees them and addBaseToJSON
     * writes them explicitly.
     */
    private String bundleId;
    private String token;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public String getBundleId()
    {
        return bundleId;
    }
    public void setBundleId(String bundleId)
    {
        this.bundleId = bundleId;
    }
    public int getAgentId()
    {
        return agentId;
    }
    public void setAgentId(int agentId)
    {
        this.agentId = agentId;
    }
    public String getToken()
    {
        return token;
    }
    public void setToken(String token)
    {
        this.token = token;
    }

    // ****************************************************************************
    // ABSTRACT METHODS
    // ****************************************************************************
    public abstract BaseResponse createResponse();
    /**
     * Subclasses return a constant operation name here, except RouteRequest, which builds a full
     * URL from its points.
     */
    public abstract String getRequestMethod();

    // ****************************************************************************
    // AddToJSON
    // ****************************************************************************
    protected abstract void addToJSON(StringBuilder builder);

    /**
     * Writes the base entries with no leading comma, so every later entry, from the loop or from
     * addToJSON, must start with a comma. bundleId and token are quoted without escaping, and a
     * null one prints as the word null inside the quotes.
     */
    private void addBaseToJSON(StringBuilder builder)
    {
        // special handling, these are fixed for every request type:
        builder.append(String.format("\"clientApplication\":\"%s\"", bundleId));
        // A fixed locale keeps the digits of %d from following the device's locale.
        builder.append(String.format(Locale.UK, ",\"agentId\":%d", agentId));
        builder.append(String.format(",\"token\":\"%s\"", token));

        // generic handling for all other members

        // want to know this class's declared fields
        Field fields[] = getClass().getDeclaredFields();
        // getClass() is the runtime subclass, so only fields declared directly on it are visited,
        // not inherited ones. getDeclaredFields promises no order, so the order of these keys can
        // vary.
        for(Field f : fields)
        {
            // get json for field value from overridable method:
            String json = getJSON(f);
            // Null means the field is left out: an excluded name, an unreadable field, a null
            // value or an unsupported type.
            if(json != null)
            {
                // add to output:
                builder.append(",");
                builder.append(json);
            }
        }
    }

    /**
     * Returns one "name": value entry keyed by the Java field name, or null to omit the field.
     * Renaming a field therefore changes the key sent, and a subclass can override this to rename
     * or drop fields.
     */
    protected String getJSON(Field f)
    {
        String s = null;

        // Drops names that would duplicate the base entries if a subclass declared them.
        if(!(
                f.getName().equals("clientApplication") ||
                f.getName().equals("agentId") ||
                f.getName().equals("token")))
        {
            // get property name:
            String name = f.getName();
            // value
            Object val = null;

            // careful, this may fail if the member isn't accessible or is the wrong type!
            try
            {
                // BaseRequest is the caller for the access check and setAccessible is never
                // called. Protected fields of subclasses in this package can be read; private ones
                // throw IllegalAccessException, stay null and never reach the output. Primitive
                // values come back boxed, for example an int as an Integer.
                val = f.get(this);
            }
            catch (IllegalAccessException e)
            {
            }
            catch (IllegalArgumentException e)
            {
            }

            // no value, skip!
            if(val != null)
            {
                // see if it has a supported JSON mapping
                s = getJSONString(name, val);
            }
        }

        return s;

    }

    // ****************************************************************************
    // toJSON
    // ****************************************************************************
    public String toJSON()
    {
        StringBuilder json = new StringBuilder();
        json.append("{");
        // Base entries come first so the object never starts with a comma; addToJSON runs last and
        // always follows at least the three base entries.
        addBaseToJSON(json);
        addToJSON(json);
        json.append("}");
        return json.toString();
    }

    protected String getJSONString(String name, String value)
    {
        // Backslashes are doubled before quotes and newlines are escaped, otherwise the backslash
        // added for a quote would itself be doubled: a"b becomes a\"b. Only these three characters
        // are escaped, and null gives an empty string.
        return String.format("\"%s\": \"%s\"",
                name,
                value != null ? value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") : "");
    }

    protected String getJSONString(String name, Boolean value)
    {
        // %b prints true or false, and a null Boolean also prints false.
        return String.format("\"%s\": %b", name, value);
    }

    protected String getJSONString(String name, boolean value)
    {
        return String.format("\"%s\": %b", name, value);
    }

    protected String getJSONString(String name, Date value)
    {
        // UTC with the Z pattern gives three-digit milliseconds and a +0000 offset, e.g.
        // 12:05:09.007+0000 after the date.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.UK);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return String.format("\"%s\": \"%s\"", name, df.format(value));
    }

    protected String getJSONString(String name, Calendar value)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.UK);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formats the calendar's instant with the same UTC pattern, so the calendar's own time
        // zone does not show in the output.
        return String.format("\"%s\": \"%s\"", name, df.format(value.getTime()));
    }

    protected String getJSONString(String name, Integer value)
    {
        // A null Integer becomes JSON null instead of being skipped; the reflective path never
        // gets here with null because getJSON filters nulls first.
        return value == null ? String.format("\"%s\": null", name) : String.format(Locale.UK, "\"%s\": %d", name, value);
    }

    protected String getJSONString(String name, int value)
    {
        return String.format(Locale.UK, "\"%s\": %d", name, value);
    }

    protected String getJSONString(String name, Float value)
    {
        // %f always gives six decimal places, so 2.5 becomes 2.500000, and Locale.UK keeps the
        // decimal separator a dot.
        return value == null ? String.format("\"%s\": null", name) : String.format(Locale.UK, "\"%s\": %f", name, value);
    }

    protected String getJSONString(String name, float value)
    {
        return String.format(Locale.UK, "\"%s\": %f", name, value);
    }

    protected String getJSONString(String name, Double value)
    {
        return value == null ? String.format("\"%s\": null", name) : String.format(Locale.UK, "\"%s\": %f", name, value);
    }

    protected String getJSONString(String name, double value)
    {
        return String.format(Locale.UK, "\"%s\": %f", name, value);
    }

    protected String getJSONString(String name, Float value, String floatFormat)
    {
        // floatFormat is spliced between % and f, so ".2" gives %.2f and 3.14159 is sent as 3.14;
        // a string that is not a valid flag, width or precision makes format throw.
        return value == null ? String.format("\"%s\": null", name) : String.format(Locale.UK, "\"%s\": %" + floatFormat  + "f", name, value);
    }

    protected String getJSONString(String name, float value, String floatFormat)
    {
        return String.format(Locale.UK, "\"%s\": %" + floatFormat + "f", name, value);
    }

    protected String getJSONString(String name, Double value, String floatFormat)
    {
        return value == null ? String.format("\"%s\": null", name) : String.format(Locale.UK, "\"%s\": %" + floatFormat + "f", name, value);
    }

    protected String getJSONString(String name, double value, String floatFormat)
    {
        return String.format(Locale.UK, "\"%s\": %" + floatFormat + "f", name, value);
    }

    /**
     * Called by getJSON with the value typed as Object, so it selects the typed overload with
     * instanceof at runtime. Any other type, such as Long or a nested object, returns null and is
     * skipped.
     */
    protected String getJSONString(String name, Object val)
    {
        String s = null;

        if (val != null)
        {
            if (val instanceof Calendar)
            {
                // Calendar
                s = getJSONString(name, (Calendar) val);
            }
            else if (val instanceof Date)
            {
                // Date
                s = getJSONString(name, (Date) val);
            }
            else if (val instanceof Boolean)
            {
                // boolean
                s = getJSONString(name, (Boolean) val);
            }
            else if (val instanceof Integer)
            {
                // int
                s = getJSONString(name, (Integer) val);
            }
            else if (val instanceof Float)
            {
                // float
                s = getJSONString(name, (Float) val);
            }
            else if (val instanceof Double)
            {
                // double
                s = getJSONString(name, (Double) val);
            }
            else if (val instanceof String)
            {
                // string
                s = getJSONString(name, (String) val);
            }
        }

        return s;
    }
}
