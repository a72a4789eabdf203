package com.selberix.MagicGemsMatch;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
