/*
 * Shows one saved story page from the inquirer directory on external storage, named by the
 * intent's "file" extra. A companion text file with the same name, ending in .txt instead of
 * .html, holds the title, link and description separated by "<del>". That file feeds the share
 * action, and the delete action removes both files. A font button steps the text zoom through 100,
 * 110 and 120. The chosen step is kept in font.txt and read back on the next creation.
 */
package com.veltabex.inquirer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

public class WebBookmarksActivity extends Activity
{
	private ImageView imageBack;
	private ImageView imageFont;
	private ImageView imageShare;
	private ImageView imageBookmark;
	
	private WebView webView;
	
	/**
	 * Stored page name, for example "story.html". The companion file is then "story.txt".
	 */
	private String fileStr = "";
	
	/**
	 * Font step 0, 1 or 2, mapping to text zoom 100, 110 or 120. The same digit is what gets
	 * written to font.txt.
	 */
	private int fontSw = 0;
		
	//=================================================================================
	//onCreate
	//=================================================================================
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.web_bookmarks_view);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        fileStr = getIntent().getStringExtra("file");
        
        imageBack = (ImageView) findViewById(R.id.imageBack);
        imageBack.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
            	finish();
            }
        });
        
        imageFont = (ImageView) findViewById(R.id.imageFont);
        imageFont.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
            	// Cycles 0 to 1 to 2 and back to 0. Example: at step 2 a tap sets step 0 and zoom
            	// 100.
            	if(fontSw==0)
            	{
            		fontSw = 1;
            		webView.getSettings().setTextZoom(110);
            	}
            	else if(fontSw==1)
            	{
            		fontSw = 2;
            		webView.getSettings().setTextZoom(120);
            	}
            	else if(fontSw==2)
            	{
            		fontSw = 0;
            		webView.getSettings().setTextZoom(100);
            	}
            	
            	// Saves the new step so onCreate can restore it the next time a page is opened.
            	String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/inquirer/font.txt";
            	Global.WriteFile(Integer.toString(fontSw), filePath);
            }
        });
        
        imageShare = (ImageView) findViewById(R.id.imageShare);
        imageShare.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
            	String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/inquirer/"+fileStr.replace(".html",".txt");
            	String storyStr = Global.ReadFile(filePath);
            	
            	// A limit of -1 keeps trailing empty fields. Example: "T<del>L<del>" gives three
            	// parts with an empty description, rather than two parts.
            	String[] storyStrParsed = storyStr.split("<del>", -1);
            	// With fewer than three fields, nothing is shared and no statistics are recorded.
            	if(storyStrParsed.length<3) return;
                String storyTitleStr = storyStrParsed[0];
                String storyLinkStr = storyStrParsed[1];
                String storyDescriptionStr = storyStrParsed[2];
            	
                // An empty link also skips sharing and statistics.
                if(storyLinkStr.length()>0)
            	{
            		// Example: for "story.html" the record is "44,story," followed by the
            		// timestamp.
            		String buffer = "44," + fileStr.replace(".html", "") + "," + Global.GetTimeStamp();
                    Global.UpdateStatistics(buffer);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setData(Uri.parse("mailto:"));
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Inquirer Breaking News!");
                    i.putExtra(Intent.EXTRA_TEXT, "Inquirer News\n"+storyTitleStr+" via Inquirer Mobile: "+storyLinkStr);
                    try {                        
                        // The chooser lets the user pick the app. If no app can take the intent, a
                        // toast is shown instead of the activity crashing.
                        startActivity(Intent.createChooser(i, "Share with..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(WebBookmarksActivity.this, "There is no share client installed.", Toast.LENGTH_SHORT).show();
                    }
            	}
            }
        });
        
        imageBookmark = (ImageView) findViewById(R.id.imageBookmark);
        imageBookmark.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
	           	// Removes both the page and its companion text. The page already loaded in the
	           	// WebView stays on screen, and only the bookmark icon changes.
	           	String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + fileStr;
	           	Global.DeleteFile(filePath);
	           	
	           	filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + fileStr.replace(".html",".txt");
				Global.DeleteFile(filePath);	          	
	           	
	           	Toast.makeText(getApplicationContext(), "Bookmark Deleted!", Toast.LENGTH_SHORT).show();
	           	imageBookmark.setImageResource(R.drawable.bookmark);
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        // These two settings exist only from API level 16, hence the check. They keep scripts in
        // the loaded file page from reading other file URLs or other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
        {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath()+"/inquirer/"+ fileStr);
        
       	String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/inquirer/font.txt";
       	// Only "0", "1" or "2" change the zoom. Any other content leaves fontSw at 0 and the
       	// WebView's default zoom.
       	String fontStr = Global.ReadFile(filePath);
       	if(fontStr.equals("0")) 
       	{       
       		fontSw = 0;
       		webView.getSettings().setTextZoom(100);
       	}
       	else if(fontStr.equals("1")) 
       	{       
       		fontSw = 1;
       		webView.getSettings().setTextZoom(110);
       	}
       	else if(fontStr.equals("2")) 
       	{       
       		fontSw = 2;
       		webView.getSettings().setTextZoom(120);
       	}
    }
}
