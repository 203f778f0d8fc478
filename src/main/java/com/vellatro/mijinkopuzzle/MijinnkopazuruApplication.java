/*
 * Holds the game's process-wide state in static fields: the sound pool, the persisted player data
 * reached through dataSerializable, the fetched scoreboard list and adapter, and the current
 * user's entry. The getters return 0 while dataSerializable is null, but every mutator
 * dereferences it, so it must be assigned before any heart, coin, exp or level change. Each of
 * those mutators reads the current value, writes the new one into the data object, saves it and
 * then asks NativeMainActivity to refresh its UI. getNeedExp maps the stored level to the
 * experience the next level requires.
 */
package com.vellatro.mijinkopuzzle;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.vellatro.mijinkopuzzle.objectModel.DataSerializable;
import com.vellatro.mijinkopuzzle.utils.ScoreboardAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MijinnkopazuruApplication extends Application {
    
    public static AudioManager mgr = null;
	public static SoundPool soundPool;
	static final boolean IS_SOCIAL = true; //Trueがsocial
	public static HashMap<Integer, Integer> soundPoolMap;
	
	static final String TAG = "Mijinnkopazuru";
	private static final String LOGGED_IN_KEY = "logged_in";
	private static final String CURRENT_FB_USER_KEY = "current_fb_user";
	private static final String FRIENDS_KEY = "friends";
	
	public static Context context;
	
	/**
	 * FetchScoreboardTask sets this when a fetched record's ID matches the stored user ID. It
	 * stays null until then, which makes getHighscore return 0.
	 */
	private static ScoreboardEntry currentUserEntry;
	
	public static DataSerializable dataSerializable;
	
    public static boolean loggedIn = false;
    
    /**
     * Null until the first successful scoreboard fetch; populateScoreboard returns early while it
     * is null.
     */
    private static ArrayList<ScoreboardEntry> scoreboardEntriesList = null;
    public static ScoreboardAdapter scoreboardAdapter;
    
    public static final int default_coin = 0;
    public static final int default_heart = 5;

    private static int coin = default_coin;
    private static int heart = default_heart;
    
    

	public static void initSounds(Context context) {
		mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Up to 20 streams can play at once on the music stream. The sound IDs returned by load
		// are stored under keys 0 to 3 in soundPoolMap.
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		
        // Load sounds (These don't cause noticeable delays)
        soundPoolMap.put(0, soundPool.load(context,
        		R.raw.se01, 1));
        soundPoolMap.put(1, soundPool.load(context,
        		R.raw.se02, 1));
        soundPoolMap.put(2, soundPool.load(context,
        		R.raw.se03, 1));
        soundPoolMap.put(3, soundPool.load(context,
        		R.raw.se04, 1));

        }

	/**
	 * A negative number subtracts; for example, 5 hearts plus -1 saves 4.
	 */
	public static void addHeart (int number){
		int _heart = getHeart();
		_heart = _heart + number;
		dataSerializable.getData().setHeart(_heart);
		dataSerializable.saveData();
		NativeMainActivity.updateUI();

	}
	/**
	 * Follows the same read, write, save and refresh sequence as addHeart; for example, 120 coins
	 * plus 30 saves 150.
	 */
	public static void addCoin (int number){
		int _coin = getCoin();
		_coin += number;
		dataSerializable.getData().setCoin(_coin);
		dataSerializable.saveData();
		NativeMainActivity.updateUI();

	}
	
	public static int getHeart(){
		return dataSerializable == null ? 0 : dataSerializable.getData().getHeart();
	}
	
	public static int getCoin(){
		return dataSerializable == null ? 0 : dataSerializable.getData().getCoin();
	}
	
	public static int getLevel(){
		return dataSerializable == null ? 0 : dataSerializable.getData().getLevel();
	}
	
	public static void levelUp(){
		// Levelling up resets exp to 0 (NativeBridge.checkForLevelUp carries the surplus over), and
		// grants the bonus coins in the same save.
		dataSerializable.getData().setLevel(getLevel()+1);
		dataSerializable.getData().setExp(0);
		// getCoin is read before the write, so with 200 coins and a bonus of 50 the saved balance
		// is 250.
		dataSerializable.getData().setCoin(getCoin() + dataSerializable.getData().getBonusCoin());
		dataSerializable.saveData();
		NativeMainActivity.updateUI();
	}
	
	public static int getExp(){
		return dataSerializable == null ? 0 : dataSerializable.getData().getExp();
	}
	public static void addExp(int number){

		dataSerializable.getData().setExp(getExp() + number);
		dataSerializable.saveData();
		NativeMainActivity.updateUI();
	}
	
	public static int getMijinnkoData(){
		return dataSerializable == null ? 0 : dataSerializable.getData().getMijinnkoData();
	}
	/**
	 * Changes only the in-memory data. Unlike the add methods it neither saves nor refreshes the
	 * UI, so the value persists only through a later saveData call.
	 */
	public static void setMijinnkoData(int data){
		dataSerializable.getData().setMijinnkoData(data);
	}
	public boolean isLoggedIn() {
        return loggedIn;
    }

    public Context getContext() {
    	return getApplicationContext();
    }
    
    public static ArrayList<ScoreboardEntry> getScoreboardEntriesList() {
    	return scoreboardEntriesList;
    }
    
    /**
     * An instance method that writes the static field, so callers reach it through an application
     * instance.
     */
    public void setScoreboardEntriesList(ArrayList<ScoreboardEntry> scoreboardEntriesList) {
    	MijinnkopazuruApplication.scoreboardEntriesList = scoreboardEntriesList;
    }
    
    public static String getLoggedInKey() {
    	return LOGGED_IN_KEY;
    }
    
    public static String getCurrentFbUserKey() {
    	return CURRENT_FB_USER_KEY;
    }
    
    public static String getFriendsKey() {
    	return FRIENDS_KEY;
    }
    
    public static ScoreboardEntry getCurrentUserEntry() {
    	return currentUserEntry;
    }
    
    public static void setCurrentUserEntry(ScoreboardEntry currentUserEntry) {
    	MijinnkopazuruApplication.currentUserEntry = currentUserEntry;
    }
    
    public static int getHighscore() {
    	return currentUserEntry == null ? 0 : currentUserEntry.getScore();
    }

    // experience needed to reach the next level
	public static int getNeedExp() {
		int exp = 0;
		// Unlike the getters above, this throws if dataSerializable is null. For example, level 1
		// needs 100, level 10 needs 600 and level 30 needs 2000.
		switch (dataSerializable.getData().getLevel()){
		case 1: exp = 100; break;
		case 2: case 3: case 4: case 5: case 6: case 7: case 8: exp = 500; break;
		case 9: case 10: case 11: case 12: case 13: case 14: exp = 600; break;
		case 15: case 16: case 17: case 18: case 19: exp = 800; break;
		case 20: case 21: case 22: case 23: case 24: exp = 1100; break;
		case 25: case 26: case 27: exp = 1500; break;
		case 28: case 29: case 30: exp = 2000; break;
		case 31: case 32: case 33: exp = 2600; break;
		case 34: case 35: case 36: exp = 3300; break;
		case 37: case 38: case 39: exp = 4100; break;
		case 40: case 41: case 42: exp = 5000; break;
		case 43: case 44: case 45: exp = 6000; break;
		case 46: case 47: case 48: exp = 7500; break;
		case 49: case 50: case 51: exp = 9500; break;
		case 52: case 53: case 54: exp = 12000; break;
		case 55: case 56: case 57: exp = 15000; break;
		case 58: case 59: case 60: exp = 18500; break;
		case 61: case 62: case 63: exp = 22500; break;
		case 64: case 65: case 66: exp = 27000; break;
		case 67: case 68: case 69: case 70: case 71: case 72: case 73: case 74: case 75: case 76: case 77: case 78: case 79: case 80: case 81: case 82: case 83: case 84: case 85: case 86: case 87: case 88: case 89: case 90: case 91: case 92: case 93: case 94: case 95: case 96: case 97: case 98: case 99: exp = 32000; break;
		// Levels outside 1 to 99 fall through to here and return 0.
		default: break;
		}

		return exp;
	}

}
