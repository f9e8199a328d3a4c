package ai.garvevel.network;

public final class BuildConfig {
  /** The library's package name. */
  public static final String LIBRARY_PACKAGE_NAME = "ai.garvevel.network";
  /** Build type. */
  public static final String BUILD_TYPE = "release";
  /** Tracking library version. */
  public static final String NB_TRACKING_VERSION_STRING = "Nbtracking-2.2.0-beta.2";
  /** Short git revision. */
  public static final String GIT_REVISION_SHORT = "2e19bd8";

  public static final boolean DEBUG = false;
}
