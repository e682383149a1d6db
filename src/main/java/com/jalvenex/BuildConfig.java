package com.jalvenex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
