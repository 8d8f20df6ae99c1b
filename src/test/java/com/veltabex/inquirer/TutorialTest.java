/*
 * Robolectric tests for the two first-run tutorials: each writes its "yes" flag as soon as it
 * opens, the web tutorial moves through five asset pages by swipe and opens the news screen after
 * the last, and the picture tutorial flips pages with animations, updates a page indicator, and
 * leaves for the news screen by its close button or back.
 */
package com.veltabex.inquirer;

import static com.veltabex.inquirer.TestSupport.ext;
import static com.veltabex.inquirer.TestSupport.imageOf;
import static com.veltabex.inquirer.TestSupport.nextScreen;
import static com.veltabex.inquirer.TestSupport.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two first-run tutorials. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest
{
    /**
     * Page n of the web tutorial is the asset tutorial<n>.html.
     */
    private static final String PAGE = "file:///android_asset/tutorial%d.html";

    @Test
    public void webTutorialSwipesThroughFivePagesThenOpensTheNews()
    {
        TutorialWebActivity activity = Robolectric.setupActivity(TutorialWebActivity.class);
        WebView webView = activity.findViewById(R.id.webView);
        // The flag is written on open, not on completion, so leaving midway still skips this
        // tutorial at the next launch.
        assertEquals("yes", Global.ReadFile(ext("tutorial.txt")));
        assertEquals(String.format(PAGE, 1), shadowOf(webView).getLastLoadedUrl());

        swipe(webView, 100, 300);
        // A back swipe on page 1 loads nothing and starts no animation.
        assertEquals("no page before the first", String.format(PAGE, 1), shadowOf(webView).getLastLoadedUrl());
        assertNull(webView.getAnimation());

        for (int page = 2; page <= 5; page++) {
            swipe(webView, 300, 100);
            assertEquals(String.format(PAGE, page), shadowOf(webView).getLastLoadedUrl());
        }
        // Forward swipes between pages do leave an animation on the WebView.
        assertNotNull(webView.getAnimation());
        swipe(webView, 100, 300);
        assertEquals(String.format(PAGE, 4), shadowOf(webView).getLastLoadedUrl());
        // From page 4 a forward swipe returns to page 5 without leaving; only a forward swipe on
        // page 5 opens the news screen and finishes.
        swipe(webView, 300, 100);
        assertNull(nextScreen(activity));

        swipe(webView, 300, 100);
        assertEquals(NewsActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pictureTutorialFlipsWithAnimationsAndThePageIndicatorFollows()
    {
        TutorialFlipperActivity activity = Robolectric.setupActivity(TutorialFlipperActivity.class);
        ViewFlipper flipper = activity.findViewById(R.id.viewFlipper);
        ImageView page = activity.findViewById(R.id.imagePage);
        assertEquals("yes", Global.ReadFile(ext("tutorial1.txt")));

        swipe(flipper, 300, 100);
        // The flipper's child index is zero-based, so child 1 goes with the page2 indicator.
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(R.drawable.page2, imageOf(page));
        Animation nextIn = flipper.getInAnimation();
        assertNotNull(nextIn);
        swipe(flipper, 300, 100);
        assertEquals(R.drawable.page3, imageOf(page));

        swipe(flipper, 100, 300);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(R.drawable.page2, imageOf(page));
        assertNotNull(flipper.getInAnimation());
        // A back swipe installs an in-animation different from the forward one.
        assertNotSame(nextIn, flipper.getInAnimation());

        activity.findViewById(R.id.imageClose).performClick();
        assertEquals(NewsActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(TutorialFlipperActivity.class);
        // Back press also goes to the news screen rather than only closing the tutorial.
        activity.onBackPressed();
        assertEquals(NewsActivity.class.getName(), nextScreen(activity));
    }
}
