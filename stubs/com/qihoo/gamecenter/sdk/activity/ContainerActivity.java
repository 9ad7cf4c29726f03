/*
 * Stand-in for the 360 game SDK's UI activity (com.qihoo.gamecenter.sdk.activity.ContainerActivity).
 * The 360 screens are not rebuilt: Matrix answers every call itself, so this activity closes at once.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

public class ContainerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
