/*
 * Holds the community feature's user preferences as strings in one PrefUtils preference group,
 * caching some of them in fields after the first read. Getters read lazily from storage and
 * setters write through saveSetting. destroy drops the shared instance, so the next getInstance
 * builds a fresh one with empty caches.
 */
package com.elmetia.manager;

import com.lanvotec.util.PrefUtils;
import com.elmetia.core.AppContext;
import com.elmetia.net.Manageable;

public class CommunitySettings implements Manageable
{
    private static CommunitySettings instance;
    Boolean                          alwaysLoadImage;
    Boolean                          alwaysSendToSns;
    String                           sendToSnsSelectedType;

    private CommunitySettings()
    {
    }

    public static CommunitySettings getInstance()
    {
        if (instance == null)
        {
            instance = new CommunitySettings();
        }
        return instance;
    }

    public boolean isAlwaysLoadImage()
    {
        if (alwaysLoadImage == null)
        {
            String isLoad = PrefUtils.getString(AppContext.getContext(),
                    "rms_community_setting_type",
                    "rms_community_name_isAlwaysLoadImage",
                    null);
            // Any stored value other than "false" gives true, and a missing value gives false. The
            // result is cached in alwaysLoadImage, and storage is not read again while this
            // instance lives.
            alwaysLoadImage = isLoad != null ? !"false".equals(isLoad) : false;
        }
        return alwaysLoadImage;
    }

    private void saveSetting(String key, String value)
    {
        PrefUtils.putString(AppContext.getContext(),
                "rms_community_setting_type",
                key,
                value);
    }

    /**
     * Unlike isAlwaysLoadImage, this reads storage on every call and defaults to true: only a
     * stored "false" yields false.
     */
    public boolean isAlwaysSendMessage()
    {
        boolean send = false;
        String isSend = PrefUtils.getString(AppContext.getContext(),
                "rms_community_setting_type",
                "rms_community_name_isAlwaysSendMessige",
                null);
        if (isSend == null)
        {
            send = true;
        }
        else if ("false".equals(isSend))
        {
            send = false;
        }
        else
        {
            send = true;
        }
        return send;
    }

    public void setAlwaysSendMessage(final boolean alwaysSendMessage)
    {
        saveSetting("rms_community_name_isAlwaysSendMessige", alwaysSendMessage ? "true" : "false");
    }

    /**
     * Returns the value it was given, after persisting it.
     */
    public boolean updateAlwaysSendMessage(final boolean alwaysSendMessage)
    {
        setAlwaysSendMessage(alwaysSendMessage);
        return alwaysSendMessage;
    }

    public void setAlwaysSendToSns(final boolean alwaysSendToSns)
    {
        // The cached field is updated before saving, so the field and storage agree.
        this.alwaysSendToSns = alwaysSendToSns;
        saveSetting("rms_community_name_isAlwaysSendToSns", this.alwaysSendToSns ? "true" : "false");
    }

    public String getSendToSnsSelectedType()
    {
        // While the cache is null, each call reads storage again; a missing preference keeps it
        // null.
        if (sendToSnsSelectedType == null)
        {
            sendToSnsSelectedType = PrefUtils.getString(AppContext.getContext(),
                    "rms_community_setting_type",
                    "rms_community_name_isAlwaysSendToSnsSelectedType",
                    null);
        }
        return sendToSnsSelectedType;
    }

    public void setSendToSnsSelectedType(final String selectedType)
    {
        this.sendToSnsSelectedType = selectedType;
        // Saves whatever is passed, including null; UserManager passes null on sign-out to clear
        // the choice.
        saveSetting("rms_community_name_isAlwaysSendToSnsSelectedType", sendToSnsSelectedType);
    }

    @Override
    public void destroy()
    {
        // Only the static reference is cleared, and holders of the old instance keep their cached
        // values.
        instance = null;
    }
}
