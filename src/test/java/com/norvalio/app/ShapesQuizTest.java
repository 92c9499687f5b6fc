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
        quiz.findViewById(answerButton(first.rightAnswer)).performClick();
        postExam2 results = tapAndOpen(quiz, R.id.button3);
        assertEquals("1", text(results, R.id.imageView3));
        assertEquals("1", text(results, R.id.imageView2));

        explainTuzrani review = tapAndOpen(results, R.id.pressHere);
        assertEquals(R.drawable.rounded_right, drawable(review, answerButton(first.rightAnswer)));
        review.findViewById(R.id.continueTxt).performClick();
        assertEquals("שאלה 2 מתוך 2", text(review, R.id.countText));
        assertEquals("-1", postExam.badAnswers.get(0).answerChoosed);
    }
}
