package com.wellaren.web;

import android.support.v4.app.Fragment;

/**
 * The support Fragment that the app's module screens extend.
 */
public abstract class BaseFragment extends Fragment {
}
