/*
 * Exercises practice of one category at a time. The menu opens examActivity for a category,
 * answers are tapped on btn1 to btn4 or skipped with button3, and the last question's tap starts
 * postExam. The tests then check the counts on postExam and its pressHere review, which is
 * explainActivity for text and explainTuzrani for shapes. postExam.goodAnswers and badAnswers are
 * static lists, so the tests read them directly after the results are built. The status that
 * QuestionSite returns decides whether an exam keeps running.
 */
package com.norvalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norvalio.app.Objects.qObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PracticeTest extends AppTestBase {

    // the instructions category in the data's order: answers 1 (right), 0 (wrong), none; then the results
    private static postExam practiseInstructions() throws Exception {
        // In the data's order, btn2 answers the first question right and btn1 the second wrong.
        // button3 on the third leaves it unanswered and starts the results.
        examActivity exam = tapAndOpen(menu(), R.id.oraot_btn);
        exam.findViewById(R.id.btn2).performClick();
        exam.findViewById(R.id.btn1).performClick();
        return tapAndOpen(exam, R.id.button3);
    }

    @Test
    public void textCategoryFromMenuToResults() throws Exception {
        examActivity exam = tapAndOpen(menu(), R.id.oraot_btn);
        assertEquals("הוראות", text(exam, R.id.txtTitle));
        // The count text keeps the exam screen's spacing of four spaces, while the shapes review's
        // count uses single spaces.
        assertEquals("שאלה 1    מתוך 3", text(exam, R.id.countText));
        assertEquals("אם היום יום ראשון כתבו 3, אחרת כתבו 5. היום יום שלישי. מה תכתבו?", text(exam, R.id.qText));
        assertEquals("5", text(exam, R.id.btn2));

        exam.findViewById(R.id.btn2).performClick();
        assertEquals("שאלה 2    מתוך 3", text(exam, R.id.countText));
        // backTxt returns one question, where the earlier choice shows the holo red background and
        // the unchosen answers keep buttonBackround.
        exam.findViewById(R.id.backTxt).performClick();
        assertEquals("שאלה 1    מתוך 3", text(exam, R.id.countText));
        assertEquals(color(android.R.color.holo_red_light), background(exam, R.id.btn2));
        assertEquals(color(R.color.buttonBackround), background(exam, R.id.btn1));
        exam.findViewById(R.id.backTxt).performClick(); // a step on the first question: the ad comes on the fifth

        // Counting steps, the taps btn2, backTxt, backTxt, button3 and btn1 make five, which is
        // where the "gonna load the ad" log under tag DORDOR is expected.
        exam.findViewById(R.id.button3).performClick();
        exam.findViewById(R.id.btn1).performClick();
        assertTrue(ShadowLog.getLogsForTag("DORDOR").stream().anyMatch(l -> l.msg.equals("gonna load the ad")));
        // The result is 2 right and 1 wrong. btn2 on the first question and btn1 on the third are
        // right, and btn1 on the second is the wrong answer, since the review shows its right
        // answer on btn3.
        postExam results = tapAndOpen(exam, R.id.btn1);
        assertEquals("2", text(results, R.id.imageView3));
        assertEquals("1", text(results, R.id.imageView2));
    }

    @Test
    public void backKeyAsksBeforeReturningToMenu() throws Exception {
        examActivity exam = tapAndOpen(menu(), R.id.math_btn);
        // The back key raises a confirm dialog. The negative button keeps the exam running, and
        // the positive one finishes it and starts the menu.
        exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(exam.isFinishing());
        exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(exam.isFinishing());
        assertTrue(openStarted() instanceof preExamActivity);
    }

    @Test
    public void shapesPractisedByTappingImages() throws Exception {
        examActivity exam = tapAndOpen(menu(), R.id.truzarni_btn);
        assertEquals("צורני", text(exam, R.id.txtTitle));
        // Waits for the server to have been asked for the question image and the fourth answer
        // image. The host is stripped before each check because requests() is compared by path.
        qObject first = examActivity.questions.get(0);
        waitUntil(() -> site.requests().contains(first.imgURL.replace("http://questions.example", ""))
                && site.requests().contains(first.answersArray.get(3).replace("http://questions.example", "")));

        // Three btn1 taps answer the three shapes questions, and the 1 right and 2 wrong show that
        // btn1 is right for only one of them.
        exam.findViewById(R.id.btn1).performClick();
        exam.findViewById(R.id.btn1).performClick();
        postExam results = tapAndOpen(exam, R.id.btn1);
        // The category reaches the results as the cameFrom extra.
        assertEquals("tuzrani", results.getIntent().getStringExtra("cameFrom"));
        assertEquals("1", text(results, R.id.imageView3));
        assertEquals("2", text(results, R.id.imageView2));
    }

    @Test
    public void unansweredCountWrongAndGoBackReturnsToMenu() throws Exception {
        examActivity exam = tapAndOpen(menu(), R.id.math_btn);
        // Three button3 taps skip all three questions, so none is right and all three count wrong.
        exam.findViewById(R.id.button3).performClick();
        exam.findViewById(R.id.button3).performClick();
        postExam results = tapAndOpen(exam, R.id.button3);
        assertEquals("0", text(results, R.id.imageView3));
        assertEquals("3", text(results, R.id.imageView2));
        // Skipped questions are kept in badAnswers with answerChoosed "-1".
        assertEquals("-1", postExam.badAnswers.get(2).answerChoosed);
        // After recreate from the same intent, the wrong count is still 3 rather than counted a
        // second time.
        postExam remade = Robolectric.buildActivity(postExam.class, results.getIntent()).setup().recreate().get();
        assertEquals("3", text(remade, R.id.imageView2));

        // goBack returns to the menu and empties badAnswers, so the next practice starts with no
        // leftover answers.
        assertTrue(tapAndOpen(results, R.id.goBack) instanceof preExamActivity);
        assertTrue(postExam.badAnswers.isEmpty());
    }

    @Test
    public void textReviewMarksAnswersExplainsAndBackOnFirstLeaves() throws Exception {
        postExam results = practiseInstructions();
        assertEquals("1", text(results, R.id.imageView3));
        explainActivity review = tapAndOpen(results, R.id.pressHere);
        // The review colours answer text: colorRightQ for the right answer, colorWrongQ for a
        // chosen wrong answer, and white for the rest. Question 1 was answered right with btn2.
        assertEquals(color(R.color.colorRightQ), textColor(review, R.id.btn2));
        assertEquals(color(R.color.white), textColor(review, R.id.btn1));

        review.findViewById(R.id.continueTxt).performClick();
        assertEquals("שאלה 2    מתוך 3", text(review, R.id.countText));
        assertEquals(color(R.color.colorWrongQ), textColor(review, R.id.btn1));
        assertEquals(color(R.color.colorRightQ), textColor(review, R.id.btn3));
        // Two more continue taps go past question 3, and that finishes the review.
        review.findViewById(R.id.continueTxt).performClick();
        review.findViewById(R.id.continueTxt).performClick();
        assertTrue(review.isFinishing());
        // The finishing screen still handles taps. explainBTN shows the description of the
        // question in view, trimmed of surrounding whitespace.
        review.findViewById(R.id.backTxt).performClick();
        review.findViewById(R.id.explainBTN).performClick();
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("הסדר הוא אגס, בננה, תפוח.",
                ((TextView) explanation.findViewById(android.R.id.message)).getText().toString().trim());
        explanation.dismiss();

        // backTxt steps back to question 1, and on the first question it leaves for the menu.
        review.findViewById(R.id.backTxt).performClick();
        assertEquals("שאלה 1    מתוך 3", text(review, R.id.countText));
        assertTrue(tapAndOpen(review, R.id.backTxt) instanceof preExamActivity);
    }

    @Test
    public void shapeReviewMarksRightWrongAndUnanswered() throws Exception {
        examActivity exam = tapAndOpen(menu(), R.id.truzarni_btn);
        int[] answerFor = {R.id.button3, 0, R.id.btn1, R.id.btn4}; // by the right answer 0, 2, 3: none, wrong, right
        for (int i = 0; i < 2; i++) {
            // For example, a question whose right answer is "2" gets btn1, which records a wrong
            // answer.
            exam.findViewById(answerFor[Integer.parseInt(examActivity.questions.get(i).rightAnswer)]).performClick();
        }
        postExam results = tapAndOpen(exam, answerFor[Integer.parseInt(examActivity.questions.get(2).rightAnswer)]);
        explainTuzrani review = tapAndOpen(results, R.id.pressHere);

        // The review opens on the one right answer, right answer 3, with btn4 drawn from
        // rounded_right.
        assertEquals(R.drawable.rounded_right, drawable(review, R.id.btn4));
        // The loop taps continue once per wrong entry, two here. The wrong answer marks btn3 right
        // and btn1 wrong, and the skipped one only marks btn1 right.
        for (qObject reviewed : postExam.badAnswers) {
            review.findViewById(R.id.continueTxt).performClick();
            if (reviewed.rightAnswer.equals("2")) {
                assertEquals(R.drawable.rounded_right, drawable(review, R.id.btn3));
                assertEquals(R.drawable.rounded_wrong, drawable(review, R.id.btn1));
            } else {
                assertEquals("-1", reviewed.answerChoosed);
                assertEquals(R.drawable.rounded_right, drawable(review, R.id.btn1));
            }
        }
        assertEquals("שאלה 3 מתוך 3", text(review, R.id.countText));
        // continue on the last question finishes the review.
        review.findViewById(R.id.continueTxt).performClick();
        assertTrue(review.isFinishing());
        // explainBTN is still handled after finishing and shows the explanation of the question in
        // view.
        review.findViewById(R.id.explainBTN).performClick();
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) explanation.findViewById(android.R.id.message)).getText().toString().contains("משלימה את הסדרה"));
    }

    @Test
    public void remoteStopClosesTheExam() throws Exception {
        // A status reply with run false makes the exam finish and show the status message as a
        // toast.
        site.setStatus("{\"status\":{\"run\":false,\"msg\":\"האפליקציה סגורה לעדכון\"}}");
        examActivity exam = tapAndOpen(menu(), R.id.math_btn);
        waitUntil(exam::isFinishing);
        assertEquals("האפליקציה סגורה לעדכון", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteGoLetsTheExamRun() throws Exception {
        examActivity exam = tapAndOpen(menu(), R.id.math_btn);
        // With the default status, the exam logs "Status true" under tag Dorme and stays open.
        waitUntil(() -> ShadowLog.getLogsForTag("Dorme").stream().anyMatch(l -> l.msg.equals("Status true")));
        assertFalse(exam.isFinishing());
    }
}
