package com.sec.android.band;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
