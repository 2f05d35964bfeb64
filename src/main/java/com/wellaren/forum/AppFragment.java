package com.wellaren.forum;

import android.app.Fragment;

/** The base of the app's screens. */
public abstract class AppFragment extends Fragment {
}
