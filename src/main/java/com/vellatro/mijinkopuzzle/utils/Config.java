package com.vellatro.mijinkopuzzle.utils;

/**
 * 
 * General configurations.
 *
 */
public class Config {
	/* Debug mode */
	public static boolean DEBUG = false;
	/**
	 * Milliseconds: 480000 / 60000 = 8 minutes.
	 */
	public static final int GETHEART_TIMER = 480000; /* 8 minute */
}
