package com.ixnonia.bingo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
