/*
 * Runs one timed exam section. A background task downloads a category's posts as JSON and turns
 * each post into a qObject in the shared static questions list. The list is then narrowed to the
 * section picked by the "which" extra, shuffled, and shown one question at a time. Image questions
 * ("tuzrani") and text questions use two layouts that are swapped as needed. Each answer is stored
 * on its question and moves lastKnownPos forward, while a CountDownTimer sized from the question
 * count runs alongside. When the timer ends, or the user confirms at the end of the list,
 * postExamKolel is opened with the section index.
 */
package com.norvalio.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.norvalio.app.Objects.catObject;
import com.norvalio.app.Objects.qObject;
import com.norvalio.app.Utilities.CountDownTimer;
import com.norvalio.app.Utilities.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import me.grantland.widget.AutofitHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * The flow only works in order: onCreate starts getPosts, onPostExecute fills and filters
 * questions, and only then can loadQ and startTimer run, because both index into the filtered
 * list.
 */
public class kolelActivity extends AppCompatActivity {
    /**
     * Fetched once by getPosts in onCreate; the whole category arrives in one JSON response whose
     * "posts" array is parsed in onPostExecute.
     */
    private String getURL = "http://app.example/wp/?json=get_category_posts&slug=kolel&count=-1";
    //flag 0 fro tuzrani
    //flag 1 fro math
    //flag 2 fro miluli
    //flag 3 fro hbantNikrat
    private String types[] = {"tuzrani", "math", "miluoli", "avanatNikra", "question"};
    /**
     * types and typesHeb are parallel arrays indexed by lastKnownTypePos, so valid indexes are 0
     * to 4. A question is kept only when its questionType equals types[lastKnownTypePos] exactly.
     */
    private String typesHeb[] = {"צורני","מתמטיקה","מילולי","הבנת הנקרא","הוראות"};

