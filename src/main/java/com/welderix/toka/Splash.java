/*
 * Shows the splash layout for about two seconds on a background thread, then opens Main for a
 * logged-in user whose validated flag is "1" and Inicio otherwise, closing itself either way.
 */
package com.welderix.toka;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Splash extends Activity
{
    protected boolean active = true;
    protected int splashTime = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        Thread splashTread = new Thread()
        {
            public void run()
            {
                int waited = 0;
                try
                {
                    // Sleeps in 100 ms steps, so 2000 ms takes 20 iterations; clearing active ends
                    // the loop at the next check.
                    while (active && (waited < splashTime))
                    {
                        sleep(100);
                        if (active) waited += 100;
                    }
                }
                catch (InterruptedException e) { }
                finally
                {
                    // Runs from finally, so an interrupt also opens the next screen unless the
                    // activity is already finishing.
                    if (!isFinishing()) openApp();
                }
            }
        };
        splashTread.start();
    }

    private void openApp()
    {
        if(SaveSharedPreference.getUserStatusLogin(getApplicationContext())) {
            if(SaveSharedPreference.getUserValidado(getApplicationContext()).equals("1")) {
                startActivity(new Intent(this, Main.class));
            } else {
                startActivity(new Intent(this, Inicio.class));
            }
        } else {
            startActivity(new Intent(this, Inicio.class));
        }
        finish();
    }
}
