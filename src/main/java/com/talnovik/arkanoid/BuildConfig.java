package com.talnovik.arkanoid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
