package net.galdero.dev.magic_cinema_viewfinder_free;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.galdero.magicuniversalviewfinder";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "universal";
    public static final int VERSION_CODE = 209;
    public static final String VERSION_NAME = "3.24.1";
}
