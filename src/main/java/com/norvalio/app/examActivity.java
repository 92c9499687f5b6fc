/*
 * Runs a four-choice quiz for the one category named by the "which" intent extra. onCreate binds
 * either the text-button layout or, for "tuzrani", an image layout. It then copies the matching
 * entries of MainActivity.qObjectArray into the static questions list, and loadQ draws the entry
 * at lastKnownPos. Answer taps store the chosen index as a string in answerChoosed and move
 * forward; back and next move the position and redraw, painting any stored answer red; a position
 * equal to the list size starts postExam with the category as "cameFrom". adControl counts
 * navigations in counter to pace an interstitial ad, and a background status download may show a
 * message and close the screen.
 */
package com.norvalio.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.norvalio.app.Objects.qObject;
import com.norvalio.app.Utilities.Stream;

import java.util.ArrayList;
import java.util.Collections;

import me.grantland.widget.AutofitHelper;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class examActivity extends AppCompatActivity {
    /**
     * Static, so it outlives any single instance of this screen and other classes can read it. It
     * holds references to the same qObject instances as MainActivity.qObjectArray, so an
     * answerChoosed written here is also seen on those shared objects.
     */
    public static ArrayList<qObject> questions = new ArrayList<>();
    private TextView MainText;
    private AdView mAdView;
    private ImageView q_Img;
    private LinearLayout qLayout;
    private RelativeLayout headerLayout;
    private TextView qText;
    private InterstitialAd interstitial;
    private AdRequest adRequest;
    private AdRequest adRequestBanner;
    private String statusURL ="http://status.example/wp/app.txt";
    /**
     * Written only by getStatus.onPostExecute from the downloaded "run" flag; it keeps true when
     * the response cannot be parsed.
     */
    private boolean Status = true;
    private Button continueTxt;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button backTxt;
    /**
     * Assigned only in the "math" branch of onCreate; nothing shown reads it afterwards.
     */
    private qObject currentQuestion = null;
    /**
     * Category key taken from the intent extra. It picks the onCreate branch, the animate branch
     * and whether loadQ draws text or images, and it is sent on to postExam as "cameFrom".
     */
    private String which = null;
    private TextView countText;
    private TextView timerTxt;
    private String currentWhich = null;
    private String lastKnownWhich = null;
    /**
     * Index of the displayed question, kept between 0 and questions.size() by the handlers below.
     * Reaching questions.size() means the exam is finished and postExam is launched instead of
     * drawing.
     */
    private int lastKnownPos = 0;
    private int lastKnownTypePos = 0;
    private String currentView = null;

    /**
     * Image answer buttons, looked up only in the "tuzrani" layout; the text branches leave them
     * null.
     */
    private ImageButton btn_1;
    private ImageButton btn_2;
    private ImageButton btn_3;
    private ImageButton btn_4;

    /**
     * Navigation counter for adControl, cycling 1..5; an interstitial is requested on the call
     * that finds it at 5.
     */
    private int counter =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exam);

        // questions is static and may still hold the previous session's list, so it, the position
        // and the ad counter are reset for every new instance. This also recovers from showPopUp
        // setting questions to null.
        questions = new ArrayList<>();
        which = null;
        lastKnownPos = 0;
        counter=1;

        Intent intent=getIntent();
        // The launching intent must carry a non-null "which" string, because the switch below
        // cannot take null.
        which = intent.getExtras().getString("which");

        MainText = (TextView)findViewById(R.id.txtTitle);
        AutofitHelper.create(MainText);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts")
                .setFontAttrId(R.attr.fontPath)
                .build()

        );

        // The interstitial is only loaded and shown from adControl, once counter reaches 5.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        this.adRequest=new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("").build();
        // This first call counts the screen opening itself, taking counter from 1 to 2.
        adControl();
        // Runs the status download off the main thread; onPostExecute runs back on the UI thread
        // and may finish this activity.
        new getStatus().execute(statusURL);
        // Each case label is matched exactly against qObject.category, so a question appears only
        // if its category string is spelled the same way.
        switch (which){
            // Neither "postExam" nor an unknown key binds any views or loads any questions.
            case "postExam":
            default:
                break;
            case "question":
                MainText.setText(getResources().getString(R.string.logi_title));
                backTxt = (Button) findViewById(R.id.backTxt);
                continueTxt = (Button) findViewById(R.id.button3);
                qText = (TextView) findViewById(R.id.qText);
                timerTxt = (TextView) findViewById(R.id.timerTxt);
                timerTxt.setVisibility(View.GONE);
                countText = (TextView) findViewById(R.id.countText);

                mAdView = (AdView) findViewById(R.id.adView);
                adRequestBanner = new AdRequest.Builder().build();
                mAdView.loadAd((adRequestBanner));


                // Called from onCreate, which already runs on the UI thread, so the Runnable
                // executes at once. questions is still empty here, so the total shown is 0; loadQ
                // at the end of onCreate rewrites the text with the real size.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countText.setText(getString(R.string.textCountStart)+" "+String.valueOf(lastKnownPos+1) + "    "+getString(R.string.textCountEnd)+" "+String.valueOf(questions.size()));
                    }
                });
                qLayout = (LinearLayout) findViewById(R.id.qLayout);

                btn1 = (Button) findViewById(R.id.btn1);
                btn2 = (Button) findViewById(R.id.btn2);
                btn3 = (Button) findViewById(R.id.btn3);
                btn4 = (Button) findViewById(R.id.btn4);
                // The tags 0..3 match the answersArray indexes; onClickExam turns the tag into the
                // stored answer string.
                btn1.setTag(0);
                btn2.setTag(1);
                btn3.setTag(2);
                btn4.setTag(3);



                // Copies the matching questions in their original order; this category is not
                // shuffled, unlike "math" and "tuzrani".
                for(int i =0; i< MainActivity.qObjectArray.size(); i++){
                    qObject p = MainActivity.qObjectArray.get(i);
                    if(p.category.equals(which)){
                        questions.add(MainActivity.qObjectArray.get(i));
                    }
                }

                AutofitHelper.create(qText);
                // This needs at least one matching question, each with at least four answers;
                // otherwise get throws IndexOutOfBoundsException.
                qText.setText(questions.get(0).content);
                btn1.setText(questions.get(0).answersArray.get(0));
                AutofitHelper.create(btn1);
                btn2.setText(questions.get(0).answersArray.get(1));
                AutofitHelper.create(btn2);
                btn3.setText(questions.get(0).answersArray.get(2));
                AutofitHelper.create(btn3);
                btn4.setText(questions.get(0).answersArray.get(3));
                AutofitHelper.create(btn4);

                break;
            case "math":

                MainText.setText(getResources().getString(R.string.math_title));

                which = "math";
                backTxt = (Button) findViewById(R.id.backTxt);
                continueTxt = (Button) findViewById(R.id.button3);
                timerTxt = (TextView) findViewById(R.id.timerTxt);
                countText = (TextView) findViewById(R.id.countText);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countText.setText(getString(R.string.textCountStart)+" "+String.valueOf(lastKnownPos+1) + "    "+getString(R.string.textCountEnd)+" "+String.valueOf(questions.size()));
                    }
                });
                mAdView = (AdView) findViewById(R.id.adView);
                adRequestBanner = new AdRequest.Builder().build();
                mAdView.loadAd((adRequestBanner));
                timerTxt.setVisibility(View.GONE);
                qLayout = (LinearLayout) findViewById(R.id.qLayout);
                qText = (TextView) findViewById(R.id.qText);


                btn1 = (Button) findViewById(R.id.btn1);
                btn2 = (Button) findViewById(R.id.btn2);
                btn3 = (Button) findViewById(R.id.btn3);
                btn4 = (Button) findViewById(R.id.btn4);
                btn1.setTag(0);
                btn2.setTag(1);
                btn3.setTag(2);
                btn4.setTag(3);
                for (int i =0; i< MainActivity.qObjectArray.size(); i++){
                    qObject p = MainActivity.qObjectArray.get(i);
                    if(p.category.equals("math")){
                        questions.add(MainActivity.qObjectArray.get(i));
                    }
                }

                Log.d("DorBe","Size is "+String.valueOf(questions.size()));
                // Shuffles the list in place, so the order changes with every session; the return
                // value is not needed.
                shuffleArray(questions);

                    // Unanswered questions have a null answerChoosed, and Log.d rejects a null
                    // message with a NullPointerException. The catch lets the loop go on logging
                    // the rest.
                    for (int z=0; z<questions.size(); z++){
                        try{
                            Log.d("DorBe",questions.get(z).answerChoosed);
                        }catch (NullPointerException e){

                        }

                    }

                // lastKnownPos is 0 at this point, so this is the first question after shuffling.
                currentQuestion = questions.get(lastKnownPos);

                AutofitHelper.create(qText);
                qText.setText(questions.get(lastKnownPos).content);
                btn1.setText(questions.get(lastKnownPos).answersArray.get(0));
                btn2.setText(questions.get(lastKnownPos).answersArray.get(1));
                btn3.setText(questions.get(lastKnownPos).answersArray.get(2));
                btn4.setText(questions.get(lastKnownPos).answersArray.get(3));


                break;

            // This branch looks up neither backTxt, continueTxt nor qLayout, so those fields stay
            // null for "kolel".
            case "kolel":
                 MainText.setText(getResources().getString(R.string.kolel_title));

                timerTxt = (TextView) findViewById(R.id.timerTxt);
                timerTxt.setVisibility(View.GONE);
                qText = (TextView) findViewById(R.id.qText);

                countText = (TextView) findViewById(R.id.countText);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countText.setText(getString(R.string.textCountStart)+" "+String.valueOf(lastKnownPos+1) + "    "+getString(R.string.textCountEnd)+" "+String.valueOf(questions.size()));
                    }
                });
                mAdView = (AdView) findViewById(R.id.adView);
                adRequestBanner = new AdRequest.Builder().build();
                mAdView.loadAd((adRequestBanner));

                btn1 = (Button) findViewById(R.id.btn1);
                btn2 = (Button) findViewById(R.id.btn2);
                btn3 = (Button) findViewById(R.id.btn3);
                btn4 = (Button) findViewById(R.id.btn4);
                btn1.setTag(0);
                btn2.setTag(1);
                btn3.setTag(2);
                btn4.setTag(3);


                for(int i =0; i< MainActivity.qObjectArray.size(); i++){
                    qObject p = MainActivity.qObjectArray.get(i);
                    if(p.category.equals("kolel")){
                        questions.add(MainActivity.qObjectArray.get(i));
                    }
                }


                AutofitHelper.create(qText);
                qText.setText(questions.get(0).content);
                btn1.setText(questions.get(0).answersArray.get(0));
                btn2.setText(questions.get(0).answersArray.get(1));
                btn3.setText(questions.get(0).answersArray.get(2));
                btn4.setText(questions.get(0).answersArray.get(3));


                break;

            case "tuzrani":


                // Replaces the whole content view with the image layout. Every view, including the
                // title, must be looked up again because earlier references belong to the
                // discarded layout.
                setContentView(R.layout.exam_truazni);

                MainText = (TextView)findViewById(R.id.txtTitle);
                backTxt = (Button) findViewById(R.id.backTxt);
                continueTxt = (Button) findViewById(R.id.button3);


                MainText.setText(getResources().getString(R.string.tzurani_title));

                timerTxt = (TextView) findViewById(R.id.timerTxt);
                countText = (TextView) findViewById(R.id.countText);
                mAdView = (AdView) findViewById(R.id.adView);
                adRequestBanner = new AdRequest.Builder().build();
                mAdView.loadAd((adRequestBanner));

                timerTxt.setVisibility(View.GONE);

                which = "tuzrani";
                this.q_Img = (ImageView) findViewById(R.id.q_Img);
                // In this layout the same ids btn1..btn4 refer to ImageButtons, so they go into
                // the btn_ fields instead of btn1..btn4.
                this.btn_1 = (ImageButton) findViewById(R.id.btn1);
                this.btn_1.setTag(0);
                this.btn_2 = (ImageButton) findViewById(R.id.btn2);
                this.btn_2.setTag(1);
                this.btn_3 = (ImageButton) findViewById(R.id.btn3);
                this.btn_3.setTag(2);
                this.btn_4 = (ImageButton) findViewById(R.id.btn4);
                this.btn_4.setTag(3);

                for(int i =0; i< MainActivity.qObjectArray.size(); i++){
                    qObject p = MainActivity.qObjectArray.get(i);
                    if(p.category.equals("tuzrani")){
                        questions.add(MainActivity.qObjectArray.get(i));
                    }
                }

                shuffleArray(questions);

                // Draws the first shuffled question; loadQ at the end of onCreate draws it a
                // second time through the same method.
                loadTruzarni(false, -1);
                break;
            case "avanatNikra":
                MainText.setText(getResources().getString(R.string.avanat_nikra_title));

                backTxt = (Button) findViewById(R.id.backTxt);
                continueTxt = (Button) findViewById(R.id.button3);


                qText = (TextView) findViewById(R.id.qText);

                timerTxt = (TextView) findViewById(R.id.timerTxt);
                countText = (TextView) findViewById(R.id.countText);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countText.setText(getString(R.string.textCountStart)+" "+String.valueOf(lastKnownPos+1) + "    "+getString(R.string.textCountEnd)+" "+String.valueOf(questions.size()));
                    }
                });
                mAdView = (AdView) findViewById(R.id.adView);
                adRequestBanner = new AdRequest.Builder().build();
                mAdView.loadAd((adRequestBanner));

                qLayout = (LinearLayout) findViewById(R.id.qLayout);
                timerTxt.setVisibility(View.GONE);


                btn1 = (Button) findViewById(R.id.btn1);
                btn2 = (Button) findViewById(R.id.btn2);
                btn3 = (Button) findViewById(R.id.btn3);
                btn4 = (Button) findViewById(R.id.btn4);
                btn1.setTag(0);
                btn2.setTag(1);
                btn3.setTag(2);
                btn4.setTag(3);


                for(int i =0; i< MainActivity.qObjectArray.size(); i++){
                    qObject p = MainActivity.qObjectArray.get(i);
                    if(p.category.equals("avanatNikra")){
                        questions.add(MainActivity.qObjectArray.get(i));
                    }
                }



                AutofitHelper.create(qText);
                qText.setText(questions.get(0).content);
                btn1.setText(questions.get(0).answersArray.get(0));
                btn2.setText(questions.get(0).answersArray.get(1));
                btn3.setText(questions.get(0).answersArray.get(2));
                btn4.setText(questions.get(0).answersArray.get(3));


                break;
            case "miluoli":
                MainText.setText(getResources().getString(R.string.miluli_title));

                backTxt = (Button) findViewById(R.id.backTxt);
                continueTxt = (Button) findViewById(R.id.button3);
                qText = (TextView) findViewById(R.id.qText);

                timerTxt = (TextView) findViewById(R.id.timerTxt);
                timerTxt.setVisibility(View.GONE);

                countText = (TextView) findViewById(R.id.countText);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countText.setText(getString(R.string.textCountStart)+" "+String.valueOf(lastKnownPos+1) + "    "+getString(R.string.textCountEnd)+" "+String.valueOf(questions.size()));
                    }
                });

                mAdView = (AdView) findViewById(R.id.adView);
                adRequestBanner = new AdRequest.Builder().build();
                mAdView.loadAd((adRequestBanner));

                qLayout = (LinearLayout) findViewById(R.id.qLayout);

                btn1 = (Button) findViewById(R.id.btn1);
                btn2 = (Button) findViewById(R.id.btn2);
                btn3 = (Button) findViewById(R.id.btn3);
                btn4 = (Button) findViewById(R.id.btn4);
                btn1.setTag(0);
                btn2.setTag(1);
                btn3.setTag(2);
                btn4.setTag(3);


                for(int i =0; i< MainActivity.qObjectArray.size(); i++){
                    qObject p = MainActivity.qObjectArray.get(i);
                    if(p.category.equals("miluoli")){
                        questions.add(MainActivity.qObjectArray.get(i));
                    }
                }

                AutofitHelper.create(qText);
                qText.setText(questions.get(0).content);
                btn1.setText(questions.get(0).answersArray.get(0));
                btn2.setText(questions.get(0).answersArray.get(1));
                btn3.setText(questions.get(0).answersArray.get(2));
                btn4.setText(questions.get(0).answersArray.get(3));
                break;
        }

        // Runs only after the view fields are bound, because it animates whichever set of views
        // the current branch filled.
        animate();

        // Draws the question at position 0 with plain backgrounds and, for the text layout,
        // installs the click listeners that call setAnwer.
        loadQ(false,-1);
    }

    /**
     * Every slide or fade lasts 1300 ms. Image answers alternate right and left slides, and text
     * answers alternate left and right, so neighbouring buttons enter from opposite sides.
     */
    private void animate() {
        if(which.equals("tuzrani")){
            ViewAnimator
                    .animate(this.q_Img)
                    .duration(1300)
                    .slideBottom()
                    .start();

            ViewAnimator
                    .animate(this.btn_1)
                    .duration(1300)
                    .slideRight()
                    .start();

            ViewAnimator
                    .animate(this.btn_2)
                    .duration(1300)
                    .slideLeft()
                    .start();

            ViewAnimator
                    .animate(this.btn_3)
                    .duration(1300)
                    .slideRight()
                    .start();

            ViewAnimator
                    .animate(this.btn_4)
                    .duration(1300)
                    .slideLeft()
                    .start();

            ViewAnimator
                    .animate(this.headerLayout)
                    .duration(1300)
                    .slideTop()
                    .start();

        }else {
            ViewAnimator
                    .animate(this.btn1)
                    .duration(1300)
                    .slideLeft()
                    .start();

            ViewAnimator
                    .animate(this.btn2)
                    .duration(1300)
                    .slideRight()
                    .start();

            ViewAnimator
                    .animate(this.btn3)
                    .duration(1300)
                    .slideLeft()
                    .start();

            ViewAnimator
                    .animate(this.btn4)
                    .duration(1300)
                    .slideRight()
                    .start();

            ViewAnimator
                    .animate(this.qText)
                    .duration(1300)
                    .fadeIn()
                    .start();


            ViewAnimator
                    .animate(this.qLayout)
                    .duration(1300)
                    .slideLeft()
                    .start();

            ViewAnimator
                    .animate(this.headerLayout)
                    .duration(1300)
                    .slideRight()
                    .start();

        }


    }

    /**
     * Steps back one question and redraws it, showing any stored answer in red. At position 0 the
     * step gives -1, which is clamped back to 0, so the first question is simply redrawn. Only
     * that clamped case calls adControl.
     */
    public void onBackClick(View v){

            lastKnownPos--;


        if(lastKnownPos==-1){
            lastKnownPos=0;
            if(questions.get(lastKnownPos).answerChoosed!=null){
                Log.d("Dorle","if "+questions.get(lastKnownPos).answerChoosed);
                // answerChoosed holds "0".."3", so Integer.valueOf gives the button index that
                // loadQ paints red; for example "2" paints the third button.
                loadQ(true,Integer.valueOf(questions.get(lastKnownPos).answerChoosed));
                adControl();
            }else{
                loadQ(false,-1);
                adControl();
            }
        }
        else{
            if(questions.get(lastKnownPos).answerChoosed!=null){
                Log.d("Dorle","else "+questions.get(lastKnownPos).answerChoosed);
                loadQ(true,Integer.valueOf(questions.get(lastKnownPos).answerChoosed));
            }else{
                loadQ(false,-1);
            }

        }
    }

    /**
     * Steps forward. If the new index is still inside the list, the question is redrawn with its
     * stored answer highlighted and the navigation is counted for ads. For example, with 10
     * questions, moving from index 9 gives 10, which opens the results screen. setAnwer calls this
     * with a null View, which is never read.
     */
    public void onNextClick(View v){

        lastKnownPos++;

        if(lastKnownPos<questions.size()){

            if(questions.get(lastKnownPos).answerChoosed!=null){
                Log.d("Dortst","answerChoosed "+questions.get(lastKnownPos).answerChoosed);
                loadQ(true,Integer.valueOf(questions.get(lastKnownPos).answerChoosed));
                adControl();
            }else{
                loadQ(false,-1);
                adControl();
            }
        }else{
            Intent i = new Intent(getApplicationContext(),postExam.class);
            // NEW_TASK with CLEAR_TASK empties the current task, so postExam becomes its root and
            // back cannot return to this quiz.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("cameFrom",which);
            startActivity(i);
            finish();
        }
    }

    /**
     * Stores the clicked view's tag as the answer and advances without highlighting and without
     * counting toward ads. When the increment reaches the list size, loadQ itself starts postExam.
     */
    public void onClickExam(View v) {

        if (lastKnownPos < questions.size()) {
            Log.d("Dortyt","TAG "+v.getTag().toString());
            // The tag is an Integer 0..3, so toString yields "0".."3", the same form that
            // onBackClick and onNextClick parse back with Integer.valueOf.
            questions.get(lastKnownPos).answerChoosed = v.getTag().toString();
            lastKnownPos++;
            loadQ(false,-1);
        }

    }

    /**
     * Handler for the text answer buttons. It stores the chosen index as a string and then runs
     * onNextClick, so every answer also advances and counts toward the interstitial. For example,
     * with 3 questions at index 2, choosing the second button stores "1", and onNextClick moves to
     * 3 and opens postExam.
     */
    public void setAnwer(int chosen){
        if(lastKnownPos<questions.size()) {
            questions.get(lastKnownPos).answerChoosed=String.valueOf(chosen);
            onNextClick(null);
        }else{
            Intent i = new Intent(getApplicationContext(),postExam.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("cameFrom",which);
            for(int z=0;z<questions.size(); z++){
                questions.get(z).answerChoosed=null;
            }

            startActivity(i);
            finish();
        }


    }

    /**
     * Draws the question at lastKnownPos, or opens postExam when the position is past the end. The
     * "tuzrani" key goes to loadTruzarni; otherwise the four text buttons are filled. When color
     * is true, the button at index chosen is painted red and the rest get the default background;
     * a chosen value outside -1..3 leaves the backgrounds unchanged.
     */
    private void loadQ(boolean color,int chosen){


        if(lastKnownPos<questions.size()){

            if(which.equals("tuzrani")){
                loadTruzarni(color,chosen);
            }else{
                        AutofitHelper.create(qText);
                        qText.setText(questions.get(lastKnownPos).content);
                        btn1.setText(questions.get(lastKnownPos).answersArray.get(0));
                        btn2.setText(questions.get(lastKnownPos).answersArray.get(1));
                        btn3.setText(questions.get(lastKnownPos).answersArray.get(2));
                        btn4.setText(questions.get(lastKnownPos).answersArray.get(3));

                // Looked up again each time, so the counter text works even in branches that did
                // not bind countText.
                countText = (TextView) findViewById(R.id.countText);

                // Already on the UI thread, so this runs at once. At index 0 of 12 questions, for
                // example, it shows 1 as the current number and 12 as the total.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countText.setText(getString(R.string.textCountStart)+" "+String.valueOf(lastKnownPos+1) + "    "+getString(R.string.textCountEnd)+" "+String.valueOf(questions.size()));
                    }
                });

                Log.d("Dortst", String.valueOf(chosen));
                if(color){
                    switch(chosen){
                        case -1:
                            btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));

                            Log.d("Dortst","ata be -1");
                            // falls through to case 0
                        case 0:
                            btn1.setBackgroundResource(android.R.color.holo_red_light);
                            btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));

                            Log.d("Dortst","ata be 0");

                            break;
                        case 1:
                            btn2.setBackgroundResource(android.R.color.holo_red_light);
                            btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));

                            Log.d("Dortst","ata be 1");
                            break;
                        case 2:
                            btn3.setBackgroundResource(android.R.color.holo_red_light);
                            btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));

                            Log.d("Dortst","ata be 2");
                            break;
                        case 3:
                            btn4.setBackgroundResource(android.R.color.holo_red_light);
                            btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));

                            Log.d("Dortst","ata be 3");
                            break;

                    }
                }else{
                    btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                }

                AutofitHelper.create(btn1);
                AutofitHelper.create(btn2);
                AutofitHelper.create(btn3);
                AutofitHelper.create(btn4);

                // Tags are reset so onClickExam still reads 0..3 from these buttons.
                btn1.setTag(0);
                btn2.setTag(1);
                btn3.setTag(2);
                btn4.setTag(3);

                // setOnClickListener replaces any earlier listener, so reinstalling on every draw
                // leaves exactly one handler per button.
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        setAnwer(0);

                    }
                });

                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        setAnwer(1);
                    }
                });

                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setAnwer(2);
                    }
                });
                btn4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setAnwer(3);
                    }
                });
            }


        }else{
            // Covers a position equal to or past the list size, such as after onClickExam answers
            // the last question.
            Intent i = new Intent(getApplicationContext(),postExam.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("cameFrom",which);
            startActivity(i);
            finish();
        }

    }

    public String cleanURL(String url){

        if(url!=null){
            return   url.replaceAll("\\\\","").replaceAll("\"","");
        }

        return url;
    }


    /**
     * Loads images asynchronously through Picasso: the question picture from imgURL, and each
     * answersArray entry as an image URL for the matching answer button. fit() with centerInside()
     * scales each image to fit inside its view's measured size. The caller must keep lastKnownPos
     * inside the list, which loadQ checks but the direct call in onCreate does not. This method
     * sets tags and backgrounds but installs no click listeners.
     */
    public void loadTruzarni(boolean color,int chosen) {
        Log.d("Dorse","Img url "+questions.get(lastKnownPos).imgURL);
        Picasso.with(getApplicationContext()).load(cleanURL(questions.get(lastKnownPos).imgURL)).fit().centerInside().into(q_Img);

        Picasso.with(getApplicationContext()).load(cleanURL(questions.get(lastKnownPos).answersArray.get(0))).fit().centerInside().into(btn_1);
        Picasso.with(getApplicationContext()).load(cleanURL(questions.get(lastKnownPos).answersArray.get(1))).fit().centerInside().into(btn_2);
        Picasso.with(getApplicationContext()).load(cleanURL(questions.get(lastKnownPos).answersArray.get(2))).fit().centerInside().into(btn_3);
        Picasso.with(getApplicationContext()).load(cleanURL(questions.get(lastKnownPos).answersArray.get(3))).fit().centerInside().into(btn_4);
        btn_1.setTag(0);
        btn_2.setTag(1);
        btn_3.setTag(2);
        btn_4.setTag(3);



        // The "tuzrani" branch did bind countText, but it is looked up again here to match the
        // text path in loadQ.
        countText = (TextView) findViewById(R.id.countText);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countText.setText(getString(R.string.textCountStart)+" "+String.valueOf(lastKnownPos+1) + "    "+getString(R.string.textCountEnd)+" "+String.valueOf(questions.size()));
            }
        });

        // Uses the same highlighting rules as the text path in loadQ, but paints the image
        // buttons.
        if(color){
            switch(chosen){
                case -1:
                    this.btn_1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    this.btn_2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    this.btn_3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    this.btn_4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));

                    Log.d("Dortst","ata be -1");
                    // falls through to case 0
                case 0:
                    this.btn_1.setBackgroundResource(android.R.color.holo_red_light);
                    this.btn_2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    this.btn_3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    this.btn_4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));

                    Log.d("Dortst","ata be 0");
                    break;
                case 1:
                    this.btn_2.setBackgroundResource(android.R.color.holo_red_light);
                    this.btn_1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    this.btn_3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    this.btn_4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));

                    Log.d("Dortst","ata be 1");
                    break;
                case 2:
                    this.btn_3.setBackgroundResource(android.R.color.holo_red_light);
                    this.btn_1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    this.btn_2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    this.btn_4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));

                    Log.d("Dortst","ata be 2");
                    break;
                case 3:
                    this.btn_4.setBackgroundResource(android.R.color.holo_red_light);
                    this.btn_1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    this.btn_2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    this.btn_3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));

                    Log.d("Dortst","ata be 3");
                    break;

            }
        }else{
            this.btn_1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
            this.btn_2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
            this.btn_3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
            this.btn_4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
        }

    }

    /**
     * Removes backslashes, double quotes and square brackets. For example, ["a","b"] becomes a,b.
     * The second and third replacements both remove plain double quotes.
     */
    public String removeChars(String s){
        return s.replaceAll("\\\\", "").replaceAll("\\\"", "").replaceAll("\"","").replaceAll("\\[","").replaceAll("\\]","");
    }

    /**
     * Shuffles the given list in place and returns that same list. The raw parameter type is why
     * it can be returned as ArrayList<Integer>; the callers ignore the result.
     */
    private ArrayList<Integer> shuffleArray(ArrayList ar){

        Collections.shuffle(ar);
        return ar;
    }

    /**
     * onKeyDown below consumes the back key and returns true without calling super, so the
     * hardware back key opens the popup.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Returning true marks the key as handled, so the default back handling does not run.
            case KeyEvent.KEYCODE_BACK:
                showPopUp();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must choose one of its two
     * buttons.
     */
    private void showPopUp() {
        new AlertDialog.Builder(this)
                .setTitle("לאן אתה בורח?")
                .setCancelable(false)
                .setMessage("האם ברצונך לחזור לדף הראשי?")
                .setPositiveButton("כן", new DialogInterface.OnClickListener() {
                    // This which is the dialog's button index and shadows the activity's category
                    // field inside this handler.
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes clears the shared answers and the list and returns to
                        // preExamActivity as the new task root. Setting the static list to null is
                        // safe for a new session only because onCreate reassigns it first.
                        Intent i = new Intent(getApplicationContext(), preExamActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        for(int z=0;z<questions.size(); z++){
                            questions.get(z).answerChoosed=null;
                        }
                        questions.clear();
                        questions=null;
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton("לא", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Increments counter on each call, and on the call that finds it at 5 requests an interstitial
     * and resets it to 1. Traced from onCreate: that call gives 2, then three navigations give 3,
     * 4 and 5, and the fourth navigation loads the ad. After that, every fifth call loads one.
     */
    private void adControl(){
        Log.d("DORDOR",String.valueOf(counter));
        if(counter==5){
            Log.d("DORDOR","gonna load the ad");
            interstitial.loadAd(adRequestBanner);
            // Set right after loadAd, so the ad is shown as soon as it finishes loading rather
            // than at a fixed point in the flow.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitial.show();
                }
            });
            counter=1;
        }else{
            counter++;
        }
    }

    /**
     * Fetches a status document off the main thread and applies it on the UI thread.
     */
    private class getStatus extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            return Stream.downloadSource(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            try {

                // Expects an object with a "status" object that holds a boolean "run" and, when
                // run is false, a string "msg".
                JSONObject jO = new JSONObject(s);
                Status = jO.getJSONObject("status").getBoolean("run");

                if(!Status){
                    // When run is false, the message is shown as a long toast and the activity
                    // finishes.
                    Toast.makeText(getApplicationContext(),jO.getJSONObject("status").getString("msg"), Toast.LENGTH_LONG).show();
                    finish();
                }
                Log.d("Dorme","Status "+String.valueOf(Status));


            } catch (JSONException e) {
                Log.d("Dorme","error"+e.toString());
            }


            super.onPostExecute(s);
        }
    }

}
