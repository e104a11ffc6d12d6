package com.lorribex.gdxq.activity;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
