/*
 * Drives the full timed exam in kolelActivity through its five parts against the QuestionSite
 * data. Each part is started, answered through its confirm dialog, and followed by postExamKolel,
 * which starts the next part. The helpers chain in that order: startExam, then answerPart and
 * nextPart. The timed tests move the main looper's clock with idleFor, so the countdown fires
 * without real waiting. The static lists kolelActivity.questions and postExamKolel.savedAnswers
 * are reset by AppTestBase before each test, and the tests read them here to find the right
 * answers.
 */
package com.norvalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norvalio.app.Objects.qObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class KolelTest extends AppTestBase {

    // Robolectric's frames move the clock on while an animation runs, and the countdown starts one
    // every tick, so it would run down by itself: animations are off, as for tests on a phone
    @Before
    public void animationsOff() {
        ValueAnimator.setDurationScale(0);
    }

    /**
     * Reads the timer text as minutes:seconds. For example, "01:10" gives 1*60 + 10 = 70.
     */
    private static int secondsLeft(Activity part) {
        String[] shown = text(part, R.id.timerTxt).split(":");
        return Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]);
    }

    // the full exam from the menu's button, its first part (shapes) started with the go button
    private static kolelActivity startExam() throws Exception {
        kolelActivity part = tapAndOpen(menu(), R.id.kolel_btn);
        // waitUntil idles the main looper between checks, so the posted work that makes the go
        // button visible gets to run before the tap.
        waitUntil(() -> part.findViewById(R.id.button).getVisibility() == View.VISIBLE);
        part.findViewById(R.id.button).performClick();
        // Idling runs what the tap posted, so the first question is on screen before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return part;
    }

    // answers both questions of the part with their first answer and goes on to the part's results
    private static postExamKolel answerPart(kolelActivity part) throws Exception {
        // Two taps on the first answer each answer one of the part's two questions. The second tap
        // raises a confirm dialog, and its positive button starts the part's results.
        part.findViewById(R.id.btn1).performClick();
        part.findViewById(R.id.btn1).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        return openStarted();
    }

    // the part that the results of the part before started, once its questions are downloaded
    private static kolelActivity nextPart() throws Exception {
        // Opens the activity that the results screen started, then waits for btn1, which exists
        // only once the part's questions are downloaded.
        kolelActivity part = openStarted();
        waitUntil(() -> part.findViewById(R.id.btn1) != null);
        return part;
    }

    // the first four parts answered with their first answers; returns the last part, just started
    private static kolelActivity reachLastPart() throws Exception {
        answerPart(startExam());
        // The loop runs for i = 1, 2 and 3. Together with the first part, four parts are answered,
        // and the fifth is opened but left unanswered.
        for (int i = 1; i < 4; i++) {
            answerPart(nextPart());
        }
        return nextPart();
    }

    @Test
    public void wholeExamCountsEveryPart() throws Exception {
        kolelActivity part = startExam();
        assertEquals("צורני", text(part, R.id.txtTitle));
        assertEquals("tuzrani", kolelActivity.questions.get(0).questionType);
        postExamKolel results = answerPart(part);
        String[] parts = {"math", "miluoli", "avanatNikra", "question"};
        for (String type : parts) {
            part = nextPart();
            assertEquals(type, kolelActivity.questions.get(0).questionType);
            results = answerPart(part);
        }
        // the data's right answers: shapes 0 0, maths 0 2, verbal 1 0, reading 0 3, instructions 2 0
        assertEquals("6", text(results, R.id.imageView3));
        // Five parts of two questions with six right answers leave 10 - 6 = 4 wrong.
        assertEquals("4", text(results, R.id.imageView2));
        // savedAnswers keeps every question of every part, 5 × 2 = 10, not just the last part's.
        assertEquals(10, postExamKolel.savedAnswers.size());
    }

    @Test
    public void lastPartCountsDownAndRunsOutIntoResults() throws Exception {
        kolelActivity part = reachLastPart();
        // The last part's time is 2 × 35 = 70 seconds. The range allows for up to five seconds
        // already ticked away before the text is read.
        int left = secondsLeft(part); // two questions of 35 seconds
        assertTrue(left > 65 && left <= 70);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of looper time lower the shown value by exactly five, so the display
        // follows the ticks.
        assertEquals(left - 5, secondsLeft(part));

        // 5 + 66 = 71 seconds passes the 70-second limit, so the finish shows the time-up toast
        // and starts the results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
        assertEquals("תם הזמן!", ShadowToast.getTextOfLatestToast());
        postExamKolel results = openStarted();
        // The first four parts give 5 right and 3 wrong by the data's answers. The last part's two
        // unanswered questions count wrong, 3 + 2 = 5.
        assertEquals("5", text(results, R.id.imageView3));
        assertEquals("5", text(results, R.id.imageView2));
        // An unanswered question is saved with answerChoosed "-1". Index 9 is the last part's
        // second question.
        assertEquals("-1", postExamKolel.savedAnswers.get(9).answerChoosed);
    }

    @Test
    public void shapesPartTakesOneCategoryPostsSkipsABrokenOneAndStaysInRangePastItsEnd() throws Exception {
        // Post 13 loses its custom fields and post 14 its second category, which leaves the shapes
        // part with a single question.
        site.posts().getJSONObject(13).remove("custom_fields");
        site.posts().getJSONObject(14).getJSONArray("categories").remove(1);
        kolelActivity opened = tapAndOpen(menu(), R.id.kolel_btn);
        waitUntil(() -> opened.findViewById(R.id.button).getVisibility() == View.VISIBLE);
        // A second kolelActivity is built from the first one's intent. The single-question
        // assertion after this build shows that the list is rebuilt rather than appended to.
        kolelActivity part = Robolectric.buildActivity(kolelActivity.class, opened.getIntent()).setup().get();
        waitUntil(() -> part.findViewById(R.id.button).getVisibility() == View.VISIBLE);
        part.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, kolelActivity.questions.size());
        assertEquals("צורני", text(part, R.id.txtTitle));

        // On the only question, the btn1 tap raises the confirm dialog, and the negative button
        // dismisses it while the part stays open.
        part.findViewById(R.id.btn1).performClick();
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        // button3 on the only question raises the dialog again. backTxt then returns to index 0,
        // and the btn2 tap records answer "1".
        part.findViewById(R.id.button3).performClick();
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        part.findViewById(R.id.backTxt).performClick();
        part.findViewById(R.id.btn2).performClick();
        // answerChoosed holds the answer index as a string, so btn2 gives "1". The index stayed
        // inside the one-question range despite the moves past the end.
        assertEquals("1", kolelActivity.questions.get(0).answerChoosed);
    }

    @Test
    public void timeRunningOutInAPartGoesOnToTheNext() throws Exception {
        startExam();
        // 91 seconds of looper time are past the first part's limit, so the time-up toast shows
        // and the part's results are started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertEquals("תם הזמן!", ShadowToast.getTextOfLatestToast());
        // openStarted opens the results, which start the next part. The maths title shows that the
        // timeout moved on rather than ending the exam.
        openStarted();
        kolelActivity part = nextPart();
        assertEquals("מתמטיקה", text(part, R.id.txtTitle));
    }

    @Test
    public void leavingThePartStopsItsCountdown() throws Exception {
        kolelActivity part = startExam();
        // onKeyDown is called directly as a back press, and the positive button of the dialog it
        // raises leaves for the menu.
        part.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(openStarted() instanceof preExamActivity);
        // Once the part has been left, nothing else is started past its time limit, so its
        // countdown no longer runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void reviewMarksImageAndTextAnswersAndExplains() throws Exception {
        reachLastPart();
        // 71 seconds run out the last part's 70. The results follow, and their pressHere button
        // opens the review.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
        explainKolel review = tapAndOpen(openStarted(), R.id.pressHere);

        // a shapes question answered right with its first image
        assertEquals(color(R.color.colorRightQ), background(review, R.id.btn1));
        // Two continue taps reach index 2, the first maths question and the third saved answer.
        review.findViewById(R.id.continueTxt).performClick();
        review.findViewById(R.id.continueTxt).performClick();
        qObject math = postExamKolel.savedAnswers.get(2);
        // Text answers are marked by text colour. btn1 was the chosen answer, so it is coloured
        // wrong only when it is not the right one.
        assertEquals(color(R.color.colorRightQ), textColor(review, answerButton(math.rightAnswer)));
        if (!math.rightAnswer.equals("0")) {
            assertEquals(color(R.color.colorWrongQ), textColor(review, R.id.btn1));
        }
        review.findViewById(R.id.explainBTN).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(math.description, message.getText().toString());

        // Seven taps from index 2 reach index 9, the last saved answer, which was left unanswered
        // when time ran out.
        for (int i = 3; i < 10; i++) {
            review.findViewById(R.id.continueTxt).performClick();
        }
        qObject unanswered = postExamKolel.savedAnswers.get(9);
        assertEquals(unanswered.content, text(review, R.id.qText));
        // An unanswered question still shows its right answer marked in the review.
        assertEquals(color(R.color.colorRightQ), textColor(review, answerButton(unanswered.rightAnswer)));
    }
}
