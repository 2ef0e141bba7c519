package com.example.tornedex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
