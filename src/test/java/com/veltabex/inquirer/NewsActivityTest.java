/*
 * Robolectric tests for the launcher against the news server started once for the class: the
 * downloaded list and the extras a tapped article carries, the order of the two tutorials on first
 * runs, and the bookmark picker and feature button.
 */
package com.veltabex.inquirer;

import static com.veltabex.inquirer.TestSupport.ext;
import static com.veltabex.inquirer.TestSupport.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher, against the stub news server. Also the README's start. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest
{
    /**
     * As a class rule, one server process starts before the first test and stops after the last,
     * and every test here shares it.
     */
    @ClassRule
    public static final ExternalResource server = TestSupport.stubServer();

    @Test
    public void listsTheServersNewsAndOpensTheTappedArticle() throws Exception
    {
        NewsActivity activity = TestSupport.openNews();
        // openNews writes this id into the secure settings before launch, so this shows onCreate
        // read the Android id.
        assertEquals("device1", Global.androidId);
        ListView list = activity.findViewById(R.id.listNews);
        assertEquals(2, list.getAdapter().getCount());
        // The test accepts "Second story" in either row, so it does not depend on the order the
        // server lists the two articles.
        assertTrue(list.getAdapter().getItem(0).equals("Second story") || list.getAdapter().getItem(1).equals("Second story"));

        // Taps by title for the same reason; each extra must equal the matching field of article
        // 101 as the server holds it, with photo arriving as image.
        Intent intent = TestSupport.tapArticle(activity, "Vote open");
        assertEquals(WebNewsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("id"));
        assertEquals("Vote open", intent.getStringExtra("title"));
        assertEquals("http://img.example/101.jpg", intent.getStringExtra("image"));
        assertEquals("Dec 15, 2026", intent.getStringExtra("pubdate"));
        assertEquals("http://mobile-news.example/101", intent.getStringExtra("link"));
        assertEquals("Body", intent.getStringExtra("content"));
        assertEquals("Ana", intent.getStringExtra("author"));
        assertEquals("yes", intent.getStringExtra("vote"));
    }

    @Test
    public void firstRunsOpenEachTutorialInsteadOfTheList()
    {
        // No tutorial flags exist yet, so the launcher starts the web tutorial and finishes
        // without building the list.
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        assertEquals(TutorialWebActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());

        // With only the first flag set, the picture tutorial comes next.
        Global.WriteFile("yes", ext("tutorial.txt"));
        activity = Robolectric.setupActivity(NewsActivity.class);
        assertEquals(TutorialFlipperActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void bookmarksAndFeatureAreReachedFromTheList()
    {
        // Both flags are set so the list screen and its buttons are built.
        TestSupport.passTutorials();
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        activity.findViewById(R.id.buttonBookmarks).performClick();
        // No .html files exist in the folder yet, so the picker shows a toast instead of a dialog.
        assertEquals("No bookmarks saved yet.", ShadowToast.getTextOfLatestToast());

        Global.WriteFile("<html>saved</html>", ext("7.html"));
        Global.WriteFile("Saved story<del>http://mobile-news.example/7<del>Dec 1", ext("7.txt"));
        activity.findViewById(R.id.buttonBookmarks).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog row shows the first <del> field of 7.txt, and choosing it passes the .html
        // file name on.
        assertEquals("Saved story", dialog.getItems()[0].toString());
        dialog.clickOnItem(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBookmarksActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7.html", intent.getStringExtra("file"));

        activity.findViewById(R.id.buttonFeature).performClick();
        assertEquals(WebFeatureActivity.class.getName(), nextScreen(activity));
    }
}
