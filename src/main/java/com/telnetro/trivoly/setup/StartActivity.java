/*
 * Entry screen: tapping the lets-go view starts SetupActivity and finishes this activity, so Back
 * from setup does not return here. The base context is wrapped with Calligraphy like the setup
 * screens.
 */
package com.telnetro.trivoly.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.telnetro.trivoly.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        findViewById(R.id.lets_go).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lets_go:
                // The switch only handles the lets_go id, the one view given this listener in
                // onCreate.
                startActivity(new Intent(this, SetupActivity.class));
                finish();
                break;
        }
    }
}
