/*
 * Checks MainActivity's start: the splash and loading toast, the download of the question bank
 * into MainActivity.qObjectArray and of the opening text into the TzavRishonSettings preferences,
 * and the move from the welcome screen to the menu and back. Downloads reach QuestionSite through
 * the HTTP proxy that AppTestBase sets, so pointing http.proxyPort at a closed port makes them
 * fail.
 */
package com.norvalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvalio.app.Objects.qObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

    @Test
    public void failedDownloadShowsSplashThenError() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.splashScreen).getVisibility());
        assertTrue(ShadowToast.showedToast("Loading.."));
        // A failed download ends in an ERROR toast, with no questions kept.
        waitUntil(() -> "ERROR".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MainActivity.qObjectArray.isEmpty());
    }

    @Test
    public void launcherLoadsQuestionsAndOpeningText() throws Exception {
        MainActivity main = launch();
        SharedPreferences settings = app().getSharedPreferences("TzavRishonSettings", 0);
        // Both downloads are waited for, since they finish separately. The full bank holds 24
        // questions.
        waitUntil(() -> settings.contains("openingText") && MainActivity.qObjectArray.size() == 24);

        // In the data's order, index 3 is the first maths question and index 10 the first shapes
        // one. Shapes questions keep full image URLs as their answers.
        qObject math = MainActivity.qObjectArray.get(3);
        assertEquals("math", math.category);
        assertEquals("כמה הם 7 כפול 8?", math.content);
        assertEquals("1", math.rightAnswer);
        assertEquals("56", math.answersArray.get(1));
        assertEquals("7 כפול 8 הם 56.", math.description.trim());
        qObject shape = MainActivity.qObjectArray.get(10);
        assertEquals("tuzrani", shape.category);
        assertEquals("http://questions.example/wp/wp-content/uploads/tuzrani-1-q.png", shape.imgURL);
        assertEquals("http://questions.example/wp/wp-content/uploads/tuzrani-1-3.png", shape.answersArray.get(2));

        String opening = "ברוכים הבאים לאפליקציה לתרגול הצו הראשון! כאן תתרגלו שאלות מכל הסוגים ותיבחנו במבחן כולל בזמן.";
        assertEquals(opening, ((TextView) main.findViewById(R.id.bodyText)).getText().toString());
        assertEquals(opening, settings.getString("openingText", null));

        // Six seconds of looper time take the splash down and show the main layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, main.findViewById(R.id.splashScreen).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainLayout).getVisibility());
    }

    @Test
    public void everyDownloadKeepsEachGoodPostOnceWithItsLatinText() throws Exception {
        // Post 0 loses its custom fields, and post 1 gets Latin text wrapped in HTML with a CRLF.
        // The two launches download twice, which the two logs under Devtestb mark.
        site.posts().getJSONObject(0).remove("custom_fields");
        JSONObject fields = site.posts().getJSONObject(1).getJSONObject("custom_fields");
        fields.put("answer_1", new JSONArray().put("run"));
        fields.put("description", new JSONArray().put("<p>Brno\r\n</p>"));
        launch();
        launch();
        waitUntil(() -> ShadowLog.getLogsForTag("Devtestb").size() == 2);
        // 23 is the 24 posts minus the broken one, and the second launch's posts are not added
        // again. With post 0 gone, the Latin post comes first.
        assertEquals(23, MainActivity.qObjectArray.size());
        qObject latin = MainActivity.qObjectArray.get(0);
        assertEquals("run", latin.answersArray.get(0));
        assertEquals("Brno", latin.description.trim());
    }

    @Test
    public void welcomeOpensMenuAndMenuBackShowsSavedTextWithoutDownloading() throws Exception {
        MainActivity main = launch();
        waitUntil(() -> app().getSharedPreferences("TzavRishonSettings", 0).contains("openingText"));
        main.findViewById(R.id.continueTxt).performClick();
        preExamActivity menu = openStarted();
        assertTrue(menu.getIntent().getBooleanExtra("cameFromMain", false));

        // The requests are counted before going back, and after a wait and idle the count must not
        // grow. The welcome screen reached from the menu shows the saved opening text without
        // downloading.
        int requests = site.requests().size();
        menu.findViewById(R.id.backTXT).performClick();
        MainActivity welcome = openStarted();
        assertTrue(welcome.getIntent().getBooleanExtra("cameFromMain", false));
        assertEquals(View.GONE, welcome.findViewById(R.id.splashScreen).getVisibility());
        assertTrue(((TextView) welcome.findViewById(R.id.bodyText)).getText().toString().startsWith("ברוכים הבאים לאפליקציה"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, site.requests().size());
    }
}
