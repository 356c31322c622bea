package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * A screen of the larger program that this app is part of; only declared here.
 */
public class ForumSettingsActivity extends AppCompatActivity {
}
