/*
 * Steps through a finished exam's answers one question at a time, highlighting the correct choice
 * and any wrong one. onCreate copies postExam.goodAnswers and then postExam.badAnswers into a
 * local list, so postExam must fill those static lists before this screen starts. lastKnownPos is
 * the shared cursor: onClickExam sends back, continue and explain taps to onBack, onNext and
 * showPopUp. The first two move the cursor and call loadQ, which redraws the question image, the
 * four answer images, the counter and the highlight backgrounds from the entry at that cursor.
 */
package com.norvalio.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.norvalio.app.Objects.qObject;

import java.util.ArrayList;

public class explainTuzrani extends AppCompatActivity {

    private TextView backTxt;
    private TextView continueTxt;
    private TextView MainText;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;

    private ImageButton btn_1;
    private ImageButton btn_2;
    private ImageButton btn_3;
    private ImageButton btn_4;

    private ImageView q_Img;
    private TextView qText;
    private TextView timerTxt;
    private TextView countText;

    private AdView mAdView;
    private AdRequest adRequestBanner;


    /**
     * Index into answers of the question on screen; onBack, onNext, loadQ, the lookup helpers and
     * showPopUp all read it.
     */
    private int lastKnownPos = 0;

    /**
     * Local ordered copy of the review entries, filled once in onCreate; later changes to
     * postExam's lists do not reach it.
     */
    private ArrayList<qObject> answers = new ArrayList<qObject>();

    /**
     * requestWindowFeature must run before setContentView, because Android rejects window features
     * once content has been added.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_explain_tuzrani);

        backTxt = (TextView) findViewById(R.id.backTxt);
        continueTxt = (TextView) findViewById(R.id.continueTxt);
        q_Img = (ImageView) findViewById(R.id.q_Img);
        countText = (TextView) findViewById(R.id.countText);
        btn_1 = (ImageButton) findViewById(R.id.btn1);

        btn_2 = (ImageButton) findViewById(R.id.btn2);
        btn_3 = (ImageButton) findViewById(R.id.btn3);
        btn_4 = (ImageButton) findViewById(R.id.btn4);

        mAdView = (AdView) findViewById(R.id.adView);
        adRequestBanner = new AdRequest.Builder().build();
        mAdView.loadAd(adRequestBanner);

        // Correct answers are added first, so with 3 good and 2 bad the list has 5 entries and the
        // wrong ones sit at positions 3 and 4. If both lists are empty, answers stays empty and
        // loadQ draws nothing.
        for(int k = 0 ; k < postExam.goodAnswers.size() ; k++){

            answers.add(postExam.goodAnswers.get(k));
        }

        for(int j = 0 ; j < postExam.badAnswers.size() ; j++){

            answers.add(postExam.badAnswers.get(j));
        }

        loadQ();

    }
    /**
     * Dispatches on the clicked view's id; a view with any other id does nothing.
     */
    public void onClickExam(View v){
        switch(v.getId()){

            case R.id.backTxt :
                onBack();
                break;

            case R.id.explainBTN :

                showPopUp();

                break;

            case R.id.continueTxt :
                onNext();
                break;


        };
    }

    private void loadExplain(){

                ViewAnimator
                        .animate(qText)
                        .duration(1500)
                        .fadeOut()
                        .start();

                qText.setText(answers.get(lastKnownPos).description);

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ViewAnimator
                        .animate(qText)
                        .duration(1500)
                        .fadeIn()
                        .start();


    }

    /**
     * At the first question the cursor stays at 0 and the same question is redrawn, so back never
     * leaves the screen.
     */
    private void onBack() {

        if(lastKnownPos > 0) {

            lastKnownPos--;
            loadQ();

        } else {
            lastKnownPos = 0;
            loadQ();
        }
    }

    /**
     * Advances only while a later entry exists; with 5 entries at position 4 the check 5 > 5 fails
     * and the activity finishes instead.
     */
    private void onNext() {

        if(answers.size() > lastKnownPos + 1) {

            lastKnownPos++;
            loadQ();

        } else {
            finish();
        }

    }

