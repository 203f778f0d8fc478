/*
 * Downloads the app's score list from the Facebook Graph API on a background thread and turns each
 * usable record into a ScoreboardEntry. It sorts the entries and publishes them through the shared
 * MijinnkopazuruApplication state. Along the way it records the entry whose ID matches the stored
 * user ID as the current user's entry. onPostExecute then checks connectivity and either shows the
 * first five entries in the activity's ranking ListView or raises an offline alert and clears the
 * logged-in flag. populateScoreboard reads only the shared list, so it can redraw the board from
 * an earlier fetch.
 */
package com.vellatro.mijinkopuzzle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;

import com.vellatro.mijinkopuzzle.facebook.api.Facebook;
import com.vellatro.mijinkopuzzle.facebook.api.SessionStore;
import com.vellatro.mijinkopuzzle.utils.ScoreboardAdapter;
import com.vellatro.mijinkopuzzle.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FetchScoreboardTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private Handler uiHandler;
	
	public FetchScoreboardTask(Activity activity) {
		this.activity = activity;
		// Created in the constructor, so the handler posts to the looper of whichever thread
		// builds the task.
		uiHandler = new Handler();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
        try {
        	ArrayList<ScoreboardEntry> scoreboardEntriesList = new ArrayList<ScoreboardEntry>();
        	
    		SharedPreferences settings = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
    		// When no user ID was stored this is empty, so no fetched record matches and the
    		// current user entry keeps its previous value.
    		String currentUserFBID = settings.getString("userUID", "");

        	String currentUserAccessToken = SessionStore.getAccessToken(activity);
        	String appID = "YOUR_FACEBOOK_APP_ID";
        	
    		HttpClient client = new DefaultHttpClient();
    		String getURL = Facebook.GRAPH_BASE_URL + appID + "/scores?access_token=" + currentUserAccessToken;
    		HttpGet get = new HttpGet(getURL);
    		HttpResponse responseGet = client.execute(get);
    		HttpEntity responseEntity =  responseGet.getEntity();
    		String response = EntityUtils.toString(responseEntity);
    		
			if (!response.equals(null)) {
				JSONObject jsonObject = new JSONObject(response);
				
				JSONArray responseJSONArray = jsonObject.getJSONArray("data");
				if (!(responseJSONArray == null) && (responseJSONArray.length() > 0)) {
					for (int i=0; i<responseJSONArray.length(); i++) {
						JSONObject userData = responseJSONArray.optJSONObject(i);
						if (userData != null) {
							String userID = userData.getJSONObject("user").optString("id");
							String userName = userData.getJSONObject("user").optString("name");
							// The score defaults to null, while id and name default to an empty
							// string. A missing score therefore leaves userScore at -1, and the
							// check below drops the record. A non-numeric score makes parseInt
							// throw, which aborts the whole fetch.
							String fetchedScoreAsString = userData.optString("score", null);
							int userScore = -1;
							if (fetchedScoreAsString != null) {
								userScore = Integer.parseInt(fetchedScoreAsString);
							}
							if (userID != null && userName != null && userScore >= 0) {
								//from JSON
								ScoreboardEntry userScoreboardEntry = new ScoreboardEntry(userID, userName, userScore);
								scoreboardEntriesList.add(userScoreboardEntry);
								//check for current user
								if (userID.equals(currentUserFBID)) {
									MijinnkopazuruApplication.setCurrentUserEntry(userScoreboardEntry);
								}
							}
						}
					}
				}
			}
    		
    		//みんなの順位を取得するためにソート
			Comparator<ScoreboardEntry> comparator = Collections.reverseOrder();
			// Reverses ScoreboardEntry's natural ordering, so the list runs from largest to
			// smallest under its compareTo. populateScoreboard relies on this order when it keeps
			// the first five.
			Collections.sort(scoreboardEntriesList, comparator);
			// This line runs only when every step above succeeded; after any exception the
			// previously stored list stays in place.
			NativeMainActivity.application.setScoreboardEntriesList(scoreboardEntriesList);
    		
    	} catch (Exception e) {
    		Log.e("fecthScore", e.toString());
    	}

		return null;
	}
	
    @Override
    protected void onPostExecute(Void v) {
        //先にネットワーク判定すること
        if (Utils.isOnline(activity)) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    populateScoreboard();
                }
            });
        }
        else {
            //ネットワークがない場合のみアラートを出す
            Utils.createWifiAlertEnterOfflineMode(activity, activity.getResources().getString(R.string.common_network_failed));
            MijinnkopazuruApplication.loggedIn = false;
        }
    }
    
    public void populateScoreboard() {
    	List<ScoreboardEntry> list = MijinnkopazuruApplication.getScoreboardEntriesList();
    	// The list is null until a fetch succeeds; there is no board to show yet.
    	if (list == null)
    		return;
    	// show only the top five entries
    	if (list.size() >= 5) {
    		// subList is a view of the shared list: with seven entries the board shows indices 0
    		// to 4, and with three entries it shows all three.
    		list = list.subList(0, 5);
    	}
    	MijinnkopazuruApplication.scoreboardAdapter = new ScoreboardAdapter(activity, list);
    	// populateScoreboard assumes the activity's layout contains listView_ranking.
    	ListView lv = (ListView) activity.findViewById(R.id.listView_ranking);
        lv.setAdapter(MijinnkopazuruApplication.scoreboardAdapter);
        lv.setDivider(null);
        lv.setDividerHeight(0);
	    MijinnkopazuruApplication.scoreboardAdapter.notifyDataSetChanged();
    }
	
}
