/*
 * Helpers shared by the Robolectric tests: the app's external folder path, launching the news
 * screen as a returning user and waiting for its background download, tapping list items, sending
 * swipes, reading the next started screen or an ImageView's resource, and a class rule that runs a
 * news server as a separate Java process for a test class.
 */
package com.veltabex.inquirer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the app's folder, waiting for its background loads, swipes, and the stub server. */
final class TestSupport
{
    static String ext(String name)
    {
        // Builds the same folder path the app uses, so tests read and write the files the screens
        // use.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/" + name;
    }

    /** The launcher as a returning user opens it: a device id, tutorials seen, the news list loaded. */
    static NewsActivity openNews() throws InterruptedException
    {
        // Robolectric's secure settings are writable, so this fixes the id the launcher reads in
        // onCreate.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        passTutorials();
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        ListView list = activity.findViewById(R.id.listNews);
        // The adapter is set only in onPostExecute, so its appearance marks the download as
        // finished, whether it succeeded or not.
        await(() -> list.getAdapter() != null);
        return activity;
    }

    /** Taps the news item with this title and returns the screen it starts. */
    static Intent tapArticle(NewsActivity activity, String title)
    {
        ListView list = activity.findViewById(R.id.listNews);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (list.getAdapter().getItem(position).equals(title)) {
                // performItemClick runs the launcher's item click listener with this position; no
                // row view is needed, so null is passed.
                list.performItemClick(null, position, 0);
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    static void passTutorials()
    {
        Global.WriteFile("yes", ext("tutorial.txt"));
        Global.WriteFile("yes", ext("tutorial1.txt"));
    }

    static void await(BooleanSupplier done) throws InterruptedException
    {
        // Polls up to 400 times with a 25 ms sleep, about ten seconds, idling the main looper each
        // round so background results can be delivered; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void swipe(View view, float fromX, float toX)
    {
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        // A swipe is one down and one up event at the same y of 100, sent straight to the view's
        // touch listener; the tests use 300 to 100 for forward and 100 to 300 for back.
        listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    static String nextScreen(Activity activity)
    {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives the class name for an explicit intent, the action for an implicit one such as the
        // location settings screen, or null when nothing was started.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    static int imageOf(ImageView view)
    {
        // Reports the resource id the current drawable was created from, so it fits only images
        // set from a resource.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Runs stubs/NewsServer.java on port 80, as the README does, with two articles, around a test class. */
    static ExternalResource stubServer()
    {
        return new ExternalResource()
        {
            private Process server;

            @Override
            protected void before() throws Exception
            {
                server = startServer();
            }

            @Override
            protected void after()
            {
                // destroyForcibly followed by waiting on onExit makes sure the process has ended,
                // and its port is free, before the next test class starts its own server.
                server.destroyForcibly().onExit().join();
            }
        };
    }

    private static Process startServer() throws Exception
    {
        File folder = Files.createTempDirectory("articles").toFile();
        // Each article is one JSON file named by its id inside a new temporary folder that is
        // handed to the server.
        Files.writeString(new File(folder, "101.json").toPath(), "{\"id\":\"101\",\"title\":\"Vote open\",\"photo\":\"http://img.example/101.jpg\","
                + "\"pubdate\":\"Dec 15, 2026\",\"link\":\"http://mobile-news.example/101\",\"content\":\"Body\",\"author\":\"Ana\",\"vote\":\"yes\"}");
        Files.writeString(new File(folder, "102.json").toPath(), "{\"id\":\"102\",\"title\":\"Second story\",\"photo\":\"\","
                + "\"pubdate\":\"Dec 14, 2026\",\"link\":\"http://mobile-news.example/102\",\"content\":\"Text\",\"author\":\"Ben\",\"vote\":\"no\"}");
        // Launches the server source file with the running JDK's java launcher, passing port 80
        // and the article folder as arguments.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/NewsServer.java", "80", folder.getPath())
                .redirectErrorStream(true).start();
        // Blocks until the server prints its first line, with error output merged in, so a startup
        // failure shows in this assertion's message rather than as a later connection error.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("stub server: " + line, line != null && line.startsWith("NewsServer listening"));
        return server;
    }
}
