package com.norvalio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import wordpress.QuestionSite;

// What the tests share: the stand-in question site with the app's traffic pointed at it, a fresh
// start of the app's shared state (a new process in real life), and ways to drive the app.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected QuestionSite site;

    @Before
    public void startSite() throws Exception {
        site = new QuestionSite();
        // The site is set up before any screen launches, so the first download of a test already
        // reaches it.
        site.proxyAppTraffic();
        // The app keeps these in static fields that outlive any one screen; without this reset one
        // test's questions and answers would carry into the next.
        MainActivity.qObjectArray.clear();
        examActivity.questions = new ArrayList<>();
        examActivity2.questions = new ArrayList<>();
        kolelActivity.questions = new ArrayList<>();
        postExam.goodAnswers.clear();
        postExam.badAnswers.clear();
        postExamKolel.savedAnswers.clear();
    }

    @After
    public void stopSite() {
        // Runs after failing tests too, so a failure does not leave the site running.
        site.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    protected static int textColor(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getCurrentTextColor();
    }

    protected static int background(Activity screen, int view) {
        // Only works for a plain color background; a background made from a drawable resource
        // throws ClassCastException here, and drawable() is for those.
        return ((ColorDrawable) screen.findViewById(view).getBackground()).getColor();
    }

    // the drawable resource that the view's background was made from
    protected static int drawable(Activity screen, int view) {
        return shadowOf(screen.findViewById(view).getBackground()).getCreatedFromResId();
    }

    protected static int color(int id) {
        return app().getResources().getColor(id);
    }

    // the button of the answer with this index
    protected static int answerButton(String index) {
        // The index is the answer's string form, "0" to "3": "2" gives btn3. An unanswered "-1"
        // throws.
        return new int[] {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4}[Integer.parseInt(index)];
    }

    // lets the app's downloads finish and the work they post run, until the condition holds
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 seconds of real time. The sleep lets the download
        // threads get on, and idle runs whatever they posted to the main thread.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that came true in the last round still
        // passes.
        assertTrue("the app did not get there in time", condition.getAsBoolean());
    }

    // the app as the phone's launcher starts it
    protected static MainActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup() takes the screen through create, start and resume, so it is on show when
        // returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    // the launcher's start with the question bank downloaded
    protected static MainActivity launchAndLoad() throws InterruptedException {
        MainActivity main = launch();
        waitUntil(() -> MainActivity.qObjectArray.size() > 0);
        return main;
    }

    // the menu, reached from the welcome screen of a launcher's start
    protected static preExamActivity menu() throws Exception {
        launchAndLoad().findViewById(R.id.continueTxt).performClick();
        return openStarted();
    }

    // taps the view and opens the screen that the tap started
    protected static <T extends Activity> T tapAndOpen(Activity screen, int view) throws Exception {
        screen.findViewById(view).performClick();
        return openStarted();
    }

    // presses a button of the dialog shown last
    protected static void pressDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // opens the screen that the app asked for last, as Android would
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openStarted() throws ClassNotFoundException {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // opened only once and the next call sees the one after it.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue("no screen was started", intent != null);
        // The type comes from the intent, so the cast is unchecked: expecting the wrong screen
        // fails with ClassCastException where the caller assigns it.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
