/*
 * Loads app settings from the Config.xml asset when constructed, filling public fields that the
 * rest of the model reads, such as URL, AGENT_ID and BUNDLE_ID used when sending requests. The
 * constructor pull-parses the file as a flat list of pairs: a "key" element names the setting, and
 * the next element gives its value, either as text or as an empty true/false element. process maps
 * each pair onto a field, matching keys without regard to case. If the asset can't be opened, the
 * I/O error is swallowed, so every field keeps its default: null, 0, false, or PASSWORD for
 * CREDIT_CARD_SECURITY_CHECK.
 */
package com.ralvirex.premium.taxipro.model;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.util.Log;

import com.ralvirex.premium.taxipro.model.entities.Coord;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Config
{
    public String PRIVACY_POLICY_URL;
    public String CREDIT_CARD_TERMS_URL;
    public String THREE_D_SECURE_INFO_URL;
    public String BUNDLE_ID;
    public int AGENT_ID;
    public int FLEET_ID;
    public String URL;
    public String EMAIL;
    public String WEBSITE;
    public String FACEBOOK;
    public String TWITTER;
    public String PHONE;
    public boolean CREDIT_CARD_PAYMENT_ENABLED;
    public DistanceUnit DISTANCE_UNITS;
    public Color IntroColour;
    public String INTRO_BG_COLOUR;
    public final String API_KEY = "YOUR_API_KEY";

    public List<Coord> COVERAGE;

    /**
     * Default used when Config.xml has no CreditCardSecurityCheck key.
     */
    public CreditCardSecurityCheck CREDIT_CARD_SECURITY_CHECK = CreditCardSecurityCheck.PASSWORD;

    public Config()
    {
        AssetManager assets;
        XmlPullParser parser;
        XmlPullParserFactory factory;
        InputStream inputStream = null;

        try
        {
            assets = ModelLibrary.getInstance().getApplicationContext().getAssets();
            inputStream = assets.open("Config.xml");

            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();

            parser.setInput(inputStream, "UTF-8");

            int eventType = parser.getEventType();
            String key = "";

            // Each key element stays the current key until the next key element replaces it, so
            // the next value element is applied to it.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:

                        String name = parser.getName();

                        if (name.equalsIgnoreCase("key"))
                        {
                            // Steps onto the key's text. The loop's own next() then moves past it.
                            parser.next();
                            key = parser.getText();
                        }
                        else if (name.equalsIgnoreCase("true"))
                        {
                            process(key, "true");
                        }
                        else if (name.equalsIgnoreCase("false"))
                        {
                            process(key, "false");
                        }
                        else
                        {
                            parser.next();
                            String value = parser.getText();

                            // An empty element has no text and leaves the key's default.
                            if (value != null)
                                process(key, value);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;

                    case XmlPullParser.TEXT:
                        break;

                    default:
                }

                eventType = parser.next();
            }
        }
        catch (IOException e)
        {
        }
        catch (XmlPullParserException e)
        {
            // A malformed file stops parsing here. Settings read before the error keep their
            // values, and later ones keep their defaults.
            Log.e("ERROR", e.getMessage());
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    //- Process ------------------------------------------------------------

    private void process(String key, String value)
    {
        if (key.equalsIgnoreCase("privacypolicy"))
                PRIVACY_POLICY_URL = value;
        else if (key.equalsIgnoreCase("ccterms"))
                CREDIT_CARD_TERMS_URL = value;
        else if (key.equalsIgnoreCase("threedsecureinfo"))
                THREE_D_SECURE_INFO_URL = value;
        else if (key.equalsIgnoreCase("clientapplication"))
                BUNDLE_ID = value;
        else if (key.equalsIgnoreCase("agentid"))
                AGENT_ID = Integer.parseInt(value);
        else if (key.equalsIgnoreCase("serverurl"))
                URL = value;
        else if (key.equalsIgnoreCase("fleetid"))
                FLEET_ID = Integer.parseInt(value);

        else if (key.equalsIgnoreCase("agentemail"))
                EMAIL = value;
        else if (key.equalsIgnoreCase("agentweb"))
                WEBSITE = value;
        else if (key.equalsIgnoreCase("agentfacebookaccount"))
                FACEBOOK = value;
        else if (key.equalsIgnoreCase("agenttwitteraccount"))
                TWITTER = value;
        else if (key.equalsIgnoreCase("agentphonenumber"))
                PHONE = value;

        else if (key.equalsIgnoreCase("enablecreditcardpayments"))
                CREDIT_CARD_PAYMENT_ENABLED = Boolean.parseBoolean(value);
        else if (key.equalsIgnoreCase("overrideagentlocaleformetric"))
        {
            // Any value other than "miles", in any case, selects kilometres.
            if (value.equalsIgnoreCase("miles"))
                    DISTANCE_UNITS = DistanceUnit.MILES;
            else
                DISTANCE_UNITS = DistanceUnit.KM;
        }
        else if (key.equalsIgnoreCase("introbgcolour"))
                INTRO_BG_COLOUR = value;
        else if (key.equalsIgnoreCase("CreditCardSecurityCheck"))
        {
            // A recognised key with an unknown value switches the check off (NONE), unlike a
            // missing key, which leaves PASSWORD.
            if (value.equalsIgnoreCase("Password"))
                    CREDIT_CARD_SECURITY_CHECK = CreditCardSecurityCheck.PASSWORD;
            else if (value.equalsIgnoreCase("CV2"))
                    CREDIT_CARD_SECURITY_CHECK = CreditCardSecurityCheck.CV2;
            else
                CREDIT_CARD_SECURITY_CHECK = CreditCardSecurityCheck.NONE;
        }
    }

    public enum DistanceUnit
    {
        KM, MILES
    }

    public enum CreditCardSecurityCheck
    {
        NONE, PASSWORD, CV2
    }
}
