/*
 * Two-button prompt dialog. The full constructor stores a message, the confirm and cancel labels,
 * an outside-touch flag and a listener, and onCreate inflates reminder_dialog and applies them. A
 * click on either button dismisses the dialog first and then forwards the clicked view to the
 * listener. A blank label hides its button together with the view whose id is view. The two
 * shorter constructors set only the context and, optionally, the theme.
 */
package com.garnetix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnetix.R;

/**
 * 提醒弹窗
 */
public class ReminderDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnReminderClickListener mListener;
    /**
     * Passed to setCanceledOnTouchOutside in initView. It stays false when one of the shorter
     * constructors is used.
     */
    private boolean isCanCancle;
    private Button bt_ok,bt_cancle;
    private TextView messageText;
    private String message,sureString,cancelString;

    public ReminderDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ReminderDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public ReminderDialog(Context context, String message,String sureString,String cancelString, boolean isCanCancle, OnReminderClickListener mListener) {
        super(context, R.style.manage_order_dialog);
        this.context = context;
        this.mListener = mListener;
        this.message = message;
        this.sureString = sureString;
        this.cancelString = cancelString;
        this.isCanCancle = isCanCancle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_dialog);
        initView();
    }

    private void initView(){
        messageText = findViewById(R.id.dialog_message);
        bt_ok = findViewById(R.id.dialog_ok);
        bt_cancle = findViewById(R.id.dialog_cancle);

        messageText.setText(message);

        bt_ok.setOnClickListener(this);
        bt_cancle.setOnClickListener(this);


        // Labels are trimmed before the emptiness check, so a whitespace-only label such as "  "
        // also hides its button. Hiding either button also hides the shared view with id view.
        if(TextUtils.isEmpty(sureString.trim())){
            bt_ok.setVisibility(View.GONE);
            findViewById(R.id.view).setVisibility(View.GONE);
        }else {
            bt_ok.setText(""+sureString);
        }
        if(TextUtils.isEmpty(cancelString.trim())){
            bt_cancle.setVisibility(View.GONE);
            findViewById(R.id.view).setVisibility(View.GONE);
        }else {
            bt_cancle.setText(""+cancelString);
        }

        ReminderDialog.this.setCanceledOnTouchOutside(isCanCancle);

    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before the callback, so a listener that finishes the activity or opens
        // another dialog runs after this one is already closed.
        dismiss();
        // Only the two button ids reach the listener. The null check lets the dialog be used
        // without any callback.
        switch (v.getId()){
            case R.id.dialog_ok:
            case R.id.dialog_cancle:
                if(mListener != null){
                    mListener.onReminderClick(v);
                }
                break;
        }
    }
    /**
     * Receives the clicked button view. Callers branch on its id, either dialog_ok or
     * dialog_cancle.
     */
    public interface OnReminderClickListener{
        public void onReminderClick(View view);
    }
}
