/*
 * Reviews the saved answers of a finished exam one entry at a time, using two layouts. Entries
 * whose questionType is "tuzrani" show a question image and four image answers; all others show
 * text answers. answers is the same list object as postExamKolel.savedAnswers, and lastKnownPos is
 * the cursor that every method reads. onCreate and each back or continue tap choose loadQTuzrani
 * or loadQNormal by the current entry's type. Both call setContentView again, so the view
 * references and the banner ad are looked up and requested anew on each move. The question counter
 * stays hidden.
 */
package com.norvalio.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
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

public class explainKolel extends AppCompatActivity {

    /**
     * These view fields are reassigned every time a load method replaces the content view, so they
     * always point at the layout on screen.
     */
    TextView backTxt, continueTxt, timerTxt;
    TextView qText, MainText;
    Button btn1, btn2, btn3, btn4;
    /**
     * Used only by the tuzrani layout, which reuses the ids btn1 to btn4 for ImageButton views.
     */
    ImageButton btn_1, btn_2, btn_3, btn_4;
    ImageView q_Img;
    private AdRequest adRequestBanner;
    /**
     * Index of the entry on screen; onBack and onNext change it before they check its range.
     */
    private int lastKnownPos = 0;
    private AdView mAdView;
    /**
     * The empty list made here is replaced in onCreate by postExamKolel's list itself, so reads
     * here see that shared list, not a copy.
     */
    private ArrayList<qObject> answers = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //make fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The load method called below sets the content view again, so the views found here are
        // replaced right away.
        setContentView(R.layout.activity_explain);
        backTxt = (TextView)findViewById(R.id.backTxt);
        continueTxt = (TextView)findViewById(R.id.continueTxt);
        TextView countText =(TextView)findViewById(R.id.countText);
        // The counter is hidden here and again in each load method, because each new layout brings
        // its own visible counter.
        countText.setVisibility(View.GONE);
        qText = (TextView)findViewById(R.id.qText);
        btn1 = (Button)findViewById(R.id.btn1);
        btn2 = (Button)findViewById(R.id.btn2);
        btn3 = (Button)findViewById(R.id.btn3);
        btn4 = (Button)findViewById(R.id.btn4);
        // At least one saved answer is required; get(0) on an empty list throws
        // IndexOutOfBoundsException.
        answers = postExamKolel.savedAnswers;
        // The type is matched with equals, so only the exact lowercase string "tuzrani" chooses
        // the image layout.
        if(answers.get(lastKnownPos).questionType.equals("tuzrani")){
            loadQTuzrani();
        }
        else{
            loadQNormal();
        }

    }

    //onclick
    public void onClickExam(View v) {
        // Dispatches by the clicked view's id; any other id does nothing.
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
     * Shows the current entry's description in a dialog with a single close button that can be
     * cancelled; the message keeps the dialog's default alignment.
     */
    private void loadExplain() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(explainKolel.this);
        dlgAlert.setTitle("הסבר");
        dlgAlert.setMessage(answers.get(lastKnownPos).description);
        dlgAlert.setCancelable(true);
        dlgAlert.setNegativeButton("סגור",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dlgAlert.show();

    }

    private void onBack() {
        // The cursor is decremented before the check. Going back from 0 gives -1, which resets it
        // to 0 without a reload, so the first entry stays on screen.
        lastKnownPos--;
        if (lastKnownPos >= 0 && lastKnownPos < answers.size()) {
            if (answers.get(lastKnownPos).questionType.equals("tuzrani")) {
                loadQTuzrani();
            } else {
                loadQNormal();
            }
        }
        else{
            lastKnownPos = 0;
        }
    }

    private void onNext() {
        // The cursor is incremented before the check. With 3 entries, continue on index 2 makes it
        // 3, which fails the check and finishes the activity.
        lastKnownPos++;
        if (lastKnownPos < answers.size()) {
            if (answers.get(lastKnownPos).questionType.equals("tuzrani")) {
                loadQTuzrani();
            }
            else {
                loadQNormal();
            }
        }
        else{
            finish();
        }
    }

    /**
     * Inflating activity_explain again gives fresh views, so the enlarged text, colors and
     * animations of the previous entry are gone before this one is drawn.
     */
    private void loadQNormal() {
        setContentView(R.layout.activity_explain);
        qText = (TextView) findViewById(R.id.qText);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        TextView countText =(TextView)findViewById(R.id.countText);
        countText.setVisibility(View.GONE);
        // A new AdRequest is built and loaded for each entry shown, because setContentView created
        // a new AdView.
        mAdView = (AdView) findViewById(R.id.adView);
        adRequestBanner = new AdRequest.Builder().build();
        mAdView.loadAd(adRequestBanner);
        // answersArray needs at least four text items, one for each button.
        qText.setText(answers.get(lastKnownPos).content);
        btn1.setText(answers.get(lastKnownPos).answersArray.get(0));
        btn2.setText(answers.get(lastKnownPos).answersArray.get(1));
        btn3.setText(answers.get(lastKnownPos).answersArray.get(2));
        btn4.setText(answers.get(lastKnownPos).answersArray.get(3));

        btn1.setTextColor(getResources().getColor(R.color.white));
        btn2.setTextColor(getResources().getColor(R.color.white));
        btn3.setTextColor(getResources().getColor(R.color.white));
        btn4.setTextColor(getResources().getColor(R.color.white));

        // The two values are compared as strings. The switches match only "0" to "3"; any other
        // value leaves every button plain white.
        if (!answers.get(lastKnownPos).answerChoosed.equals(answers.get(lastKnownPos).rightAnswer)) {
            //bad choice, mark both right and wrong
            switch (answers.get(lastKnownPos).rightAnswer) {
                case "0":
                    btn1.setTextColor(getResources().getColor(R.color.colorRightQ));
                    btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    ViewAnimator.animate(btn1).duration(1000).swing().start();
                    break;
                case "1":
                    btn2.setTextColor(getResources().getColor(R.color.colorRightQ));
                    btn2.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    ViewAnimator.animate(btn2).duration(1000).swing().start();
                    break;
                case "2":
                    btn3.setTextColor(getResources().getColor(R.color.colorRightQ));
                    btn3.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    ViewAnimator.animate(btn3).duration(1000).swing().start();
                    break;
                case "3":
                    btn4.setTextColor(getResources().getColor(R.color.colorRightQ));
                    btn4.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    ViewAnimator.animate(btn4).duration(1000).swing().start();
                    break;
            }
            switch (answers.get(lastKnownPos).answerChoosed) {
                case "0":
                    btn1.setTextColor(getResources().getColor(R.color.colorWrongQ));
                    btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    ViewAnimator.animate(btn1).duration(1000).swing().start();
                    break;
                case "1":
                    btn2.setTextColor(getResources().getColor(R.color.colorWrongQ));
                    btn2.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    ViewAnimator.animate(btn2).duration(1000).swing().start();
                    break;
                case "2":
                    btn3.setTextColor(getResources().getColor(R.color.colorWrongQ));
                    btn3.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    ViewAnimator.animate(btn3).duration(1000).swing().start();
                    break;
                case "3":
                    btn4.setTextColor(getResources().getColor(R.color.colorWrongQ));
                    btn4.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    ViewAnimator.animate(btn4).duration(1000).swing().start();
                    break;
            }
        } else {
            // The pick was correct, so it is the only button highlighted, in the right color.
            switch (answers.get(lastKnownPos).answerChoosed) {
                case "0":
                    btn1.setTextColor(getResources().getColor(R.color.colorRightQ));
                    btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    ViewAnimator.animate(btn1).duration(1000).swing().start();
                    break;
                case "1":
                    btn2.setTextColor(getResources().getColor(R.color.colorRightQ));
                    btn2.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    ViewAnimator.animate(btn2).duration(1000).swing().start();
                    break;
                case "2":
                    btn3.setTextColor(getResources().getColor(R.color.colorRightQ));
                    btn3.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    ViewAnimator.animate(btn3).duration(1000).swing().start();
                    break;
                case "3":
                    btn4.setTextColor(getResources().getColor(R.color.colorRightQ));
                    btn4.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    ViewAnimator.animate(btn4).duration(1000).swing().start();
                    break;
            }
        }
    }

    /**
     * Inflates the image layout and has Picasso load five images. imgURL goes into q_Img and
     * answersArray items 0 to 3 go into the four buttons, each passed through cleanURL and scaled
     * with fit().centerInside() to the view's size. Picasso loads them asynchronously, so the
     * images can appear after this method returns.
     */
    private void loadQTuzrani() {
        setContentView(R.layout.activity_explain_tuzrani);
        q_Img = (ImageView) findViewById(R.id.q_Img);
        btn_1 = (ImageButton) findViewById(R.id.btn1);
        btn_2 = (ImageButton) findViewById(R.id.btn2);
        btn_3 = (ImageButton) findViewById(R.id.btn3);
        btn_4 = (ImageButton) findViewById(R.id.btn4);
        // The AdView and the counter belong to the newly inflated layout, so both are found again
        // here.
        mAdView = (AdView) findViewById(R.id.adView);
        TextView countText = (TextView) findViewById(R.id.countText);
        countText.setVisibility(View.GONE);
        adRequestBanner = new AdRequest.Builder().build();
        mAdView.loadAd(adRequestBanner);
        Picasso.with(getApplicationContext()).load(cleanURL(answers.get(lastKnownPos).imgURL)).fit().centerInside().into(q_Img);
        Picasso.with(getApplicationContext()).load(cleanURL(answers.get(lastKnownPos).answersArray.get(0))).fit().centerInside().into(btn_1);
        Picasso.with(getApplicationContext()).load(cleanURL(answers.get(lastKnownPos).answersArray.get(1))).fit().centerInside().into(btn_2);
        Picasso.with(getApplicationContext()).load(cleanURL(answers.get(lastKnownPos).answersArray.get(2))).fit().centerInside().into(btn_3);
        Picasso.with(getApplicationContext()).load(cleanURL(answers.get(lastKnownPos).answersArray.get(3))).fit().centerInside().into(btn_4);
        // Marks use the background color instead of the text color, since these buttons show
        // images. As in the text layout, values other than "0" to "3" mark nothing.
        if (!answers.get(lastKnownPos).answerChoosed.equals(answers.get(lastKnownPos).rightAnswer)) {
            //bad choice, mark both right and wrong
            switch (answers.get(lastKnownPos).rightAnswer) {
                case "0":
                    btn_1.setBackgroundColor(getResources().getColor(R.color.colorRightQ));
                    break;
                case "1":
                    btn_2.setBackgroundColor(getResources().getColor(R.color.colorRightQ));
                    break;
                case "2":
                    btn_3.setBackgroundColor(getResources().getColor(R.color.colorRightQ));
                    break;
                case "3":
                    btn_4.setBackgroundColor(getResources().getColor(R.color.colorRightQ));
                    break;
            }
            switch (answers.get(lastKnownPos).answerChoosed) {
                case "0":
                    btn_1.setBackgroundColor(getResources().getColor(R.color.colorWrongQ));
                    break;
                case "1":
                    btn_2.setBackgroundColor(getResources().getColor(R.color.colorWrongQ));
                    break;
                case "2":
                    btn_3.setBackgroundColor(getResources().getColor(R.color.colorWrongQ));
                    break;
                case "3":
                    btn_4.setBackgroundColor(getResources().getColor(R.color.colorWrongQ));
                    break;
            }
        } else {
            // The pick was correct, so only that button's background takes the right color.
            switch (answers.get(lastKnownPos).answerChoosed) {
                case "0":
                    btn_1.setBackgroundColor(getResources().getColor(R.color.colorRightQ));
                    break;
                case "1":
                    btn_2.setBackgroundColor(getResources().getColor(R.color.colorRightQ));
                    break;
                case "2":
                    btn_3.setBackgroundColor(getResources().getColor(R.color.colorRightQ));
                    break;
                case "3":
                    btn_4.setBackgroundColor(getResources().getColor(R.color.colorRightQ));
                    break;
            }

        }
    }

    /**
     * Removes every backslash and double quote from the value, so a quoted value with escaped
     * slashes such as "a\/b.png" becomes a/b.png. A null value is returned unchanged.
     */
    public String cleanURL(String URL) {
        if (URL != null) {
            // replaceAll takes a regex, so the four backslashes in the source make a pattern for
            // one literal backslash.
            URL = URL.replaceAll("\\\\", "");
            URL = URL.replaceAll("\"", "");
            return URL;
        } else {
            return URL;
        }
    }
}
