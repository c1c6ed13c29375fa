package onet.tile.match.puzzle.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "onet.tile.match.puzzle.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 239;
  public static final String VERSION_NAME = "2.2.8";
}
