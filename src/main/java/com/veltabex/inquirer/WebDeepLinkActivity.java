/*
 * Shows one news article opened from a deep link. onCreate takes the article id from the link,
 * wires the toolbar buttons, then starts LoadData. LoadData fetches the article JSON off the main
 * thread in LoadArticle, then builds and shows the HTML page in DisplayArticle on the main thread.
 * The string fields that LoadArticle fills are shared with the share and bookmark handlers, so
 * those handlers see empty strings until loading finishes. The font size steps through three zoom
 * levels and is kept in font.txt; a bookmark is a pair of files named after the id in the inquirer
 * folder on external storage.
 */
package com.veltabex.inquirer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDeepLinkActivity extends Activity
{
    private ImageView imageBack, imageFont, imageShare, imageBookmark;
    private WebView webView;

    /**
     * Article id from the deep link; it stays empty when the link has no '='. It is used in the
     * request URL and in the bookmark file names.
     */
    private String idStr = "";
    private String titleStr = "";
    private String imageStr = "";
    private String pubdateStr = "";
    private String linkStr = "";
    private String contentStr = "";
    private String authorStr = "";
    /**
     * DisplayArticle appends to this and never resets it, so it holds the page only after a
     * display; the bookmark handler saves it as the .html file.
     */
    private String htmlStr = "";
    /**
     * Zoom step: 0 is 100%, 1 is 110% and 2 is 120%. The same digit is written to and read from
     * font.txt.
     */
    private int fontSw = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_deeplink_view);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Uri data = getIntent().getData();
        if (data != null && data.isHierarchical()) {
            // the article id is the text after the first '=' of the deep link
            String[] linkParts = getIntent().getDataString().split("=");
            // For example, "...?id=123" splits into "...?id" and "123", so idStr becomes "123"; if
            // the link has a second '=', only the text up to it is kept.
            if (linkParts.length > 1) {
                idStr = linkParts[1];
            }
        }

        imageBack = (ImageView)findViewById(R.id.imageBack);
        imageBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent myIntent = new Intent();
                // Opens NewsActivity by class name and then finishes, so the news list comes next
                // instead of whatever launched the link.
                myIntent.setClassName("com.veltabex.inquirer", "com.veltabex.inquirer.NewsActivity");
                startActivity(myIntent);
                finish();
            }
        });

        imageFont = (ImageView)findViewById(R.id.imageFont);
        imageFont.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cycles 0 to 1 to 2 and back to 0; a value outside 0..2 changes no zoom but is
                // still saved.
                if (fontSw == 0) {
                    fontSw = 1;
                    webView.getSettings().setTextZoom(110);
                }
                else if (fontSw == 1) {
                    fontSw = 2;
                    webView.getSettings().setTextZoom(120);
                }
                else if (fontSw == 2) {
                    fontSw = 0;
                    webView.getSettings().setTextZoom(100);
                }
                // Saves the step so DisplayArticle restores it the next time an article opens.
                Global.WriteFile(Integer.toString(fontSw), Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/font.txt");
            }
        });

        imageShare = (ImageView)findViewById(R.id.imageShare);
        imageShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Nothing is shared until LoadArticle has filled linkStr, so taps before the
                // article arrives do nothing.
                if (linkStr.length() > 0) {
                    // Statistics record: code 44, article id and timestamp, joined by commas.
                    String logStr = "44" + "," + idStr + "," + Global.GetTimeStamp();
                    Global.UpdateStatistics(logStr);

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setData(Uri.parse("mailto:"));
                    // Intent.setType clears the data set on the line before, so the chooser offers
                    // any handler of text/plain and not only mail apps.
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, titleStr + "\nvia Inquirer Mobile: " + linkStr);

                    try {
                        startActivity(Intent.createChooser(sendIntent, "Share with..."));
                    }
                    catch (ActivityNotFoundException ex) {
                        Toast.makeText(WebDeepLinkActivity.this, "There is share client installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        imageBookmark = (ImageView)findViewById(R.id.imageBookmark);
        imageBookmark.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/");
                File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".html");
                File t = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".txt");
                // Canonical paths reject an id such as "../x" that would resolve outside the
                // inquirer folder; in that case nothing is written or deleted.
                if (!isInsideFolder(dir, f) || !isInsideFolder(dir, t)) {
                    return;
                }
                // The .html file alone marks the article as bookmarked; the toggle deletes both
                // files or writes both.
                if (f.exists()) {
                    Global.DeleteFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".html");
                    Global.DeleteFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".txt");
                    Toast.makeText(getApplicationContext(), "Bookmark Deleted!", Toast.LENGTH_SHORT).show();
                    imageBookmark.setImageResource(R.drawable.bookmark);
                }
                else {
                    Global.WriteFile(htmlStr, Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".html");
                    // Title, link and date are joined by "<del>", e.g. "T<del>L<del>P".
                    Global.WriteFile(titleStr + "<del>" + linkStr + "<del>" + pubdateStr, Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".txt");
                    Toast.makeText(getApplicationContext(), "Saved to Bookmarks!", Toast.LENGTH_SHORT).show();
                    imageBookmark.setImageResource(R.drawable.check);
                }
            }
        });

        // The device id must be set before LoadData runs, because LoadArticle hashes it and puts
        // it in the URL.
        Global.androidId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Global.GenerateHashKey("mega" + Global.androidId);

        // Loading starts only after every listener is in place.
        new LoadData().execute();
    }

    /**
     * Compares canonical paths, which resolve ".." and links. The separator is appended so that a
     * sibling folder such as "inquirer2" does not pass as inside "inquirer". Any IOException
     * counts as outside.
     */
    private boolean isInsideFolder(File base, File f)
    {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(basePath);
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on LoadData's background thread. The article hash key is generated from the device id
     * and article id before the URL reads Global.articlePassword. On a JSONException the trace is
     * printed, and fields after the failing key keep their previous (empty) values.
     */
    public void LoadArticle()
    {
        Global.GenerateArticleHashKey("mega" + Global.androidId + idStr);
        String url = "http://mobile-news.example/inqsnap/v3/article/" + idStr + "?id=" + Global.androidId + "&pass=" + Global.articlePassword;
        String result = Global.GetUrl(url);
        Log.d("R E S U L T ", result);

        try {
            JSONObject mainObject = new JSONObject(result);
            imageStr = mainObject.getString("photo");
            titleStr = mainObject.getString("title");
            contentStr = mainObject.getString("content");
            pubdateStr = mainObject.getString("pubdate");
            linkStr = mainObject.getString("link");
            authorStr = mainObject.getString("author");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread from onPostExecute, after LoadArticle has set the fields. It builds
     * the page by string concatenation and then configures and loads the WebView.
     */
    public void DisplayArticle()
    {
        htmlStr += "<html>";

        htmlStr += "<head><style type=\"text/css\">" +
                "@font-face {font-family: MyFont;src: url(\"file:///android_asset/MalloryMP-Bold.otf\")} " +
                "@font-face {font-family: MyFont2;src: url(\"file:///android_asset/MalloryMP-Book.otf\")} " +
                "@font-face {font-family: MyFont3;src: url(\"file:///android_asset/NotoSerif-Regular.ttf\")}" +
                "</style></head>";

        htmlStr += "<body style='margin:0;padding:0;'>";

        // With no photo, two line breaks take the image's place at the top.
        if (imageStr.length() > 0) {
            htmlStr += "<center><img width=100% src=" + imageStr + "></center><br>";
        }
        else {
            htmlStr += "<br><br>";
        }

        htmlStr += "<table cellpadding=10>";

        htmlStr += "<tr><td>" +
                "<strong><font size=5 color=#000000 face=MyFont>" + titleStr + "</font></strong>" + "<br><br>";

        htmlStr += "<font face=MyFont>" + authorStr  + "<br>" + "</font>";

        htmlStr += "<font face=MyFont2>" + pubdateStr  + "<br>" + "</font>";

        // Newlines become HTML breaks, e.g. "a\nb" turns into "a<br>b".
        htmlStr += "<font face=MyFont3>" + contentStr.replace("\n", "<br>") + "</font>" +
                "</td></tr>";

        htmlStr += "</table>";

        htmlStr += "<br><br>";

        htmlStr += "</body>";

        htmlStr += "</html>";

        webView = (WebView)findViewById(R.id.webView);
        // These file-URL settings only exist from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadDataWithBaseURL("file:///android_asset/", htmlStr, "text/html", "utf-8", null);

        String fontStr = Global.ReadFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/font.txt");
        // Restores the saved step. Any other content leaves fontSw and the zoom as they were.
        if (fontStr.equals("0")) {
            fontSw = 0;
            webView.getSettings().setTextZoom(100);
        }
        else if (fontStr.equals("1")) {
            fontSw = 1;
            webView.getSettings().setTextZoom(110);
        }
        else if (fontStr.equals("2")) {
            fontSw = 2;
            webView.getSettings().setTextZoom(120);
        }

        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/");
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".html");
        // Shows the check icon when a bookmark for this id already exists.
        if (isInsideFolder(dir, f) && f.exists()) {
            imageBookmark.setImageResource(R.drawable.check);
        }
    }

    /**
     * The fetch runs in doInBackground and the display in onPostExecute, so DisplayArticle always
     * reads the fields after LoadArticle returns. onPreExecute and onProgressUpdate add nothing.
     */
    private class LoadData extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPostExecute(Void dResult)
        {
            DisplayArticle();
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected void onProgressUpdate(Void... v)
        {
            super.onProgressUpdate(v);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            LoadArticle();
            return null;
        }
    };
}
