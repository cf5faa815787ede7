package com.zalriro.NormalAdventure;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
