/*
 * Runs an app-update flow around UpdateManager: checkUpDate creates the manager with a callback,
 * and the callback's results decide which dialogs appear. When an update exists, a confirm dialog
 * offers to download now or later. Downloading shows a non-cancelable progress dialog that
 * progress callbacks keep updated. A successful download resets the stored upgrade flag, calls
 * update() on the manager and ends the process, while a failure offers a retry. A stored
 * "Upgradetype" of "1" makes postponing quit the app; otherwise an automatic check posts a cancel
 * event on EventBus.
 */
package com.campus.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.campus.conmon.PreferencesUtils;
import com.mx.garrano.Interceptor.IUpdateEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class AppUpDate {
    private  ProgressDialog progressDialog;
    /**
     * True when the user started the check: it enables the no-update toast and suppresses the
     * cancel event that automatic checks post when the user postpones.
     */
    boolean manualCheck =false;
    private  UpdateManager updateManager ;
    public AppUpDate(Context context, boolean manualCheck) {
        this.context = context;
        this.manualCheck = manualCheck;
    }

    Context context;

    /**
     * Must run before any download, since startDownload and the download callbacks use the
     * updateManager assigned here.
     */
    public void checkUpDate() {
        updateManager = new UpdateManager(context, updateCallback);
        updateManager.checkUpdate();
    }

    UpdateManager.UpdateCallback updateCallback = new UpdateManager.UpdateCallback() {
        @Override
        public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
            if (hasUpdate) {
                String flag = PreferencesUtils.getSharePreStr(context, "Upgradetype");//升级类型
                 String msg = "";
                // Forced upgrades always use the fixed force-update text and ignore upgradedesc;
                // otherwise a non-empty stored description replaces the default message.
                if ("1".equals(flag))//1为强制升级
                {
                    msg = context.getText(R.string.dialog_force_update_msg).toString();
                } else {
                    String upgradedesc = PreferencesUtils.getSharePreStr(context, "upgradedesc");//更新内容
                    if (upgradedesc != null && upgradedesc.length() > 0) {
                        msg = upgradedesc;
                    } else {
                        msg = context.getText(R.string.dialog_update_msg).toString();
                    }
                }
                DialogHelper.Confirm(context, context.getText(R.string.dialog_update_title), msg,
                        context.getText(R.string.dialog_update_btnupdate),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                startDownload();
                            }
                        },
                        context.getText(R.string.dialog_update_btnnext),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // flag is the value read when this dialog was built, whereas the
                                // failure dialog below reads the preference again at click time.
                                if ("1".equals(flag))//1为强制升级
                                {
                                    Utils.quitApk(context);
                                } else {
                                    if (!manualCheck) {
                                        EventBus.getDefault().post(new IUpdateEvent(IUpdateEvent.UpdateStatus.cancel));
                                    }
                                }

                            }
                        });
            } else {
                if (manualCheck)
                    Toast.makeText(context,R.string.zjszxbb,Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
            // The progress dialog exists only if startDownload ran; it is dismissed first so it
            // does not stay on screen over the retry dialog or the exit.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (sucess) {
                // Upgradeflag is reset before update() because System.exit ends the process right
                // after; MobclickAgent.onKillProcess lets the analytics SDK save its data before
                // that.
                PreferencesUtils.putSharePre(context, "Upgradeflag", "0");
                updateManager.update();
                MobclickAgent.onKillProcess(context);
                System.exit(0);
            } else {
                DialogHelper.Confirm(context, R.string.dialog_error_title, R.string.dialog_downfailed_msg,
                        R.string.dialog_downfailed_btn,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                startDownload();
                            }
                        },
                        R.string.dialog_downfailed_btnnext,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String flag = PreferencesUtils.getSharePreStr(context, "Upgradetype");//升级类型
                                if ("1".equals(flag))//1为强制升级
                                {
                                    Utils.quitApk(context);
                                } else {
                                    if (!manualCheck) {
                                        EventBus.getDefault().post(new IUpdateEvent(IUpdateEvent.UpdateStatus.cancel));
                                    }
                                }

                            }
                        });
            }

        }


        // A cancel needs no handling here because startDownload makes the progress dialog
        // non-cancelable.
        public void downloadCanceled() {
        }

        public void downloadProgressChanged(int progress) {
            // Values map onto the 0 to 100 range set in startDownload; progress that arrives after
            // the dialog is dismissed is ignored.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(progress);
            }
        }
    };
    /**
     * Used for both the first download and retries, and each call builds a fresh dialog. Back and
     * outside touches are blocked, so the dialog stays until downloadCompleted dismisses it.
     */
    private void startDownload() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getText(R.string.dialog_downloading_msg));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        updateManager.downloadPackage();
    }
}
