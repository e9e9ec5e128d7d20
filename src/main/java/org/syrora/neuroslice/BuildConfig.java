package org.syrora.neuroslice;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
