/*
 * Walks the user through the questions of a finished exam one at a time. Each screen shows the
 * question text and four answers, with the correct answer colored and a different chosen answer
 * colored as wrong. onCreate builds the answers list from postExam.goodAnswers and then
 * postExam.badAnswers, so all correct entries come before all wrong ones, and then shows the first
 * entry. lastKnownPos is the one cursor that loadQ, loadExplain, onBack and onNext share; the back
 * and continue taps move it and redraw the screen. Leaving for preExamActivity clears the list and
 * resets answerChoosed on every examActivity question.
 */
package com.norvalio.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norvalio.app.Objects.qObject;

import java.util.ArrayList;

import me.grantland.widget.AutofitHelper;

public class explainActivity extends AppCompatActivity {

    private TextView backTxt, continueTxt,timerTxt,countText;
    private TextView qText, MainText;
    private Button btn1, btn2, btn3, btn4;
    private ImageButton btn_1, btn_2, btn_3, btn_4;
    private ImageView q_Img;
    private AdRequest adRequestBanner;
    /**
     * Index into answers of the entry on screen; every drawing and navigation method reads it, and
     * only onBack, onNext and loadQ change it.
     */
    private int lastKnownPos = 0;
    private AdView mAdView;
    /**
     * This activity's own list, filled in onCreate, so answers.clear() empties only this list and
     * not the postExam lists it was copied from.
     */
    private ArrayList<qObject> answers = new ArrayList<>();
    private int currentPos = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //make fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_explain);
        backTxt = (TextView)findViewById(R.id.backTxt);
        continueTxt = (TextView)findViewById(R.id.continueTxt);
        countText = (TextView)findViewById(R.id.countText);
        qText = (TextView)findViewById(R.id.qText);
        btn1 = (Button)findViewById(R.id.btn1);
        btn2 = (Button)findViewById(R.id.btn2);
        btn3 = (Button)findViewById(R.id.btn3);
        btn4 = (Button)findViewById(R.id.btn4);
        mAdView = (AdView) findViewById(R.id.adView);
        // The banner ad is requested once here, because this screen keeps the same layout for its
        // whole life and only the texts change.
        adRequestBanner = new AdRequest.Builder().build();
        mAdView.loadAd(adRequestBanner);

