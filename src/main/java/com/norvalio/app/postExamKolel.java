/*
 * Sorts the answers from one combined-exam pass into right and wrong lists, then either shows the
 * final counts or chains into the next pass of kolelActivity. onCreate appends
 * kolelActivity.questions to the static savedAnswers, marks unanswered questions, and copies each
 * one into goodAnswers or badAnswers with its description stripped of markup. The int extra
 * "which" picks the branch: 4 stops the timer and shows the counts, while any other value starts
 * kolelActivity again with which + 1. Both exit paths, the go-back button and the confirmed
 * back-key dialog, empty all three lists before returning to preExamActivity as a fresh task.
 */
package com.norvalio.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norvalio.app.Objects.qObject;

import java.util.ArrayList;

import org.jsoup.Jsoup;

public class postExamKolel extends AppCompatActivity {
    /**
     * Per-screen lists of cleaned copies, split by whether the chosen answer string equals the
     * right answer.
     */
    private ArrayList<qObject> goodAnswers = new ArrayList<qObject>();
    private ArrayList<qObject> badAnswers = new ArrayList<qObject>();
    /**
     * Static, so it outlives this activity: every pass appends to it and only the two go-back
     * paths empty it, so the final pass counts every question added since the last reset.
     */
    public static ArrayList<qObject> savedAnswers = new ArrayList<qObject>();
    private Button goodAnswersTxt,badAnswersTxt;
    /**
     * Index of the current pass, read from the "which" extra; 4 is the last pass.
     */
    int lastKnownTypePos = 0;
    private AdView mAdView;
    private AdRequest adRequestBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_post_exam_kolel);
        Intent intnet = getIntent();
        // getExtras() must not be null here; a missing "which" key reads as 0.
        lastKnownTypePos = intnet.getExtras().getInt("which");
        badAnswersTxt = (Button) findViewById(R.id.imageView2);
        goodAnswersTxt = (Button) findViewById(R.id.imageView3);
        mAdView = (AdView) findViewById(R.id.adView);
        adRequestBanner = new AdRequest.Builder().build();
        mAdView.loadAd(adRequestBanner);
        for (int z = 0; z < kolelActivity.questions.size(); z++) {
            savedAnswers.add(kolelActivity.questions.get(z));
        }
        // An unanswered question gets "-1" so it has a non-null choice and lands in badAnswers
        // unless its right answer is also "-1"; rightAnswer itself must be non-null because equals
        // is called on it.
        for (int i = 0; i < savedAnswers.size(); i++) {
            if (savedAnswers.get(i).answerChoosed == null) {
                savedAnswers.get(i).answerChoosed = "-1";
            }
        }
        // Both branches build the same copy and differ only in which list receives it.
        for (int i = 0; i < savedAnswers.size(); i++) {
            qObject copy = new qObject();
            if (savedAnswers.get(i).rightAnswer.equals(savedAnswers.get(i).answerChoosed)) {
                copy.rightAnswer = savedAnswers.get(i).rightAnswer;
                copy.answerChoosed = savedAnswers.get(i).answerChoosed;
                copy.answersArray = savedAnswers.get(i).answersArray;
                // Order matters: removeChars first strips escaped "\r"/"\n" text, backslashes,
                // quotes, brackets and a few closing tags, Jsoup then reduces what is left to
                // plain text, and removeTagsExtnd clears leftover fragments.
                copy.description = removeChars(savedAnswers.get(i).description);
                copy.description = tagRemove(copy.description);
                copy.description = removeTagsExtnd(copy.description);
                copy.content = savedAnswers.get(i).content;
                copy.images = savedAnswers.get(i).images;
                copy.imgURL = savedAnswers.get(i).imgURL;
                copy.questionType = savedAnswers.get(i).questionType;
                copy.url = savedAnswers.get(i).url;
                goodAnswers.add(copy);
            } else {
                copy.rightAnswer = savedAnswers.get(i).rightAnswer;
                copy.answerChoosed = savedAnswers.get(i).answerChoosed;
                copy.answersArray = savedAnswers.get(i).answersArray;
                copy.description = removeChars(savedAnswers.get(i).description);
                copy.description = tagRemove(copy.description);
                copy.description = removeTagsExtnd(copy.description);
                copy.content = savedAnswers.get(i).content;
                copy.images = savedAnswers.get(i).images;
                copy.imgURL = savedAnswers.get(i).imgURL;
                copy.questionType = savedAnswers.get(i).questionType;
                copy.url = savedAnswers.get(i).url;
                badAnswers.add(copy);
            }
        }

        // Example: which = 2 starts kolelActivity with which = 3 and cameFrom "post"; only a
        // screen opened with which = 4 stops the timer and fills the two count buttons.
        if (lastKnownTypePos == 4) {
            kolelActivity.stopTimer();
            badAnswersTxt.setText(String.valueOf(badAnswers.size()));
            goodAnswersTxt.setText(String.valueOf(goodAnswers.size()));

        } else {
            Intent intent = new Intent(getApplicationContext(), kolelActivity.class);
            lastKnownTypePos = lastKnownTypePos + 1;
            intent.putExtra("which", lastKnownTypePos);
            intent.putExtra("cameFrom", "post");
            startActivity(intent);
        }
    }

    /**
     * Routes taps on the help button to explainKolel and on the back button to the main menu.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pressHere:
                Intent pressIntent = new Intent(getApplicationContext(), explainKolel.class);
                startActivity(pressIntent);
                break;
            case R.id.goBack:

                Intent i = new Intent(getApplicationContext(), preExamActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the existing activity stack, so Back
                // from the menu cannot return to the exam screens.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

                for(int z = 0; z < savedAnswers.size(); z++) {
                    savedAnswers.remove(z);
                }
                for(int z = 0; z < goodAnswers.size(); z++) {
                    goodAnswers.remove(z);
                }
                for(int z = 0; z < badAnswers.size(); z++) {
                    badAnswers.remove(z);
                }
                // After these calls all three lists are empty, so the next exam starts from zero
                // counts.
                savedAnswers.removeAll(savedAnswers);
                badAnswers.removeAll(badAnswers);
                goodAnswers.removeAll(goodAnswers);
                badAnswers.clear();
                savedAnswers.clear();
                goodAnswers.clear();
                startActivity(i);
                break;
        }
    }


    /**
     * Each entry is a regular expression removed everywhere; "\\n" and "\\r" match real line-break
     * characters, and the plain words span, class and s1 are deleted even inside ordinary text.
     */
    private String removeTagsExtnd(String s) {
        String[] tags = {"<p class=\\\"p1\\\" dir=\\\"rtl\\\"><span class=\\\"s1\\\">", "\\r\\n</span><span class=\\\"s1\\\"", "span", "class", "<", ">", "s1", "\\n", "\\r", "\\\\", "\"", "\\[", "\\]"};
        String ans = s;
        for (int i = 0; i < tags.length; i++) {
            ans = ans.replaceAll(tags[i], "");
        }
        return ans;
    }

    /**
     * Here "\\\\r" and "\\\\n" match a backslash followed by r or n as two literal characters, not
     * real line breaks.
     */
    public String removeChars(String s) {
        return s
                .replaceAll("\\\\r", "")
                .replaceAll("\\\\n", "")
                .replaceAll("\\\\", "")
                .replaceAll("\"", "")
                .replaceAll("\\[", "")
                .replaceAll("\\]", "")
                .replaceAll("</span>", "")
                .replaceAll("<span/>", "")
                .replaceAll("</spa>", "")
                .replaceAll("<spa/>", "")
                .replaceAll("</p>", "")
                ;
    }


    /**
     * Jsoup parses the string as an HTML document and returns only its visible text, dropping
     * every tag.
     */
    public static String tagRemove(String html) {
        return Jsoup.parse(html).text();
    }


    /**
     * Back is consumed and replaced by a confirmation dialog; other keys keep their default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showPopUp();
                return true;

        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Asks whether to return to the main screen; confirming does the same reset as the go-back
     * button.
     */
    private void showPopUp(){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("לאן אתה בורח?");
        // Not cancelable, so only the two buttons close the dialog.
        builder1.setCancelable(false);
        builder1.setMessage("האם ברצונך לחזור לדף הראשי?");

        builder1.setPositiveButton(
                "כן",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(getApplicationContext(), preExamActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        for(int z = 0; z < savedAnswers.size(); z++) {
                            savedAnswers.remove(z);
                        }
                        for(int z = 0; z < goodAnswers.size(); z++) {
                            goodAnswers.remove(z);
                        }
                        for(int z = 0; z < badAnswers.size(); z++) {
                            badAnswers.remove(z);
                        }
                        savedAnswers.removeAll(savedAnswers);
                        badAnswers.removeAll(badAnswers);
                        goodAnswers.removeAll(goodAnswers);
                        badAnswers.clear();
                        savedAnswers.clear();
                        goodAnswers.clear();
                        startActivity(i);
                    }
                });

        builder1.setNegativeButton(
                "לא",
                new DialogInterface.OnClickListener() {
                    // Only closes the dialog and leaves the results screen as it is.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }


}
