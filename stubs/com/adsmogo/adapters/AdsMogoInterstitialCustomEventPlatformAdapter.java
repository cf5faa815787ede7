/*
 * Stand-in for the AdsMogo ad-mediation SDK (com.adsmogo): the base of an app's own interstitial
 * adapter for a custom-event platform.
 */
package com.adsmogo.adapters;

public class AdsMogoInterstitialCustomEventPlatformAdapter {
}
