package com.selterel.fornogas.CommonFragments;

import android.support.v4.app.Fragment;

/**
 * A screen that HomePageActivity's Back handling tests for; nothing shows it.
 */
public class ProfileControlFragment extends Fragment {
}
