/*
 * Base for pages that fade in from 30% to full opacity and fade back out to 30%, each linearly
 * over 150 ms.
 */
package com.elmetia.friends;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public abstract class ContentPage extends BasePage2 {

    /**
     * Both animations come from the overridable factories, which run inside the constructor,
     * before any subclass fields are initialized.
     */
    public ContentPage(boolean isSubPage) {
        super(isSubPage);
        setShowAnimation(createShowAnimation());
        setHideAnimation(createHideAnimation());
    }

    @Override
    protected Animation createShowAnimation() {
        AlphaAnimation anim = new AlphaAnimation(0.3f, 1f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(150);
        return anim;
    }

    @Override
    protected Animation createHideAnimation() {
        AlphaAnimation anim = new AlphaAnimation(1f, 0.3f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(150);
        return anim;
    }
}
