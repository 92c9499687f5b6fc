/*
 * Downloads a list of quiz posts as JSON, turns each into a qObject, keeps only those of the
 * section chosen by the caller, shuffles them and steps the user through them one question at a
 * time. onCreate reads the section index and starts the background download. getPosts then parses
 * the reply on the UI thread, and filterByType, the shuffle and loadQ run in that order. The
 * static questions list and lastKnownPos are the shared state: answer handlers write the chosen
 * index into the current question, move lastKnownPos and redraw through loadQ. Once lastKnownPos
 * passes the end, postExam2 is started with the section key.
 */
package com.norvalio.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.norvalio.app.Objects.catObject;
import com.norvalio.app.Objects.qObject;
import com.norvalio.app.Utilities.Stream;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class examActivity2 extends AppCompatActivity {
    private String getURL = "http://quiz-site.example/wp/?json=get_category_posts&slug=kolel&count=-1";

    /**
     * Public and static, so the list outlives any one instance. onCreate replaces it with a new
     * empty list before the download appends to it, and filterByType later swaps in the filtered
     * copy.
     */
    public static ArrayList<qObject> questions = new ArrayList<qObject>();
    private TextView qText;
    private ImageView q_Img;
    private Context context;
    private Button btn1, btn2, btn3, btn4, goBtn, backTxt;
    private ImageButton btn_1, btn_2, btn_3, btn_4;
    /**
     * types and typesHeb are parallel arrays indexed by lastKnownTypePos. types holds the key
     * compared with each questionType and passed on as cameFrom; typesHeb holds the matching title
     * shown above the question. An index outside 0 to 4 throws ArrayIndexOutOfBoundsException in
     * filterByType.
     */
    private String[] types = new String[]{"tuzrani", "math", "miluoli", "avanatNikra", "question"};
    private String[] typesHeb = new String[]{"צורני", "מתמטיקה", "מילולי", "הבנת הנקרא", "הוראות"};
    private int[] types_times = new int[]{45000, 44000, 50000, 45000, 35000};
    private TextView textView3;
    private TextView timerTxt;
    private AdRequest adRequest;
    private InterstitialAd interstitial;
    private TextView MainText;
    private ProgressBar spinner;
    /**
     * Filled only when the activity was opened with cameFrom equal to post, as an
     * element-by-element copy of postExamKolel.savedAnswers.
     */
    private ArrayList<qObject> savedAnswersMain = new ArrayList<qObject>();
    /**
     * Key of the section being shown, set by loadQ. It stays null if loadQ never draws a question,
     * so a run with an empty list passes null as cameFrom to postExam2.
     */
    private String currentWhich = null;
    private String lastKnownWhich = null;
    /**
     * Index into questions of the question on screen; the answer and navigation handlers move it
     * and loadQ reads it.
     */
    private int lastKnownPos =0;
    /**
     * Section index from the which extra. It stays 0 when there are no extras, and getInt also
     * yields 0 when the key is absent; 0 selects the image layout.
     */
    private int lastKnownTypePos =0;
    /**
     * Name of the layout last passed to setContentView, so loadQ inflates a layout only when
     * switching between the two and otherwise reuses the views already on screen.
     */
    private String currentView = null;
    private TextView continueTxt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_kolel);
        // Reset here because the field is static and getPosts appends to it, so questions from an
        // earlier run are not mixed in.
        questions = new ArrayList<qObject>();

        goBtn = (Button) findViewById(R.id.button);
        timerTxt = (TextView) findViewById(R.id.timerTxt);
        spinner = (ProgressBar)findViewById(R.id.progressBar1);
        spinner.setVisibility(View.GONE);


        Intent intent = getIntent();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        if (intent.getExtras() != null) {
            lastKnownTypePos = intent.getExtras().getInt("which");
        }

        // A section other than the first skips the start screen: the start button and both intro
        // texts are hidden, and the spinner shows until loadQ replaces the layout.
        if (lastKnownTypePos > 0) {
            goBtn.setVisibility(View.GONE);
            TextView txt = (TextView) findViewById(R.id.textView6);
            TextView txt2 = (TextView) findViewById(R.id.textView5);
            txt.setVisibility(View.GONE);
            txt2.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);

        }
        // No extras at all, or no cameFrom key, surfaces as a NullPointerException from the
        // chained calls, which is caught so the copy is simply skipped.
        try {
            if (intent.getExtras().get("cameFrom").equals("post")) {
                for (int k = 0; k < postExamKolel.savedAnswers.size(); k++) {
                    savedAnswersMain.add(postExamKolel.savedAnswers.get(k));
                }
            }
        } catch (NullPointerException e) {

        }

        // The download runs on a background thread; parsing, filtering and the first loadQ all
        // happen afterwards in onPostExecute on the UI thread.
        new getPosts().execute(getURL);
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        context = getApplicationContext();


    }


    /**
     * Shuffles the given list in place and returns the same object; the caller ignores the return
     * value and relies on the in-place change to questions.
     */
    private ArrayList<Integer> shuffleArray(ArrayList s) {

        Collections.shuffle(s);

        return s;
    }

    /**
     * Records the clicked view's tag as the answer, so with the tags loadQ sets, a click on the
     * third button stores "2". The position then advances and the next question is drawn without a
     * highlight; past the last one, loadQ itself starts postExam2.
     */
    public void onClickExam(View view) {

        if (lastKnownPos < questions.size()) {
            questions.get(lastKnownPos).answerChoosed = view.getTag().toString();
            lastKnownPos++;
            loadQ(false, -1);
        }
    }

    /**
     * Steps back one question and redraws it, highlighting the stored answer if there is one. On
     * the first question lastKnownPos becomes -1 and is clamped to 0, so the first question is
     * simply redrawn.
     */
    public void onBackClick(View view) {

        lastKnownPos--;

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
     * Moves forward and redraws with the stored answer highlighted; for example, answerChoosed "1"
     * colours the second button. Stepping past the last question starts postExam2 instead. The
     * view argument is unused, which lets setAnwer pass null.
     */
    public void onNextClick(View view) {
        lastKnownPos++;
        if (lastKnownPos < questions.size()) {
            if (questions.get(lastKnownPos).answerChoosed != null) {
                loadQ(true, Integer.valueOf(questions.get(lastKnownPos).answerChoosed));
            } else {
                loadQ(false, -1);
            }
        } else {

            Intent i = new Intent(getApplicationContext(), postExam2.class);
            i.putExtra("cameFrom", currentWhich);
            startActivity(i);
        }
    }

    /**
     * Called by the text buttons' listeners. It stores the index as a string, then advances
     * through onNextClick, so the choice shows highlighted if the user comes back to this
     * question.
     */
    public void setAnwer(int which) {

        if (lastKnownPos < questions.size()) {
            questions.get(lastKnownPos).answerChoosed = String.valueOf(which);

            onNextClick(null);
        } else {
            Intent i = new Intent(getApplicationContext(), postExam2.class);
            i.putExtra("cameFrom", currentWhich);
            startActivity(i);
        }
    }


    /**
     * color asks for the button at index which to be highlighted; with color false every button
     * gets the normal background. All view references are fetched again on each call because
     * setContentView may have replaced them. Past the end of the list, postExam2 is started
     * instead of drawing.
     */
    private void loadQ(boolean color,int which) {

        if(lastKnownPos<questions.size()) {
            // Section 0 uses the image layout: the question and its four answers are image URLs
            // loaded by loadTruzarni, and no click listeners or highlight are set in this branch.
            if (lastKnownTypePos == 0) {
                if(currentView == null || currentView.equals("activity_exam")) {
                    setContentView(R.layout.exam_truazni);
                    currentView="exam_truazni";
                }
                currentWhich = types[lastKnownTypePos];
                continueTxt = (TextView)findViewById(R.id.continueTxt);
                MainText = (TextView)findViewById(R.id.txtTitle);
                MainText.setText(typesHeb[lastKnownTypePos]);

                q_Img = (ImageView) findViewById(R.id.q_Img);
                btn_1 = (ImageButton) findViewById(R.id.btn1);
                btn_2 = (ImageButton) findViewById(R.id.btn2);
                btn_3 = (ImageButton) findViewById(R.id.btn3);
                btn_4 = (ImageButton) findViewById(R.id.btn4);

                // Overwrites the title just set from typesHeb, so this section shows the string
                // resource.
                MainText.setText(getResources().getString(R.string.tzurani_title));

                btn_1.setTag(0);
                btn_2.setTag(1);
                btn_3.setTag(2);
                btn_4.setTag(3);

                loadTruzarni();

            } else {
                // Every other section uses the text layout, whose ordinary Buttons share the ids
                // btn1 to btn4 with the image layout.
                if(currentView==null || currentView.equals("exam_truazni")) {
                    setContentView(R.layout.activity_exam);
                    currentView = "activity_exam";
                }

                continueTxt = (TextView)findViewById(R.id.continueTxt);
                MainText = (TextView)findViewById(R.id.txtTitle);
                MainText.setText(typesHeb[lastKnownTypePos]);

                qText = (TextView) findViewById(R.id.qText);
                currentWhich=types[lastKnownTypePos];
                btn1 = (Button) findViewById(R.id.btn1);
                btn2 = (Button) findViewById(R.id.btn2);
                btn3 = (Button) findViewById(R.id.btn3);
                btn4 = (Button) findViewById(R.id.btn4);


                btn1.setTag(0);
                btn2.setTag(1);
                btn3.setTag(2);
                btn4.setTag(3);


                // Each question needs at least four entries in answersArray; getPosts adds exactly
                // four for every post it keeps.
                qText.setText(questions.get(lastKnownPos).content);


                btn1.setText(questions.get(lastKnownPos).answersArray.get(0));
                btn2.setText(questions.get(lastKnownPos).answersArray.get(1));
                btn3.setText(questions.get(lastKnownPos).answersArray.get(2));
                btn4.setText(questions.get(lastKnownPos).answersArray.get(3));


                // The chosen answer is marked in the red system colour and the other three are
                // reset. The reset is needed because a reused layout keeps the colours from the
                // previous question.
                if (color) {

                    switch (which) {


                        case 0:
                            btn1.setBackgroundResource(android.R.color.holo_red_light);
                            btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            break;
                        case 1:
                            btn2.setBackgroundResource(android.R.color.holo_red_light);
                            btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            break;

                        case 2:
                            btn3.setBackgroundResource(android.R.color.holo_red_light);
                            btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            break;
                        case 3:
                            btn4.setBackgroundResource(android.R.color.holo_red_light);
                            btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            break;
                        case -1:
                            btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            // ends up marking the first button, same as case 0
                            btn1.setBackgroundResource(android.R.color.holo_red_light);
                            btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                            break;
                    }
                } else {
                    btn1.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    btn2.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    btn3.setBackgroundColor(getResources().getColor(R.color.buttonBackround));
                    btn4.setBackgroundColor(getResources().getColor(R.color.buttonBackround));

                }

                btn1.setTag(0);
                btn2.setTag(1);
                btn3.setTag(2);
                btn4.setTag(3);

                // Listeners are attached again on every redraw, each replacing the previous one on
                // the same button, so one click calls setAnwer once.
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAnwer(0);
                    }
                });

                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAnwer(1);
                    }
                });
                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAnwer(2);
                    }
                });


                btn4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAnwer(3);
                    }
                });
            }
        }
        else {
            // Reached when lastKnownPos is at or past the end, including when the list is empty
            // after filtering.
            Intent i = new Intent(getApplicationContext(), postExam2.class);
            i.putExtra("cameFrom", currentWhich);
            startActivity(i);
        }
    }

    /**
     * Parses the string as HTML with Jsoup and keeps only its text, so "<p>A &amp; B</p>" becomes
     * "A & B".
     */
    public static String tagRemove(String s) {

        return Jsoup.parse(s).text();
    }

    /**
     * Removes every backslash and double quote before a URL reaches Picasso, so the quoted text
     * "a\/b" becomes a/b. A null URL is returned unchanged.
     */
    public String cleanURL(String url) {
        if (url != null) {
            url = url.replaceAll("\\\\", "");
            url = url.replaceAll("\"", "");
        }

        return url;

    }

    /**
     * Loads the question image into q_Img and the four answer entries, used as image URLs, into
     * the four image buttons, scaled with fit and centerCrop. It relies on loadQ having set those
     * view fields first.
     */
    public void loadTruzarni() {

        Picasso.with(getApplicationContext()).load(cleanURL(questions.get(lastKnownPos).imgURL)).fit().centerCrop().into(q_Img);
        Picasso.with(getApplicationContext()).load(cleanURL(questions.get(lastKnownPos).answersArray.get(0))).fit().centerCrop().into(btn_1);
        Picasso.with(getApplicationContext()).load(cleanURL(questions.get(lastKnownPos).answersArray.get(1))).fit().centerCrop().into(btn_2);
        Picasso.with(getApplicationContext()).load(cleanURL(questions.get(lastKnownPos).answersArray.get(2))).fit().centerCrop().into(btn_3);
        Picasso.with(getApplicationContext()).load(cleanURL(questions.get(lastKnownPos).answersArray.get(3))).fit().centerCrop().into(btn_4);

    }

    /**
     * Does what cleanURL does and also drops square brackets, so ["x"] becomes x. The first
     * replaceAll argument is a regex matching one backslash. A null argument throws
     * NullPointerException.
     */
    public String removeChars(String s) {

        s = s.replaceAll("\\\\", "");
        s = s.replaceAll("\"", "");
        s = s.replaceAll("\\[", "");
        s = s.replaceAll("\\]", "");

        return s;
    }

    /**
     * Keeps, in their current order, only questions whose questionType equals the key for
     * lastKnownTypePos, then replaces the static list with the new one. Questions with a null type
     * never match.
     */
    private void filterByType() {

        ArrayList<qObject> temp = new ArrayList<>();

        for (int i = 0; i < questions.size(); i++) {

            if (types[lastKnownTypePos].equals(questions.get(i).questionType)) {
                temp.add(questions.get(i));
            }
        }

        questions = temp;

    }

    /**
     * Downloads the feed named by the first parameter off the UI thread, then builds the question
     * list from it on the UI thread.
     */
    private class getPosts extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {


            return Stream.downloadSource(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {

            try {
                // A reply that is not a JSON object, or that lacks posts, lands in the outer
                // catch. A toast is shown and the list stays empty, but filtering still runs and
                // loadQ goes straight to postExam2.
                JSONObject jsonObject = new JSONObject(s);

                JSONArray jsonArray = jsonObject.getJSONArray("posts");

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                    qObject q = new qObject();

                    JSONObject postJSON = jsonArray.getJSONObject(i);
                    // Every key read with getString, getJSONObject or getJSONArray must exist; a
                    // missing one throws, and the inner catch drops just this post.
                    JSONObject customJSon = postJSON.getJSONObject("custom_fields");

                    q.imgURL = removeChars(customJSon.getString("imageQuestion "));

                    JSONArray catgJson = postJSON.getJSONArray("categories");

                    try {
                        // The first element of the type array becomes questionType. Without it the
                        // type stays null, and filterByType later drops the question.
                        q.questionType = customJSon.getJSONArray("type").getString(0);
                    } catch (JSONException e) {
                        q.questionType = null;
                    }


                    // Only the first category's title decides how the post is read, though the
                    // first branch still collects every category title into categories.
                    JSONObject jsonObjectCatg = catgJson.getJSONObject(0);

                    // Posts whose first category is not tuzrani are read in full, including id,
                    // content and description. Quotes and brackets are stripped from the right
                    // answer and the answers, but backslashes are kept.
                    if (!jsonObjectCatg.getString("title").equals("tuzrani")) {
                        q.id = postJSON.getInt("id");
                        q.url = postJSON.getString("url");
                        q.slug = postJSON.getString("slug");
                        q.title = tagRemove(postJSON.getString("title"));
                        q.content = tagRemove(postJSON.getString("content"));
                        q.category = jsonObjectCatg.getString("title");
                        q.description = removeChars(tagRemove(customJSon.getString("description")));


                        for (int l = 0; l < catgJson.length(); l++) {
                            catObject category = new catObject();
                            JSONObject ctObject = catgJson.getJSONObject(l);
                            category.title = ctObject.getString("title");
                            q.categories.add(category);

                        }

                        q.rightAnswer = customJSon.getString("rightanswerrightAnswer");
                        q.rightAnswer = q.rightAnswer.replaceAll("\"", "");
                        q.rightAnswer = q.rightAnswer.replaceAll("\\[", "");
                        q.rightAnswer = q.rightAnswer.replaceAll("\\]", "");

                        // k runs from 1 to 4, reading answer_1 to answer_4, so answersArray gets
                        // exactly four entries at indexes 0 to 3, matching the button tags.
                        for (int k = 1; k < 5; k++) {

                            String temp = customJSon.getString("answer_" + String.valueOf(k));
                            temp = temp.replaceAll("\"", "");
                            temp = temp.replaceAll("\\[", "");
                            temp = temp.replaceAll("\\]", "");
                            q.answersArray.add(temp);
                        }

                    }

                    // tuzrani posts skip id, content and categories, and their answers also lose
                    // backslashes.
                    if (jsonObjectCatg.getString("title").equals("tuzrani")) {
                        q.category = jsonObjectCatg.getString("title");
                        q.title = tagRemove(postJSON.getString("title"));
                        q.url = postJSON.getString("url");
                        q.slug = postJSON.getString("slug");


                        q.rightAnswer = customJSon.getString("rightanswerrightAnswer");
                        q.rightAnswer = q.rightAnswer.replaceAll("\"", "");
                        q.rightAnswer = q.rightAnswer.replaceAll("\\[", "");
                        q.rightAnswer = q.rightAnswer.replaceAll("\\]", "");

                        for (int k = 1; k < 5; k++) {

                            String temp = customJSon.getString("answer_" + String.valueOf(k));
                            temp = temp.replaceAll("\\\\", "");
                            temp = temp.replaceAll("\"", "");
                            temp = temp.replaceAll("\\[", "");
                            temp = temp.replaceAll("\\]", "");
                            q.answersArray.add(temp);
                        }

                    }

                    try {

                        // In the first branch, description was already read, and a missing key
                        // would have dropped the post. The fallback to the literal text "null" is
                        // therefore only reached by tuzrani posts.
                        q.description = removeChars(tagRemove(customJSon.getString("description")));
                    } catch (JSONException e) {
                        q.description = "null";
                    }


                    questions.add(q);
                    } catch (JSONException e) {
                        //a post without the question's fields is skipped, the rest still load.
                    }
                }

            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_LONG).show();
            }

            // The list is filtered to the chosen section before shuffling. loadQ runs last and
            // shows the question at lastKnownPos, which is the first one on a fresh start.
            filterByType();

            shuffleArray(questions);
            loadQ(false, -1);

        }
    }
}
