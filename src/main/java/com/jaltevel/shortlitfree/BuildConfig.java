package com.jaltevel.shortlitfree;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
