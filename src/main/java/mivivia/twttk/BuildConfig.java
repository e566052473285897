package mivivia.twttk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
