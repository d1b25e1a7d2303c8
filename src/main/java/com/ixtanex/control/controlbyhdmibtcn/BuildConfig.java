package com.ixtanex.control.controlbyhdmibtcn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
    public final static String APPLICATION_ID = "com.ixtanex.control.controlbyhdmibtcn";
}
