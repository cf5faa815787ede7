/*
 * Pairs a third-party SNS user with an int state, both set and read through plain accessors.
 */
package com.elmetia.model;

import com.lanvotec.plugin.sns.KTSNSUser;
import com.elmetia.core.BaseModel;

public class SnsAccount implements BaseModel
{
    private KTSNSUser snsUser;
    private int                  state;

    @Override
    public String getId()
    {
        // Always returns null for this model.
        return null;
    }

    public KTSNSUser getSnsUser()
    {
        return snsUser;
    }

    public void setSnsUser(KTSNSUser snsUser)
    {
        this.snsUser = snsUser;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }
}
