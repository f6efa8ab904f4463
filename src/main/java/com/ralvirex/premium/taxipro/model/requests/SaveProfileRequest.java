/*
 * Builds the SaveProfile call that updates the full name, the password when set, and the profile's
 * details, and pairs it with SaveProfileResponse. The three plain fields are written first, and
 * addToJSON then adds four keys taken from the Profile. Leaving password and clearPassword null is
 * the no-change case.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.entities.Profile;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SaveProfileResponse;

/**
 * fullName, and password and clearPassword when the password changes, go out through the
 * reflective pass. profile is private, so addToJSON writes its parts.
 */
public class SaveProfileRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected String fullName;
    protected String password;
    protected String clearPassword;
    private Profile profile;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }
    public void setPassword(String password)
    {
        this.password = password;
    }
    public void setClearPassword(String clearPassword)
    {
        this.clearPassword = clearPassword;
    }
    public void setProfile(Profile profile)
    {
        this.profile = profile;
    }

    // ****************************************************************************
    // ABSTRACT METHODS
    // ****************************************************************************
    @Override
    protected void addToJSON(StringBuilder builder)
    {
        // A null profile adds nothing, so the request then carries only the plain fields.
        if (profile != null)
        {
            // Each key is preceded by a comma because it follows JSON already written. The keys
            // sent are firstName, lastName, telephone and userName, so the phone and username
            // getters map onto keys with different names.
            builder.append(",");
            builder.append(getJSONString("firstName", profile.getFirstName()));
            builder.append(",");
            builder.append(getJSONString("lastName", profile.getLastName()));
            builder.append(",");
            builder.append(getJSONString("telephone", profile.getPhone()));
            builder.append(",");
            builder.append(getJSONString("userName", profile.getUsername()));
        }
    }

    @Override
    public BaseResponse createResponse()
    {
        return new SaveProfileResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "SaveProfile";
    }
}
