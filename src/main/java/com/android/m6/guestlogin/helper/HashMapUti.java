/*
 * Translates login channel names and country names into short codes, and translates channel codes
 * back into display names, using three static maps. The maps are filled only on the first call to
 * Instance(), which lazily creates the single shared object. The getters are instance methods, so
 * callers reach them through Instance(), and the maps are populated by then. A lookup for a key
 * that is not present returns null.
 */
package com.android.m6.guestlogin.helper;

import java.util.HashMap;

public class HashMapUti
{
    private static HashMapUti hashMapUti;
    /**
     * The channel map and the display-name map below are inverses of each other: "GOOGLE" maps to
     * "GG_ZL", and "GG_ZL" maps back to "Google".
     */
    private static HashMap<String,String> mapZaloLogin =new HashMap<String, String>();
    private static HashMap<String,String> mapCountry =new HashMap<String, String>();
    private static HashMap<String,String> mapStringZaloLogin =new HashMap<String, String>();

    public static HashMapUti Instance()
    {
        if(hashMapUti==null)
        {
            hashMapUti=new HashMapUti();

            // channel tracking
            mapZaloLogin.put("ZALO","ZL"); //Zalo
            mapZaloLogin.put("GOOGLE", "GG_ZL"); //Google
            mapZaloLogin.put("FACEBOOK","FB_ZL"); //Facebook
            mapZaloLogin.put("ZINGME","ZM_ZL"); //ZingMe
            mapZaloLogin.put("GUEST","GU_ZL"); //Guest
            // channel tracking

            //country
            mapCountry.put(Constants.C_MALAYSIA, "ML"); //Malaysia
            mapCountry.put(Constants.C_SINGAPORE, "SG"); //Singapore
            mapCountry.put(Constants.C_THAILAND, "TH"); //Thailand
            mapCountry.put(Constants.C_VIETNAM, "VN"); //Vietnam
            mapCountry.put(Constants.C_INDO, "INDO"); //Indo
            mapCountry.put(Constants.COUNTRY_OTHER, "OT"); //Other

            //Print log
            mapStringZaloLogin.put("ZL","Zalo"); //Zalo
            mapStringZaloLogin.put("FB_ZL","Facebook"); //Facebook
            mapStringZaloLogin.put("ZM_ZL","ZingMe"); //ZingMe
            mapStringZaloLogin.put("GG_ZL","Google"); //Google
            mapStringZaloLogin.put("GU_ZL","Guest"); //Guest

        }
        return hashMapUti;
    }

    //Tracking channel login
    public String getZaloSocialType(String type)
    {
        // The key must match exactly, because HashMap lookups are case-sensitive; "google" returns
        // null.
        return mapZaloLogin.get(type);
    }

    public String getCountryCode(String country)
    {
        return mapCountry.get(country);
    }

    public String getZaloSocialTypeString(String socialtype)
    {
        return mapStringZaloLogin.get(socialtype);
    }
}