    /**
     * The size guard makes an empty list or an out-of-range cursor a no-op. Each entry's
     * answersArray must hold at least four image addresses, because indexes 0 to 3 feed btn_1 to
     * btn_4.
     */
    private void loadQ() {

        if (answers.size() > lastKnownPos) {

            Picasso.with(getApplicationContext())
                    .load(answers.get(lastKnownPos).imgURL)
                    .fit()
                    .centerInside()
                    .into(q_Img);

            Picasso.with(getApplicationContext())
                    .load(answers.get(lastKnownPos).answersArray.get(0))
                    .fit()
                    .centerInside()
                    .into(btn_1);

            Picasso.with(getApplicationContext())
                    .load(answers.get(lastKnownPos).answersArray.get(1))
                    .fit()
                    .centerInside()
                    .into(btn_2);

            Picasso.with(getApplicationContext())
                    .load(answers.get(lastKnownPos).answersArray.get(2))
                    .fit()
                    .centerInside()
                    .into(btn_3);

            Picasso.with(getApplicationContext())
                    .load(answers.get(lastKnownPos).answersArray.get(3))
                    .fit()
                    .centerInside()
                    .into(btn_4);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows a 1-based position, so cursor 2 in a list of 5 reads as the start
                    // text, then 3, the end text, then 5.
                    countText.setText(getString(R.string.textCountStart) + " " + String.valueOf(lastKnownPos + 1) + " " + getString(R.string.textCountEnd) + " " + String.valueOf(answers.size()));
                }
            });



            // The buttons are reused for every question, so their backgrounds are reset first;
            // otherwise the previous question's markers would remain.
            btn_1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
            btn_2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
            btn_3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
            btn_4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));

            // getAnswerIDString turns the chosen index into the position of its entry, giving "-1"
            // when nothing was chosen, and compares it with rightAnswer. Any mismatch, including
            // an unanswered question, takes the branch that marks both the right and the chosen
            // button.
            if (!getAnswerIDString(answers.get(lastKnownPos).answerChoosed).equals(answers.get(lastKnownPos).rightAnswer)) {

                // wrong answer: mark the right one and the chosen one
                switch (getAnswerID(answers.get(lastKnownPos).rightAnswer, 0)) {

                    case 0:

                        btn_1.setBackground(getResources().getDrawable(R.drawable.rounded_right));
                        break;
                    case 1:

                        btn_2.setBackground(getResources().getDrawable(R.drawable.rounded_right));
                        break;
                    case 2:

                        btn_3.setBackground(getResources().getDrawable(R.drawable.rounded_right));
                        break;
                    case 3:

                        btn_4.setBackground(getResources().getDrawable(R.drawable.rounded_right));
                        break;
                }

                // "-1" is what postExam stores for an unanswered question, so no button gets the
                // wrong marker. answerChoosed must be numeric here, since Integer.valueOf throws
                // on null or on any other text.
                switch (Integer.valueOf(answers.get(lastKnownPos).answerChoosed)) {

                    case -1:
                        break;
                    case 0:
                        btn_1.setBackground(getResources().getDrawable(R.drawable.rounded_wrong));
                        break;

                    case 1:

                        btn_2.setBackground(getResources().getDrawable(R.drawable.rounded_wrong));
                        break;

                    case 2:
                        btn_3.setBackground(getResources().getDrawable(R.drawable.rounded_wrong));
                        break;

                    case 3:

                        btn_4.setBackground(getResources().getDrawable(R.drawable.rounded_wrong));
                        break;
                }

            } else {

                switch (answers.get(lastKnownPos).answerChoosed) {

                    case "-1":
                        btn_1.setBackground(getResources().getDrawable(R.drawable.rounded_right));
                    case "0":

                        btn_1.setBackground(getResources().getDrawable(R.drawable.rounded_right));
                        break;

                    case "1":

                        btn_2.setBackground(getResources().getDrawable(R.drawable.rounded_right));
                        break;

                    case "2":
                        btn_3.setBackground(getResources().getDrawable(R.drawable.rounded_right));
                        break;

                    case "3":

                        btn_4.setBackground(getResources().getDrawable(R.drawable.rounded_right));
                        break;
                }
            }


        }
    }

    /**
     * Reads the entry at the index stored in rightAnswer (type 0) or answerChoosed (any other
     * type) and returns the first position holding an equal entry. With distinct entries and
     * rightAnswer "2", it returns 2. It returns -1 only when the loop finds no match.
     */
    private int getAnswerID(String answer, int type) {

        if (type == 0) {

            for (int i = 0; i < answers.get(lastKnownPos).answersArray.size(); i++) {
                if (answers.get(lastKnownPos).answersArray.get(Integer.valueOf(answers.get(lastKnownPos).rightAnswer))
                        .equals(answers.get(lastKnownPos).answersArray.get(i)))
                    return i;// "Located the Element";
            }

        } else {

            for (int i = 0; i < answers.get(lastKnownPos).answersArray.size(); i++) {
                if (answers.get(lastKnownPos).answersArray.get(Integer.valueOf(answers.get(lastKnownPos).answerChoosed))
                        .equals(answers.get(lastKnownPos).answersArray.get(i)))
                    return i;// "Located the Element";
            }
        }

        return -1;
    }

    /**
     * Same lookup for answerChoosed, returned as text. An out-of-range index, such as "-1" for an
     * unanswered question, is caught and becomes "-1", as does an empty answersArray.
     */
    private String getAnswerIDString(String answer) {

        for (int i = 0; i < answers.get(lastKnownPos).answersArray.size(); i++) {
            try {
                if (answers.get(lastKnownPos).answersArray.get(Integer.valueOf(answers.get(lastKnownPos).answerChoosed))
                        .equals(answers.get(lastKnownPos).answersArray.get(i)))
                    return String.valueOf(i);// "Located the Element";
            } catch (IndexOutOfBoundsException e) {
                return "-1";
            }
        }

        return "-1";
    }



    /**
     * Shows the current entry's description in a cancelable dialog whose only button dismisses it.
     */
    private void showPopUp() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("הסבר");
        builder.setMessage(answers.get(lastKnownPos).description);
        builder.setCancelable(true);

        builder.setNegativeButton("סגור", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });


        AlertDialog dialog = builder.show();

        // The message view exists only once the dialog has been shown, so it is looked up after
        // builder.show() to center the text.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

}
