package com.galrazo.barcodeprice;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
