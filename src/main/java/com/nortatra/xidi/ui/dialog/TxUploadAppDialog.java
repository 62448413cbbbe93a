/*
 * Shows a centered app-update dialog built from its arguments (download URL, version label, force
 * flag and notes). On confirm it requests storage permission, downloads the package and hands the
 * file to the system installer. The arguments are read once in onCreate, and onCreateDialog then
 * wires the buttons. The confirm path runs checkPermission, then downApk, then installNormal,
 * which records the file path so that a later confirm reinstalls instead of downloading again.
 * mIsForce is shared state: it hides the cancel button and makes onKey swallow the back key, it is
 * raised while a download runs, and it is lowered again on failure or when the install permission
 * is denied.
 */
package com.nortatra.xidi.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.nortatra.xidi.R;
import com.nortatra.xidi.extend.SystemExtKt;
import com.nortatra.xidi.network.down.TxDownVideoMaterialDownloadManager;
import com.nortatra.xidi.network.down.TxDownVideoMaterialDownloadProgress;
import com.nortatra.xidi.permission.TxPermissionInstallRationale;
import com.nortatra.xidi.utils.TxToastUtils;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.util.PermissionHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;

public class TxUploadAppDialog extends AppCompatDialogFragment implements DialogInterface.OnKeyListener {
    private Activity mActivity;
    private String mDownUrl;
    /**
     * Empty until installNormal receives a non-empty path; once set, downApk skips downloading.
     */
    private String mPath;
    /**
     * While true, onKey consumes back presses; it starts from the argument and is changed by
     * downApk and installNormal.
     */
    private boolean mIsForce = false;
    /**
     * Called only by the cancel button, with a null dialog argument; it is not tied to the
     * dialog's own dismiss events.
     */
    private DialogInterface.OnDismissListener mListener;
    private String content;
    private String versionName;
    private TextView mTvSure;
    private TextView mTvCancel;

    public TxUploadAppDialog() {
    }

