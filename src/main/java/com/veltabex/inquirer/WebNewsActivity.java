/*
 * Shows one news article, passed in through Intent extras, as HTML built in memory and loaded into
 * a WebView, with a toolbar for text size, sharing, bookmarking and upvoting. onCreate copies the
 * extras into fields, builds htmlStr once and then restores saved state from marker files in the
 * inquirer folder on external storage: font.txt for the text size, <id>.html for a bookmark and
 * <id>.vote for a vote. The click handlers read those same fields and write those same files, so
 * the state carries over between visits to an article. The vote is sent by PostVote on a
 * background thread through SendVote, which disables the button only after a reply arrives.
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
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class WebNewsActivity extends Activity {

	private WebView webView;
	private ImageView imageBack, imageFont, imageShare, imageBookmark;
	private ImageView imageVote;

	/**
	 * Defaults only; onCreate replaces each with its Intent extra, so an absent extra leaves the
	 * field null rather than empty.
	 */
	private String idStr = "";
	private String titleStr = "";
	private String imageStr = "";
	private String pubdateStr = "";
	private String linkStr = "";
	private String contentStr = "";
	private String authorStr = "";
	private String voteStr = "";
	/**
	 * Built once in onCreate and reused as-is by the bookmark handler, so a saved bookmark holds
	 * the page exactly as it was first shown.
	 */
	private String htmlStr = "";

	/**
	 * Text-size step: 0, 1 and 2 map to zoom 100, 110 and 120 percent, both here and when font.txt
	 * is restored.
	 */
	private int fontSw = 0;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_news_view);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		imageBack = (ImageView) findViewById(R.id.imageBack);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imageFont = (ImageView) findViewById(R.id.imageFont);
		imageFont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles 0→1→2→0; for example, a click at fontSw 2 goes back to 100% zoom and
				// writes "0", so later articles open at the same size.
				if (fontSw == 0) {
					fontSw = 1;
					webView.getSettings().setTextZoom(110);
				} else if (fontSw == 1) {
					fontSw = 2;
					webView.getSettings().setTextZoom(120);
				} else if (fontSw == 2) {
					fontSw = 0;
					webView.getSettings().setTextZoom(100);
				}
				Global.WriteFile(Integer.toString(fontSw), Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/font.txt");
			}
		});

		imageShare = (ImageView) findViewById(R.id.imageShare);
		imageShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing without a link; otherwise it logs a statistics record of "44", the
				// article id and a timestamp before opening the chooser.
				if (linkStr.length() > 0) {
					Global.UpdateStatistics("44," + idStr + "," + Global.GetTimeStamp());

					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setData(Uri.parse("mailto:"));
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_TEXT, titleStr + "\nvia Inquirer Mobile: " + linkStr);
					try {
						startActivity(Intent.createChooser(emailIntent, "Share with..."));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(WebNewsActivity.this, "There is share client installed.", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		imageBookmark = (ImageView) findViewById(R.id.imageBookmark);
		imageBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The .html file alone marks a bookmark, so each click toggles it; saving writes
				// the page plus a .txt holding title, link and date joined by "<del>".
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".html");
				if (file.exists()) {
					Global.DeleteFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".html");
					Global.DeleteFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".txt");
					Toast.makeText(getApplicationContext(), "Bookmark Deleted!", Toast.LENGTH_SHORT).show();
					imageBookmark.setImageResource(R.drawable.bookmark);
				} else {
					// write HTML
					Global.WriteFile(htmlStr, Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".html");
					// write HEADER INFO
					Global.WriteFile((titleStr + "<del>" + linkStr + "<del>" + pubdateStr), Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".txt");
					Toast.makeText(getApplicationContext(), "Saved to Bookmarks!", Toast.LENGTH_SHORT).show();
					imageBookmark.setImageResource(R.drawable.check);
				}
			}

		});

		imageVote = (ImageView) findViewById(R.id.imageVote);
		imageVote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh task runs on every click; the button is disabled only after SendVote
				// gets a reply, so quick repeated taps can send more than one request.
				new SendVote().execute();
			}
		});

		Intent myintent = getIntent();
		idStr = myintent.getStringExtra("id");
		titleStr = myintent.getStringExtra("title");
		imageStr = myintent.getStringExtra("image");
		pubdateStr = myintent.getStringExtra("pubdate");
		linkStr = myintent.getStringExtra("link");
		contentStr = myintent.getStringExtra("content");
		authorStr = myintent.getStringExtra("author");
		voteStr = myintent.getStringExtra("vote");
		// The "vote" extra must be present, since it is dereferenced here; any value other than
		// "yes" hides the button, and INVISIBLE keeps its layout space.
		if (!voteStr.equals("yes")) {
			imageVote.setVisibility(View.INVISIBLE);
		}

		// Title, author, date, image URL and content are inserted into the markup as given, with
		// no escaping.
		htmlStr += "<html>";
		htmlStr += "<head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/MalloryMP-Bold.otf\")} @font-face {font-family: MyFont2;src: url(\"file:///android_asset/MalloryMP-Book.otf\")} @font-face {font-family: MyFont3;src: url(\"file:///android_asset/NotoSerif-Regular.ttf\")}</style></head>";
		htmlStr += "<body style='margin:0;padding:0;'>";
		if (imageStr.length() > 0) {
			// An empty image string puts two line breaks in place of the header image.
			htmlStr += "<center><img width=100% src=" + imageStr + "></center><br>";
		} else {
			htmlStr += "<br><br>";
		}
		htmlStr += "<table cellpadding=10><tr><td><strong><font size=5 color=#000000 face=MyFont>" + titleStr + "</font></strong><br><br>";
		htmlStr += "<font face=MyFont>" + authorStr + "<br>" + "</font>";
		htmlStr += "<font face=MyFont2>" + pubdateStr + "<br>" + "</font>";

		// Newlines become <br> so the content's paragraph breaks still show in HTML.
		htmlStr += "<font face=MyFont3>" + contentStr.replace("\n", "<br>") + "</font></td></tr></table><br><br>";
		htmlStr += "</body></html>";

		webView = (WebView) findViewById(R.id.webView);
		// These setters exist only from Jelly Bean on, so older devices keep the WebView defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
		}
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// The asset folder is the base URL, so any relative reference in the page resolves against
		// the app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", htmlStr, "text/html", "utf-8", null);

		// Only "0", "1" or "2" is recognised; any other content leaves fontSw at 0 and the
		// WebView's default zoom.
		String fontStr = Global.ReadFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/font.txt");
		if (fontStr.equals("0")) {
			fontSw = 0;
			webView.getSettings().setTextZoom(100);
		} else if (fontStr.equals("1")) {
			fontSw = 1;
			webView.getSettings().setTextZoom(110);
		} else if (fontStr.equals("2")) {
			fontSw = 2;
			webView.getSettings().setTextZoom(120);
		}

		// Shows the check icon for an article that was bookmarked earlier.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".html");
		if (file.exists()) {
			imageBookmark.setImageResource(R.drawable.check);
		}

		// A .vote marker left by an earlier successful vote disables the button for good.
		file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".vote");
		if (file.exists()) {
			imageVote.setImageResource(R.drawable.voteok);
			imageVote.setEnabled(false);
		}
	}

	/**
	 * Runs on SendVote's worker thread and posts the device id plus a key from Global.GetMd5Hash
	 * over the fixed prefix, device id and article id. It returns the response body, or null on
	 * IOException.
	 */
	private String PostVote(String param) {
		String result = "";
		// Create a new HttpClient and Post Header
		String aKey = Global.GetMd5Hash("SALT_PLACEHOLDER$" + Global.androidId + "$" + param);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://news-api.example/app/v3/upvote/" + param);
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("id", Global.androidId));
			nameValuePairs.add(new BasicNameValuePair("key", aKey));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			// Lines are joined without separators, so a body of "ok\ndone" comes back as "okdone".
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			while ((line = reader.readLine()) != null) {
				result += line;
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Null is how SendVote tells a failed request apart from an empty reply.
			result = null;
		}
		return result;

	}

	/**
	 * Moves the network call off the UI thread and applies the result back on it.
	 */
	private class SendVote extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return PostVote(idStr);
		}

		@Override
		protected void onPostExecute(String msg) {
			// a vote that did not reach the server stays open
			if (msg == null) {
				return;
			}
			// Any non-null reply, even an empty one, counts as a successful vote.
			Log.d("V O T E ", msg);
			imageVote.setImageResource(R.drawable.voteok);
			imageVote.setEnabled(false);
			// mark that it was voted
			Global.WriteFile("yes", Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + idStr + ".vote");
		}
	}

}
