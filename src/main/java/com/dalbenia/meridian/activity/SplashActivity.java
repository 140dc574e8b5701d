/*
 * A launcher screen that at once starts LoginActivity with extra From set to "FromSplash" and then
 * finishes itself, so Back from the login does not return here.
 */
package com.dalbenia.meridian.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: opens the login screen as a fresh start.
 */
public class SplashActivity extends AppCompatActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("From", "FromSplash");
        startActivity(loginIntent);
        finish();
    }
}
