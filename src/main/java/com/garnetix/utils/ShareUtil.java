/*
 * Shows a share sheet anchored at the bottom of the screen. Two of its buttons send a web link to
 * WeChat friends or to WeChat Moments through the Umeng ShareAction API, and a third button closes
 * the sheet. shareDialog stores the activity, the inflated view, the dialog and the button views
 * in static fields. Each call therefore replaces the previous values, and the shared callback and
 * the cancel handler act on whatever the latest call stored. A single shareListener instance
 * serves both buttons: it shows a toast on success and logs errors and cancellations. Each button
 * sets its own fixed title and description around the caller's url and thumbnail img.
 */
package com.garnetix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetix.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareUtil {
    static TextView tv_wechat;
    static TextView tv_wxcircle;
    static TextView tv_cancle_share;
    /**
     * Assigned on every shareDialog call. shareListener reads it for the success toast, so the
     * toast uses the activity that opened the sheet most recently.
     */
    private static Activity context;
    /**
     * Holds the most recent dialog. The cancel button dismisses whatever this field holds at the
     * moment of the click.
     */
    private static Dialog dialog;
    private static View view;
    //分享回调
    private static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context.getBaseContext(), "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.i("ShareUtil", "分享失败" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i("ShareUtil", "分享取消");
        }
    };

    public static void shareDialog(final Activity activity, final String url, String title, String content, final String img) {
        // Must be set before any share starts, so that shareListener has an activity for its
        // toast.
        context = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.share_dialog, null);
        tv_wechat = view.findViewById(R.id.tv_wechat);
        tv_wxcircle = view.findViewById(R.id.tv_wxcircle);
        tv_cancle_share = view.findViewById(R.id.tv_cancle_share);
        //分享好友
        tv_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("ShareUtil", "分享至微信好友");
                // A new UMWeb and ShareAction are built on each click, so every share starts fresh
                // from the url and img captured by this call.
                UMWeb web = new UMWeb(url);
                web.setTitle("神盾货的，让赚钱更容易");
                web.setDescription("城市智能推送，告别路边趴活，每日上万订单，抢单随你喜欢");
                UMImage image = new UMImage(activity, img);
                web.setThumb(image);  //缩略图
                ShareAction shareAction = new ShareAction(activity);
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
            }
        });
        //分享朋友圈
        tv_wxcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("ShareUtil", "分享至微信朋友圈");
                UMWeb web = new UMWeb(url);
                web.setTitle("每日上万订单，抢单随你喜欢！神盾货的，让赚钱更容易");
                web.setDescription("每日上万订单，抢单随你喜欢！神盾货的，让赚钱更容易");
                UMImage image = new UMImage(activity, img);
                web.setThumb(image);
                ShareAction shareAction = new ShareAction(activity);
                // Same flow as the friends button, but it targets WEIXIN_CIRCLE and uses one
                // combined line for both the title and the description.
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
            }
        });

        tv_cancle_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialog is assigned further down in this method. Clicks can only arrive after
                // show(), and by then the field is set.
                dialog.dismiss();
            }
        });
        //创建dialog
        dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 获取Window的LayoutParams
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Offsetting the window down by the full height of the activity's display places the sheet
        // at the bottom. The width and height below make it span the screen width at its content
        // height.
        wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();


    }

}
