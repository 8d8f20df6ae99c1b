/*
 * Launcher screen: records the device's Android id and derives a hash key from it, sends
 * first-time users to the web tutorial and then the picture tutorial, and otherwise lists news
 * titles downloaded in the background. Tapping a title opens the article screen with every field
 * of that article as intent extras; two buttons open a bookmark picker and the feature page.
 * LoadData replaces the articles array when the download ends, and the click handler indexes that
 * array by list position, so list rows and array entries must stay in the same order.
 */
package com.veltabex.inquirer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity
{
    private ListView listNews;
    /**
     * Starts empty and is replaced wholesale in onPostExecute; nothing else writes it.
     */
    private JSONArray articles = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_view);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The id and key are set before the tutorial checks, so they are in place even when this
        // screen hands off to a tutorial, and before LoadData reads both for its request.
        Global.androidId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Global.GenerateHashKey("mega" + Global.androidId);

        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/";
        // ReadFile gives "" for a missing file, so a fresh install fails this check; the file must
        // hold exactly "yes" with no newline. Returning here skips building the list and its
        // listeners.
        if (!Global.ReadFile(folder + "tutorial.txt").equals("yes")) {
            OpenScreen(TutorialWebActivity.class);
            return;
        }
        // Reached only once the first tutorial flag is set, so the two tutorials always run in
        // this order.
        if (!Global.ReadFile(folder + "tutorial1.txt").equals("yes")) {
            OpenScreen(TutorialFlipperActivity.class);
            return;
        }

        listNews = (ListView)findViewById(R.id.listNews);
        listNews.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                JSONObject article = articles.optJSONObject(position);
                Intent myIntent = new Intent(NewsActivity.this, WebNewsActivity.class);
                // optString gives "" for a missing key, so every extra is a string; note that the
                // JSON key photo travels as the image extra.
                myIntent.putExtra("id", article.optString("id"));
                myIntent.putExtra("title", article.optString("title"));
                myIntent.putExtra("image", article.optString("photo"));
                myIntent.putExtra("pubdate", article.optString("pubdate"));
                myIntent.putExtra("link", article.optString("link"));
                myIntent.putExtra("content", article.optString("content"));
                myIntent.putExtra("author", article.optString("author"));
                myIntent.putExtra("vote", article.optString("vote"));
                startActivity(myIntent);
            }
        });

        findViewById(R.id.buttonBookmarks).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ShowBookmarks();
            }
        });

        findViewById(R.id.buttonFeature).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(NewsActivity.this, WebFeatureActivity.class));
            }
        });

        new LoadData().execute();
    }

    private void OpenScreen(Class<?> screen)
    {
        startActivity(new Intent(this, screen));
        finish();
    }

    public void ShowBookmarks()
    {
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/";
        final List<String> files = new ArrayList<String>();
        List<String> titles = new ArrayList<String>();
        // list returns null when the folder is missing or unreadable, which is handled the same as
        // having no bookmarks.
        String[] names = new File(folder).list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(".html")) {
                    files.add(name);
                    // Each bookmark is a pair: N.html holds the page and N.txt holds fields joined
                    // by <del> with the title first, so "Saved story<del>…" shows as "Saved
                    // story"; a missing .txt reads as "" and gives an empty title.
                    titles.add(Global.ReadFile(folder + name.replace(".html", ".txt")).split("<del>")[0]);
                }
            }
        }
        if (files.isEmpty()) {
            Toast.makeText(getApplicationContext(), "No bookmarks saved yet.", Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("Bookmarks")
                .setItems(titles.toArray(new String[0]), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent myIntent = new Intent(NewsActivity.this, WebBookmarksActivity.class);
                        // files and titles are filled together in the loop, so which picks the
                        // same bookmark in both.
                        myIntent.putExtra("file", files.get(which));
                        startActivity(myIntent);
                    }
                })
                .show();
    }

    private class LoadData extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params)
        {
            String url = "http://mobile-news.example/inqsnap/v3/news?id=" + Global.androidId + "&pass=" + Global.password;
            // Runs off the main thread; a network failure returns "", which then fails JSON
            // parsing in onPostExecute.
            return Global.GetUrl(url);
        }

        @Override
        protected void onPostExecute(String result)
        {
            Log.d("R E S U L T ", result);
            List<String> titles = new ArrayList<String>();
            // If the array fails to parse, articles keeps its previous value and no titles are
            // added; if an item lacks a title, articles holds the whole new array while titles
            // keeps only the items before it, so the rows shown still match their array positions.
            try {
                articles = new JSONArray(result);
                for (int i = 0; i < articles.length(); i++) {
                    titles.add(articles.getJSONObject(i).getString("title"));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is set even with no titles; TestSupport.openNews waits for this adapter
            // to know the load has finished.
            listNews.setAdapter(new ArrayAdapter<String>(NewsActivity.this, android.R.layout.simple_list_item_1, titles));
        }
    }
}
