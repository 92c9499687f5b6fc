/*
 * Shows a welcome screen that downloads question posts and an opening text as JSON and fills a
 * static question list. onCreate picks a path from the launching Intent. With the extra
 * cameFromMain set to true, it hides the splash and shows the stored text. Otherwise it starts
 * getPosts, and with no extras at all it also fades the splash in and starts getOpenText. When
 * getPosts finishes on the UI thread, it rebuilds qObjectArray and calls SplashControl(false),
 * which times the splash exit and the content animations through delayed Handler posts.
 */
package com.norvalio.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.viewanimator.ViewAnimator;
import com.norvalio.app.Objects.SettingsObj;
import com.norvalio.app.Objects.catObject;
import com.norvalio.app.Objects.qObject;
import com.norvalio.app.Utilities.Stream;

import java.util.ArrayList;

import me.grantland.widget.AutofitHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class MainActivity extends AppCompatActivity {

    /**
     * Source of the question posts that getPosts parses into qObjectArray.
     */
    public String getPostsURL = "http://questions.example/wp/?json=get_posts&count=-1";
    /**
     * Posts tagged opentext; getOpenText uses only the first post's content as the welcome text.
     */
    private String getOpenTextURL = "http://questions.example/wp/?json=get_tag_posts&tag_slug=opentext";
    private boolean Status = true;
    /**
     * Static, so every user of the class sees one list. It is cleared and refilled only when a
     * response parses as an object with a posts array; otherwise the old contents stay.
     */
    public static ArrayList<qObject> qObjectArray = new ArrayList<>();
    private JSONObject SettingsJSONObj;
    private TextView continueTxt, bodyText;
    private Intent whereFrom;
    private LinearLayout splash;
    private SettingsObj settingsObject;
    private SharedPreferences Preferences;
    private SharedPreferences.Editor PreferencesEdtior;
    /**
     * Fallback welcome text, shown until getOpenText has committed a downloaded version under
     * openingText.
     */
    private String openTextDef =
            "ברוכים הבאים לאפליקציית צב ראשון, אפליקציה הנותנת שירות חינמי לחלוטין בהכנה לצו הראשון.\n" +
            "האפליקציה כוללת שאלות לתרגול, מבחנים לדוגמא עם זמן וכמובן הסברים ושיטות לפתרון.\n" +
            "ככל שתשקיעו, תתרגלו, ותכירו תרגילים שונים הסיכוי שלכם להצליח גבוה יותר!\n" +
            "ככל שנתוני האיכות שלכם יהיו גבוהים יותר, סיכוייכם להגיע לתפקיד איכותי ומשמעותי בצהל גבוה יותר!\n" +
            "מטרתנו היא לגרום לכם, הנבחנים בצו הראשון להצליח כמה שאפשר בצו הראשון על ידי תרגול והכרה מקרוב של מבנה השאלות, התרגילים, וסוגי השאלות הנשאלות בצו הראשון.\n" +
            "באפליקציה יש סוגים שונים של שאלות ושאלות רבות ומגוונות, חשוב לנו להדגיש כי כל השאלות אשר נמצאות באפליקציה נכתבו על ידי צוות האפליקציה והן מותאמות לשאלות הנשאלות בצו הראשון.\n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        // The reader and the editor open the same private preferences file, so text committed by
        // getOpenText is what later launches read back.
        Preferences = getApplicationContext().getSharedPreferences("TzavRishonSettings", MODE_PRIVATE);
        PreferencesEdtior = getApplicationContext().getSharedPreferences("TzavRishonSettings", MODE_PRIVATE).edit();
        splash = (LinearLayout) findViewById(R.id.splashScreen);
        splash.setVisibility(View.VISIBLE);
        bodyText = (TextView) findViewById(R.id.bodyText);
        continueTxt = (TextView) findViewById(R.id.continueTxt);
        //check if came from main-activity
        whereFrom =  getIntent();
        //get actual options from main activity and listen options
        if (getIntent().getExtras() != null)
        {
            // Bundle.getBoolean returns false for a missing key, so extras without this flag take
            // the download path.
            if (whereFrom.getExtras().getBoolean("cameFromMain"))
            {
                // Nothing is downloaded here; the existing static list is kept as it is.
                splash.setVisibility(View.GONE);
                //set text
                bodyText = (TextView) findViewById(R.id.bodyText);
                bodyText.setText(Preferences.getString("openingText", openTextDef));
            }
            //case no objects - get them.
            else
            {
                //set text
                bodyText = (TextView) findViewById(R.id.bodyText);
                // On this path the splash stays visible without the fade-in, and the opening text
                // is not refreshed. getPosts still ends with SplashControl(false), which removes
                // the splash.
                bodyText.setText(Preferences.getString("openingText", openTextDef));
                new getPosts().execute(getPostsURL);
            }
        }
        //if no extras enter - create new objects.
        else
        {
            // First launch: fade the splash in and start both downloads; only getOpenText updates
            // bodyText and the stored text.
            splash.setVisibility(View.VISIBLE);
            SplashControl(true);
            new getPosts().execute(getPostsURL);
            new getOpenText().execute(getOpenTextURL);
        }

        continueTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cameFromMain true is the extra that onCreate checks to skip the splash and the
                // download if this activity is started with it.
                Intent i = new Intent(getApplicationContext(), preExamActivity.class);
                i.putExtra("cameFromMain",true);
                startActivity(i);
            }
        });

    }

    /**
     * With b true, it fades the splash in over 2.5 s. With b false, it schedules the exit: a
     * fade-out from 4 s, GONE at 5 s, and the main layout slide-in at 5 s. Both values also slide
     * in the welcome and continue texts at 5.4 s. All delays count from this call.
     */
    private void SplashControl(boolean b) {

        LinearLayout splash = (LinearLayout) findViewById(R.id.splashScreen);

        if (b)
        {
            Toast.makeText(getApplicationContext(), "Loading..", Toast.LENGTH_SHORT).show();
            ViewAnimator
                    .animate(splash)
                    .duration(2500)
                    .fadeIn()
                    .start();

        }
        else if (!b){
//hide splash screen

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    LinearLayout splash = (LinearLayout) findViewById(R.id.splashScreen);
                    ViewAnimator
                            .animate(splash)
                            .duration(1500)
                            .fadeOut()
                            .start();
                }
            };

            // The fade runs from 4 s to 5.5 s after the call, while HideSplash sets GONE at 5 s,
            // so the splash disappears during the last half second of the fade.
            new Handler().postDelayed(runnable, 4000);

            //remove splash from the layout
            Runnable HideSplash = new Runnable() {
                @Override
                public void run() {
                    LinearLayout layout = (LinearLayout) findViewById(R.id.splashScreen);
                    layout.setVisibility(View.GONE);
                }
            };

            //run hide runnable
            Handler handler = new Handler();
            handler.postDelayed(HideSplash, 5000);

            //show main content pane
            Runnable animMain = new Runnable() {
                @Override
                public void run() {
                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
                    // GONE and VISIBLE are set in the same UI-thread callback around start(), so
                    // no frame is drawn between them.
                    mainLayout.setVisibility(View.GONE);
                    ViewAnimator
                            .animate(mainLayout)
                            .duration(1500)
                            .slideLeft()
                            .start();
                    mainLayout.setVisibility(View.VISIBLE);
                }
            };

            Handler handler2 = new Handler();
            // Same 5 s delay as HideSplash on the same main looper, posted after it, so the splash
            // is removed before the main layout slides in.
            handler2.postDelayed(animMain, 5000);


        }

            Runnable welcomeTextAnim = new Runnable() {
                @Override
                public void run() {
                    TextView welcomeTXT = (TextView) findViewById(R.id.welcomeText);
                    TextView continueTxt = (TextView) findViewById(R.id.continueTxt);
                    ViewAnimator
                            .animate(welcomeTXT)
                            .duration(1500)
                            .slideRight()
                            .start();
                    ViewAnimator
                            .animate(continueTxt)
                            .duration(1500)
                            .slideLeft()
                            .start();


                    }
                };

            // Runs for both values of b; when b is false it fires 400 ms after the splash is set
            // to GONE.
            new Handler().postDelayed(welcomeTextAnim, 5400);

        }


    //download questions from the site.
    private class getPosts extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {

            // Runs off the UI thread; the raw response text is handed to onPostExecute.
            return Stream.downloadSource(params[0]);

        }

        @Override
        protected void onPostExecute(String s) {

            try {
                // A response that is not an object with a posts array goes to the outer catch.
                // That path shows an error toast, leaves the list untouched, and still closes the
                // splash.
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("posts");
                qObjectArray.clear();
                // parse post.
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A post is added only after all its required fields are read, so a post that
                    // fails part way never reaches the list.
                    try {
                    //create new object
                    qObject question = new qObject();
                    //get json post
                    JSONObject postJSON = jsonArray.getJSONObject(i);
                    JSONObject customJSon = postJSON.getJSONObject("custom_fields");
                    JSONArray catgJson = postJSON.getJSONArray("categories");
                    //if equals to a general question.
                    JSONObject jsonObjectCatg = catgJson.getJSONObject(0);
                    // Only the first category decides the branch. A post with an empty categories
                    // array throws at getJSONObject(0) and is skipped.
                    if (!jsonObjectCatg.getString("title").equals("tuzrani")) {
                        question.id = postJSON.getInt("id");
                        question.url = postJSON.getString("url");
                        question.slug = postJSON.getString("slug");
                        question.title = tagRemove(postJSON.getString("title"));
                        question.content = tagRemove(postJSON.getString("content"));
                        question.category = jsonObjectCatg.getString("title");
                        question.description = customJSon.getString("description");
                        question.description = tagRemove(question.description);
                        question.description = removeChars(question.description);
                        //add different categories
                        for (int l = 0; l < catgJson.length(); l++) {
                            catObject category = new catObject();
                            JSONObject ctObject = catgJson.getJSONObject(l);
                            category.title = ctObject.getString("title");
                            question.categories.add(category);
                        }
                        question.rightAnswer = customJSon.getString("rightanswerrightAnswer");
                        question.rightAnswer = removeChars(question.rightAnswer);
                        //get list of answers
                        String temp = "";
                        // k runs from 1 to 4, so answersArray gets exactly four entries in order.
                        for (int k = 1; k < 5; k++) {
                            temp = customJSon.getString("answer_" + String.valueOf(k));
                            temp = removeChars(temp);
                            question.answersArray.add(temp);
                        }
                    }
                    //if equal to a tuzrani question
                    if (jsonObjectCatg.getString("title").equals("tuzrani")) {
                        question.category = jsonObjectCatg.getString("title");
                        // These fields arrive as JSON-like strings. Stripping backslashes, quotes
                        // and square brackets turns a value such as ["a"] into a. This branch sets
                        // no id, content or categories.
                        String temp = customJSon.getString("imageQuestion ").replaceAll("\\\\", "").replaceAll("\"", "").replaceAll("\\[", "").replaceAll("\\]", "");
                        question.imgURL = temp;
                        question.title = tagRemove(postJSON.getString("title"));
                        question.url = postJSON.getString("url");
                        question.slug = postJSON.getString("slug");
                        question.rightAnswer = customJSon.getString("rightanswerrightAnswer");
                        question.rightAnswer = question.rightAnswer.replaceAll("\"","");
                        question.rightAnswer = question.rightAnswer.replaceAll("\\[","");
                        question.rightAnswer = question.rightAnswer.replaceAll("\\]","");
                        for (int k = 1; k < 5; k++) {
                            temp = customJSon.getString("answer_" + String.valueOf(k));
                            temp = temp.replaceAll("\\\\", "");
                            temp = temp.replaceAll("\"", "");
                            temp = temp.replaceAll("\\[", "");
                            temp = temp.replaceAll("\\]", "");
                            question.answersArray.add(temp);
                        }
                    }
                    // For text questions this repeats the earlier description with the same
                    // cleaning order, so the result is unchanged. For tuzrani posts, a missing
                    // field gives the literal string null instead of dropping the post.
                    try{
                        question.description = removeChars(tagRemove(customJSon.getString("description")));
                    }
                    catch(JSONException ex){
                        question.description = "null";
                    }
                    qObjectArray.add(question);
                    } catch (JSONException e) {
                        //a post without the question's fields is skipped, the rest still load.
                    }
                }

            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "ERROR",Toast.LENGTH_LONG).show();
            }
            Log.d("Devtestb", String.valueOf(qObjectArray.size()));
            // Reached both after a parsed list and after the JSON error toast, so the splash exit
            // is scheduled either way.
            SplashControl(false);
        }
    }
    //parse text from html tags.
    public static String tagRemove(String html) {
        // Jsoup's text() returns the visible text with entities decoded and whitespace normalized,
        // so line breaks inside the HTML become single spaces.
        return Jsoup.parse(html).text();
    }
    //clear string from flaws.
    public String removeChars( String s){
        // The first two patterns match a literal backslash followed by r or n, not real line
        // breaks. Then every remaining backslash, quote and square bracket goes, then some
        // leftover closing span and p tags. Example: "a\nb", written with a literal backslash,
        // becomes ab.
        String temp = s.replaceAll("\\\\r","");
        temp = temp.replaceAll("\\\\n","");
        temp = temp.replaceAll("\\\\","");
        temp = temp.replaceAll("\"","");
        temp = temp.replaceAll("\\[","");
        temp = temp.replaceAll("\\]","");
        temp = temp.replaceAll("</span>","");
        temp = temp.replaceAll("<span/>","");
        temp = temp.replaceAll("</spa>","");
        temp = temp.replaceAll("<spa/>","");
        temp = temp.replaceAll("</p>", "");
        return temp;

    }
    private class getOpenText extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            // Same download helper as getPosts; the result is parsed on the UI thread.
            return Stream.downloadSource(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // Only the first post is used. An empty array or a malformed response throws, and
                // the empty catch leaves the stored or default text in place.
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("posts");
                JSONObject postJSON = jsonArray.getJSONObject(0);
                String temp = postJSON.getString("content");
                bodyText.setText(removeChars(tagRemove(temp)));
                //put text inside the app-preferences
                PreferencesEdtior.putString("openingText", bodyText.getText().toString()).commit();
                // AutofitHelper scales the text size down so longer downloaded text fits the view.
                AutofitHelper.create(bodyText);
                ViewAnimator.animate(bodyText)
                        .duration(2500)
                        .fadeIn()
                        .start();

            } catch (JSONException e) {

            }
        }
    }



}
