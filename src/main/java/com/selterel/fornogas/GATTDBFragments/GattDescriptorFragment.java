package com.selterel.fornogas.GATTDBFragments;

import android.support.v4.app.Fragment;

/**
 * A screen that HomePageActivity's Back handling tests for; nothing shows it.
 */
public class GattDescriptorFragment extends Fragment {
}
