/*
 * Holds rating-prompt and run-status flags; toString writes them as JSON with the five keys
 * upDateSettings reads back.
 */
package com.norvalio.app.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsObj {

    public boolean rate_us_never = false;
    public boolean rate_us_nextime = false;
    public boolean appStatus_stop = false;

    public boolean appStatus_first_run = true;
    /**
     * Stays -1 until upDateSettings or a copy sets it.
     */
    public int appStatus_run_count = -1;


    public String toString() {
        return "{\"rate_us_never\":" + rate_us_never + ",\"appStatus_first_run\":" + appStatus_first_run + ",\"appStatus_run_count\":" + appStatus_run_count + ",\"rate_us_nextime\":" + rate_us_nextime + ",\"appStatus_stop\":" + appStatus_stop + "}";
    }

    /**
     * A missing or mistyped key throws at that step, so earlier fields keep new values, later ones
     * keep old ones, and the error is only printed.
     */
    public void upDateSettings(JSONObject jsonObject) {
        try {
            this.rate_us_nextime = jsonObject.getBoolean("rate_us_nextime");
            this.rate_us_never = jsonObject.getBoolean("rate_us_never");
            this.appStatus_stop = jsonObject.getBoolean("appStatus_stop");
            this.appStatus_first_run = jsonObject.getBoolean("appStatus_first_run");
            this.appStatus_run_count = jsonObject.getInt("appStatus_run_count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An ordinary method, not a constructor: copies every field from the argument into this and
     * returns the argument.
     */
    public SettingsObj SettingsObj(SettingsObj settingsObject){
        this.rate_us_nextime = settingsObject.rate_us_nextime;
        this.appStatus_stop = settingsObject.appStatus_stop;
        this.rate_us_never = settingsObject.rate_us_never;
        this.appStatus_first_run = settingsObject.appStatus_first_run;
        this.appStatus_run_count = settingsObject.appStatus_run_count;
        return settingsObject;
    }

}
