/*
 * Hosts the cocos2d-x game surface and the native Android overlay around it: ranking and login,
 * item selection, settings, shops, aquarium view and the heart timer. Screen flow lives in the
 * static screenState, which goes from ranking to setItem and then to gameScreen once a heart is
 * spent; resetScreen brings it back to ranking. Hearts regenerate over time. onPause and onDestroy
 * store a timestamp, onResume credits the hearts earned while away through getHeartFromTimer, and
 * mUpdateTimeTask then counts down once per second. None of these timer credits raises the count
 * past five. A single infoLayout container swaps between settings, shops, how-to-play and credit,
 * and infoMode tracks whether that overlay counts as open.
 */
package com.vellatro.mijinkopuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.vellatro.mijinkopuzzle.facebook.api.AsyncFacebookRunner;
import com.vellatro.mijinkopuzzle.facebook.api.BaseRequestListener;
import com.vellatro.mijinkopuzzle.facebook.api.Facebook;
import com.vellatro.mijinkopuzzle.facebook.api.LoginButton;
import com.vellatro.mijinkopuzzle.facebook.api.SessionEvents;
import com.vellatro.mijinkopuzzle.facebook.api.SessionStore;
import com.vellatro.mijinkopuzzle.facebook.util.Utility;
import com.vellatro.mijinkopuzzle.subview.CoinShopView;
import com.vellatro.mijinkopuzzle.subview.CreditView;
import com.vellatro.mijinkopuzzle.subview.HeartShopView;
import com.vellatro.mijinkopuzzle.subview.HowToPlayView;
import com.vellatro.mijinkopuzzle.utils.Config;
import com.vellatro.mijinkopuzzle.utils.Constants;
import com.vellatro.mijinkopuzzle.utils.ItemAdapter;
import com.vellatro.mijinkopuzzle.utils.Utils;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.rankpark.RankPark;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields below are static so that static helpers such as updateUI, showScoreBoard and
 * hideScoreBoard can reach the views. They refer to the most recently created instance and stay
 * null until its onCreate has run.
 */
public class NativeMainActivity extends Cocos2dxActivity { 
	// For UI handlers
    public static RelativeLayout rankingContent;
    public RelativeLayout nativeRankingLayout;
    public RelativeLayout setItemContent;
    /**
     * infoLayout is the one overlay container. Every add and show method clears its children
     * before adding a view, so only one of settings, shops, how-to-play or credit sits in it at a
     * time.
     */
    public static RelativeLayout infoLayout;
    private ItemAdapter itemAdapter;

    private View settingView;
    private View profileView;
    private CoinShopView coinShopView;
    private HeartShopView heartShopView;
    private HowToPlayView howToPlayView;
    private CreditView creditView;
    
    public static ImageView level_gauge;
    /**
     * Largest pixel width the level gauge can take, computed once in onCreate; the worked example
     * is there.
     */
    static int exp_gauge_max_width;
    
    private ProgressDialog dialog;
    
	/**
	 * The play button moves ranking to setItem and, with at least one heart, setItem to
	 * gameScreen; the back button and resetScreen return to ranking. The state is static so the
	 * static scoreboard helpers can check it.
	 */
	enum screen {ranking,setItem,gameScreen};
	static screen screenState = screen.ranking;
	
	/**
	 * Created in onCreate right after context, so updateUI treats a non-null context as meaning UI
	 * is set too.
	 */
	public static UserInterface UI;
    private NativeBridge nativeBridge;
    public static Activity context;
    public static MijinnkopazuruApplication application;
    
    public static TextView coin;
    
    AdView adView;

    // In-app billing service binding
    IInAppBillingService mService;
    /**
     * Mirrors the billing service binding: mService holds the service interface while connected
     * and is reset to null on disconnect, so every use of mService has to handle null.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * The observer, the receiver and the auth listener are registered in onCreate and initFacebook
     * and removed in onDestroy. The same instances must reach both calls for the removal to match.
     */
    private SettingsContentObserver mSettingsContentObserver;
    private RingModeChangeEventReceiver mRingModeChangeEventReceiver = new RingModeChangeEventReceiver();
    private FbAPIsAuthListener mAuthListener = new FbAPIsAuthListener();

	/**
	 * aquariumMode is flipped by toggleAquarium and forced by showAquarium. infoMode is flipped by
	 * toggleInfo and forced by showSetting, showCoinShop and showHeartShop, and it decides whether
	 * the next toggleInfo opens or closes the settings overlay.
	 */
	private boolean aquariumMode = false;
	boolean infoMode = false;
	private Handler fbHandler = new Handler();
	private Handler timeHandler = new Handler();
	/**
	 * mStartTime is the uptime base that the ticker aligns its one-second steps to. timer is the
	 * number of seconds left until the next heart, shared by saveTimeStamp, getHeartFromTimer and
	 * mUpdateTimeTask.
	 */
	private long mStartTime = 0;
	int timer = 0;
	
	/**
	 * Static item flags that other classes can read; resetScreen clears all four when the player
	 * returns to the main menu.
	 */
	public static boolean itemThree = false;
	public static boolean multiplier = false;
	public static boolean extraTime = false;
	public static boolean crazyRush = false;

    static {
    	// Runs once when the class is loaded, before any instance exists, so the native game
    	// library is linked before the engine calls into it.
    	System.loadLibrary("game");
    }
    
    /**
     * Does nothing until onCreate has set context; UI is assigned in that same onCreate, just
     * after context.
     */
    public static void updateUI(){
    	if(context != null)
    		UI.updateUI();
    }

    public static void showScoreBoard(){
    	// Acts only when the player is logged in and on the ranking or item screen, so a call
    	// during gameScreen changes nothing. It swaps the login button for the ranking list and
    	// the aquarium button.
    	if (MijinnkopazuruApplication.loggedIn && (screenState == screen.ranking || screenState == screen.setItem)) {
            rankingContent.setVisibility(View.VISIBLE);
            mLoginButton.setVisibility(View.GONE);
            context.findViewById(R.id.ranking_aquarium).setVisibility(View.VISIBLE);
        }
    }
    
