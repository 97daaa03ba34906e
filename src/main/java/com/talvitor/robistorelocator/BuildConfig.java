package com.talvitor.robistorelocator;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
