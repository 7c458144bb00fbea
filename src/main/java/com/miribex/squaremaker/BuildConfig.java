package com.miribex.squaremaker;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
