/*
 * Shared compile-time values: identifiers for the app, ads and in-app billing, purchase product
 * ids, preference key names, the how-to-play page count, and integer codes for sounds and dialogs.
 */
package com.vellatro.mijinkopuzzle.utils;

public class Constants {

	public static final String APP_ID ="YOUR_APP_ID"; 
	
	public static final String ADMOB_ID = "YOUR_ADMOB_ID"; 
	// (your RSA public key)
	/**************************************
	 * # BILLING #
	 **************************************/
	public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	public static final int RC_REQUEST = 10001; // some arbitrary number to
												// associate with the purchase
												// (the request code)
	public static final String PAYLOAD = "mijinko_coin_payload";
	/* product id */
	public static final String COIN_10 = "mijinko_coin10";
	public static final String COIN_50 = "mijinko_coin50";
	public static final String COIN_130 = "mijinko_coin130";
	public static final String COIN_300 = "mijinko_coin300";
	public static final String COIN_1000 = "mijinko_coin1000";

	// shared preferences
	public static final String PREFS_NAME = "pref";
	
	/**
	 * Last how-to-play slide; HowToPlayView keeps its page between 1 and this value, uses both in
	 * its NN/NN counter, and looks up drawables howtoplay_01 up to this number by name.
	 */
	public static final int PAGE_MAX = 9;

	public static final String COIN = "coin";
	public static final String HEART = "heart";
	
	/* ----------------------------------------------------------------------- */

	public static final String FIRSTTIMEOPEN = "firsttimeopen";

	public static final String BACKGROUNDMUSICVOLUME = "backgroundmusicvolume";

	public static final String EFFECTVOLUME = "effectvolume";
	
	public static final String TIMECOUNTER = "timecounter";


	public static final String TIMESTAMP = "timestamp";

	/* ----------------------------------------------------------------------- */
	
	public static final int TAP_AUDIO = 0;
	/**
	 * Sound codes passed to Utils.playSound; ItemAdapter plays SET_ITEM_AUDIO whenever an item is
	 * toggled.
	 */
	public static final int CANCEL_AUDIO = 1;
	public static final int PLAY_AUDIO = 2;
	public static final int SET_ITEM_AUDIO = 3;	

	/**
	 * Dialog ids for Activity.showDialog, each one distinct; ItemAdapter shows NOT_ENOUGH_COIN
	 * when a player can't afford an item.
	 */
	public static final int QUIT_DIALOG = 1;
	public static final int NOT_ENOUGH_COIN = 2;
	public static final int ADD_COIN_COMPLETE = 3;
	public static final int EXCHANGE_COIN_COMPLETE = 4;
	public static final int NOT_ENOUGH_HEART = 5;
	public static final int TOO_MUCH_HEART = 6;
	public static final int TOO_MUCH_COIN = 7;
	public static final int RETRY_FAILED = 8;

}