    /**
     * The bundle keys written here must match those read in onCreate; arguments survive recreation
     * of the fragment, so all setup state travels through them.
     */
    public static TxUploadAppDialog newInstance(String downUrl, String versionName,boolean isForce, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("downurl", downUrl);
        bundle.putString("versionName", versionName);
        bundle.putBoolean("mIsForce", isForce);
        bundle.putString("content", content);
        TxUploadAppDialog dialog = new TxUploadAppDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        Bundle bundle = getArguments();
        // getArguments is assumed non-null, which holds when the instance comes from newInstance.
        mDownUrl = bundle.getString("downurl");
        mIsForce = bundle.getBoolean("mIsForce", false);
        content = bundle.getString("content");
        versionName = bundle.getString("versionName");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because Dialog.setContentView attaches it below.
        View updateView = View.inflate(mActivity, R.layout.dialog_app_update, null);



        TextView tvUpdateVersion = updateView.findViewById(R.id.tvUpdateVersion);
        TextView tvUpdateContent = updateView.findViewById(R.id.tvUpdateContent);

        mTvSure = updateView.findViewById(R.id.btn_update_sure);
        mTvCancel = updateView.findViewById(R.id.btn_update_cancel);

        tvUpdateVersion.setText(versionName);
        // A null or empty content falls back to a fixed default message.
        tvUpdateContent.setText(TextUtils.isEmpty(content) ? "您有一个新版本需要更新" : content);
        if (mIsForce) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // between the two modes.
            mTvCancel.setVisibility(View.INVISIBLE);
        } else {
            mTvCancel.setVisibility(View.VISIBLE);

        }

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDismiss(null);
                }
                dismissAllowingStateLoss();
            }
        });
        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty URL never reaches the permission request; the user only gets a toast.
                if (TextUtils.isEmpty(mDownUrl)) {
                    SystemExtKt.toast(getActivity(), "安装包地址错误，请前往应用商店更新", Toast.LENGTH_SHORT);
                } else {
                    checkPermission();
                }
            }
        });
        Dialog dialog = new Dialog(mActivity, R.style.PXCenterDialog);
        dialog.setContentView(updateView);
        // 设置不能点击周边取消
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Fixes the window width at 270 dp converted to pixels for the current screen.
        layoutParams.width = SystemExtKt.dp2px(getActivity(), 270);
        window.setAttributes(layoutParams);
        // This fragment's onKey then decides whether the back key may close the dialog.
        dialog.setOnKeyListener(this);
        return dialog;
    }


    private void checkPermission() {
        // Returns early once the fragment is detached, since getString and the permission request
        // need an attached activity.
        if (mActivity == null || getActivity() == null) {
            return;
        }
        PermissionHelper.requestPermission(PermissionHelper.PERMISSION_STORAGE, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                downApk();
            }

            @Override
            public void onDenied() {
                // Denial only shows a toast; the dialog stays open, so the user can tap confirm
                // again.
                ToastUtil.toastShortMessage(getString(R.string.save_failed));
            }
        });
    }

    /**
     * 下载apk
     */
    private void downApk() {
        // A package already downloaded is installed again instead of being downloaded once more.
        if (!TextUtils.isEmpty(mPath)) {
            installNormal(mPath);
            return;
        }
        // Disabling confirm and forcing mode stops a second download from starting and leaves no
        // way to close the dialog until this one ends.
        mTvSure.setEnabled(false);
        mIsForce = true;
        mTvCancel.setVisibility(View.INVISIBLE);
        // The key joins a fixed prefix with the current time in milliseconds, so each attempt gets
        // a distinct key.
        TxDownVideoMaterialDownloadManager.getInstance().get("YuYinShiPinJiaoYou" + System.currentTimeMillis(), mDownUrl).start(new TxDownVideoMaterialDownloadProgress.Downloadlistener() {
            @Override
            public void onDownloadProgress(int progress) {
                // Download callbacks may arrive off the main thread, so every view update is
                // posted through runOnUiThread; the null checks skip updates once the references
                // are gone.
                if (mActivity == null || mTvSure == null) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTvSure == null) {
                            return;
                        }
                        // Progress is shown as the confirm button's text, e.g. 42 becomes "42%".
                        mTvSure.setText(progress + "%");
                    }
                });
            }

            @Override
            public void onDownloadSuccess(final String filePath) {
                // If the button reference is gone but the activity remains, installation still
                // proceeds without resetting the buttons.
                if (mActivity == null || mTvSure == null) {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                installNormal(filePath);
                            }
                        });
                    }
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTvCancel != null) {
                            mTvCancel.setVisibility(View.VISIBLE);
                        }
                        if (mTvSure != null) {
                            mTvSure.setEnabled(true);
                        }
                        if (mTvSure != null) {
                            mTvSure.setText(getString(R.string.now_start_updata));
                        }
                        // The buttons are reset before installing, so confirm works as a retry if
                        // the installer is closed; mIsForce stays true on success, so back remains
                        // blocked.
                        installNormal(filePath);
                    }
                });
            }

            @Override
            public void onDownloadFail(final String errorMsg) {
                if (mActivity == null || mTvSure == null) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TxToastUtils.showToastShort(errorMsg);
                        // The back key follows the update's own setting again.
                        mIsForce = getArguments().getBoolean("mIsForce", false);
                        if (mTvCancel != null) {
                            mTvCancel.setVisibility(View.VISIBLE);
                        }
                        if (mTvSure != null) {
                            mTvSure.setEnabled(true);
                        }
                        if (mTvSure != null) {
                            mTvSure.setText(getString(R.string.now_start_updata));
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the path, then builds an install request for that file, with a rationale and a denial
     * handler, and starts it; nothing is done in the granted callback.
     */
    private void installNormal(String path) {
        try {
            // A missing activity or an empty path shows the failure toast and leaves mPath
            // unchanged.
            if (getActivity() == null || TextUtils.isEmpty(path)) {
                TxToastUtils.showToastShort(getString(R.string.upload_fail_to_weixin_upload));
                return;
            }
            mPath = path;
            AndPermission.with(getActivity())
                    .install()
                    .file(new File(mPath))
                    .rationale(new TxPermissionInstallRationale())
                    .onGranted(new Action<File>() {
                        @Override
                        public void onAction(File data) {

                        }
                    })
                    .onDenied(new Action<File>() {
                        @Override
                        public void onAction(File data) {
                            // Clearing mIsForce lets the user leave with back after refusing the
                            // install permission.
                            mIsForce = false;
                            TxToastUtils.showToastShort(getString(R.string.install_apk_permission_to_set));
                        }
                    })
                    .start();

        } catch (Exception e) {
            // Any exception while building or starting the request also unlocks back and shows the
            // failure toast.
            mIsForce = false;
            TxToastUtils.showToastShort(getString(R.string.upload_fail_to_weixin_upload));
        }
    }


    /**
     * True only when the external storage state equals MEDIA_MOUNTED.
     */
    public static boolean externalAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Showing is skipped while the dialog is already visible; otherwise any earlier
            // attachment of this fragment is removed first, so show does not add it twice. The tag
            // passed in is replaced by a fixed one.
            if (getDialog() == null || !getDialog().isShowing()) {
                // commitAllowingStateLoss does not throw when state was already saved; any
                // exception raised here or by show is caught and printed.
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
                super.show(manager, "TxUploadAppDialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns this for chaining, e.g. newInstance(...).setOnDismissListener(l).show(...).
     */
    public TxUploadAppDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the event, so back cannot close the dialog while mIsForce holds;
        // other keys fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsForce) {
            return true;
        }
        return false;
    }
}
