/*
 * Walks through five tutorial HTML pages from the app assets in one WebView, using a counter for
 * the current page. A touch listener compares where a touch went down and came up: a leftward
 * swipe moves forward and a rightward one moves back. Moving forward past the last page opens
 * NewsActivity and ends this activity, and moving back from the first page stays on it. Each page
 * change first blanks the view, plays a slide animation, then loads the new asset.
 */
package com.veltabex.inquirer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

public class TutorialWebActivity extends Activity 
{    
	private WebView webView;
	
	/**
	 * Index of the shown page, 0 to 4 while this activity is showing. AnimateLeft raises it and
	 * AnimateRight lowers it.
	 */
	private int flingCtr = 0;
	
	private double oldX = 0;

    private double oldY = 0;
	
	@SuppressLint("NewApi")
	//======================================================================
   //onCreate
   //=====================================================================
   @Override
   protected void onCreate(Bundle savedInstanceState) 
   {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.tutorial1_view);
     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
     
     webView = (WebView) findViewById(R.id.webView);  
	  // The first page is shown at start, which matches the counter's starting value of 0.
	  webView.loadUrl("file:///android_asset/tutorial1.html");
	  webView.setBackgroundColor(Color.TRANSPARENT);
	  
	  webView.setOnTouchListener(new View.OnTouchListener() 
	  {
		 @Override
		 public boolean onTouch(View view, MotionEvent event) 
		 {
			 switch(event.getAction())
	          {
		          	case MotionEvent.ACTION_DOWN:
		                 	oldX = event.getX();
		                 	oldY = event.getY();
		                 	Log.v("T O U C H  ", "down");  
		                 	break;
		                 
		                case MotionEvent.ACTION_UP:
		                	double newX = event.getX();
		                    double newY = event.getY();
		                 Log.v("T O U C H  ", "old "+oldX + " new "+newX);   
		                    // There is no margin here: any horizontal difference counts. Example:
		                    // oldX 200 and newX 199 calls AnimateLeft. Only an exactly equal x,
		                    // such as a still tap, changes nothing.
		                    if (oldX > newX) 
		                    {
	                                AnimateLeft();
	                        } 
		                    else if (oldX < newX) 
		                    {                          
	                          AnimateRight();
	                        } 
		                    else if (oldY > newY) 
		                    {    
		              
		                    } 
	                        break;
	          }
			// Returning false leaves every event to the WebView's own handling, so scrolling and
			// taps inside the page keep working and the listener only observes.
			return false;
		 }
	 }); 
	  
	  
	  // Writes "yes" to tutorial.txt in the inquirer directory each time the activity is created.
	  Global.WriteFile("yes", Environment.getExternalStorageDirectory().getAbsolutePath()+"/inquirer/tutorial.txt");
   }
   
   //================================================================================			 
   //AnimateRight
	//================================================================================
	private void AnimateRight()
	{
		// Decrements before checking. On page 0 the counter becomes -1 and is reset to 0, and the
		// blank-and-animate step is skipped, but tutorial1.html is still loaded again below.
		flingCtr--;
		
		if(flingCtr < 0)
		{
			flingCtr = 0;
		}
		else
		{
			webView.loadUrl("about:blank"); //to clear the webview before swiping;
			// The slide plays on the blanked view, and the new page is loaded after it.
			Animation transition = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
			webView.startAnimation(transition);
		}
		
		// Picks the asset from the counter's new value.
		if(flingCtr == 0) webView.loadUrl("file:///android_asset/tutorial1.html");	 
		else if(flingCtr == 1) webView.loadUrl("file:///android_asset/tutorial2.html");	
		else if(flingCtr == 2) webView.loadUrl("file:///android_asset/tutorial3.html");
		else if(flingCtr == 3) webView.loadUrl("file:///android_asset/tutorial4.html");
		else if(flingCtr == 4) webView.loadUrl("file:///android_asset/tutorial5.html");
	}
	
	//================================================================================			 
	//AnimateLeft
	//================================================================================
	private void AnimateLeft()
	{
		// Increments before checking. From page 4 it becomes 5, which opens NewsActivity and
		// finishes. None of the branches below match 5, so no further page is loaded.
		flingCtr++;
		
		if((flingCtr>4))
		{		
			 Intent myIntent = new Intent();
             myIntent.setClassName("com.veltabex.inquirer", "com.veltabex.inquirer.NewsActivity");
             startActivity(myIntent);
          	 finish();
		}
		else
		{
			webView.loadUrl("about:blank"); //to clear the webview before swiping;
			// Forward moves use the right-to-left slide and back moves use left-to-right.
			Animation transition = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
			webView.startAnimation(transition);
		}
			
		
		if(flingCtr == 0) webView.loadUrl("file:///android_asset/tutorial1.html");	 
		else if(flingCtr == 1) webView.loadUrl("file:///android_asset/tutorial2.html");	
		else if(flingCtr == 2) webView.loadUrl("file:///android_asset/tutorial3.html");
		else if(flingCtr == 3) webView.loadUrl("file:///android_asset/tutorial4.html");
		else if(flingCtr == 4) webView.loadUrl("file:///android_asset/tutorial5.html");
	}
}
