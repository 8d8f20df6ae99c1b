/*
 * Robolectric tests for the article screen and the saved-bookmark screen, driven by intents shaped
 * like those NewsActivity sends and checked through the WebView's last loaded content, the started
 * chooser intent, and the files the screens write in the app folder. They fix the page HTML, the
 * font zoom cycle and its saved setting, the share text and the statistics line it logs, and the
 * format of the bookmark file pair.
 */
package com.veltabex.inquirer;

import static com.veltabex.inquirer.TestSupport.ext;
import static com.veltabex.inquirer.TestSupport.imageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The article screen and the saved bookmark screen. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest
{
    /**
     * Builds WebNewsActivity and runs it through setup with a fixed title, date, author and
     * two-line content; only image, link and vote vary per test.
     */
    private static WebNewsActivity openArticle(String image, String link, String vote)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebNewsActivity.class)
                .putExtra("id", "5").putExtra("title", "Storm ahead").putExtra("image", image)
                .putExtra("pubdate", "Dec 15, 2026").putExtra("link", link).putExtra("content", "Line one\nLine two")
                .putExtra("author", "Ana").putExtra("vote", vote);
        return Robolectric.buildActivity(WebNewsActivity.class, intent).setup().get();
    }

    private static WebBookmarksActivity openBookmark(String file)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBookmarksActivity.class).putExtra("file", file);
        return Robolectric.buildActivity(WebBookmarksActivity.class, intent).setup().get();
    }

    private static String page(Activity activity)
    {
        // The article screen passes its HTML to loadDataWithBaseURL, so this returns that HTML
        // string.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    private static String sharedText(Activity activity)
    {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // the share must be a chooser wrapping the real send intent, whose EXTRA_TEXT is returned.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void articleScreenBuildsThePageFromTheIntent()
    {
        WebNewsActivity activity = openArticle("http://img.example/5.jpg", "http://mobile-news.example/5", "yes");
        String page = page(activity);
        assertTrue(page.contains("<img width=100% src=http://img.example/5.jpg>"));
        assertTrue(page.contains("Storm ahead") && page.contains("Ana<br>") && page.contains("Dec 15, 2026"));
        // The newline in the content extra must appear in the page as a <br>.
        assertTrue(page.contains("Line one<br>Line two"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageVote).getVisibility());

        // An empty image omits the img tag entirely, and any vote other than yes hides the vote
        // icon while keeping its space, since INVISIBLE is expected rather than GONE.
        activity = openArticle("", "http://mobile-news.example/5", "no");
        assertFalse(page(activity).contains("<img"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageVote).getVisibility());
    }

    @Test
    public void fontSizeCyclesIsSavedAndRestoredOnTheNextScreen()
    {
        WebNewsActivity activity = openArticle("", "http://mobile-news.example/5", "no");
        WebView webView = activity.findViewById(R.id.webView);
        // The first click gives 110, so the screen starts at 100; each click steps 100, 110, 120
        // and wraps, and font.txt holds the step index, so click i saves (i+1) mod 3: 110 with
        // "1", 120 with "2", 100 with "0", 110 with "1".
        int[] zooms = {110, 120, 100, 110};
        for (int i = 0; i < zooms.length; i++) {
            activity.findViewById(R.id.imageFont).performClick();
            assertEquals(zooms[i], webView.getSettings().getTextZoom());
            assertEquals(Integer.toString((i + 1) % 3), Global.ReadFile(ext("font.txt")));
        }

        // The loop ends on step 1, and the bookmark screen reads the same font.txt when it opens,
        // so it must start at 110.
        Global.WriteFile("<html></html>", ext("5.html"));
        WebBookmarksActivity next = openBookmark("5.html");
        assertEquals(110, ((WebView) next.findViewById(R.id.webView)).getSettings().getTextZoom());
    }

    @Test
    public void shareOffersTitleAndLinkAndLogsIt()
    {
        WebNewsActivity activity = openArticle("", "http://mobile-news.example/5", "no");
        activity.findViewById(R.id.imageShare).performClick();
        // Article share text is the title, a newline, then the fixed phrase followed by the link.
        assertEquals("Storm ahead\nvia Inquirer Mobile: http://mobile-news.example/5", sharedText(activity));
        // Exactly one line: the fixed 44, the article id 5, and a third field that is matched
        // loosely because its value is not fixed.
        assertTrue(Global.ReadFile(ext("statistics.txt")).matches("44,5,[^,\n]+\n"));

        // With an empty link the share is skipped entirely: no chooser starts and the statistics
        // file keeps its single line.
        activity = openArticle("", "", "no");
        activity.findViewById(R.id.imageShare).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, Global.ReadFile(ext("statistics.txt")).split("\n").length);
    }

    @Test
    public void bookmarkSavesThenDeletesAndShowsOnReopening()
    {
        WebNewsActivity activity = openArticle("", "http://mobile-news.example/5", "no");
        // Bookmarking writes the exact page HTML to <id>.html and title, link and date joined by
        // <del> to <id>.txt, the format ShowBookmarks reads back.
        activity.findViewById(R.id.imageBookmark).performClick();
        assertEquals(page(activity), Global.ReadFile(ext("5.html")));
        assertEquals("Storm ahead<del>http://mobile-news.example/5<del>Dec 15, 2026", Global.ReadFile(ext("5.txt")));
        assertEquals(R.drawable.check, imageOf(activity.findViewById(R.id.imageBookmark)));

        // A new screen for the same article finds the saved file and starts with the check icon.
        WebNewsActivity reopened = openArticle("", "http://mobile-news.example/5", "no");
        assertEquals(R.drawable.check, imageOf(reopened.findViewById(R.id.imageBookmark)));

        // Clicking again on a bookmarked article deletes both files and restores the bookmark
        // icon.
        activity.findViewById(R.id.imageBookmark).performClick();
        assertFalse(new File(ext("5.html")).exists() || new File(ext("5.txt")).exists());
        assertEquals(R.drawable.bookmark, imageOf(activity.findViewById(R.id.imageBookmark)));
    }

    @Test
    public void savedBookmarkShowsItsPageSharesItsLinkAndDeletes()
    {
        Global.WriteFile("<html>Saved page</html>", ext("7.html"));
        Global.WriteFile("Saved story<del>http://mobile-news.example/7<del>Dec 1", ext("7.txt"));
        WebBookmarksActivity activity = openBookmark("7.html");
        // The bookmark screen loads the saved HTML as a file URL instead of passing the HTML as
        // data.
        assertEquals("file:///" + ext("7.html"), shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        activity.findViewById(R.id.imageShare).performClick();
        // Unlike the article screen, the bookmark share starts with a fixed heading line and then
        // the title and link taken from the .txt.
        assertEquals("Inquirer News\nSaved story via Inquirer Mobile: http://mobile-news.example/7", sharedText(activity));
        assertTrue(Global.ReadFile(ext("statistics.txt")).startsWith("44,7,"));

        // Deleting from the bookmark screen removes both files, after which share starts nothing
        // because no link is left.
        activity.findViewById(R.id.imageBookmark).performClick();
        assertFalse(new File(ext("7.html")).exists() || new File(ext("7.txt")).exists());
        assertEquals(R.drawable.bookmark, imageOf(activity.findViewById(R.id.imageBookmark)));
        activity.findViewById(R.id.imageShare).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Sharing reads only the .txt: no 8.html exists here, and an empty trailing date field
        // still yields title and link.
        Global.WriteFile("No date<del>http://mobile-news.example/8<del>", ext("8.txt"));
        activity = openBookmark("8.html");
        activity.findViewById(R.id.imageShare).performClick();
        assertEquals("Inquirer News\nNo date via Inquirer Mobile: http://mobile-news.example/8", sharedText(activity));
    }
}
