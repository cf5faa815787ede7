/*
 * Stand-in for the AdsMogo ad-mediation SDK (com.adsmogo): the custom-event platforms an app may add;
 * the stand-in has none.
 */
package com.adsmogo.adapters;

public enum AdsMogoCustomEventPlatformEnum {
}
