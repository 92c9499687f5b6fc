/*
 * Main menu that launches each practice exam and decides when to show a rate-the-app dialog.
 * onCreate animates the buttons, loads a banner ad and, only when started with the boolean extra
 * "cameFromMain", runs setSetting. setSetting keeps a launch counter and a settings JSON string in
 * the "TzavRishonSettings" preferences and calls showPopUp depending on the rate_us_never and
 * rate_us_nextime flags. The dialog's buttons set those flags and write the settings string back,
 * so the next setSetting call sees them. onClick sends each exam button to examActivity or
 * kolelActivity with a "which" string.
 */
package com.norvalio.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norvalio.app.Objects.SettingsObj;

import org.json.JSONException;
import org.json.JSONObject;

public class preExamActivity extends AppCompatActivity {
    private Button avantNikraBTN,oraotBTN,truzarniBTN,mathBTN,miloliBTN,kolelBTN;
    private TextView backTXT,title;
    private Intent whereFrom;
    private AdView mAdView;
    private AdRequest adRequestBanner;
    private SettingsObj settingsObject;
    /**
     * Private preferences file holding "runCount" and "settingsJsonObject"; the dialog handlers
     * reopen the same file by name.
     */
    private SharedPreferences Preferences;
    private SharedPreferences.Editor PreferencesEdtior;
    private JSONObject SettingsJSONObj;
    private String statusURL = "http://status.example/wp/app.txt";
    /**
     * Launch counter, loaded from and saved to "runCount" by setSetting.
     */
    private int runCount = 0;
    private boolean Status = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pre_exam);

        mathBTN = (Button) findViewById(R.id.math_btn);
        truzarniBTN = (Button) findViewById(R.id.truzarni_btn);
        avantNikraBTN = (Button) findViewById(R.id.avant_nikra_btn);
        oraotBTN = (Button) findViewById(R.id.oraot_btn);
        miloliBTN = (Button) findViewById(R.id.miloli_btn);
        kolelBTN = (Button) findViewById(R.id.kolel_btn);
        backTXT = (TextView) findViewById(R.id.backTXT);
        title = (TextView) findViewById(R.id.title);
        mAdView = (AdView) findViewById(R.id.adView);
        adRequestBanner = new AdRequest.Builder().build();
        mAdView.loadAd(adRequestBanner);



        // All eight views animate for 2000 ms, with the exam buttons alternating left and right
        // slides.
        ViewAnimator
                .animate(mathBTN).duration(2000)
                .slideLeft()
                .start();


        ViewAnimator
                .animate(truzarniBTN).duration(2000)
                .slideRight()
                .start();
        ViewAnimator
                .animate(avantNikraBTN).duration(2000)
                .slideLeft()
                .start();
        ViewAnimator
                .animate(oraotBTN).duration(2000)
                .slideRight()
                .start();
        ViewAnimator
                .animate(miloliBTN).duration(2000)
                .slideLeft()
                .start();
        ViewAnimator
                .animate(kolelBTN).duration(2000)
                .slideRight()
                .start();
        ViewAnimator
                .animate(backTXT).duration(2000)
                .slideRight()
                .start();
        ViewAnimator
                .animate(title).duration(2000)
                .tada()
                .start();


        Preferences = getSharedPreferences("TzavRishonSettings", MODE_PRIVATE);
        PreferencesEdtior = Preferences.edit();
        whereFrom = getIntent();

        // The rating logic runs only when the caller sets "cameFromMain" to true; a plain launch
        // or one from the results screen skips it.
        if(getIntent().getExtras() != null) {
            if(whereFrom.getExtras().getBoolean("cameFromMain")){
                setSetting();
            }
        }

    }

    /**
     * Updates the launch counter and decides whether to show the rating dialog, then saves both
     * values.
     */
    private void setSetting(){
        // No stored settings means a first run: a new SettingsObj is saved, the counter becomes 1
        // and the dialog is shown right away.
        if(Preferences.getString("settingsJsonObject",null) == null) {
            settingsObject = new SettingsObj();
            settingsObject.appStatus_first_run = false;
            runCount++;
            PreferencesEdtior.putInt("runCount", runCount).commit();
            PreferencesEdtior.putString("settingsJsonObject",settingsObject.toString()).commit();
            showPopUp();


        }else{
            //its not the first time that the app runs.
            try {
                settingsObject = new SettingsObj();

                // The stored count is read and incremented for this launch before the rules below
                // are applied.
                runCount = Preferences.getInt("runCount",0);
                SettingsJSONObj = new JSONObject(Preferences.getString("settingsJsonObject",null));
                runCount ++;

            } catch (JSONException e) {
            }
            // The in-memory flags are refreshed from the stored JSON before they are tested.
            settingsObject.upDateSettings(SettingsJSONObj);
            if(!settingsObject.rate_us_never){
                // Example: a stored 6 becomes 7 and resets to 0; if rate_us_nextime is set the
                // dialog shows and the count saves as 1, otherwise it saves as 0 with no dialog.
                if(runCount >= 7) {
                    runCount = 0;
                    if (settingsObject.rate_us_nextime) {
                        showPopUp();
                        runCount++;
                    }
                }else {
                    // Below 7 the dialog shows on every launch until a choice is made; example: a
                    // stored 2 becomes 3, the dialog shows, and 4 is saved.
                    if ((!settingsObject.rate_us_never) & (!settingsObject.rate_us_nextime)) {
                        showPopUp();
                        runCount++;
                    }
                }
            }

        }
        // Runs on both paths, so the counter and settings are rewritten on every call.
        PreferencesEdtior.putInt("runCount",runCount).commit();
        PreferencesEdtior.putString("settingsJsonObject",settingsObject.toString()).commit();
    }

    /**
     * The five examActivity buttons pass different "which" strings that pick the exam; kolel_btn
     * opens kolelActivity instead.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backTXT:
                // Returns to MainActivity with "cameFromMain" set to true.
                Intent changer = new Intent(getApplicationContext(), MainActivity.class);
                changer.putExtra("cameFromMain",true);
                startActivity(changer);
                break;
            case R.id.math_btn:
                Toast.makeText(getApplicationContext(), "Loading..", Toast.LENGTH_SHORT).show();
                changer = new Intent(getApplicationContext(), examActivity.class);
                changer.putExtra("which","math");
                startActivity(changer);
                break;
            case R.id.truzarni_btn:
                Toast.makeText(getApplicationContext(), "Loading..", Toast.LENGTH_SHORT).show();
                changer = new Intent(getApplicationContext(), examActivity.class);
                changer.putExtra("which","tuzrani");
                startActivity(changer);
                break;case R.id.avant_nikra_btn:
                Toast.makeText(getApplicationContext(), "Loading..", Toast.LENGTH_SHORT).show();
                changer = new Intent(getApplicationContext(), examActivity.class);
                changer.putExtra("which","avanatNikra");
                startActivity(changer);
                break;
            case R.id.oraot_btn:
                Toast.makeText(getApplicationContext(), "Loading..", Toast.LENGTH_SHORT).show();
                changer = new Intent(getApplicationContext(), examActivity.class);
                changer.putExtra("which","question");
                startActivity(changer);
                break;
            case R.id.miloli_btn:
                Toast.makeText(getApplicationContext(), "Loading..", Toast.LENGTH_SHORT).show();
                changer = new Intent(getApplicationContext(), examActivity.class);
                changer.putExtra("which","miluoli");
                startActivity(changer);
                break;
            case R.id.kolel_btn:
                Toast.makeText(getApplicationContext(), "Loading..", Toast.LENGTH_SHORT).show();
                changer = new Intent(getApplicationContext(), kolelActivity.class);
                changer.putExtra("which","kolel");
                startActivity(changer);
                break;


        }
    }

    /**
     * Shows the custom rate dialog; each button sets a flag on settingsObject, which setSetting
     * must have created first, and saves it.
     */
    private void showPopUp() {
        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.rate_dialog);

        alertDialog.show();

        //setting the dialog button's
        Button dismissBtn = (Button) alertDialog.findViewById(R.id.dismiss);
        Button nextime = (Button) alertDialog.findViewById(R.id.nextime);
        Button goRate = (Button) alertDialog.findViewById(R.id.goRate);

        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Dismiss" sets rate_us_never, which stops setSetting from ever showing the
                // dialog again.
                Preferences = getApplicationContext().
                        getSharedPreferences("TzavRishonSettings", MODE_PRIVATE);
                PreferencesEdtior = getApplicationContext().
                        getSharedPreferences("TzavRishonSettings", MODE_PRIVATE).
                        edit();

                settingsObject.rate_us_never = true;
                settingsObject.SettingsObj(settingsObject);
                PreferencesEdtior.putString("settingsJsonObject",settingsObject.toString()).commit();
                alertDialog.dismiss();

            }
        });

        goRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's store page by package name with a market link, then treats the
                // user as done rating.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" +  getApplicationContext().getPackageName()));
                startActivity(rateIntent);
                settingsObject.rate_us_never = true;
                // The stored string is parsed back into a JSONObject on the next setSetting call,
                // so it is read as JSON.
                PreferencesEdtior.putString("settingsJsonObject",settingsObject.toString()).commit();
                alertDialog.dismiss();
            }
        });

        nextime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences = getApplicationContext().
                        getSharedPreferences("TzavRishonSettings", MODE_PRIVATE);
                PreferencesEdtior = getApplicationContext().
                        getSharedPreferences("TzavRishonSettings", MODE_PRIVATE).
                        edit();

                // "Next time" sets rate_us_nextime, which suppresses the dialog on launches below
                // 7 and lets it return only when the counter reaches 7.
                settingsObject.rate_us_nextime = true;
                settingsObject.SettingsObj(settingsObject);
                PreferencesEdtior.putString("settingsJsonObject",settingsObject.toString()).commit();
                PreferencesEdtior.commit();
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }


}
