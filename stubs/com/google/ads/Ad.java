/*
 * Stand-in for the old AdMob SDK (com.google.ads, the Google AdMob ads service), which is not rebuilt
 * and no registry serves: an ad, as the listener's callbacks name it.
 */
package com.google.ads;

public interface Ad {
}