    public static void hideScoreBoard(){
    	// Mirror of showScoreBoard: only when logged out and on a menu screen does it hide the
    	// ranking list and the aquarium button and show the login button.
    	if (!MijinnkopazuruApplication.loggedIn && (screenState == screen.ranking || screenState == screen.setItem)) {
    		rankingContent.setVisibility(View.GONE);
            mLoginButton.setVisibility(View.VISIBLE);
            context.findViewById(R.id.ranking_aquarium).setVisibility(View.GONE);
        }
    }
    
    // Show spinning progress
    public void showProgressDialog(boolean show){
    	// The dialog is built once and reused; dismiss keeps the object, so later calls show the
    	// same dialog again.
    	if (dialog == null){
        	dialog = new ProgressDialog(this);
        	dialog.setMessage("Loading");
        }
    	
    	if (show){
    		dialog.show();
    	} else {
    		dialog.dismiss();
    	}
    }
    
    public static boolean isBillingAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Billing counts as available when at least one installed service answers this bind
        // action; an empty result list gives false.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);

        return list.size() > 0;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
             
        // The coin shop's billing helper is disposed only when the billing service exists, and its
        // reference is then cleared to null.
        if(isBillingAvailable(this) == true){
            // Destroy the helper
        	if (getCoinShopView().getmHelper() != null)
        		getCoinShopView().getmHelper().dispose();
        	getCoinShopView().setmHelper(null);
        }

