/*
 * Grades the exam that has just ended and lets the user review it or return to the start. onCreate
 * copies each entry of examActivity.questions into the static goodAnswers list when the chosen
 * answer equals the right one, or into badAnswers otherwise, and shows both counts. The "press
 * here" view opens explainTuzrani or explainActivity depending on the "cameFrom" extra; both read
 * those static lists. Leaving, through the go-back view or a confirmed back key, clears the chosen
 * answers and the lists, sets examActivity.questions to null and starts preExamActivity as a fresh
 * task.
 */
package com.norvalio.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norvalio.app.Objects.qObject;

import java.util.ArrayList;

import org.jsoup.Jsoup;

public class postExam extends AppCompatActivity {

    /**
     * Static so the review screens can read the graded entries directly without intent extras;
     * they hold data until the next onCreate clears them or the user leaves.
     */
    public static ArrayList<qObject> goodAnswers = new ArrayList<qObject>();
    public static ArrayList<qObject> badAnswers = new ArrayList<qObject>();

    private Button badAnswersTxt;
    private Button goodAnswersTxt;
    private ImageView pressHere;

    private static ArrayList<qObject> questions = new ArrayList<qObject>();

    private TextView goBackBtn;

    /**
     * Copied from the launching intent's "cameFrom" extra and used to pick the review screen. The
     * intent must carry extras, since getExtras() returns null when there are none.
     */
    private String which;
    /**
     * Counts the wrong entries that had no chosen answer; it is only incremented.
     */
    private int nullAnswers = 0;

