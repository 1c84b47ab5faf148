package com.d.appslock;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
