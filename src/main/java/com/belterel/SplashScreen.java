package com.belterel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity {

    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start new activity here and finish current
        Runnable runnable = new Runnable(){
            public void run() {
                Intent intent = new Intent(getApplicationContext(), TaxiPro.class);
                try {
                    // Delay of 500 ms. An interruption is only printed, and the launch still goes
                    // ahead.
                    Thread.sleep(500);  //some delay here
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                startActivity(intent);
                finish();

            }
        };

        // one thread for the whole splash: a resume within the delay starts no second launch
        if (thread == null) {
            thread = new Thread(runnable);
            thread.start();
        }
    }
}
