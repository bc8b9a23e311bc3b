/*
 * Dialog that lets the user rename a square. setNewName and setMessage may be called before or
 * after onCreate: they store their values and update views only once those views exist, and
 * onCreate applies the stored values. Done dismisses when the text is unchanged and warns when it
 * is too long. Otherwise it strips newlines, sends a rename request and dismisses without waiting;
 * on success it updates the overview's custom name and posts a RenameSquareEvent. A touch outside
 * the content box also dismisses.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.ChangeAreaNameRequest;
import com.lorrarex.doraemon.api.model.response.AreaName;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.event.RenameSquareEvent;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class RenameSquareDialog extends DoraemonDialog{
    /**
     * newName holds the latest text; originalName is the value given to setNewName and is compared
     * on done.
     */
    String newName;
    Context context;
    Overview overview;
    EditText squareNameEdit;
    View contentDialog;
    String originalName;
    private TextView messageView;
    private ButtonFlat doneButton;
    private ButtonFlat cancelButton;
    private View clearButton;
    private View menuBody;
    private String message;

    /**
     * The context is later cast to BaseActivity for the length warning, so the long-name path
     * needs an Activity of that type.
     */
    public RenameSquareDialog(Context context, Overview overview) {
        super(context);
        this.context = context;
        this.overview = overview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rename_square_dialog);
        contentDialog = findViewById(R.id.content_dialog);
        messageView = (TextView) findViewById(R.id.message);
        clearButton = findViewById(R.id.clear);
        doneButton = (ButtonFlat) findViewById(R.id.done);
        cancelButton = (ButtonFlat) findViewById(R.id.cancel);
        squareNameEdit = (EditText) findViewById(R.id.square_name_edit);
        squareNameEdit.setTypeface(FontsUtils.getTextTypeface());
        messageView.setTypeface(FontsUtils.getTextTypeface());
        squareNameEdit.setTypeface(FontsUtils.getTitleTypeface());
        menuBody = findViewById(R.id.menu_body);
        // A touch left, right, above or below contentDialog's bounds dismisses the dialog.
        // Returning false leaves the touch unconsumed.
        menuBody.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getX() < contentDialog.getLeft() ||
                        event.getX() > contentDialog.getRight() ||
                        event.getY() > contentDialog.getBottom() ||
                        event.getY() < contentDialog.getTop()){
                    dismiss();
                }
                return false;
            }
        });
        // Applies the message and name stored by setters that ran before onCreate.
        showMessage(message);
        squareNameEdit.setText(newName);
        // Places the cursor after the text, at 4 for "Home"; the guard skips a null or empty name.
        if(!TextUtils.isEmpty(newName)) {
            squareNameEdit.setSelection(newName.length());
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                newName = squareNameEdit.getText().toString();
                // getText().toString() is never null here. If setNewName was never called,
                // originalName is null and this test is false.
                if (newName.equals(originalName)){
                    dismiss();
                }else if(com.lorrarex.doraemon.util.TextUtils.getLength(newName) > 24){
                    WarnToast.showToast((BaseActivity) context, R.drawable.alarm, context.getString(R.string.rename_length_too_long_toast_note), context.getString(R.string.rename_length_too_long_toast_text), null, WarnToast.ToastType.WARN);
                } else{
                    // Newlines are removed after the length check, so the check counted them.
                    newName = newName.replaceAll("\n","");
                    // The request carries the overview's tile, the new name and the device id; the
                    // callback can run after the dismiss below.
                    DataClient.changeAreaName(new ChangeAreaNameRequest(overview.getTile(),newName, UDIDUtils.getUDID()), new DataCallback<AreaName>() {
                        @Override
                        public void onSuccess(AreaName areaName) {
                            MobclickAgent.onEvent(DoraemonApplication.getInstance(),"rename_tile");
                            // Mutates the shared overview before posting it, so subscribers see
                            // the new custom name.
                            overview.setCustomName(newName);
                            EventBus.getDefault().post(new RenameSquareEvent(overview));
                        }

                        @Override
                        public void onFailure(FailResponse failResponse) {
                            // On failure only a toast appears; the overview keeps its old name.
                            Toast.show(getContext(), getContext().getText(R.string.rename_error), 0);
                        }
                    });
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                dismiss();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties only the field; newName changes on the next done.
                squareNameEdit.setText("");
            }
        });
    }

    /**
     * Sets both names, so text left unchanged and confirmed with done just dismisses the dialog.
     */
    public void setNewName(String name){
        newName = name;
        originalName = name;
        if (squareNameEdit != null){
            updateEditText(name);
        }
    }

    private void updateEditText(String name) {
        squareNameEdit.setText(name);

    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            showMessage(message);
        }
    }


    /**
     * Hides the message view entirely for null or empty text instead of showing a blank line.
     */
    private void showMessage(String text) {
        if (!TextUtils.isEmpty(text)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(text);
        }else{
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        // Dialog.show() runs onCreate on the first show, so contentDialog and menuBody are set
        // before the animations start.
        super.show();
        contentDialog.startAnimation(AnimationUtils.loadAnimation(this.context,R.anim.dialog_main_show_amination));
        menuBody.startAnimation(AnimationUtils.loadAnimation(this.context,R.anim.dialog_root_show_amin));
    }

}
