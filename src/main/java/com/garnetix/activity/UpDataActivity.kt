package com.garnetix.activity

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.NotificationCompat
import android.support.v4.content.FileProvider
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.garnetix.R
import com.garnetix.application.AppApplication
import com.garnetix.base.BaseActivity
import com.garnetix.utils.DialogUtils
import com.garnetix.view.ReminderDialog
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener

import java.io.File

class UpDataActivity : BaseActivity(), View.OnClickListener {
    private var mNotificationManager: NotificationManager? = null
    private var mNotification: Notification? = null
    private val FILE_SEPARATOR = "/"
    private val FILE_PATH = Environment.getExternalStorageDirectory().toString() + FILE_SEPARATOR + "sdhdautoupdate" + FILE_SEPARATOR
    private val FILE_NAME = "autoupdateowner.apk"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_update)
        initView()
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    fun initView() {
        val ivClose = findViewById<ImageView>(R.id.ivClose)
        ivClose.setOnClickListener(this)
        val tvContent = findViewById<TextView>(R.id.tvContent)
        tvContent.text = AppApplication.initConfigModel.result!!.shipperVersionUpdateDesc.replace("\\n", "\n")
        val btnUpDate = findViewById<Button>(R.id.btnUpDate)
        btnUpDate.setOnClickListener(this)
        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        tvVersion.text = "给您惊喜" + AppApplication.initConfigModel.result!!.shipperVersionName
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.ivClose -> {
                // A forced update can only be accepted or the app is exited
                if (AppApplication.initConfigModel.result!!.shipperisForceUpdate.toInt() == 1) {
                    DialogUtils.showDialogDefault("此次升级有较大改动，不升级无法使用！请点击立即升级", "立即升级", "残忍拒绝", this@UpDataActivity, object : ReminderDialog.OnReminderClickListener {
                        override fun onReminderClick(view: View?) {
                            when (view?.id) {
                                R.id.dialog_cancle -> {
                                    AppApplication.getInstance().ExitApp()
                                }
                                R.id.dialog_ok -> {
                                    AndPermission.with(this@UpDataActivity)
                                            .requestCode(400)
                                            .permission(Permission.STORAGE)
                                            .callback(object : PermissionListener {
                                                override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                                                    doLoadApk(AppApplication.initConfigModel.result!!.shipperDownload)
                                                    finish()
                                                }

                                                override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
                                                    DialogUtils.showDialogDefault("您拒绝了权限授权，部分功能将无法使用，请在设置中手动授权",
                                                            "我知道了", "", this@UpDataActivity, object : ReminderDialog.OnReminderClickListener {
                                                        override fun onReminderClick(view: View?) {
                                                            when (view?.id) {
                                                                R.id.dialog_cancle -> {
                                                                }
                                                            }
                                                        }
                                                    })
                                                }
                                            }).rationale(object : RationaleListener {
                                                override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale) {
                                                    DialogUtils.showDialogAndPermission(this@UpDataActivity, rationale)
                                                }
                                            }).start()
                                }
                            }
                        }
                    })
                } else {
                    finish()
                }
            }
            R.id.btnUpDate -> {
                AndPermission.with(this@UpDataActivity)
                        .requestCode(400)
                        .permission(Permission.STORAGE)
                        .callback(object : PermissionListener {
                            override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                                doLoadApk(AppApplication.initConfigModel.result!!.shipperDownload)
                                finish()
                            }

                            override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
                                DialogUtils.showDialogDefault("您拒绝了权限授权，部分功能将无法使用，请在设置中手动授权",
                                        "我知道了", "", this@UpDataActivity, object : ReminderDialog.OnReminderClickListener {
                                    override fun onReminderClick(view: View?) {
                                        when (view?.id) {
                                            R.id.dialog_cancle -> {
                                            }
                                        }
                                    }
                                })
                            }
                        }).rationale(object : RationaleListener {
                            override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale) {
                                DialogUtils.showDialogAndPermission(this@UpDataActivity, rationale)
                            }
                        }).start()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    fun doLoadApk(urlpath: String) {
        OkGo.get<File>(urlpath).tag(this).execute(object : FileCallback(FILE_PATH, FILE_NAME) {
            override fun onSuccess(response: Response<File>?) {
                Log.i(TAG, "下载成功")
                notifyMsg("温馨提醒", "文件下载文件下载已完成", 100)
            }

            override fun downloadProgress(progress: Progress?) {
                super.downloadProgress(progress)
                Log.i(TAG, progress!!.fraction.toString())
                notifyMsg("温馨提醒", "文件下载" + (progress.fraction * 100).toInt() + "%", (progress.fraction * 100).toInt())
            }
        })
    }


    private fun notifyMsg(title: String, content: String, progress: Int) {
        Log.i("DownloadService", "progress---------->" + progress);
        val builder = NotificationCompat.Builder(this)
        builder.setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher)).setContentTitle(title)
        if (progress > 0 && progress <= 100) {
            builder.setProgress(100, progress, false)
        } else {
            builder.setProgress(100, 100, false)
        }
        builder.setAutoCancel(true)
        builder.setWhen(System.currentTimeMillis())
        builder.setContentText(content);
        if (progress == 100) {//文件下载完成后，点击进入自动安装
            Log.i("DownloadService", "文件下载已完成")
            builder.setContentText("文件下载已完成");
            val pendingIntent = getInstallIntent()
            builder.setContentIntent(pendingIntent)
        }
        mNotification = builder.build()
        mNotificationManager!!.notify(0, mNotification);
    }

    private fun getInstallIntent(): PendingIntent {
        val file = File(FILE_PATH + FILE_NAME)
        val intent = Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
            val contentUri = FileProvider.getUriForFile(this, "com.garnetix.fileProvider", file);//与清单文件中provider的authorities对应
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