    private AdView mAdView;
    private AdRequest adRequestBanner;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_post_exam);

        badAnswersTxt = (Button)findViewById(R.id.imageView2);
        goodAnswersTxt = (Button)findViewById(R.id.imageView3);
        pressHere = (ImageView)findViewById(R.id.pressHere);
        goBackBtn = (TextView)findViewById(R.id.goBack);


        mAdView = (AdView)findViewById(R.id.adView);
        adRequestBanner = new AdRequest.Builder().build();
        mAdView.loadAd(adRequestBanner);


        Intent intent = getIntent();

        which =intent.getExtras().getString("cameFrom");

        // Cleared first so a second visit does not add to the entries left from an earlier exam.
        goodAnswers.clear();
        badAnswers.clear();


        for(int i = 0; i < examActivity.questions.size(); i++) {

            qObject question = new qObject();

            // A null answerChoosed never equals rightAnswer, so unanswered questions always land
            // in badAnswers.
            if (examActivity.questions.get(i).rightAnswer.equals(examActivity.questions.get(i).answerChoosed)){

                question.title = examActivity.questions.get(i).title;
                question.rightAnswer = examActivity.questions.get(i).rightAnswer;
                question.answerChoosed = examActivity.questions.get(i).answerChoosed;
                // Assigning the lists shares the exam's list objects with the copy; only the
                // qObject itself is new.
                question.answersArray = examActivity.questions.get(i).answersArray;
                // Html.fromHtml renders the markup to text, Jsoup drops any tags still left, and
                // removeTagsExtnd strips leftover escaped fragments. Wrong-answer copies keep the
                // raw description.
                question.description = removeTagsExtnd(tagRemove(Html.fromHtml(examActivity.questions.get(i).description).toString()));

                question.content = examActivity.questions.get(i).content;
                question.images = examActivity.questions.get(i).images;
                question.imgURL = examActivity.questions.get(i).imgURL;
                question.questionType = examActivity.questions.get(i).questionType;
                question.url = examActivity.questions.get(i).url;

                goodAnswers.add(question);

            } else {

                question.title = examActivity.questions.get(i).title;
                question.rightAnswer = examActivity.questions.get(i).rightAnswer;
                question.content = examActivity.questions.get(i).content;
                question.answerChoosed = examActivity.questions.get(i).answerChoosed;
                question.answersArray = examActivity.questions.get(i).answersArray;
                question.description = examActivity.questions.get(i).description;
                question.images = examActivity.questions.get(i).images;
                question.imgURL = examActivity.questions.get(i).imgURL;
                question.questionType = examActivity.questions.get(i).questionType;
                question.url = examActivity.questions.get(i).url;

                badAnswers.add(question);
            }
        }

        // Counts are shown before null answers are replaced, and that replacement does not change
        // either size.
        badAnswersTxt.setText(String.valueOf(badAnswers.size()));
        goodAnswersTxt.setText(String.valueOf(goodAnswers.size()));

        // The review screen parses answerChoosed with Integer.valueOf, which throws on null, so
        // unanswered entries get "-1". Only the copies change; examActivity's objects keep null.
        for(int i = 0; i < badAnswers.size() ; i++ ){

            if((badAnswers.get(i).answerChoosed==null)){
                badAnswers.get(i).answerChoosed="-1";
                nullAnswers ++;
            }

        }

        pressHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(which.equals("tuzrani")){
                    Intent i = new Intent(
                            getApplicationContext(),
                            explainTuzrani.class);
                    startActivity(i);

                } else {

                    Intent i = new Intent(
                            getApplicationContext(),
                            explainActivity.class);
                    startActivity(i);

                }

            }
        });

        goBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(
                        getApplicationContext(),
                        preExamActivity.class);

                // NEW_TASK together with CLEAR_TASK empties the back stack, so back from
                // preExamActivity cannot reach the exam or this screen again.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                for (int z = 0; z < examActivity.questions.size(); z++) {
                    examActivity.questions.get(z).answerChoosed = null;
                }

                badAnswers.removeAll(badAnswers);
                goodAnswers.removeAll(goodAnswers);

                for (int l = 0; l < examActivity.questions.size(); l++) {
                    examActivity.questions.remove(l);
                }
                for (int l = 0; l < goodAnswers.size(); l++) {
                    goodAnswers.remove(l);
                }
                for (int l = 0; l < badAnswers.size(); l++) {
                    badAnswers.remove(l);
                }

                // After this, examActivity.questions is null, so anything that reads it must
                // rebuild it first.
                examActivity.questions = null;
                startActivity(i);
                finish();

            }
        });

    }


    /**
     * Each entry is a regular expression passed to replaceAll, applied in array order; that is why
     * the brackets are escaped and why the long markup fragments come before single pieces like
     * "<" and "span". For example, "[x]" becomes "x". Words such as "span", "class" and "s1" are
     * removed wherever they occur in the text.
     */
    private String removeTagsExtnd(String s) {

        String[] tags = {"<p class=\\\"p1\\\" dir=\\\"rtl\\\"><span class=\\\"s1\\\">",
                "\\r\\n</span><span class=\\\"s1\\\"" ,
                "span",
                "class",
                "<",
                ">",
                "s1",
                "\\n",
                "\\r",
                "\\\\",
                "\"",
                "\\[",
                "\\]"};

        String result = s;
        for(int i = 0; i < tags.length; i++) {
            result = result.replaceAll(tags[i], "");
        }
        return result;
    }


    /**
     * Jsoup parses the input as an HTML document and returns its combined visible text with
     * whitespace normalized.
     */
    public static String tagRemove(String html) {
        return Jsoup.parse(html).text();
    }

    /**
     * The back key is consumed by returning true and shows the confirmation dialog instead of
     * closing the screen; every other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch(keyCode) {



            case KeyEvent.KEYCODE_BACK:

                showPopUp();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * Not cancelable, so the user must pick a button: the positive one runs the same
     * reset-and-restart steps as the go-back view, and the negative one only dismisses the dialog.
     */
    private void showPopUp(){


        new AlertDialog.Builder(this)
                .setTitle("לאן אתה בורח?")
                .setCancelable(false)
                .setMessage("האם ברצונך לחזור לדף הראשי?")
                .setPositiveButton("כן", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent i = new Intent(
                                getApplicationContext(),
                                preExamActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        for (int z = 0; z < examActivity.questions.size(); z++) {
                            examActivity.questions.get(z).answerChoosed = null;
                        }

                        badAnswers.removeAll(badAnswers);
                        goodAnswers.removeAll(goodAnswers);

                        for (int l = 0; l < examActivity.questions.size(); l++) {
                            examActivity.questions.remove(l);
                        }
                        for (int l = 0; l < goodAnswers.size(); l++) {
                            goodAnswers.remove(l);
                        }
                        for (int l = 0; l < badAnswers.size(); l++) {
                            badAnswers.remove(l);
                        }

                        examActivity.questions = null;
                        startActivity(i);
                        finish();

                    }})
                .setNegativeButton("לא", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }



}
