package cn.callevex.xc.td;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
