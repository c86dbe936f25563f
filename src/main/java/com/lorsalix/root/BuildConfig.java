package com.lorsalix.root;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
