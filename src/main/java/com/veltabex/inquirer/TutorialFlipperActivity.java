/*
 * Shows a portrait tutorial as swipeable pages in a ViewFlipper, with a separate ImageView that
 * shows the picture for the current page. A touch listener stores where a touch goes down, and on
 * release compares the horizontal travel with a 50-pixel margin to pick the next or previous page
 * and its slide animations. Both the close image and the back key start NewsActivity and finish
 * this activity. On creation it also writes "yes" to tutorial1.txt in the inquirer directory on
 * external storage.
 */
package com.veltabex.inquirer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

public class TutorialFlipperActivity extends Activity
{
    ViewFlipper viewFlipper;
    
    private ImageView imagePage;
    private ImageView imageClose;
    
    /**
     * Set on ACTION_DOWN and read on the matching ACTION_UP, so each release is measured against
     * the last touch-down.
     */
    private double oldX = 0;
    private double oldY = 0;
    
    /**
     * Loaded once in onCreate; each swipe sets a matching in/out pair on the flipper before
     * changing page, so the slide direction follows the finger.
     */
    private Animation slide_in_left, slide_in_right, slide_out_left, slide_out_right;
    
    //======================================================================
    //onCreate
    //======================================================================  
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorual_flipper_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        slide_in_left = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slide_in_right = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slide_out_left = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slide_out_right = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        
        imagePage = (ImageView) findViewById(R.id.imagePage);
        
        imageClose = (ImageView) findViewById(R.id.imageClose);
        imageClose.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	Intent myIntent = new Intent();
                myIntent.setClassName("com.veltabex.inquirer", "com.veltabex.inquirer.NewsActivity");
                startActivity(myIntent);
                // Finishing removes the tutorial from the back stack, so going back from
                // NewsActivity does not return here.
                finish();
            }
        });
        
        viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
        viewFlipper.setOnTouchListener(new View.OnTouchListener() 
        {
			 @Override
			 public boolean onTouch(View view, MotionEvent event) 
			 {
				 // Only ACTION_DOWN and ACTION_UP are handled; moves and other actions fall
				 // through and are still consumed.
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
		                     Log.v("T O U C H  ", "up");   
		                    
		                    // Example: down at x=300 and up at x=200 gives 300 > 250, so the next
		                    // page slides in from the left. A move of 50 pixels or less either way
		                    // changes nothing. showNext and showPrevious wrap around at the ends.
		                    if (oldX > (newX + 50)) 
		                    {
		                    	viewFlipper.setInAnimation(slide_in_left);
		                    	viewFlipper.setOutAnimation(slide_out_left);
		                    	viewFlipper.showNext();   
	                        } 
		                    else if (oldX < (newX - 50)) 
		                    {     
		                    	viewFlipper.setInAnimation(slide_in_right);
		                    	viewFlipper.setOutAnimation(slide_out_right);
		                    	viewFlipper.showPrevious();   
		                    } 
		                    else if (oldY > newY) 
	                    	{   	
	                    	}
		                    
		                    // Runs after every release, even when the page did not change, so the
		                    // page picture always matches the shown child; children past index 4
		                    // leave the picture as it was.
		                    if(viewFlipper.getDisplayedChild()==0) imagePage.setImageResource(R.drawable.page1);
		                    if(viewFlipper.getDisplayedChild()==1) imagePage.setImageResource(R.drawable.page2);
		                    if(viewFlipper.getDisplayedChild()==2) imagePage.setImageResource(R.drawable.page3);
		                    if(viewFlipper.getDisplayedChild()==3) imagePage.setImageResource(R.drawable.page4);
		                    if(viewFlipper.getDisplayedChild()==4) imagePage.setImageResource(R.drawable.page5);
		                    break;
		          }
				 
				// Returning true claims the gesture from ACTION_DOWN on, which the listener needs
				// to receive the ACTION_UP.
				return true;
			 }
		 }); 
        
        Global.WriteFile("yes", Environment.getExternalStorageDirectory().getAbsolutePath()+"/inquirer/tutorial1.txt");      
    }
    
    //======================================================================
    //onBackPressed
    //=======================================================================
    @Override
    public void onBackPressed() 
    {
      // Replaces the default back behaviour with the same jump to NewsActivity as the close image.
      Intent myIntent = new Intent();
      myIntent.setClassName("com.veltabex.inquirer", "com.veltabex.inquirer.NewsActivity");
      startActivity(myIntent);
      finish();
    }
}
