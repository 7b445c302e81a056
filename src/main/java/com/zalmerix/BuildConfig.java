package com.zalmerix;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