        // Correct answers go in first. For example, with 3 good and 2 bad answers the wrong ones
        // sit at positions 3 and 4, and the counter runs from 1 to 5 across both groups.
        for(int k = 0; k < postExam.goodAnswers.size(); k++){
            answers.add(postExam.goodAnswers.get(k));
        }
        for(int j = 0; j< postExam.badAnswers.size(); j++){
            answers.add(postExam.badAnswers.get(j));
        }
        // lastKnownPos is still 0, so the first entry is shown; with an empty list, loadQ skips
        // drawing and leaves the cursor at 0.
        loadQ();
    }

    //onclick
    public void onClickExam(View v) {
        // Dispatches by the clicked view's id; clicks from views with any other id do nothing.
        switch (v.getId()) {
            case R.id.backTxt:
                onBack();
                break;
            case R.id.explainBTN:
                loadExplain();
                break;
            case R.id.continueTxt:
                onNext();
                break;
        }
    }

    /**
     * Shows the description of the entry at lastKnownPos in a dialog that can be cancelled and has
     * a single close button.
     */
    private void loadExplain() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(explainActivity.this);
        dlgAlert.setTitle("הסבר");
        dlgAlert.setMessage(answers.get(lastKnownPos).description);
        dlgAlert.setCancelable(true);
        dlgAlert.setNegativeButton("סגור",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = dlgAlert.show();

        // The message TextView is looked up only after show(), because the dialog's views exist
        // only once it is shown; the text is then centered.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Steps one entry back; on the first entry it leaves the review instead.
     */
    private void onBack() {
        if (lastKnownPos > 0) {
            lastKnownPos--;
            loadQ();

        } else {
            Intent i = new Intent(getApplicationContext(), preExamActivity.class);
            // NEW_TASK together with CLEAR_TASK drops the current task, so pressing back from
            // preExamActivity cannot return to this screen. Every exam question's choice is reset
            // so that a new attempt starts with no answers.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            answers.clear();
            for(int z = 0; z < examActivity.questions.size(); z++){
                examActivity.questions.get(z).answerChoosed = null;
            }
            startActivity(i);
            finish();  //Kill the activity from which you will go to next activity
        }
    }

    /**
     * Advances only while a next entry exists. With 5 entries, taps at positions 0 to 3 advance,
     * and a tap at position 4 finishes the activity, uncovering the screen beneath it.
     */
    private void onNext() {
        if (answers.size() > lastKnownPos + 1) {
            lastKnownPos++;
            loadQ();
        }
        else{
            finish();
        }
    }

    /**
     * Redraws everything for lastKnownPos: the counter, the question text and the four answer
     * texts. It resets the colors and then marks the answers. A cursor past the end draws nothing
     * and is pinned to answers.size().
     */
    private void loadQ() {

        if (answers.size() > lastKnownPos) {
            if (answers.size() == -1) {
                lastKnownPos = answers.size();
            }
            countText = (TextView)findViewById(R.id.countText);
            runOnUiThread(new Runnable() {
                public void run() {
                    // At position 0 of 5 entries, the counter reads textCountStart, then 1, then
                    // textCountEnd, then 5.
                    countText.setText(getString(R.string.textCountStart) + " " + String.valueOf(lastKnownPos + 1) + "    " + getString(R.string.textCountEnd) + " " + answers.size());
                }
            });

            qText.setText(answers.get(lastKnownPos).content);

            AutofitHelper.create(qText);
            // answersArray needs at least four items; button n shows item n-1, and a shorter list
            // throws IndexOutOfBoundsException.
            btn1.setText(answers.get(lastKnownPos).answersArray.get(0));
            btn2.setText(answers.get(lastKnownPos).answersArray.get(1));
            btn3.setText(answers.get(lastKnownPos).answersArray.get(2));
            btn4.setText(answers.get(lastKnownPos).answersArray.get(3));

            // All four buttons are set back to white first, because the same buttons serve every
            // entry and the previous entry's colors would otherwise stay.
            btn1.setTextColor(getResources().getColor(R.color.white));
            btn2.setTextColor(getResources().getColor(R.color.white));
            btn3.setTextColor(getResources().getColor(R.color.white));
            btn4.setTextColor(getResources().getColor(R.color.white));

            AutofitHelper.create(btn1);
            AutofitHelper.create(btn2);
            AutofitHelper.create(btn3);
            AutofitHelper.create(btn4);

            //start checking which ones
            if (answers.get(lastKnownPos).answerChoosed != null) {
                // answerChoosed and rightAnswer are numeric strings whose value 0 to 3 picks a
                // button. Integer.valueOf throws NumberFormatException on text that is not a
                // number, and numbers outside 0 to 3 color nothing.
                if (!answers.get(lastKnownPos).answerChoosed.equals(answers.get(lastKnownPos).rightAnswer)) {
                    //bad choice, mark both right and wrong
                    switch (Integer.valueOf(answers.get(lastKnownPos).answerChoosed)) {
                        case 0:
                            btn1.setTextColor(getResources().getColor(R.color.colorWrongQ));
                            break;
                        case 1:
                            btn2.setTextColor(getResources().getColor(R.color.colorWrongQ));
                            break;
                        case 2:
                            btn3.setTextColor(getResources().getColor(R.color.colorWrongQ));
                            break;
                        case 3:
                            btn4.setTextColor(getResources().getColor(R.color.colorWrongQ));
                            break;
                    }
                    // The right answer is colored second, so the user sees both their wrong pick
                    // and the correct button.
                    switch (Integer.valueOf(answers.get(lastKnownPos).rightAnswer)) {
                        case 0:
                            btn1.setTextColor(getResources().getColor(R.color.colorRightQ));
                            break;
                        case 1:
                            btn2.setTextColor(getResources().getColor(R.color.colorRightQ));
                            break;
                        case 2:
                            btn3.setTextColor(getResources().getColor(R.color.colorRightQ));
                            break;
                        case 3:
                            btn4.setTextColor(getResources().getColor(R.color.colorRightQ));
                            break;
                    }
                } else {
                    // The pick matched, so only the correct button gets the right color.
                    switch (Integer.valueOf(answers.get(lastKnownPos).rightAnswer)) {
                        case 0:
                            btn1.setTextColor(getResources().getColor(R.color.colorRightQ));
                            break;
                        case 1:
                            btn2.setTextColor(getResources().getColor(R.color.colorRightQ));
                            break;
                        case 2:
                            btn3.setTextColor(getResources().getColor(R.color.colorRightQ));
                            break;
                        case 3:
                            btn4.setTextColor(getResources().getColor(R.color.colorRightQ));
                            break;
                    }
                }
            } else {
                //not answered
                switch (Integer.valueOf(answers.get(lastKnownPos).rightAnswer)) {
                    case 0:
                        btn1.setTextColor(getResources().getColor(R.color.colorRightQ));
                        break;
                    case 1:
                        btn2.setTextColor(getResources().getColor(R.color.colorRightQ));
                        break;
                    case 2:
                        btn3.setTextColor(getResources().getColor(R.color.colorRightQ));
                        break;
                    case 3:
                        btn4.setTextColor(getResources().getColor(R.color.colorRightQ));
                        break;
                }
            }
        }
        else{
            // This runs only when the cursor is at or past the end, for example with an empty
            // list.
            lastKnownPos = answers.size();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showPopUp();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    private void showPopUp() {
        // The dialog cannot be cancelled, so one of its two buttons must be pressed. Yes repeats
        // the reset and restart that onBack does on the first entry; no only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("לאן אתה בורח?")
                .setCancelable(false)
                .setMessage("האם ברצונך לחזור לדף הראשי?")
                .setPositiveButton("כן", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent i = new Intent(getApplicationContext(), preExamActivity.class);

                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        answers.clear();
                        for(int z = 0; z < examActivity.questions.size(); z++){
                            examActivity.questions.get(z).answerChoosed = null;
                        }
                        startActivity(i);
                        finish();//Kill the activity from which you will go to next activity
                    }
                })
                .setNegativeButton("לא", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
