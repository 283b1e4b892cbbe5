/*
 * Static helpers that build and show modal prompts. Three of them wrap ReminderDialog with fixed
 * text and map its dialog_ok and dialog_cancle button ids to follow-up actions. One passes the
 * caller's text and listener through unchanged. The last builds a non-cancelable loading dialog
 * that plays an animated GIF. ReminderDialog dismisses itself before it calls its listener, so
 * each listener here only adds the follow-up action. The loading dialog is returned without being
 * shown, so the caller decides when to show it and when to dismiss it.
 */
package com.garnetix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnetix.R;
import com.garnetix.view.ReminderDialog;
import com.bumptech.glide.Glide;
import com.yanzhenjie.permission.Rationale;

public class DialogUtils {
    /**
     * Only cancel finishes the activity; the login button just closes the dialog, because
     * ReminderDialog dismisses on every click.
     */
    public static void showDialogToLogIn(String message, final Context context , final Activity activity){
        // isCanCancle is true, so a touch outside closes the prompt without calling the listener,
        // and the activity stays open in that case.
        new ReminderDialog(context, message, "前去登录", "取消",true, new ReminderDialog.OnReminderClickListener() {
            @Override
            public void onReminderClick(View view) {
                if(view != null){
                    switch (view.getId()){
                        case R.id.dialog_cancle:
                            activity.finish();
                            break;
                    }
                }
            }
        }).show();
    }

    /**
     * 网络连接异常提示是否设置网络
     */
    public static void showDialogToSetWifi(final Context context){
        new ReminderDialog(context, "网络连接异常，是否前去设置？", "确定", "取消",true, new ReminderDialog.OnReminderClickListener() {
            @Override
            public void onReminderClick(View view) {
                if(view != null){
                    switch (view.getId()){
                        case R.id.dialog_ok:
                            //先进行版本判断
                            Intent intent;
                            // SDK_INT above GINGERBREAD_MR1 (API 10) uses the public
                            // wireless-settings action. Older versions name the settings component
                            // directly by its package and class.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            } else {
                                intent = new Intent();
                                intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                            }

                            // The intent is launched from the context passed in, so the settings
                            // screen opens on top of the caller.
                            context.startActivity(intent);
                            break;
                    }
                }
            }
        }).show();
    }

    /**
     * 提示是否再次申请权限
     */
    public static void showDialogAndPermission(final Context context , final Rationale rationale){
        // The dialog is held in a variable so the cancel listener can be attached before show() is
        // called.
        Dialog dialog = new ReminderDialog(context, "您已经拒绝过此权限无法正常使用该功能，是否再次申请？", "确定", "取消",true, new ReminderDialog.OnReminderClickListener() {
            @Override
            public void onReminderClick(View view) {
                if(view != null){
                    switch (view.getId()){
                        case R.id.dialog_ok:
                            // The confirm button resumes the permission request; cancel ends it,
                            // so the caller hears of the refusal.
                            rationale.resume();
                            break;
                        case R.id.dialog_cancle:
                            rationale.cancel();
                            break;
                    }
                }
            }
        });
        // Back or a touch outside ends the request as the cancel button does.
        dialog.setOnCancelListener(d -> rationale.cancel());
        dialog.show();
    }


    /**
     * 显示默认弹出框
     */
    public static void showDialogDefault(String message,String buttonFirstTxt,String buttonSecondTxt,Context context,ReminderDialog.OnReminderClickListener listener){
        // Passes true for isCanCancle, so a touch outside closes the dialog and the caller's
        // listener is not invoked.
        new ReminderDialog(context, message,buttonFirstTxt, buttonSecondTxt,true, listener).show();
    }

    /**
     * Inflates loading_dialog and starts the GIF in its img view. It then sets the dialog_view
     * layout as the content of a transparent-styled dialog at fill-parent size in both directions.
     */
    public static Dialog createLoadingDialog(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        LinearLayout layout = v.findViewById(R.id.dialog_view);
        ImageView img = v.findViewById(R.id.img);
        // 加载动画
        Glide
                .with(context)
                .load(R.drawable.ic_loadimg)
                .asGif()
                .into(img);


        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.transparentLoadDialog);
        loadingDialog.setCancelable(false);// 是否可以按“返回键”消失
        // FILL_PARENT has the same meaning as MATCH_PARENT, so the content fills the dialog
        // window.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

    }
}
