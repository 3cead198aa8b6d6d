package com.quavetra.batteryamplifierpro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
