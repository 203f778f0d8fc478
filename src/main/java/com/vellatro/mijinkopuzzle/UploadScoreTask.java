/*
 * Fetches the app's score list from the Facebook Graph API on a background thread and keeps each
 * entry that has a user id, a name and a non-negative numeric score as a ScoreboardEntry. The kept
 * entries are sorted in the reverse of ScoreboardEntry's natural ordering and stored through
 * NativeMainActivity.application. The entry matching the saved "userUID" preference is also
 * recorded as the current user's entry. A Runnable posted to the Handler then runs
 * populateScoreboard, which reads the list back through MijinnkopazuruApplication, binds it to the
 * ranking ListView and shows the scoreboard.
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

public class UploadScoreTask extends AsyncTask<Void, Void, Void> {
    private Activity activity;
    private Handler uiHandler;
    private ScoreboardAdapter scoreboardAdapter;
    
    public UploadScoreTask(Activity activity) {
        this.activity = activity;
        // Handler() binds to the looper of the thread running the constructor, so the task must be
        // built on the UI thread for the posted scoreboard update to run there.
        uiHandler = new Handler();
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        try {
            ArrayList<ScoreboardEntry> scoreboardEntriesList = new ArrayList<ScoreboardEntry>();
            // Read USER UID (userUID)
            SharedPreferences settings = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
            String currentUserFBID = settings.getString("userUID", "");
            String currentUserAccessToken = SessionStore.getAccessToken(activity);
            String APP_ID = "YOUR_FACEBOOK_APP_ID";
            
            HttpClient httpClient = new DefaultHttpClient();
            // The access token from SessionStore goes into the query string, and the JSON reply is
            // expected to hold its entries in a "data" array.
            String getURL = Facebook.GRAPH_BASE_URL + APP_ID + "/scores?access_token=" + currentUserAccessToken;
            HttpGet request = new HttpGet(getURL);
            HttpResponse responseGet = httpClient.execute(request);
            HttpEntity resEntity = responseGet.getEntity();
            String response = EntityUtils.toString(resEntity);
            
            if (!response.equals(null)) {
                
                JSONArray responseJSONArray = new JSONObject(response).getJSONArray("data");
                
                if ((null != responseJSONArray) && (responseJSONArray.length() > 0)) {

                    // get player's friends data from the result
                    for (int i = 0; i < responseJSONArray.length(); i+=1) {
                        
                        // -1 marks a missing score, and entries that keep it are dropped by the
                        // check below. A non-numeric score makes parseInt throw, which ends the
                        // whole fetch in the catch block with no list stored.
                        int userScore = -1;
                        JSONObject currentUser = responseJSONArray.optJSONObject(i);

                        if (null != currentUser) {
                            String userID = currentUser.getJSONObject("user").optString("id");
                            String userName = currentUser.getJSONObject("user").optString("name");
                            
                            String fetchedScoreAsString = currentUser.optString("score", null);
                            if (null != fetchedScoreAsString) {
                              userScore = Integer.parseInt(fetchedScoreAsString);  
                            }
                            
                            /* Save friend information into structure*/
                            if (null != userID && null != userName && userScore >= 0) {
                                ScoreboardEntry currentUserScoreboardEntry = new ScoreboardEntry(userID, userName, userScore);
                                scoreboardEntriesList.add(currentUserScoreboardEntry);
                                
                                // An entry whose id equals the "userUID" read from preferences is
                                // also kept as the current user's entry, separate from the list.
                                if (userID.equals(currentUserFBID)) {
                                    MijinnkopazuruApplication.setCurrentUserEntry(currentUserScoreboardEntry);
                                }
                            } 
                        }   
                    }
                }
            }
            
            // reverseOrder relies on ScoreboardEntry being Comparable and inverts its compareTo,
            // so the list starts with the entry that ordering ranks highest.
            Comparator<ScoreboardEntry> comparator = Collections.reverseOrder();
            
            Collections.sort(scoreboardEntriesList, comparator);
            
            NativeMainActivity.application.setScoreboardEntriesList(scoreboardEntriesList);
            
            // Widgets may only be touched on the main thread, so the adapter binding is posted to
            // the Handler rather than run here; onPostExecute stays empty.
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    populateScoreboard();
                    // Update UI                    
                }
            });
            
        } catch (Exception e) {
            // Any network, JSON or number-format failure lands here: it is logged, no list is
            // stored and the scoreboard is not refreshed.
            Log.e("fecthScore", e.toString());
        }
        return null;
    }
    
    
    @Override
    protected void onPostExecute(Void result) {
    }
    
    /**
     * Runs on the UI thread via the posted Runnable and builds a new adapter over the stored list
     * on each call before showing the scoreboard.
     */
    private void populateScoreboard() {
        List<ScoreboardEntry> list = MijinnkopazuruApplication.getScoreboardEntriesList();
            
        scoreboardAdapter = new ScoreboardAdapter(activity , list);
        
        ListView lv = (ListView) activity.findViewById(R.id.listView_ranking);
        // Assign adapter to ListView
        lv.setAdapter(scoreboardAdapter);
        scoreboardAdapter.notifyDataSetChanged(); // Update UI
        NativeMainActivity.showScoreBoard();
    }
 }
