package com.ralvirex.premium.taxipro.model.entities;

/**
 * Code, summary and details of a server message; a failed response carries one.
 */
public class ResponseMessage
{
    private String code;
    private String summary;
    private String details;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public String getDetails()
    {
        return details;
    }

    public void setDetails(String details)
    {
        this.details = details;
    }
}