    /**
     * Milliseconds allowed per question, using the same index as types. For example, 10 questions
     * in section 1 give 10 * 44000 = 440000 ms, shown as 7:00 at the first tick after start.
     */
    private int types_times[] = {45000, 44000, 50000, 45000, 35000};
    /**
     * Filled from postExamKolel.savedAnswers only when the intent carries cameFrom = "post"; the
     * exit dialogs clear it.
     */
    private ArrayList<qObject> savedAnswersMain = new ArrayList<>();
    /**
     * Holds every parsed post first, then filterByType swaps in a new list with only the section's
     * questions. Each entry's answerChoosed keeps the picked index as a string ("0" to "3"), or
     * null while unanswered.
     */
    public static ArrayList<qObject> questions = new ArrayList<>();
    /**
     * Static, so it outlives this instance; stopTimer cancels it without needing an activity
     * reference.
     */
    public static CountDownTimer countDownTimer;
    private Button btn1, btn2, btn3, btn4, backTxt, goBtn;
    private ImageButton btn_1, btn_2, btn_3, btn_4;
    private TextView textView3, qText;
    private TextView countText, timerTxt;
    private TextView MainText, continueTxt;
    private ImageView q_Img;
    private AdRequest adRequest;
    private InterstitialAd interstitial;
    private ProgressBar spinner;
    /**
     * lastKnownPos indexes questions and can equal questions.size() when the end is reached.
     * lastKnownTypePos comes from the "which" extra and defaults to 0.
     */
    private String currentWhich = null;
    private String lastKnownWhich = null;
    private int lastKnownPos = 0;
    private int lastKnownTypePos = 0;
    private AdView mAdView;
    private AdRequest adRequestBanner;
    /**
     * Records which layout is inflated ("exam_truazni" or "activity_exam"), so loadQ calls
     * setContentView only when the layout must change.
     */
    private String currentView = null;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_kolel);
        goBtn = (Button) findViewById(R.id.button);
        goBtn.setVisibility(View.GONE);
        timerTxt = (TextView) findViewById(R.id.timerTxt);
        spinner = (ProgressBar) findViewById(R.id.progressBar1);
        final Intent i = getIntent();

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // This request is reused by every banner load in loadQ and loadTruzarni.
        adRequest = new AdRequest.Builder().
                addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("").build();
        // With no extras lastKnownTypePos stays 0, which means the exam waits for goBtn instead of
        // starting by itself.
        if (i.getExtras() != null) {
            lastKnownTypePos = i.getExtras().getInt("which");
        }
        // For any section above 0, the intro texts are hidden and the spinner shows until
        // onPostExecute starts the exam on its own.
        if (lastKnownTypePos > 0) {
            adControl();
            goBtn.setVisibility(View.GONE);
            TextView txt = (TextView) findViewById(R.id.textView6);
            TextView txt2 = (TextView) findViewById(R.id.textView5);
            txt.setVisibility(View.GONE);
            txt2.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
        }



        // getExtras() may be null, or "cameFrom" may be absent so get() returns null; either way
        // equals throws NullPointerException. The empty catch treats both cases as "did not come
        // from post".
        try {
            if (i.getExtras().get("cameFrom").equals("post")) {
                for (int k = 0; k < postExamKolel.savedAnswers.size(); k++) {
                    savedAnswersMain.add(postExamKolel.savedAnswers.get(k));
                }
            }
        } catch (NullPointerException e) {

        }
        // Guards types[lastKnownTypePos], which filterByType and loadQ index; for a larger index,
        // nothing is downloaded.
        if (lastKnownTypePos <= 4) {
            new getPosts().execute(getURL);
        }
        // Section 0 path: the user taps goBtn after the download, and the question display and
        // timer start from here. postDelayed with 0 runs loadQ after this click handler returns.
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterByType();
                shuffleArray(questions);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadQ(false, -1);
                        startTimer();
                    }
                }, 0);
            }
        });
        context = this.getApplicationContext();
    }

    /**
     * Shuffles the list in place; callers ignore the returned reference.
     */
    private ArrayList<Integer> shuffleArray(ArrayList array) {
        Collections.shuffle(array);
        return array;
    }

    /**
     * Saves the tapped view's tag (0 to 3 from setTag) as the chosen answer and shows the next
     * question without highlighting.
     */
    public void onClickExam(final View v) {
        Log.d("LogedPress", "                       ");
        Log.d("LogedPress", "clicked on onClickExam");
        // The check admits lastKnownPos == size; get() then throws IndexOutOfBoundsException,
        // which is swallowed, so a tap past the end does nothing.
        if (lastKnownPos <= questions.size()) {
            try {
                questions.get(lastKnownPos).answerChoosed = v.getTag().toString();
                Log.d("ExamPos", "v.getTag " + v.getTag().toString());
                lastKnownPos++;
                loadQ(false, -1);
            } catch (IndexOutOfBoundsException e) {

            }
        }
    }

    /**
     * Steps back one question and redraws it; a stored answer is highlighted, for example
     * answerChoosed "2" paints the third button red.
     */
    public void onBackClick(View v) {
        Log.d("LogedPress", "                       ");
        Log.d("LogedPress", "clicked on onBackClick");
        lastKnownPos--;
        // Reaching -1 means back was pressed on the first question, so the position is clamped to
        // 0 and the first question is redrawn.
        if (lastKnownPos == -1) {
            lastKnownPos = 0;
            if (questions.get(lastKnownPos).answerChoosed != null) {
                loadQ(true, Integer.valueOf(questions.get(lastKnownPos).answerChoosed));
            } else {
                loadQ(false, -1);
            }
        } else {
            if (questions.get(lastKnownPos).answerChoosed != null) {
                loadQ(true, Integer.valueOf(questions.get(lastKnownPos).answerChoosed));
            } else {
                loadQ(false, -1);
            }
        }
    }

    /**
     * Moves forward one question, restoring any earlier highlight; past the last question it asks
     * whether to finish the section.
     */
    public void onNextClick(View v) {
        Log.d("LogedPress", "                       ");
        Log.d("LogedPress", "clicked on onNextClick");

        lastKnownPos++;
        //if not end of game
        if (lastKnownPos < questions.size()) {
            if (questions.get(lastKnownPos).answerChoosed != null) {
                Log.d("LogedPress", "clicked on onNextClick 1");
                loadQ(true, Integer.valueOf(questions.get(lastKnownPos).answerChoosed));
            } else {
                Log.d("LogedPress", "clicked on onNextClick 2");
                loadQ(false, -1);
            }
        } else {
            Log.d("LogedPress", "clicked on onNextClick 3");
            // Clamps to size so repeated presses cannot push the index further, and one back press
            // then lands on the last question (size - 1).
            lastKnownPos = questions.size();
            showPopUpNext();
        }
    }

    /**
     * Used by the text-layout answer buttons: it records the index and then reuses onNextClick to
     * advance. The null view is never read there.
     */
    public void setAnwer(int which) {
        Log.d("LogedPress", "                       ");
        Log.d("LogedPress", "clicked on setAnwer");

        if ((lastKnownPos < (questions.size()))) {
            questions.get(lastKnownPos).answerChoosed = String.valueOf(which);
            onNextClick(null);
        } else {
            showPopUpNext();
        }
    }

    /**
     * Draws questions[lastKnownPos] and re-finds every view, because setContentView replaces the
     * view tree. When color is true, button `which` is painted red and the others are reset to
     * buttonBackround. If lastKnownPos is at or past the end, it shows the end-of-section dialog
     * instead.
     */
    private void loadQ(boolean color, int which) {
        Log.d("ExamPos", "lastKnownPos " + lastKnownPos);
        if (lastKnownPos < questions.size()) {
            currentWhich = types[lastKnownTypePos];
            // Image questions use the exam_truazni2 layout, where the question and all four
            // answers are pictures loaded by loadTruzarni.
            if ("tuzrani".equals(questions.get(lastKnownPos).questionType)) {
                // currentView is null on the first call, so the layout is always inflated once;
                // after that it is inflated only when switching from the text layout.
                if (currentView == null || currentView.equals("activity_exam")) {
                    setContentView(R.layout.exam_truazni2);
                    currentView = "exam_truazni";
                }

                currentWhich = types[lastKnownTypePos];

                continueTxt = (TextView) findViewById(R.id.continueTxt);
                MainText = (TextView) findViewById(R.id.txtTitle);
                MainText.setText(typesHeb[lastKnownTypePos]);
                mAdView = (AdView) findViewById(R.id.adView);
                adRequestBanner = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                q_Img = (ImageView) findViewById(R.id.q_Img);
                btn_1 = (ImageButton) findViewById(R.id.btn1);
                btn_2 = (ImageButton) findViewById(R.id.btn2);
                btn_3 = (ImageButton) findViewById(R.id.btn3);
                btn_4 = (ImageButton) findViewById(R.id.btn4);
                countText = (TextView) findViewById(R.id.countText);
                countText.setVisibility(View.GONE);
                MainText.setText(getResources().getString(R.string.tzurani_title));
                // Tags match answer indexes 0 to 3, which onClickExam stores as the chosen answer.
                btn_1.setTag(0);
                btn_2.setTag(1);
                btn_3.setTag(2);
                btn_4.setTag(3);
                if (color) {
                    switch (which) {
                        case -1:
                            btn_1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn_2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn_3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn_4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                        case 0:
                            //btn1=red
                            btn_1.setBackgroundResource(android.R.color.holo_red_light);
                            btn_2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn_3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn_4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            break;
                        case 1:
                            //btn2=red
                            btn_2.setBackgroundResource(android.R.color.holo_red_light);
                            btn_1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn_3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn_4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            break;
                        case 2:
                            //btn3=red
                            btn_3.setBackgroundResource(android.R.color.holo_red_light);
                            btn_1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn_2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn_4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            break;
                        case 3:
                            //btn4=red
                            btn_4.setBackgroundResource(android.R.color.holo_red_light);
                            btn_1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn_2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn_3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            break;
                    }
                } else {
                    btn_1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    btn_2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    btn_3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    btn_4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                }
                // Runs after the buttons and q_Img are bound, since Picasso loads images into
                // those fields.
                loadTruzarni();
            } else {
                // Inflates the text layout on the first call or when the previous question used
                // the image layout.
                if (currentView == null || currentView.equals("exam_truazni")) {
                    setContentView(R.layout.activity_exam);
                    currentView = "activity_exam";
                }
                continueTxt = (TextView) findViewById(R.id.continueTxt);
                MainText = (TextView) findViewById(R.id.txtTitle);
                MainText.setText(typesHeb[lastKnownTypePos]);
                qText = (TextView) findViewById(R.id.qText);
                currentWhich = types[lastKnownTypePos];
                countText = (TextView) findViewById(R.id.countText);
                countText.setVisibility(View.GONE);
                mAdView = (AdView) findViewById(R.id.adView);
                adRequestBanner = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                btn1 = (Button) findViewById(R.id.btn1);
                btn2 = (Button) findViewById(R.id.btn2);
                btn3 = (Button) findViewById(R.id.btn3);
                btn4 = (Button) findViewById(R.id.btn4);
                btn1.setTag(0);
                btn2.setTag(1);
                btn3.setTag(3);
                btn4.setTag(3);
                // Lets qText shrink its font so long question text fits the view.
                AutofitHelper.create(qText);
                Log.d("LogedPress", "lodq 1 " + questions.get(lastKnownPos).answersArray.get(0));
                // answersArray needs at least four entries here; the parser adds answer_1 to
                // answer_4 for each kept post.
                qText.setText(questions.get(lastKnownPos).content);
                btn1.setText(questions.get(lastKnownPos).answersArray.get(0));
                btn2.setText(questions.get(lastKnownPos).answersArray.get(1));
                btn3.setText(questions.get(lastKnownPos).answersArray.get(2));
                btn4.setText(questions.get(lastKnownPos).answersArray.get(3));
                if (color) {
                    switch (which) {
                        case -1:
                            btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                        case 0:
                            //btn1=red
                            btn1.setBackgroundResource(android.R.color.holo_red_light);
                            btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            break;
                        case 1:
                            //btn2=red
                            btn2.setBackgroundResource(android.R.color.holo_red_light);
                            btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            break;
                        case 2:
                            //btn3=red
                            btn3.setBackgroundResource(android.R.color.holo_red_light);
                            btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            break;
                        case 3:
                            //btn4=red
                            btn4.setBackgroundResource(android.R.color.holo_red_light);
                            btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            break;
                    }

                } else {
                    Log.d("LogedPress", "lodq 2");
                    btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                }
                btn1.setTag(0);
                btn2.setTag(1);
                btn3.setTag(2);
                btn4.setTag(3);
                // Each listener passes a fixed index to setAnwer. The listeners are set again on
                // every load, because a re-inflated layout brings new buttons.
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
        } else {
            showPopUpNext();
        }
    }

    /**
     * Level 0 builds 500 Calendar instances and reads each one's time; every other level does
     * nothing.
     */
    private void timeWaster(int wasteLevel) {
        switch (wasteLevel) {
            case 0:
                for (int i = 0; i < 500; i++) {
                    Calendar now = Calendar.getInstance();
                    now.getTime();
                }
                break;
        }
    }

    /**
     * Parses the string as HTML and returns only its text, with tags removed and entities decoded;
     * for example, "<p>a &amp; b</p>" becomes "a & b".
     */
    public static String tagRemove(String html) {
        return Jsoup.parse(html).text();
    }

    public String cleanURL(String url) {
        String cleanedURL;
        if (url != null) {
            // The Java literal "\\\\" is the regex \\, which matches one literal backslash.
            cleanedURL = url.replaceAll("\\\\", "")
                    .replaceAll("\"", "");
        } else {
            cleanedURL = url;
        }
        return cleanedURL;
    }

    /**
     * Loads the question picture and four answer pictures for an image question; here answersArray
     * holds image addresses, not text. Picasso loads them asynchronously, and fit() waits until
     * each view has been measured.
     */
    public void loadTruzarni() {

        Picasso.with(getApplicationContext())
                .load(cleanURL(questions.get(lastKnownPos).imgURL))
                .fit()
                .centerInside()
                .into(q_Img);
        Picasso.with(getApplicationContext())
                .load(cleanURL(questions.get(lastKnownPos).answersArray.get(0)))
                .fit()
                .centerInside()
                .into(btn_1);
        Picasso.with(getApplicationContext())
                .load(cleanURL(questions.get(lastKnownPos).answersArray.get(1)))
                .fit()
                .centerInside()
                .into(btn_2);
        Picasso.with(getApplicationContext())
                .load(cleanURL(questions.get(lastKnownPos).answersArray.get(2)))
                .fit()
                .centerInside()
                .into(btn_3);
        Picasso.with(getApplicationContext())
                .load(cleanURL(questions.get(lastKnownPos).answersArray.get(3)))
                .fit()
                .centerInside()
                .into(btn_4);
        // Reloads the banner ad with the shared test-device request after the images are queued.
        mAdView = (AdView) findViewById(R.id.adView);
        adRequestBanner = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Downloads the posts off the main thread; parsing and every UI change happen in onPostExecute
     * on the main thread.
     */
    private class getPosts extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            // Only the first URL is used; whatever downloadSource returns is passed straight to
            // onPostExecute.
            return Stream.downloadSource(url[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Input that does not parse as JSON goes to the outer catch, which shows "ERROR";
                // the spinner and goBtn handler below still run afterwards.
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("posts");
                // Logs the number of top-level keys in the response, not the number of posts.
                Log.d("PostsCount", String.valueOf(jsonObject.length()));
                // Cleared first so a second download replaces the list instead of adding to it.
                questions.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An error inside this block skips only the current post; the loop goes on
                    // with the next one.
                    try {
                    qObject question = new qObject();
                    JSONObject postJSON = jsonArray.getJSONObject(i);
                    JSONObject customJSon = postJSON.getJSONObject("custom_fields");
                    // The key is read with a trailing space included, so it must match the
                    // server's field name exactly.
                    question.imgURL = removeChars(customJSon.getString("imageQuestion "));
                    JSONArray catgJson = postJSON.getJSONArray("categories");
                    try {
                        // "type" is read as an array and only its first element is used. If it is
                        // missing, questionType becomes null, and filterByType never keeps such a
                        // question.
                        question.questionType = customJSon.getJSONArray("type").getString(0);
                    } catch (JSONException e) {
                        question.questionType = null;
                    }
                    // Only the first category decides which branch parses the post.
                    JSONObject jsonObjectCatg = catgJson.getJSONObject(0);
                    // Text questions get id, content, category list, right answer and four text
                    // answers.
                    if (!jsonObjectCatg.getString("title").equals("tuzrani")) {
                        question.id = postJSON.getInt("id");
                        question.url = postJSON.getString("url");
                        question.slug = postJSON.getString("slug");
                        question.title = removeChars(tagRemove(postJSON.getString("title")));
                        question.content = removeChars(tagRemove(postJSON.getString("content")));
                        question.category = jsonObjectCatg.getString("title");
                        question.description = removeCharsExtnd(tagRemove(customJSon.getString("description")));
                        for (int l = 0; l < catgJson.length(); l++) {
                            catObject category = new catObject();
                            JSONObject ctObject = catgJson.getJSONObject(l);
                            category.title = ctObject.getString("title");
                            question.categories.add(category);
                        }
                        question.rightAnswer = removeChars(tagRemove(customJSon.getString("rightanswerrightAnswer")));
                        // k runs from 1 to 4, reading answer_1 to answer_4 in order, so list index
                        // 0 to 3 matches the button tags.
                        for (int k = 1; k < 5; k++) {
                            String temp = removeChars(tagRemove(customJSon.getString("answer_" + String.valueOf(k))));
                            question.answersArray.add(temp);
                        }
                    }
                    // Image posts skip id and content; their answers are image addresses cleaned
                    // later by cleanURL.
                    if (jsonObjectCatg.getString("title").equals("tuzrani")) {
                        question.category = jsonObjectCatg.getString("title");
                        question.title = removeChars(tagRemove(postJSON.getString("title")));
                        question.url = postJSON.getString("url");
                        question.slug = postJSON.getString("slug");
                        question.rightAnswer = removeChars(tagRemove(customJSon.getString("rightanswerrightAnswer")));
                        for (int k = 1; k < 5; k++) {
                            String temp = removeChars(tagRemove(customJSon.getString("answer_" + String.valueOf(k))));
                            question.answersArray.add(temp);
                        }
                    }
                    // description is optional: if it is missing, the literal string "null" is
                    // stored instead of failing the post.
                    try {
                        question.description = removeCharsExtnd(tagRemove(customJSon.getString("description")));
                    } catch (JSONException e) {
                        question.description = "null";
                    }
                    questions.add(question);
                    } catch (JSONException e) {
                        //a post without the question's fields is skipped, the rest still load.
                    }
                }
                Log.d("LoggedSizes", "questions size " + String.valueOf(questions.size()));
                // For a section above 0, the exam starts at once. For section 0, the list is only
                // prepared, and goBtn is disabled until the handler below enables it.
                if (lastKnownTypePos > 0) {

                    filterByType();
                    shuffleArray(questions);

                    loadQ(false, -1);
                    startTimer();
                } else {
                    goBtn.setClickable(false);
                    filterByType();
                    shuffleArray(questions);
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_LONG).show();
            }
            // The zero-delay post runs after onPostExecute returns. It hides the spinner and
            // reveals goBtn on both the success and the error path.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    spinner.setVisibility(View.GONE);
                    ViewAnimator.animate(spinner).duration(3000).fadeOut().start();
                    goBtn.setVisibility(View.VISIBLE);
                    ViewAnimator.animate(goBtn).duration(2000).fadeIn().start();
                    goBtn.setClickable(true);

                }
            }, 0);

        }
    }

    /**
     * Strips backslashes, double quotes and square brackets; for example, ["abc"] becomes abc.
     */
    public String removeChars(String s) {
        String temp = s.replaceAll("\\\\", "");
        temp = temp.replaceAll("\"", "");
        temp = temp.replaceAll("\\[", "");
        temp = temp.replaceAll("\\]", "");
        return temp;
    }

    /**
     * Escaped \r and \n sequences are removed before lone backslashes, because the other order
     * would leave stray letters. For example, a\nb (backslash then n) becomes ab, not anb. It then
     * strips quotes, brackets and a few closing tags.
     */
    public String removeCharsExtnd(String s) {
        String temp = s.replaceAll("\\\\r", "");
        temp = temp.replaceAll("\\\\n", "");
        temp = temp.replaceAll("\\\\", "");
        temp = temp.replaceAll("\"", "");
        temp = temp.replaceAll("\\[", "");
        temp = temp.replaceAll("\\]", "");
        temp = temp.replaceAll("</span>", "");
        temp = temp.replaceAll("<span/>", "");
        temp = temp.replaceAll("</spa>", "");
        temp = temp.replaceAll("<spa/>", "");
        temp = temp.replaceAll("</p>", "");

        return temp;
    }


    /**
     * Copies the matching questions in their current order into a new list and replaces the static
     * reference. equals is called on the types entry, so a null questionType is simply skipped.
     */
    private void filterByType() {
        Log.d("filterByType_LOG", "filtting by " + types[lastKnownTypePos]);
        ArrayList<qObject> temp = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            if (types[lastKnownTypePos].equals(questions.get(i).questionType)) {
                temp.add(questions.get(i));
            }
        }
        Log.d("filterByType_LOG", "temp size " + temp.size());
        questions = temp;

    }

    /**
     * Looks up timerTxt again because loadQ may have inflated a new layout. The total time is the
     * question count times the section's per-question time; for example, 12 questions in section 0
     * give 12 * 45000 = 540000 ms.
     */
    private void startTimer() {
        timerTxt = (TextView) findViewById(R.id.timerTxt);
        final int duration = questions.size() * types_times[lastKnownTypePos];
        countDownTimer = new CountDownTimer(duration, 1000) {

            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into whole minutes and leftover seconds. For example,
                // 125000 ms gives min 2 and secondes 5, shown as "2:05" through the ":0" padding
                // branch.
                long secondes = (millisUntilFinished % (60 * 1000)) / 1000;
                long min = (millisUntilFinished / (1000 * 60));
                timerTxt.setTextColor(Color.parseColor("#fffcfc"));
                ViewAnimator.animate(timerTxt).duration(2100).flash().start();
                if (secondes < 10) {
                    // Only in the final ten seconds (min 0, secondes under 10) does the text turn
                    // red with extra animations; otherwise it flashes white each tick.
                    if (min==0){
                        timerTxt.setTextColor(Color.parseColor("#f22e2e"));
                        ViewAnimator.animate(timerTxt).duration(2100).flash().start();
                        ViewAnimator.animate(timerTxt).duration(2100).swing().start();
                        ViewAnimator.animate(timerTxt).duration(2100).tada().start();
                    }
                    timerTxt.setText("" + millisUntilFinished / (1000 * 60) + ":0" + (millisUntilFinished % (60 * 1000)) / 1000);
                } else {
                    timerTxt.setText("" + millisUntilFinished / (1000 * 60) + ":" + (millisUntilFinished % (60 * 1000)) / 1000);
                }
            }

            // When time runs out, the results screen opens with the section index so it knows
            // which section was taken.
            public void onFinish() {
                Toast.makeText(getApplicationContext(), "תם הזמן!", Toast.LENGTH_LONG).show();
                Intent i = new Intent(getApplicationContext(), postExamKolel.class);
                i.putExtra("which", lastKnownTypePos);
                countDownTimer.cancel();
                startActivity(i);
            }
        };
        countDownTimer.start();

    }

    /**
     * Back is consumed and replaced by a confirmation dialog, so the exam cannot be left by
     * accident; other keys keep their default handling.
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
     * setCancelable(false) forces an explicit choice. "Yes" clears the shared list and saved
     * answers, stops the timer, and restarts preExamActivity in a fresh task (NEW_TASK |
     * CLEAR_TASK clears the back stack) before finishing. "No" leaves the exam as it was.
     */
    private void showPopUp() {
        new AlertDialog.Builder(this)
                .setTitle("לאן אתה בורח?")
                .setCancelable(false)
                .setMessage("האם ברצונך לחזור לדף הראשי?")
                .setPositiveButton("כן", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getApplicationContext(), preExamActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        questions.clear();
                        savedAnswersMain.clear();
                        stopTimer();
                        startActivity(i);
                        finish();

                    }
                })
                .setNegativeButton("לא", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .show();
    }

    private void adControl() {
    }

    /**
     * The null check covers a call made before startTimer has ever created a timer.
     */
    public static void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    /**
     * Shown when the position moves past the last question. "No" closes the dialog, and
     * lastKnownPos stays at size, so a back press returns to the last question.
     */
    private void showPopUpNext() {
        new AlertDialog.Builder(this)
                .setTitle("תם החלק")
                .setCancelable(false)
                .setMessage("האם אתה בטוח שאתה מעוניין להמשיך לחלק הבא?")
                .setPositiveButton("כן", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getApplicationContext(), preExamActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        questions.clear();
                        savedAnswersMain.clear();
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                        currentWhich = types[lastKnownTypePos];
                        startActivity(i);

                    }
                })
                .setNegativeButton("לא", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .setPositiveButton("כן", new DialogInterface.OnClickListener() {
                    // Cancels the running timer so it cannot fire onFinish later, then opens the
                    // results screen with the section index.
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getApplicationContext(), postExamKolel.class);
                        i.putExtra("which", lastKnownTypePos);
                        countDownTimer.cancel();
                        startActivity(i);
                    }
                })
                .show();
    }
}
