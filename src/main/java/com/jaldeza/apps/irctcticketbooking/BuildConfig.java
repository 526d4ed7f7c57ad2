package com.jaldeza.apps.irctcticketbooking;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
