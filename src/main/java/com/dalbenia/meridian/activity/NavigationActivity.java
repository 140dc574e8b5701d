package com.dalbenia.meridian.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that the two screens here open; its content lies outside this part of the app.
 */
public class NavigationActivity extends AppCompatActivity
{
}
