/*
 * Shows the activity_razzil_hp layout and returns true from onCreateOptionsMenu without adding
 * menu items.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class RazzilHqActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razzil_hp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
