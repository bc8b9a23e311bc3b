/*
 * Shows a modal message dialog with close, cancel and done controls. Close and cancel dismiss it
 * and set DoraemonApplication.locationDialogDismissed. Done starts the Intent given to the
 * constructor from the stored context, then dismisses without setting that flag. Back and outside
 * taps do not dismiss it.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;

public class LocationDialog extends DoraemonDialog{
    private View dialogView;
    private ImageView closeIcon;
    private Button cancelButton;
    private Button doneButton;
    private TextView messageView;
    private String messageText;
    Intent intent;
    /**
     * Kept so startActivity runs on the context passed in, not on the dialog's own context.
     */
    Context context;
    public LocationDialog(Context context, String message, Intent intent) {

        super(context);
        messageText = message;
        this.intent = intent;
        this.context = context;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The views exist only after onCreate, so bindViews must run after setContentView.
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.location_dialog_layout, null, false);
        setContentView(dialogView);
        setCancelable(false);
        bindViews(dialogView);
    }

    private void bindViews(View v) {
        closeIcon = (ImageView) v.findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationDialog.this.dismiss();
                DoraemonApplication.locationDialogDismissed = true;

            }
        });
        cancelButton = (Button) v.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationDialog.this.dismiss();
                DoraemonApplication.locationDialogDismissed = true;

            }
        });
        doneButton = (Button) v.findViewById(R.id.done);
        // Unlike close and cancel, done leaves the dismissed flag unchanged.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(intent);
                LocationDialog.this.dismiss();

            }
        });
        messageView = (TextView) v.findViewById(R.id.message);
        messageView.setText(messageText);
    }

}
