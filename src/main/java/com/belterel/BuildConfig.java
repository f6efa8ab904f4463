package com.belterel;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
