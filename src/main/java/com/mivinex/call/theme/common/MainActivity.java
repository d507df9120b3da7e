/*
 * Activity that only shows the activity_main layout when it is created; it holds no state or
 * logic.
 */
package com.mivinex.call.theme.common;

import android.app.Activity;
import android.os.Bundle;

import com.mivinex.call.theme.R;

public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

}
