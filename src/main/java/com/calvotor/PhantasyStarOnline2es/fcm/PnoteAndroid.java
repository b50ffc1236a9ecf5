/*
 * Holds shared constants and two process-wide cached strings, a message ID and a launch option.
 * Callers store them with the cache methods, read them with the getters and reset both to empty
 * strings with clearPnoteParams.
 */
package com.calvotor.PhantasyStarOnline2es.fcm;

import com.calvotor.PhantasyStarOnline2es.PSO2esUnityActivity;

/**
 * PnoteAndroid - Java Helper class for Pnote Android
 */
public class PnoteAndroid
{
    public static final Class<PSO2esUnityActivity> PROJECT_MAIN_ACTIVITY = PSO2esUnityActivity.class;

    public static final String TAG = "Pnote";
    public static final String NOTIFICATION_TITLE = "PSO2es";

    public static final String SENDER_ID_EXTRA_NAME = "FcmSenderId";

    /**
     * Empty string means nothing cached; the cache methods store whatever they are given,
     * including null.
     */
    private static String PnoteMID = "";
    private static String PnoteLaunchOption = "";


    public static void cachePnoteMID(String mid)
    {
        PnoteMID = mid;
    }

    public static void cachePnoteLaunchOption(String option)
    {
        PnoteLaunchOption = option;
    }

    public static String getPnoteMID()
    {
        return PnoteMID;
    }

    public static String getPnoteLaunchOption()
    {
        return PnoteLaunchOption;
    }

    public static void clearPnoteParams()
    {
        PnoteMID = "";
        PnoteLaunchOption = "";
    }
}
