package com.lorrarex.doraemon.customview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrarex.doraemon.R;

/**
 * The location dialog of the activation screen. Done opens the settings screen for a result
 * (request code 1), so the activity checks the location sources again when the user comes back.
 */
public class ActivateLocationDialog extends LocationDialog {

    private final Activity activity;

    public ActivateLocationDialog(Activity activity, String message, Intent intent) {
        super(activity, message, intent);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivityForResult(intent, 1);
                dismiss();
            }
        });
    }
}
