/*
 * Checks examActivity2, the shapes quiz fed by the exam's questions, together with its results
 * screen postExam2. Both are started directly with an Intent rather than from the menu. A "which"
 * extra of 1 picks a later part of the feed, shown with the maths title.
 */
package com.norvalio.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.norvalio.app.Objects.qObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShapesQuizTest extends AppTestBase {

    @Test
    public void shapesOfTheExamFeedAnsweredReviewed() throws Exception {
        examActivity2 quiz = Robolectric.buildActivity(examActivity2.class, new Intent(app(), examActivity2.class)).setup().get();
        waitUntil(() -> quiz.findViewById(R.id.q_Img) != null);
        assertEquals(2, examActivity2.questions.size());
        for (qObject question : examActivity2.questions) {
            assertEquals("tuzrani", question.questionType);
        }

        qObject first = examActivity2.questions.get(0);
        // Only the first of the two questions is answered. button3 then skips the second and
        // starts the results, which show one right and one wrong.
        quiz.findViewById(answerButton(first.rightAnswer)).performClick();
        postExam2 results = tapAndOpen(quiz, R.id.button3);
        assertEquals("1", text(results, R.id.imageView3));
        assertEquals("1", text(results, R.id.imageView2));
        // Recreating the results from the same intent keeps the right count at 1.
        postExam2 remade = Robolectric.buildActivity(postExam2.class, results.getIntent()).setup().recreate().get();
        assertEquals("1", text(remade, R.id.imageView3));

        explainTuzrani review = tapAndOpen(results, R.id.pressHere);
        assertEquals(R.drawable.rounded_right, drawable(review, answerButton(first.rightAnswer)));
        review.findViewById(R.id.continueTxt).performClick();
        assertEquals("שאלה 2 מתוך 2", text(review, R.id.countText));
        // The skipped question is read from postExam.badAnswers, the list that this quiz's review
        // shares with practice.
        assertEquals("-1", postExam.badAnswers.get(0).answerChoosed);
    }

    @Test
    public void laterPartOfTheFeedSkipsABrokenPostAndStartsAfreshEachTime() throws Exception {
        // Post 15 loses its custom fields. The loop builds the quiz twice to check that each start
        // holds only the one remaining question, without the earlier start's questions added.
        site.posts().getJSONObject(15).remove("custom_fields");
        for (int start = 0; start < 2; start++) {
            examActivity2 quiz = Robolectric.buildActivity(examActivity2.class,
                    new Intent(app(), examActivity2.class).putExtra("which", 1)).setup().get();
            waitUntil(() -> quiz.findViewById(R.id.qText) != null);
            assertEquals("מתמטיקה", text(quiz, R.id.txtTitle));
            assertEquals(1, examActivity2.questions.size());
            assertEquals(examActivity2.questions.get(0).content, text(quiz, R.id.qText));
        }
    }
}
