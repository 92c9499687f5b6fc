package com.norvalio.app.Utilities;

//the exam's countdown: Android's timer, ticking onTick until onFinish.
public abstract class CountDownTimer extends android.os.CountDownTimer {

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
