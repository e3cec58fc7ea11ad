package com.pellevel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
