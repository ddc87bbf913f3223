package jp.drarevo.demo.fashion;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
