package com.hx.fastorderbar;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
