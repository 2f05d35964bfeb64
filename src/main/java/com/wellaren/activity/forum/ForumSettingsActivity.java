package com.wellaren.activity.forum;

import android.app.Activity;

/** A screen of the larger program; the account screen opens it with its extras. */
public class ForumSettingsActivity extends Activity {
}
