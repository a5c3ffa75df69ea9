package com.syrevex.lb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public Manifest() {
  }

  public static final class permission {
    public static final String JPUSH_MESSAGE="com.syrevex.lb.permission.JPUSH_MESSAGE";
  }
}
