/*
 * Connects the Java activity to the native game engine. Calls from the engine arrive as public
 * methods that take a JSONObject; the constructor registers this object with
 * AndroidNDKHelper.SetNDKReciever to receive them. Replies go back through
 * SendMessageWithParameters under a message name, and every such call is wrapped in a Runnable
 * posted with runOnGLThread. startGame sets m_bIsPlaying, and quitGame and gameFinish clear it;
 * while it is set, the volume setters do nothing. Player progress (level, exp, hearts, coins,
 * scoreboard, mijinnko data) is static state on MijinnkopazuruApplication and NativeMainActivity,
 * which these methods read and change, and many of them call saveTimeStamp on the activity.
 */
package com.vellatro.mijinkopuzzle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.vellatro.mijinkopuzzle.facebook.api.Facebook;
import com.vellatro.mijinkopuzzle.facebook.api.SessionStore;
import com.vellatro.mijinkopuzzle.utils.Constants;
import com.vellatro.mijinkopuzzle.utils.Utils;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.rankpark.RankPark;

import java.util.ArrayList;
import java.util.List;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeBridge extends Activity {
	

	/**
	 * True from startGame until quitGame or gameFinish. Both volume setters check it and skip both
	 * the engine message and the saved preference while a game runs.
	 */
	private boolean m_bIsPlaying = false;

	private NativeMainActivity nativeMainActivity;
	public boolean isPlaying() {
		return m_bIsPlaying;
	}
	

	/**
	 * The argument must really be a NativeMainActivity, or the cast throws ClassCastException.
	 * Registering this object as the NDK receiver is what lets messages from the native side reach
	 * the JSON-taking methods below.
	 */
	public NativeBridge(Activity nativeMainActivity) {
		this.nativeMainActivity = (NativeMainActivity)nativeMainActivity;
		AndroidNDKHelper.SetNDKReciever(this);
	}
	
	/**
	 * Sets the playing flag, records the analytics view and saves the timestamp on the calling
	 * thread. The scene message is built later on the GL thread, so it carries the item flags and
	 * player stats as they are when the Runnable runs, not when startGame was called.
	 */
	public void startGame(){
		
		m_bIsPlaying = true;
		
		EasyTracker.getTracker().sendView("Game_View");	
		
		nativeMainActivity.saveTimeStamp();
		
		nativeMainActivity.runOnGLThread(new Runnable() {
		        @Override
				public void run() {
		          // If a put fails, the exception is printed and the partly filled object is still
		          // sent as "replaceGameScene".
		          JSONObject prmsToSend = new JSONObject();
		          try {
		        	  prmsToSend.put("itemThree", NativeMainActivity.itemThree);
		        	  prmsToSend.put("multiplier", NativeMainActivity.multiplier);
		        	  prmsToSend.put("extraTime", NativeMainActivity.extraTime);
		        	  prmsToSend.put("crazyRush", NativeMainActivity.crazyRush);
		        	  
		        	  prmsToSend.put("level", MijinnkopazuruApplication.getLevel());
		        	  prmsToSend.put("exp", MijinnkopazuruApplication.getExp());
		        	  prmsToSend.put("needexp", MijinnkopazuruApplication.getNeedExp());
		        	  prmsToSend.put("highscore", MijinnkopazuruApplication.getHighscore());
		        	  prmsToSend.put("loggedin", MijinnkopazuruApplication.loggedIn);
		        	  
		        	  prmsToSend.put("heart", MijinnkopazuruApplication.getHeart());
		        	  prmsToSend.put("heartTimer", nativeMainActivity.timer);
		        	  
		          }catch(JSONException e){
		        	  e.printStackTrace();
		          }
		          AndroidNDKHelper.SendMessageWithParameters("replaceGameScene", prmsToSend);	          
		
		          // One analytics event is sent for each item flag that is set, so zero to four
		          // events per game.
		          if(NativeMainActivity.itemThree){
			          EasyTracker.getTracker().sendEvent("Item","Item_used", "Item_FreeItem", null);
		          }
		          if(NativeMainActivity.multiplier){
			          EasyTracker.getTracker().sendEvent("Item","Item_used", "Item_Multiplier", null);
		          }
		          if(NativeMainActivity.extraTime){
			          EasyTracker.getTracker().sendEvent("Item","Item_used", "Item_ExtraTime", null);
		          }
		          if(NativeMainActivity.crazyRush){
			          EasyTracker.getTracker().sendEvent("Item","Item_used", "Item_CrazyRush", null);
		          }		          
		
		        }
		});
		
	}
	
	
	/**
	 * Tells the engine to quit, stops the timer thread, then adds 2 coins for each of the four
	 * item flags that is set. With all four set the player gains 8 coins. The flags themselves are
	 * not cleared here.
	 */
	public void quitGame(){

		Log.v("NativeBridge", "quitGame ");
		
		m_bIsPlaying = false;
		
		nativeMainActivity.runOnGLThread(new Runnable() {
	        @Override
			public void run() {

	        	AndroidNDKHelper.SendMessageWithParameters("quitGame", null);
	        }		
		});
		
		nativeMainActivity.saveTimeStamp();
		nativeMainActivity.stopTimerThread();	
		
		if(NativeMainActivity.itemThree){
			MijinnkopazuruApplication.addCoin(2);
		}
		if(NativeMainActivity.multiplier){
			MijinnkopazuruApplication.addCoin(2);
		}
		if(NativeMainActivity.extraTime){
			MijinnkopazuruApplication.addCoin(2);
		}
		if(NativeMainActivity.crazyRush){
			MijinnkopazuruApplication.addCoin(2);
		}
	}
	
	
	
	/**
	 * Applies only outside a game. The volume goes to the engine as "setBackgroundMusicVolume" and
	 * is stored under "backgroundmusicvolume" in the default shared preferences. commit writes it
	 * synchronously before the method returns.
	 */
	public void setBackgroundMusicVolume(final int volume){
		
		if(!m_bIsPlaying){
			
			JSONObject prmsToSend = new JSONObject();
	        try {
	        	prmsToSend.put("volume", volume);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
         	if (prmsToSend != null){
	        	nativeMainActivity.runOnGLThread(new Runnable() {
		            @Override
					public void run() {
		                AndroidNDKHelper.SendMessageWithParameters("setBackgroundMusicVolume", prmsToSend);
		            }
	           	});
	        }
         	
         	Log.v("vol", "music vol = "+volume);
         	
         	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(nativeMainActivity);
         	SharedPreferences.Editor editor = pref.edit();
         	editor.putInt("backgroundmusicvolume", volume);
         	editor.commit();
		}
	}

	/**
	 * Same steps as the music setter, with the engine message "setEffectsVolume" and the
	 * preference key "effectvolume".
	 */
	public void setEffectsVolume(final int volume){
		
		if(!m_bIsPlaying){
			
			JSONObject prmsToSend = new JSONObject();
	        try {
	        	prmsToSend.put("volume", volume);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
         	if (prmsToSend != null){
	        	nativeMainActivity.runOnGLThread(new Runnable() {
		            @Override
					public void run() {
		                AndroidNDKHelper.SendMessageWithParameters("setEffectsVolume", prmsToSend);
		            }
	           	});
	        }
         	
         	Log.v("vol", "effect vol = "+volume);
         	
         	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(nativeMainActivity);
         	SharedPreferences.Editor editor = pref.edit();
         	editor.putInt("effectvolume", volume);
         	editor.commit();
		}
	}
	
	/**
	 * Sends the stored mijinnko data value to the engine as "passMijinnkoData". The value is read
	 * on the GL thread when the Runnable runs.
	 */
	public void sendMijinnkoData(){
		
		nativeMainActivity.runOnGLThread(new Runnable() {
	        @Override
			public void run() {

	          JSONObject prmsToSend = new JSONObject();
	          
	          try {
	        	  prmsToSend.put("mijinnkoData", MijinnkopazuruApplication.getMijinnkoData());
	          }catch(JSONException e){
	        	  e.printStackTrace();	        	  
	          }
	          
	          AndroidNDKHelper.SendMessageWithParameters("passMijinnkoData", prmsToSend);
	        }
	});
		
}
	
	/**
	 * Runs when the engine reports that resources have loaded. It shows the ranking view, hides
	 * the progress dialog and refreshes the UI and scoreboard, then pushes the mijinnko data to
	 * the engine.
	 */
	public void LoadResourceFinish(JSONObject prms){
		

		
		Log.v("LoadResourceFinish", "purchase something called");
		Log.v("LoadResourceFinish", "Passed params are : " + prms.toString());
		
		nativeMainActivity.showRankingView(true);
		
		nativeMainActivity.showProgressDialog(false);		
		
		SharedPreferences settings = nativeMainActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
		 
		// Reads from the private "pref" file. The default of true makes a fresh install count as a
		// first open.
		boolean firstTimeOpen = settings.getBoolean("firsttimeopen", true);
		
		if(firstTimeOpen){
			nativeMainActivity.infoMode = true;
			nativeMainActivity.showHowToPlay(true);
			
			
    		SharedPreferences.Editor editor = settings.edit();
    		// Stores false (the negation of true). Later launches therefore skip the how-to-play
    		// screen and the infoMode setting.
    		editor.putBoolean("firsttimeopen", !firstTimeOpen);
    		editor.commit();

			
		}
		
		nativeMainActivity.updateUI();
		nativeMainActivity.showScoreBoard();
		
		sendMijinnkoData();
	}
	/**
	 * Plays the cancel sound and opens the quit dialog. The parameters are not read.
	 */
	public void keyBackClicked(JSONObject prms)
	{
		
		Utils.playSound(nativeMainActivity, Constants.CANCEL_AUDIO);
		nativeMainActivity.showDialog(Constants.QUIT_DIALOG);
		nativeMainActivity.saveTimeStamp();		
	}
	/**
	 * Clearing the flag lets volume changes apply again. The ranking view and ad banner are shown
	 * before the screen is reset.
	 */
	public void gameFinish(JSONObject prms)
	{
		
		m_bIsPlaying = false;
		
		nativeMainActivity.showRankingView(true);
		nativeMainActivity.adView.setVisibility(View.VISIBLE);
				
		nativeMainActivity.resetScreen();
		nativeMainActivity.saveTimeStamp();
	}
	/**
	 * Besides showing the ad, it reads "score" and "mijinnkoData" as strings. If a key is missing,
	 * its string stays null and Integer.parseInt throws NumberFormatException.
	 */
	public void showAd(JSONObject prms)
	{
		nativeMainActivity.adView.setVisibility(View.VISIBLE);
		
		String score_str = null, data_str = null;
		
		try {
			score_str = prms.getString("score");
			data_str = prms.getString("mijinnkoData");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		// Passes through setMijinnkoData, which keeps the larger of the stored and received
		// values. The score then goes to RankPark.
		setMijinnkoData(Integer.parseInt(data_str));
		
			RankPark.sendScore(nativeMainActivity, Integer.parseInt(score_str));
	    	EasyTracker.getTracker().sendEvent("RankPark","RankPark_leaderboard", null, null);	
	    		
	   
	    nativeMainActivity.saveTimeStamp();
	}
	
	
	
/**
 * Opens the profile of the tapped mijinnko. This only happens while the info, ranking-content and
 * item overlays are hidden and the native ranking layout is not GONE.
 */
public void touchOnMijinnko(JSONObject prms){		
	
		// only react when no other overlay is shown
	    if ((NativeMainActivity.infoLayout.getVisibility() != View.VISIBLE
    			&& NativeMainActivity.rankingContent.getVisibility() != View.VISIBLE
    			&& nativeMainActivity.setItemContent.getVisibility() != View.VISIBLE
    			&& nativeMainActivity.nativeRankingLayout.getVisibility() != View.GONE)){
	    	Utils.playSound(nativeMainActivity, Constants.TAP_AUDIO);
	        // find out touch mijinko JSON info
			String mijinnkoType = null;
			// receive mijinko type info
		    try {
				mijinnkoType = prms.getString("mijinnkoType");
			} catch (JSONException e) {
			
				e.printStackTrace();
			}		
	
		    String p = String.format("%02d", Integer.parseInt(mijinnkoType));		
		    int imageResId;		
						
			// show the profile of the touched mijinko
			NativeMainActivity.infoLayout.removeAllViews();
			
			// The profile view is inflated fresh on each tap after infoLayout is emptied, so
			// infoLayout only ever holds the latest profile.
			nativeMainActivity.setProfileView(nativeMainActivity.getLayoutInflater().inflate(R.layout.profile, null));	
			
			NativeMainActivity.infoLayout.addView(nativeMainActivity.getProfileView());
		
			ImageView imgProfile =	(ImageView) nativeMainActivity.getProfileView().findViewById(R.id.img_profile);		
					
			try {
				// If no drawable has that name, NoSuchFieldException is caught and the image keeps
				// whatever the profile layout sets.
				imageResId = R.drawable.class.getDeclaredField("p"+p).getInt(null);
				imgProfile.setImageResource(imageResId);							
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}						
			
			
			ImageView closeBtn =	(ImageView) nativeMainActivity.getProfileView().findViewById(R.id.img_profile_close_btn);
					
		    closeBtn.setOnClickListener(new View.OnClickListener()
		    {
				@Override
				public void onClick(View v) {
					// Only hides infoLayout. The profile view stays inside it until the next tap
					// clears it.
					NativeMainActivity.infoLayout.setVisibility(View.GONE);
				    Utils.playSound(nativeMainActivity, Constants.CANCEL_AUDIO);
				}		    	
		    });
		        
		    NativeMainActivity.infoLayout.setVisibility(View.VISIBLE);
			
		}		
	}
	
	/**
	 * Posts the score to the Graph API path "me/scores" as form fields fbid, score and
	 * access_token. The Facebook id comes from the "pref" file, and the token comes from
	 * SessionStore.
	 */
	public void sendScore(JSONObject prms){
		String score = null;
		 
	    try {	    	
	        	score = prms.getString("score");
	        } catch (JSONException e) {
			e.printStackTrace();
		}
        SharedPreferences settings = nativeMainActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        
        // An empty string is sent as fbid when no "userUID" has been stored.
        String currentUserFBID = settings.getString("userUID", "");      
        String currentUserAccessToken = SessionStore.getAccessToken(nativeMainActivity);
							
		// post the score to the Facebook Graph API
			HttpClient httpClient = new DefaultHttpClient();
			    
			HttpPost httpPost = new HttpPost(Facebook.GRAPH_BASE_URL + "me/scores");
			HttpEntity responseEntity;

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("fbid", currentUserFBID));
				// Concatenating with "" turns a missing score, which stays null, into the text
				// "null".
				nameValuePairs.add(new BasicNameValuePair("score", score+""));
				nameValuePairs.add(new BasicNameValuePair("access_token",currentUserAccessToken+""));
				
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
				// Runs as a blocking network request on the calling thread; a failure is logged.
				HttpResponse responsePost = httpClient.execute(httpPost);
				responseEntity = responsePost.getEntity();
				String response = EntityUtils.toString(responseEntity);
				Log.v("NativeBridge", response);
				// Refresh the scoreboard with the posted score.
				new UploadScoreTask(nativeMainActivity).execute();
			}catch (Exception e) {
				Log.e("NativeBridge", e.toString());
		    }
		        		
			}	
	public void checkForLevelUp(JSONObject prms){
		
		
		String exp_str = null;
		 
	    try {
	        	exp_str = prms.getString("exp");
	        } catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    
	    // Throws NumberFormatException if "exp" was missing, before any level change is made.
	    int exp = Integer.parseInt(exp_str);
	    Log.v("exp", "exp = "+exp);
		
		// level up processing
	    
	    if(MijinnkopazuruApplication.getLevel()<100){
			// Carries experience across as many levels as it covers, up to level 100: each pass pays
			// what the current level still needs and levels up, and the leftover is banked once it
			// no longer reaches the next need. Example: stored exp 3, need 8, gain 12: 3+12 ≥ 8,
			// 7 is left, level up; then 7 is added if below the new need.
			while(exp>=0 && MijinnkopazuruApplication.getLevel()<100){

				if(MijinnkopazuruApplication.getExp() + exp < MijinnkopazuruApplication.getNeedExp()){
					MijinnkopazuruApplication.addExp(exp);
					break;
				}
				else{
					// Deducts what the current level still needs. Need and stored exp are read
					// before levelUp is called, so the deduction uses the level just completed.
					exp -= MijinnkopazuruApplication.getNeedExp() - MijinnkopazuruApplication.getExp();
					MijinnkopazuruApplication.levelUp();				
				}
			}
		}
	    
	    // "updateLevel" is sent every time, even when the level did not change or is already 100.
	    nativeMainActivity.runOnGLThread(new Runnable() {
	        @Override
			public void run() {

	          JSONObject prmsToSend = new JSONObject();
	          
	          try {        	  
	        	  prmsToSend.put("level", MijinnkopazuruApplication.getLevel());
	          }catch(JSONException e){
	        	  e.printStackTrace();
	          }
	          AndroidNDKHelper.SendMessageWithParameters("updateLevel", prmsToSend);
	        }
	    });
	    
	    
	}
    
	/**
	 * Works out whether the new score lifts the user past a friend on the scoreboard. It sends the
	 * engine the user's new 1-based rank plus the details of the user and of the overtaken entry.
	 * Nothing is sent when the scoreboard list is null.
	 */
	public void checkForRankup(JSONObject prms){
				
		String score_str = null;
		 
	    try {	    	
	    	score_str = prms.getString("score");
	        } catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    int score = Integer.parseInt(score_str);
		boolean rankup = false;
    	//get rank
    	
    	if(MijinnkopazuruApplication.getScoreboardEntriesList() != null){
    		ScoreboardEntry currentUser, friend;
    		currentUser = MijinnkopazuruApplication.getCurrentUserEntry();
	    	ArrayList<ScoreboardEntry> boardList = MijinnkopazuruApplication.getScoreboardEntriesList();
	    	int rank = boardList.indexOf(currentUser);
	    	int newRank = rank;
	    	friend = currentUser;
	    	
	        
			// The bound is the user's current index, so only entries ranked above are scanned; the
			// first one scoring below the new score is the highest place overtaken, which the user
			// now holds. If the user is not on the board, indexOf is -1 and nothing is scanned.
			for (int i=0; i<boardList.indexOf(currentUser);	i++) // Find the first entry above the current user with a lower score
	    	{
	    		if (boardList.get(i).getScore()< score )
	    			{
	    			newRank = i;
	    			rankup = true;
	    			break;
	    			}
	    	}
	    	
	
	    	
	    	// newRank differs from rank only when the loop found a lower-scoring entry above the
	    	// user. Example: scores [900, 500, 300, user 200] and a new score of 600. Index 0
	    	// (900) is not below 600; index 1 (500) is, so newRank is 1, player_rank is sent as 2
	    	// and the friend is the 500 entry.
	    	if (newRank < boardList.size()&& newRank!=rank)
	    	{
	    		friend = boardList.get(newRank);
	    		// Both picture URLs are rewritten from https to http before they are passed to the
	    		// engine.
	    		friend.setPicURL(friend.getPicURL().replace("https", "http"));						
	    		currentUser.setPicURL(currentUser.getPicURL().replace("https", "http"));						
	    	}else{
	    		rankup = false;
	    	}
	    	
	    	
			final boolean sendRankup = rankup;
    		// Converts the 0-based index to a 1-based rank. A user missing from the board (index
    		// -1) is sent as rank 0.
    		final int sendRank = newRank + 1;
    		final ScoreboardEntry sendFriend = friend;

    		nativeMainActivity.runOnGLThread(new Runnable() {
    	        @Override
    			public void run() {

    	          JSONObject prmsToSend = new JSONObject();
    	          
    	          try {
    	        	  prmsToSend.put("rankup", sendRankup);
    	        	  prmsToSend.put("player_rank", sendRank);	
    	        	  
    	        	  // A null current user is replaced by single-space placeholders. The friend
    	        	  // fields below also switch to placeholders on the same condition.
    	        	  if(currentUser == null){
    	        		  prmsToSend.put("player_name", " ");	        	  
    	        		  prmsToSend.put("player_url", " ");	        	  
    	        		  prmsToSend.put("player_id", " ");	        	  
    	        	  }
    	        	  else{
    	        		  prmsToSend.put("player_name", currentUser.getName());	        	  
    	        		  prmsToSend.put("player_url", currentUser.getPicURL());	        	  
    	        		  prmsToSend.put("player_id", currentUser.getId());	        	  
    	        	  }
        		  
    	        	  prmsToSend.put("player_score", score);	        	  

    	        	  if(currentUser == null){
	    	        	  prmsToSend.put("friend_name", " ");	        	  
	    	        	  prmsToSend.put("friend_score", " ");	        	  
	    	        	  prmsToSend.put("friend_url", " ");	        	  
	    	        	  prmsToSend.put("friend_id", " ");	        	  
    	        	  }
    	        	  else{
    	        		  prmsToSend.put("friend_name", sendFriend.getName());	        	  
    	        		  prmsToSend.put("friend_score", sendFriend.getScore());	        	  
    	        		  prmsToSend.put("friend_url", sendFriend.getPicURL());	        	  
    	        		  prmsToSend.put("friend_id", sendFriend.getId());	        	  
    	        	  }
    	          }catch(JSONException e){
    	        	  e.printStackTrace();
    	          }
    	          AndroidNDKHelper.SendMessageWithParameters("updateRank", prmsToSend);
    	        }
    	    });
    	}
	}

	/**
	 * Only opens the RETRY_FAILED dialog; the parameters are not read.
	 */
	public void showDialogRetryFailed(JSONObject prms){
		nativeMainActivity.showDialog(Constants.RETRY_FAILED);
	}
	
	/**
	 * Each retry costs one heart, and the timestamp is then saved.
	 */
	public void retryClicked(JSONObject prms){
		MijinnkopazuruApplication.addHeart(-1);
		nativeMainActivity.saveTimeStamp();
	}
	
	/**
	 * Opens the GameFeat ad screen and logs the opening as an analytics event.
	 */
	public void showGameFeatAds(JSONObject prms){
		GameFeatAppController.show(nativeMainActivity);
		EasyTracker.getTracker().sendEvent("GameFeat","GameFeat_Opened", null, null);
		
	}
	/**
	 * Finishes the hosting activity, not this bridge object.
	 */
	public void quitApp(JSONObject prms){
		Log.v("NativeBridge", "quitApp ");
		nativeMainActivity.finish();
	}
	
	/**
	 * Keeps the maximum ever received. For example, stored 5 with d = 3 stays 5. saveData still
	 * runs even when nothing changed.
	 */
	public void setMijinnkoData(int d){
		
		if(MijinnkopazuruApplication.getMijinnkoData()<d)
			MijinnkopazuruApplication.setMijinnkoData(d);
		MijinnkopazuruApplication.dataSerializable.saveData();

	}
    
}