        Log.d("onDestroy", "saveTimeStamp");
        // Undoes the registrations made in onCreate and initFacebook, then saves the heart
        // timestamp and stops the ticker, as onPause does.
        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver );
        unregisterReceiver(mRingModeChangeEventReceiver);
        SessionEvents.removeAuthListener(mAuthListener);
        saveTimeStamp();
        stopTimerThread();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        Log.d("onResume", "getHeartFromTimer");
        // Counterpart of onPause: after the data reload, getHeartFromTimer credits the hearts
        // earned since the saved timestamp and restarts the ticker. Without that call the
        // countdown would stay stopped after the app returns.
        MijinnkopazuruApplication.dataSerializable.loadData();
        // Get Facebook ranking
        if(MijinnkopazuruApplication.loggedIn)
        	new FetchScoreboardTask(this).execute();
        else if (screenState == screen.ranking)
        	mLoginButton.setVisibility(View.VISIBLE);
        // Start heart timer
        getHeartFromTimer();
        enableButton(true);
        ResumeSound();
    }
    
	public void ResumeSound()
	{
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Volume is pushed to the system only while the ringer is normal. Progress is read as a
		// percentage of the stream maximum and truncated, e.g. a maximum of 15 and progress 60
		// give 15 * 60 / 100.0 = 9.
		if(audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
		{
	        SeekBar sk = (SeekBar) getSettingView().findViewById(R.id.seekBar_music);
	        audio.setStreamVolume(
					AudioManager.STREAM_MUSIC, (int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * sk.getProgress() / 100.0f), 0);
		}
	}	
	
	
	public void UpdateSound()
	{
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	float max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	// Inverse of ResumeSound. max is a float, so the division is not integer division; volume
    	// 9 of 15 gives 0.6 and progress 60. When the value changes, the bar's listener passes it
    	// on to the native bridge.
    	float ratio = audio.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
        SeekBar sk = (SeekBar) getSettingView().findViewById(R.id.seekBar_music);
        sk.setProgress((int)(ratio*100));
	}
	
	
	public int GetEffectSound()
	{
		// Returns the raw effect bar progress, without looking at the ringer mode or the system
		// volume.
		SeekBar sk = (SeekBar) getSettingView().findViewById(R.id.seekBar_effect);
		return sk.getProgress();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here: the layout must be set before any findViewById, and context must be
        // set before the init methods and static helpers that read it.
        setContentView(R.layout.main);
        
        context = this;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);

        AndroidNDKHelper.SetNDKReciever(this);
        
        application = (MijinnkopazuruApplication) getApplication();
        // nativeBridge and UI are created before initLayout, whose listeners call nativeBridge.
        nativeBridge = new NativeBridge(this); 
        UI = new UserInterface(this);
        
        // initial cocos view
        initCocos2DView();
        
        // initial ui overlay
        initLayout();
        
        // initial facebook 
        initFacebook();
        
        // Hide all layout
        hideAllLayout();
        // Runs after initLayout has inflated the settings view that holds the music bar. It
        // replaces the bar value restored from preferences with the current system music volume.
        UpdateSound();
        
        // Register RingModeChangeEventReceiver
        final IntentFilter ifil = new IntentFilter();
        // Ringer mode changes go to mRingModeChangeEventReceiver until onDestroy unregisters it.
        ifil.addAction("android.media.RINGER_MODE_CHANGED");
        registerReceiver(mRingModeChangeEventReceiver, ifil);   
        
		// Register SettingsContentObserver
        mSettingsContentObserver = new SettingsContentObserver( this, new Handler() );
		// Passing true also reports changes to URIs below the system settings URI, such as single
		// settings rows.
		getApplicationContext().getContentResolver().registerContentObserver(
		    Settings.System.CONTENT_URI, true, mSettingsContentObserver );
		
		adView.setVisibility(View.VISIBLE);
		
        level_gauge = (ImageView) context.findViewById(R.id.img_level_bar);
        // The left margin is taken off the gauge's layout width before scaling.
        int margin_left = ((ViewGroup.MarginLayoutParams) level_gauge.getLayoutParams()).leftMargin;
        
        // determine display size
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // Layout sizes are treated as designed for a 720-pixel-wide screen. Example: layout width
        // 600, left margin 20 and a 1080-pixel display give a ratio of 1.5 and a maximum of (600 -
        // 20) * 1.5 = 870. The compound *= truncates the float product back to int.
        float screenRatioX = (float)width/720;
        // Max width of the exp gauge (img_level_bar), scaled to the screen width
        exp_gauge_max_width = level_gauge.getLayoutParams().width - margin_left;
        exp_gauge_max_width *= screenRatioX;
        Log.v("exp_gauge", "exp_gauge_max_width = " + exp_gauge_max_width);
        
        // Initialize analytics application context.
        EasyTracker.getInstance().setContext(this);
        // Send Google Analytics MainMenu when user enter Main Menu
		EasyTracker.getTracker().sendView("MainMenu_View");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("onPause", "saveTimeStamp");
        // Stores where the current heart countdown stands and stops the ticker; onResume rebuilds
        // both from the stored timestamp.
        saveTimeStamp();
        stopTimerThread();
    }
    
    /**
     * The helper's handleActivityResult gets the result first; only results it does not claim go
     * on to the default handling.
     */
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        // Let the in-app billing helper handle the purchase result
    	if (!getCoinShopView().mHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    	else
    		Log.d("onActivityResult", "onActivityResult handled by IABUtil.");
    }
	
	// Save time stamp when user exit app
	public void saveTimeStamp(){
		// Stores the moment the current heart period began, not the pause time. Example: if
		// Config.GETHEART_TIMER is 480000 and 100 seconds remain, the stamp is now minus 380000
		// ms, so getHeartFromTimer later measures elapsed time from the start of the period.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = pref.edit();
	  
	    // Translate remain second into current time
	    String time = Utils.getTimeStringBySec(timer);
	    
	    Log.v("NativeMainActivity", "time at pause = " + time);
	    
	    // Save current time	    
	    long now = System.currentTimeMillis() - (Config.GETHEART_TIMER - timer*1000);
	    // commit writes synchronously, so the value is stored before the activity goes on pausing
	    // or being destroyed.
	    editor.putLong("timestamp", now);
	    editor.commit();
	}
	
	// Stop timer thread
	public void stopTimerThread(){
		// Only pending ticks are removed; timer keeps its value for saveTimeStamp.
		timeHandler.removeCallbacks(mUpdateTimeTask);	
	}
	
	// Button behavior
	public void enableButton(boolean enable){
        // Turns the main-menu buttons on or off together, including the login button. The overlays
        // and the play sequence turn them off so that taps cannot open another screen in the
        // meantime.
        findViewById(R.id.btn_rankpark).setEnabled(enable);
        findViewById(R.id.img_setItem_setting_btn).setEnabled(enable);
    	findViewById(R.id.img_ranking_setting_btn).setEnabled(enable);
    	findViewById(R.id.ranking_buy_coin).setEnabled(enable);
    	findViewById(R.id.ranking_buy_heart).setEnabled(enable);
    	findViewById(R.id.ranking_playBtn).setEnabled(enable);
    	mLoginButton.setEnabled(enable);
	}
	
	// Reset screen for returning main menu from game screen
	public void resetScreen(){
		// Returns to the ranking screen after a game. It clears the modes and the item flags,
		// refreshes the item list adapter, shows the ad again, and either refreshes the scoreboard
		// or shows the login button.
		aquariumMode = false;
        infoMode = false;
        itemThree = false;
        multiplier = false;
        extraTime = false;
        crazyRush = false;
        screenState = screen.ranking;
        itemAdapter.notifyDataSetChanged();
        adView.setVisibility(View.VISIBLE);
        updateUI();
        // Send Google Analytics MainMenu when user enter Main Menu
        EasyTracker.getTracker().sendView("MainMenu_View");
        // Refresh scoreboard
        if(MijinnkopazuruApplication.loggedIn)
        	new FetchScoreboardTask(this).execute();
        else
        	mLoginButton.setVisibility(View.VISIBLE);
        enableButton(true);
        findViewById(R.id.black_out).setVisibility(View.VISIBLE);
	}
	
	// Check how much time passed since the game was quit
	public void getHeartFromTimer() {
	    // How much time user quit game last time
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
	    // This is 0 when no stamp has ever been saved, which is handled below as a first run.
	    long lastTime =  pref.getLong("timestamp", 0);
	    
	    // Get current time
	    long now = System.currentTimeMillis(); 
	    Log.v("NativeMainActivity", "now = " + now);
	    Log.v("NativeMainActivity", "lastTime = " + lastTime);
	    
	    // now - lastTime is time diff with user
	    long timeDiff = now - lastTime;
	    
	    // Translate time diff to second
	    Utils.getTimeStringBySec((int)timeDiff/1000);
	    
	    int timeInSec = 0;
	    
	    if(lastTime == 0){
	    	// First run: no hearts are credited, and the countdown starts at a full 480 seconds,
	    	// the same value the ticker resets to.
	    	timeInSec = 480;
	    } else if (timeDiff > Config.GETHEART_TIMER) {
	    	// Give the hearts earned while away, up to 5
		    int heartToGet = (int) (timeDiff / Config.GETHEART_TIMER);
		    // Credits the whole periods that have elapsed, but never past five hearts. Example
		    // with a 480000 ms period and 1000000 ms away: 2 hearts are due. With 2 hearts held
		    // both are added, with 4 held only 1 is added, and with 5 or more none are added.
		    if((MijinnkopazuruApplication.getHeart() + heartToGet) <= 5){
		    	MijinnkopazuruApplication.addHeart(heartToGet);
		    } else if (MijinnkopazuruApplication.getHeart() < 5) {
		    	MijinnkopazuruApplication.addHeart((5 - MijinnkopazuruApplication.getHeart()));
		    }
		    
		    // Next comes the time left in the partial period. Continuing the example, 1000000 %
		    // 480000 = 40000, so 440000 ms, that is 440 seconds, remain.
		    Log.v("NativeMainActivity", "Get heart " + heartToGet);
		    
		    // Seconds left until the next heart
		    timeInSec = (int) (Config.GETHEART_TIMER - timeDiff % Config.GETHEART_TIMER)/1000;
		    
	    } else {
	    	// Less than one period away: only the countdown shrinks, e.g. 100000 ms away leaves
	    	// 380 seconds with a 480000 ms period. A gap of exactly one period lands here with 0
	    	// seconds, and the first tick then credits the heart.
	    	timeInSec = (int)((Config.GETHEART_TIMER - timeDiff)/1000);
	    }
	    
	    String time = Utils.getTimeStringBySec(timeInSec);
	    Log.v("NativeMainActivity", "time : " + time);
	    
	    timer = timeInSec;

	    UI.updateTime(timer);
	    // Start timer
	    mStartTime = SystemClock.uptimeMillis();
	    // Removing before posting keeps a single ticker chain when this method runs again, for
	    // example on each onResume.
	    timeHandler.removeCallbacks(mUpdateTimeTask);
	    timeHandler.post(mUpdateTimeTask);
	}
	
	// Timer task, runs once per second
	private Runnable mUpdateTimeTask = new Runnable() {
		
		@Override
		public void run() {
			// When the count reaches zero, a heart is added if fewer than five are held. The count
			// then restarts at 480 and is decremented once, so this tick counts as the first
			// second of the new period and 479 is shown.
			timer--;

			if(timer <= 0){
				if(MijinnkopazuruApplication.getHeart() < 5)
					MijinnkopazuruApplication.addHeart(1);
				timer = 480;
				timer--;
			}
			
			// View updates go through runOnUiThread; timer is also written there when hearts are
			// full.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (UI != null){
						UI.updateTime(timer);
						View timeLayout = findViewById(R.id.linearLayout_time);
						View heartAmountLayout = findViewById(R.id.linearLayout_heart_amount);
						if (timeLayout != null && heartAmountLayout != null){
							// With five or more hearts the countdown is hidden and held at 480, so
							// after a heart is spent the next countdown starts from a full period.
							if (MijinnkopazuruApplication.getHeart() >= 5){
								timeLayout.setVisibility(View.GONE);
								heartAmountLayout.setVisibility(View.VISIBLE);
								timer = 480;
							} else {
								timeLayout.setVisibility(View.VISIBLE);
								heartAmountLayout.setVisibility(View.GONE);
							}
						}	
					}
				}
			});
			
			final long start = mStartTime;
		    // Schedules the next tick at the next whole second after mStartTime instead of one
		    // second after now, so handler delays do not add up. Example: start 10000 and uptime
		    // 13450 give 3 seconds, so the next tick is at 10000 + 4 * 1000 = 14000. minutes * 60
		    // + seconds simply rebuilds the elapsed seconds.
		    int seconds = (int) ((SystemClock.uptimeMillis() - start) / 1000);
		    int minutes = seconds / 60;
		    seconds     = seconds % 60;
		    timeHandler.postAtTime(this, 
		    		start + (((minutes * 60) + seconds+1) * 1000));
		}
	};
    
    // Connect Cocos2D to Java Activity
    public void initCocos2DView(){
    	// Binds the GL surface from the layout to the engine before the renderer is set. The
    	// config asks for 8 bits for each colour and alpha channel, a 16-bit depth buffer and no
    	// stencil.
    	Cocos2dxGLSurfaceView mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
        this.setGLSurfaceView(mGLView);
        mGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
        // Shows the progress dialog as soon as the engine view is set up.
        showProgressDialog(true);
    }
	
    // Initial whole layout
	@SuppressWarnings("deprecation")
	private void initLayout(){
		Log.v("init", "initLayout");
        
        // The static containers are looked up here, so the static helpers only work after onCreate
        // has reached this method.
        setItemContent = (RelativeLayout) findViewById(R.id.RelativeLayout_setItem_content);
        rankingContent = (RelativeLayout) findViewById(R.id.RelativeLayout_ranking_content);
        infoLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_info);
        nativeRankingLayout = (RelativeLayout) findViewById(R.id.Relative_ranking_ui);
        
        // initInfoView must run before anything calls getSettingView, which returns null until
        // then.
        initInfoView();
        initAquariumMode();
        infoLayout.setVisibility(View.GONE);
        
        ImageView btn_rankpark = (ImageView) findViewById(R.id.btn_rankpark);
        btn_rankpark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Opens the ranking activity only when online, and disables the button until
				// enableButton(true) runs again, for example in onResume. When offline, a network
				// alert is shown instead.
				if(Utils.isOnline(NativeMainActivity.this)){
					RankPark.startActivity(NativeMainActivity.this);
					v.setEnabled(false);
				} else {
					Utils.createWifiAlert(NativeMainActivity.this, getResources().getString(R.string.common_network_failed));
				}
				Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
			}
		});
        
        // Set click listener for button
        View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleInfo();
			}
		};
        
        // One listener serves both setting buttons, so each tap opens or closes the settings
        // overlay through toggleInfo.
        findViewById(R.id.img_setItem_setting_btn).setOnClickListener(l);
    	findViewById(R.id.img_ranking_setting_btn).setOnClickListener(l);
    	View.OnClickListener buyCoinListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCoinShop(true);
				Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
			}
		};
		findViewById(R.id.ranking_buy_coin).setOnClickListener(buyCoinListener);
		
    	View.OnClickListener buyHeartListener = new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				showHeartShop(true);
				Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
			}
		};
		findViewById(R.id.ranking_buy_heart).setOnClickListener(buyHeartListener);
		
		ImageView playBtn = (ImageView) findViewById(R.id.ranking_playBtn);
		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap, on ranking, moves to item selection; the second tap, on setItem,
				// spends a heart and starts the game.
				if(screenState == screen.ranking)
				{
					// showAquarium(false) leaves aquarium mode and hides the back button before
					// that button is reused for item selection below.
					showAquarium(false);
					screenState = screen.setItem;
					setItemContent.setVisibility(View.VISIBLE);
					rankingContent.setVisibility(View.GONE);
					mLoginButton.setVisibility(View.GONE);
					findViewById(R.id.ranking_aquarium).setVisibility(View.GONE);
					final ImageView back = (ImageView) findViewById(R.id.img_back);
					back.setVisibility(View.VISIBLE);
					// A fresh back listener is attached on every entry, replacing the aquarium's
					// listener. Going back restores the ranking list and the aquarium button only
					// when logged in; otherwise it shows the login button.
					back.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							screenState = screen.ranking;
							setItemContent.setVisibility(View.GONE);
							v.setVisibility(View.GONE);
							if(!MijinnkopazuruApplication.loggedIn)
							{
								rankingContent.setVisibility(View.GONE);
								mLoginButton.setVisibility(View.VISIBLE);
							}
							else
								rankingContent.setVisibility(View.VISIBLE);
							// Keep aquarium view when come back to main menu
							if(MijinnkopazuruApplication.loggedIn)
								findViewById(R.id.ranking_aquarium).setVisibility(View.VISIBLE);
							else
								findViewById(R.id.ranking_aquarium).setVisibility(View.INVISIBLE);
						}
					});
					setItemContent.setAnimation(AnimationUtils.loadAnimation(context, R.anim.move_inside_right_to_center));
					// Send Google Analytics SetItem_View when user enter set item screen
					EasyTracker.getTracker().sendView("SetItem_View");
					
					Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
				}else if (screenState == screen.setItem){
					// No heart left: the managed dialog is shown and the state stays on setItem.
					if(MijinnkopazuruApplication.getHeart() <= 0){
						showDialog(Constants.NOT_ENOUGH_HEART);
					}
					else{
						Utils.playSound(NativeMainActivity.this, Constants.PLAY_AUDIO);
						
						// Buttons are disabled before the animation so a second tap cannot start
						// another game. The state moves to gameScreen at once, while the native
						// game starts only when the animation ends.
						enableButton(false);
						runHeartAnimation();
						
						screenState = screen.gameScreen;
				    	ImageView back = (ImageView) findViewById(R.id.img_back);
				    	back.setVisibility(View.GONE);
				    	findViewById(R.id.black_out).setVisibility(View.GONE);
					}
				} 
			}
		});
		
		// Set close button behavior
		View.OnClickListener closeListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleInfo();
			}
		};
		
		// Each subview gets closeListener both in its constructor and through
		// addCloseViewListener. Closing goes through toggleInfo, which turns infoMode from true to
		// false and so hides the overlay and re-enables the buttons.
		setCoinShopView(new CoinShopView(this, closeListener));
		getCoinShopView().addCloseViewListener(closeListener);
		setHeartShopView(new HeartShopView(this, closeListener));
		getHeartShopView().addCloseViewListener(closeListener);
		setHowToPlayView(new HowToPlayView(this, closeListener));
		getHowToPlayView().addCloseViewListener(closeListener);
		setCreditView(new CreditView(this, closeListener));
		getCreditView().addCloseViewListener(closeListener);
		
		// Item list
		List<String> list = Arrays.asList(getResources().getString(R.string.item01), getResources().getString(R.string.item02), getResources().getString(R.string.item03), getResources().getString(R.string.item04));
		// Adapter over the four item names; resetScreen calls notifyDataSetChanged on it.
		itemAdapter = new ItemAdapter(this, list);
		ListView lv = (ListView) findViewById(R.id.listView_setItem);
		lv.setAdapter(itemAdapter);
	}
	

    // Initialize the setting view
    private void initInfoView(){
    	// Inflated without a parent because showSetting and the hide branches of the other show
    	// methods attach it to infoLayout later.
    	View v = getLayoutInflater().inflate(R.layout.setting, null);
    	setSettingView(v);
    	
    	// Set close button behavior
    	ImageView close = (ImageView) getSettingView().findViewById(R.id.img_setting_close_btn);
    	close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleInfo();
			}
		});
    	// Raised in its parent's drawing order so the close button stays above the other settings
    	// controls.
    	close.bringToFront();
    	
    	// Set music seek bar value
    	int vol = PreferenceManager.getDefaultSharedPreferences(this).getInt("backgroundmusicvolume", 50);
        final SeekBar sk = (SeekBar) getSettingView().findViewById(R.id.seekBar_music);
        // On three device models, matched by an exact name string, the music bar is disabled and
        // only shows the stored value.
        if(Utils.getDeviceName().equals("Samsung GT-I9100") || Utils.getDeviceName().equals("Samsung GT-I9100T") || Utils.getDeviceName().equals("Samsung GT-I9070")){
        	sk.setEnabled(false);
        }
        // The value is set before the listener is attached, so restoring the saved value does not
        // reach the native bridge.
        sk.setProgress(vol);
        sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // The system music volume changes only when the user lets go of the bar and the
                // ringer is normal, using the same percentage mapping as ResumeSound.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                	AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            		if(audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
            		{
            			float max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            			float ratio = sk.getProgress() / 100.0f;
                		audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(max*ratio), 0);
                		Log.d("UpdateSound", "UpdateSound");
            		}
                }

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				// Every progress change, whether from the user or from setProgress, goes to the
				// native music volume regardless of ringer mode.
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					nativeBridge.setBackgroundMusicVolume(progress);
				}
            });
    	
        // Set effect seek bar value
    	vol = PreferenceManager.getDefaultSharedPreferences(this).getInt("effectvolume", 50);
        final SeekBar sk1 = (SeekBar) getSettingView().findViewById(R.id.seekBar_effect);
        if(Utils.getDeviceName().equals("Samsung GT-I9100") || Utils.getDeviceName().equals("Samsung GT-I9100T") || Utils.getDeviceName().equals("Samsung GT-I9070")){
        	sk1.setEnabled(false);
        }
        // Also set before its listener, so the stored effect volume is not sent to the native side
        // at this point.
        sk1.setProgress(vol);
        sk1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					// Unlike the music bar, effect changes reach the native side only while the
					// ringer is normal; otherwise the bar moves but nothing is sent.
					if(audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
					{
						nativeBridge.setEffectsVolume(sk1.getProgress());
					}
				}
            });
    	
    	ImageView howToPlay = (ImageView) getSettingView().findViewById(R.id.img_how_to_play_btn);
    	howToPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHowToPlay(true);
				Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
			}
		});
    	
    	ImageView credit = (ImageView) getSettingView().findViewById(R.id.img_credit_btn);
    	credit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCredit(true);
				Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
			}
		});
    }
    
    // Set button click listener for aquarium button
    private void initAquariumMode(){
    	View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAquarium();
			}
		};
    	
		final ImageView aquarium = (ImageView) findViewById(R.id.ranking_aquarium);
		aquarium.setOnClickListener(l);
    	// Logged-out players start without the aquarium button; showScoreBoard shows it after
    	// login.
    	if (!MijinnkopazuruApplication.loggedIn)
    		aquarium.setVisibility(View.GONE);
    }    
    
    /**
     * Static so that showScoreBoard and hideScoreBoard can switch it; it is assigned in
     * initFacebook.
     */
    private static LoginButton mLoginButton;
    // Initialize Facebook
    private void initFacebook(){
    	// fbHandler is recreated here, on the thread running onCreate, so the preference write
    	// posted by UserRequestListener runs on that thread.
    	fbHandler = new Handler();
        // create the Facebook Object using the app id.
        Utility.mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        // Instantiate the asyncrunner object for asynchronous api calls.
        Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
        // initialize facebook button
        mLoginButton = (LoginButton) findViewById(R.id.btnFacebook);
        // restore session if one exists
        SessionStore.restore(Utility.mFacebook, this);
        // The session is restored before the auth listener and the button are set up. While
        // mAuthListener stays registered, up to onDestroy, each successful login calls
        // requestUserData through it.
        SessionEvents.addAuthListener(mAuthListener);
        mLoginButton.init(this, AUTHORIZE_ACTIVITY_RESULT_CODE, Utility.mFacebook, permissions);      
        // When logged in, the button is hidden. When logged out, its click handler is replaced so
        // that taps check the network and the current session first.
        if(MijinnkopazuruApplication.loggedIn)
    		mLoginButton.setVisibility(View.GONE);
        else{
        	mLoginButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
					if(Utils.isOnline(NativeMainActivity.this)){
						EasyTracker.getTracker().sendEvent("Facebook", "Facebook_Login", null, null);
						// A still-valid session skips the login flow: the player is marked logged
						// in and the scoreboard is fetched at once. Otherwise login starts, and
						// showScoreBoard only acts once loggedIn is true.
						if(LoginButton.mFb.isSessionValid()){
							MijinnkopazuruApplication.loggedIn = true;
							new FetchScoreboardTask(NativeMainActivity.this).execute();
		  	        		showScoreBoard();
						}
						else{
							mLoginButton.login();
		  	            	showScoreBoard();
						}						
					}
					else{
						Utils.createWifiAlert(NativeMainActivity.this, getResources().getString(R.string.common_network_failed));
					}
				}
			});
        }
    }
    
    // Play heart move-out animation
    private void runHeartAnimation(){
    	// Greys out the heart icon that matches the current count and starts the flying heart from
    	// that icon's screen position. The play button only calls this with at least one heart.
    	final ImageView heart_anim = (ImageView) context.findViewById(R.id.heart_anim);
		heart_anim.setVisibility(View.VISIBLE);
		
		ImageView heartToErase = null;
		if(MijinnkopazuruApplication.getHeart() <= 5){
			
			// The icon number equals the heart count, so with 3 hearts img_heart3 is the one
			// greyed.
			switch(MijinnkopazuruApplication.getHeart()){
				case 1:
					heartToErase = (ImageView) context.findViewById(R.id.img_heart1);
					break;
				case 2:
					heartToErase = (ImageView) context.findViewById(R.id.img_heart2);
					break;
				case 3:
					heartToErase = (ImageView) context.findViewById(R.id.img_heart3);
					break;
				case 4:
					heartToErase = (ImageView) context.findViewById(R.id.img_heart4);
					break;
				case 5:
					heartToErase = (ImageView) context.findViewById(R.id.img_heart5);
					break;
			}
			
			// Set heart to gray
			heartToErase.setImageResource(R.drawable.under_left_heart_off);
			
			// Get position
			int[] l = new int[2];
			// The icon's screen coordinates become the animated heart's left and top margins, so
			// the heart starts over the icon.
			heartToErase.getLocationOnScreen(l);
			int x = l[0];
			int y = l[1];
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) heart_anim.getLayoutParams();
			params.leftMargin = x;
			params.topMargin = y;
			
			heart_anim.setLayoutParams(params);
		}

		// Start move one heart animation
    	Animation anim = AnimationUtils.loadAnimation(this, R.anim.heart_move_out);
		// The animation starts and the heart is deducted at once. When the animation ends, the
		// listener below hides the flying heart, starts the native game and hides the menus.
		heart_anim.startAnimation(anim);
		
		// Deduct one heart
		MijinnkopazuruApplication.addHeart(-1);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				heart_anim.bringToFront();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				heart_anim.setVisibility(View.GONE);
				nativeBridge.startGame();
				hideAllLayout();
			}
		});
    }
    
    // Facebook
    public void requestUserData() {	    
        // Requests the "me" object with its name and picture fields through the async runner; the
        // answer arrives in UserRequestListener.onComplete.
        Bundle params = new Bundle();
        params.putString("fields", "name, picture");
        Utility.mAsyncRunner.request("me", params, new UserRequestListener());
    }
 
    public class FbAPIsAuthListener implements SessionEvents.AuthListener {
        /**
         * Fires for each successful login while the listener is registered; failures are ignored.
         */
        public void onAuthSucceed() {
        	requestUserData(); 
        }
 
        public void onAuthFail(String error) { }
    }
 
    // UserRequestListener for request userData.
    public class UserRequestListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
            JSONObject jsonObject;
            try {
                 // The top-level fields picture, name and id are read in that order. If any of
                 // them is missing, control jumps to the outer catch and no preferences are
                 // written.
                 jsonObject = new JSONObject(response);
                 picURL = jsonObject.getString("picture"); // profile picture
                 final String name = jsonObject.getString("name");
                 Utility.userUID = jsonObject.getString("id"); // user id
                 try {
                     // picture is itself an object, and its data.url replaces picURL. If that
                     // parse fails, picURL keeps the raw picture string.
                     JSONObject jsonObj = new JSONObject(jsonObject.getString("picture"));
                     JSONObject url_obj = new JSONObject(jsonObj.get("data").toString());
                     
                     picURL = url_obj.getString("url");
                     
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }                              
                 // Store the user data on the main thread
                 fbHandler.postDelayed(new Runnable() {
                     
                     public void run() {
                    	 // Splits on single spaces: a three-word name stores its first two words,
                    	 // later words are dropped, and a one-word name stores an empty last name.
                    	 String[] separated = name.split(" ");
   	                     String first_name = separated[0];
   	                     String last_name = separated.length > 1 ? separated[1] : "";
   	                     // Stored in the private "pref" file, not in the default preferences that
   	                     // hold the heart timestamp and the volumes.
   	                     SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
   	                     SharedPreferences.Editor editor = settings.edit();
   	                     editor.putString("userUID", Utility.userUID);
   	                     editor.putString("first_name", first_name);
   	                     editor.putString("last_name", last_name);
   	                     editor.putString("picURL", picURL);
   	                     editor.commit();
                     }
                 }, 1);                   
                 
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
     }
    
    // Add coin shop view
    private void addCoinShopView(){
    	// Each add method clears infoLayout, inserts one subview, shows it and brings it above its
    	// sibling views.
    	infoLayout.removeAllViews();
    	infoLayout.addView(getCoinShopView().getView());
    	infoLayout.setVisibility(View.VISIBLE);
    	infoLayout.bringToFront();
    }
    
    // Add heart shop view
    private void addHeartShopView(){
    	infoLayout.removeAllViews();
    	infoLayout.addView(getHeartShopView().getView());
    	infoLayout.setVisibility(View.VISIBLE);
    	infoLayout.bringToFront();
    }
    
    // Add how to play view
    private void addHowToPlayView(){
    	infoLayout.removeAllViews();
    	infoLayout.addView(getHowToPlayView().getView());
    	infoLayout.setVisibility(View.VISIBLE);
    	infoLayout.bringToFront();
    }
    
    // Add credit view
    private void addCreditView(){
    	infoLayout.removeAllViews();
    	infoLayout.addView(getCreditView().getView());
    	infoLayout.setVisibility(View.VISIBLE);
    	infoLayout.bringToFront();
    }
    
    /**
     * Showing reveals the ranking list and the aquarium button only when logged in. Hiding removes
     * the list and the native ranking layout but leaves the aquarium button visible.
     */
    public void showRankingView(boolean isShow){
    	ImageView aquarium = (ImageView) findViewById(R.id.ranking_aquarium);
    	if(isShow){
	        if(MijinnkopazuruApplication.loggedIn){
	        	rankingContent.setVisibility(View.VISIBLE);
	        	aquarium.setVisibility(View.VISIBLE);
	        }
	        else{
		        aquarium.setVisibility(View.GONE);
	        }
	    	nativeRankingLayout.setVisibility(View.VISIBLE);
        }else{
        	rankingContent.setVisibility(View.GONE);
            nativeRankingLayout.setVisibility(View.GONE);
            aquarium.setVisibility(View.VISIBLE);
        }
    }
    
    // Toggle aquarium
    public void toggleAquarium(){ 
    	final ImageView aquarium = (ImageView) findViewById(R.id.ranking_aquarium);
    	
    	// Entering aquarium mode hides whatever content the current screen shows and closes any
    	// overlay. Leaving it restores that content, with the ranking list restored only when
    	// logged in.
    	aquariumMode = !aquariumMode;
    	if (aquariumMode){
    		Utils.playSound(this, Constants.TAP_AUDIO);
    		
			if(screenState == screen.ranking)
	    		rankingContent.setVisibility(View.GONE);
	    	else if(screenState == screen.setItem)
	    		setItemContent.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
			infoMode = false;
			
			// Show aquarium view
    		showAquarium(true);
    		aquarium.setVisibility(View.GONE);
    		// Send Google Analytics
    		EasyTracker.getTracker().sendView("Aquarium_View");
		}
		else {
			// Show score board
			Utils.playSound(this, Constants.CANCEL_AUDIO);
			showAquarium(false);
			showSetting(false);
			if(screenState == screen.ranking && MijinnkopazuruApplication.loggedIn)
				rankingContent.setVisibility(View.VISIBLE);
			else if(screenState == screen.setItem)
				setItemContent.setVisibility(View.VISIBLE);
	    	aquarium.setVisibility(View.VISIBLE);
		} 
    }
    
    public void showAquarium(boolean show){
    	final ImageView back = (ImageView) findViewById(R.id.img_back);
    	if (show){
    		// While aquarium mode is on, the back button serves as the aquarium exit, replacing
    		// any listener set for item selection.
    		aquariumMode = true;
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					Utils.playSound(NativeMainActivity.this, Constants.CANCEL_AUDIO);
					showAquarium(false);
					showSetting(false);
    				if(screenState == screen.ranking && MijinnkopazuruApplication.loggedIn)
    	    			rankingContent.setVisibility(View.VISIBLE);
    	    		else if(screenState == screen.setItem)
    	    			setItemContent.setVisibility(View.VISIBLE);
    				findViewById(R.id.ranking_aquarium).setVisibility(View.VISIBLE);
				}
			});
	    }
	    else{
	    	// Leaving also hides the overlay container and the back button.
	    	aquariumMode = false;
	    	infoLayout.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
	    }
    }
    
    // Toggle info menu
    public void toggleInfo(){
    	// Flips infoMode and opens or closes the settings overlay with a matching sound.
    	infoMode = !infoMode;
    	if (infoMode){
    		
    		showSetting(true);    		
    		Utils.playSound(context, Constants.TAP_AUDIO);
    	} else{
    		showSetting(false);
    		Utils.playSound(context, Constants.CANCEL_AUDIO);
		}
    }
    
    // Show setting view
    public void showSetting(boolean show){
    	// Keeps infoMode in step with the overlay. Opening disables the menu buttons behind it,
    	// and closing re-enables them.
    	infoMode = show;
    	if (show){
    		// Send Google Analytics Setting_View when player enter setting view
    		EasyTracker.getTracker().sendView("Setting_View");
    		infoLayout.removeAllViews();
    		infoLayout.setVisibility(View.VISIBLE);
    		infoLayout.addView(getSettingView());
    		
    		enableButton(false);
    	}else{			
    		infoLayout.setVisibility(View.GONE);
    		enableButton(true);
    	}
    }
    
    // Show "How to play"
    public void showHowToPlay(boolean show){
    	// Closing hides the overlay and puts the settings view back into the container.
    	if(show){
        	// Send Google Analytics HowToPlay_View when player enter how to play view
        	EasyTracker.getTracker().sendView("HowToPlay_View");
    		infoLayout.removeAllViews();
			addHowToPlayView();
    		infoLayout.setVisibility(View.VISIBLE);	
    		
    		enableButton(false);
    	}else{
    		infoLayout.setVisibility(View.GONE);
    		infoLayout.removeAllViews();
    		infoLayout.addView(getSettingView());
    		
    		enableButton(true);
    	}
    }
    
    // Show "Credit"
    public void showCredit(boolean show){
    	if(show){
        	// Send Google Analytics Credit_View when player enter credit view
        	EasyTracker.getTracker().sendView("Credit_View");
    		infoLayout.removeAllViews();
    		addCreditView();
			infoLayout.setVisibility(View.VISIBLE);	
			
			enableButton(false);
    	}else{
    		infoLayout.setVisibility(View.GONE);
    		infoLayout.removeAllViews();
    		infoLayout.addView(getSettingView());
    		
    		enableButton(true);
    	}
    }
    
    // Show coin shop
    public void showCoinShop(boolean show){
    	// Sets infoMode to true in both branches, so the close listener's toggleInfo turns it
    	// false and closes the overlay instead of reopening settings.
    	infoMode = true;
    	if(show){
    		infoLayout.removeAllViews();
    		addCoinShopView();
    		
    		enableButton(false);
    	}else{
    		infoLayout.setVisibility(View.GONE);
    		infoLayout.removeAllViews();
    		infoLayout.addView(getSettingView());
    		
    		enableButton(true);
    	}
    }
    
    // Show heart shop
    public void showHeartShop(boolean show){
    	// Behaves like showCoinShop, but for the heart shop.
    	infoMode = true;
    	if(show){
    		infoLayout.removeAllViews();
    		addHeartShopView();
    		
    		enableButton(false);
    	}else{
    		infoLayout.setVisibility(View.GONE);
    		infoLayout.removeAllViews();
    		infoLayout.addView(getSettingView());
    		
    		enableButton(true);
    	}
    }
    
    // Hide all layout
    public void hideAllLayout(){
    	// Clears every menu layer, in onCreate and before each game. showSetting(false) and
    	// showHowToPlay(false) re-enable the menu buttons, and the play button is then enabled
    	// explicitly.
    	setItemContent.setVisibility(View.GONE);
    	infoLayout.setVisibility(View.GONE);
		adView.setVisibility(View.GONE);
    	showRankingView(false);
    	showAquarium(false);
    	showSetting(false);
    	showHowToPlay(false);
    	findViewById(R.id.ranking_playBtn).setEnabled(true);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Legacy managed dialogs: showDialog(id) builds each one here. The negative buttons call
        // removeDialog, so the next showDialog builds the dialog again.
        Dialog dialog;
        AlertDialog.Builder builder;
        switch(id) {
        // User quit game
        case Constants.QUIT_DIALOG:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.quit_app);
            builder.setPositiveButton(R.string.common_yes,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Yes hands quitting to the native side; this dialog is not removed here.
                	NativeMainActivity.this.nativeBridge.quitGame();
                	Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
                }
            });
            builder.setNegativeButton(R.string.common_no,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	removeDialog(Constants.QUIT_DIALOG);
                	Utils.playSound(NativeMainActivity.this, Constants.CANCEL_AUDIO);
                }
            });

            dialog = builder.create();
            break;
            
            // No coin for shopping item
        case Constants.NOT_ENOUGH_COIN:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.not_enough_coin);
            builder.setNegativeButton(R.string.common_ok,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	removeDialog(Constants.NOT_ENOUGH_COIN);
                	Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
                }
            });

            dialog = builder.create();
            break;
            
            // Coin purchase complete
        case Constants.ADD_COIN_COMPLETE:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.coin_add_complete);
            builder.setNegativeButton(R.string.common_ok,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	removeDialog(Constants.ADD_COIN_COMPLETE);
                	Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
                }
            });

            dialog = builder.create();
            break;
            
            // Heart purchase complete
        case Constants.EXCHANGE_COIN_COMPLETE:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.heart_add_complete);
            builder.setNegativeButton(R.string.common_ok,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	removeDialog(Constants.EXCHANGE_COIN_COMPLETE);
                	Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
                }
            });

            dialog = builder.create();
            break;
            
            // Notify user not enough heart
        case Constants.NOT_ENOUGH_HEART:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.not_enough_heart);
            builder.setNegativeButton(R.string.common_ok,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	removeDialog(Constants.NOT_ENOUGH_HEART);
                	Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
                }
            });
            dialog = builder.create();
            break;
            
        // Notify user too much heart  
        case Constants.TOO_MUCH_HEART:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.too_much_heart);
            builder.setNegativeButton(R.string.common_ok,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	removeDialog(Constants.TOO_MUCH_HEART);
                	Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
                }
            });
            dialog = builder.create();
            break;
            
            // Notify user too much coin
        case Constants.TOO_MUCH_COIN:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.too_much_coin);
            builder.setNegativeButton(R.string.common_ok,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	removeDialog(Constants.TOO_MUCH_COIN);
                	Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
                }
            });
            dialog = builder.create();
            break;
            
        // Notify user failed to restart game
        case Constants.RETRY_FAILED:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.retry_failed);
            builder.setNegativeButton(R.string.common_ok,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// The quit message is sent on the GL thread, where the engine runs, before the
                	// Java side finishes the game and resyncs the music bar.
                	runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							AndroidNDKHelper.SendMessageWithParameters("menuQuitCallback",null);
						}
					});
                	nativeBridge.gameFinish(null);
                	UpdateSound();
                	Utils.playSound(NativeMainActivity.this, Constants.TAP_AUDIO);
                }
            });
            dialog = builder.create();
            break;
            
        default:
            // Unknown ids go to the default handling.
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
     
    public View getSettingView() {
		return settingView;
	}

	public void setSettingView(View settingView) {
		this.settingView = settingView;
	}
	
	public View getProfileView() {
		return profileView;
	}

	public void setProfileView(View profileView) {
		this.profileView = profileView;
	}

	public CoinShopView getCoinShopView() {
		return coinShopView;
	}

	public void setCoinShopView(CoinShopView coinShopView) {
		this.coinShopView = coinShopView;
	}

	public HeartShopView getHeartShopView() {
		return heartShopView;
	}

	public void setHeartShopView(HeartShopView heartShopView) {
		this.heartShopView = heartShopView;
	}
	
	public HowToPlayView getHowToPlayView() {
		return howToPlayView;
	}

	public void setHowToPlayView(HowToPlayView howToPlayView) {
		this.howToPlayView = howToPlayView;
	}
	
	public CreditView getCreditView() {
		return creditView;
	}

	public void setCreditView(CreditView creditView) {
		this.creditView = creditView;
	}
	
	/**
	 * Request code passed to the login button's init; permissions holds the scopes passed along
	 * with it.
	 */
	protected static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	String[] permissions = 
        { 
                "publish_stream", "photo_upload"
        };
    /**
     * Written by UserRequestListener and read by its posted Runnable when the profile is stored.
     */
    public String picURL;
}
