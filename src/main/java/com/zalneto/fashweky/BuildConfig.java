package com.zalneto.fashweky;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
