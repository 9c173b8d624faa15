package com.renvovio.zetta;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
