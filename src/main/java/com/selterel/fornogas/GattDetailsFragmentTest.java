package com.selterel.fornogas;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class GattDetailsFragmentTest extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // No layout is set, so tapping the notification shows nothing.
        super.onCreate(savedInstanceState);
        // Target of the timer notifications; closes right away
        finish();
    }
}
