/*
 * Tests against the news server for voting and for opening an article from a web link. A vote is
 * posted in the background, the server's reply is logged, the vote icon locks and the vote is
 * remembered in a per-article file; a deep link resolves to WebDeepLinkActivity, which fetches the
 * article by its id and builds a page like the article screen's.
 */
package com.veltabex.inquirer;

import static com.veltabex.inquirer.TestSupport.await;
import static com.veltabex.inquirer.TestSupport.ext;
import static com.veltabex.inquirer.TestSupport.imageOf;
import static com.veltabex.inquirer.TestSupport.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The vote and the deep link, against the stub servers. */
@RunWith(RobolectricTestRunner.class)
public class VoteAndDeepLinkTest
{
    @ClassRule
    public static final ExternalResource server = TestSupport.stubServer();

    @Test
    public void voteIsCountedOnceAndRemembered() throws Exception
    {
        // The article intent comes from tapping the real downloaded list, so its extras match what
        // the server sent, including vote yes.
        Intent article = TestSupport.tapArticle(TestSupport.openNews(), "Vote open");

        WebNewsActivity activity = Robolectric.buildActivity(WebNewsActivity.class, article).setup().get();
        activity.findViewById(R.id.imageVote).performClick();
        // Right after the click the icon is still enabled, which shows the post has not run on the
        // main thread.
        assertTrue("the post waits off the main thread", activity.findViewById(R.id.imageVote).isEnabled());
        await(() -> !ShadowLog.getLogsForTag("V O T E ").isEmpty());
        // The reply is logged under this tag, and the expected reply here is 1.
        assertEquals("1", ShadowLog.getLogsForTag("V O T E ").get(0).msg);
        assertEquals(R.drawable.voteok, imageOf(activity.findViewById(R.id.imageVote)));
        assertFalse(activity.findViewById(R.id.imageVote).isEnabled());
        // The vote is remembered in <id>.vote holding yes, and a new screen for the same article
        // reads it and starts locked.
        assertEquals("yes", Global.ReadFile(ext("101.vote")));

        activity = Robolectric.buildActivity(WebNewsActivity.class, article).setup().get();
        assertEquals(R.drawable.voteok, imageOf(activity.findViewById(R.id.imageVote)));
        assertFalse(activity.findViewById(R.id.imageVote).isEnabled());
    }

    private static WebDeepLinkActivity follow(String link)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Checks that the manifest's intent filter sends this link to WebDeepLinkActivity before
        // launching that activity directly.
        assertEquals(WebDeepLinkActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(WebDeepLinkActivity.class, intent).setup().get();
    }

    private static String page(WebDeepLinkActivity activity) throws Exception
    {
        WebView webView = activity.findViewById(R.id.webView);
        // The page is built only after a background fetch, so this waits until loadDataWithBaseURL
        // has been called.
        await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void deepLinkLoadsTheArticleAndBackOpensTheNews() throws Exception
    {
        WebDeepLinkActivity activity = follow("http://mobile-news.example/article?id=101");
        String page = page(activity);
        assertTrue(page.contains("Vote open") && page.contains("src=http://img.example/101.jpg"));
        // The deep-link WebView must not allow universal access from file URLs.
        assertFalse(((WebView) activity.findViewById(R.id.webView)).getSettings().getAllowUniversalAccessFromFileURLs());
        activity.findViewById(R.id.imageShare).performClick();
        // Sharing logs a statistics line carrying the fetched article's id.
        assertTrue(Global.ReadFile(ext("statistics.txt")).startsWith("44,101,"));

        activity.findViewById(R.id.imageBack).performClick();
        assertEquals(NewsActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void unknownArticleOrLinkWithoutIdShowsAnEmptyPage() throws Exception
    {
        // Without an id query the page skeleton is still built.
        assertTrue(page(follow("http://mobile-news.example/article")).contains("<table cellpadding=10>"));
        WebDeepLinkActivity activity = follow("http://mobile-news.example/article?id=999");
        String page = page(activity);
        // An unknown id yields the page with an empty title, and sharing then writes no statistics
        // line because there is no link.
        assertTrue(page.contains("<br><br><table cellpadding=10><tr><td><strong><font size=5 color=#000000 face=MyFont></font>"));
        activity.findViewById(R.id.imageShare).performClick();
        assertTrue(Global.ReadFile(ext("statistics.txt")).isEmpty());
    }
}
