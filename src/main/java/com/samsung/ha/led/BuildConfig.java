package com.samsung.ha.led;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
