/*
 * Base class for dialog fragments whose subclass supplies a builder, a layout id and two init
 * hooks. onCreateDialog inflates the layout, builds a Dialog with the builder's style and cancel
 * rules, and calls initView. It then applies gravity and size to the window, attaches the Back-key
 * listener if asked, and calls initData last, once the window is sized. show keeps one instance
 * per class name in the FragmentManager, and isShowing and dismissDialog guard against a detached
 * or hidden dialog.
 */
package com.nortatra.xidi.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class TxBaseDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnKeyListener {

    /**宽高取此值时不做设置，保持布局自身大小*/
    protected int PARAMS_WrapContent = -1;
    /**宽高取此值时铺满整个屏幕*/
    protected int PARAMS_MatchParent = 0;
    /**
     * Copied from the builder in onCreateDialog and checked again in onKey.
     */
    protected boolean mKeyIntercept=false;

    public abstract TxBaseDialogBuilder getDialogBuilder();
    public abstract int getContentView();
    public abstract void initView(View view);
    public abstract void initData();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TxBaseDialogBuilder dialogbuilder=getDialogBuilder();
        View view= View.inflate(getActivity(), getContentView(), null);
        Dialog dialog = new Dialog(getActivity(),dialogbuilder.mStyleId);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(dialogbuilder.mOutCancel);

        dialog.setCancelable(dialogbuilder.mCanCancel);
        initView(view);

        Window window = dialog.getWindow();
        window.setGravity(dialogbuilder.mGravity);
        WindowManager.LayoutParams params = window.getAttributes();

        // -1 leaves the width from the layout params untouched; otherwise the display width is
        // used, scaled as a percentage, e.g. mWidth 80 on a 1080-pixel display gives 1080*80/100 =
        // 864, multiplied before dividing in int arithmetic.
        if(PARAMS_WrapContent!=dialogbuilder.mWidth)
        {
            if(dialogbuilder.mWidth==PARAMS_MatchParent)
            {
                params.width =getActivity().getWindowManager().getDefaultDisplay().getWidth();//屏幕的宽度;
            }
            else {
                params.width = getActivity().getWindowManager().getDefaultDisplay().getWidth()*dialogbuilder.mWidth/100;
            }
        }

        // Same rule for height: mHeight 50 on a 1920-pixel display gives 960.
        if(PARAMS_WrapContent!=dialogbuilder.mHeight) {
            if (dialogbuilder.mHeight == PARAMS_MatchParent) {
                //全屏
                params.height = getActivity().getWindowManager().getDefaultDisplay().getHeight(); //屏幕的高度;
            } else {
                params.height = getActivity().getWindowManager().getDefaultDisplay().getHeight()*dialogbuilder.mHeight/100;
            }
        }
        window.setAttributes(params);

        mKeyIntercept=dialogbuilder.mKeyIntercept;
        if(dialogbuilder.mKeyIntercept) {
            dialog.setOnKeyListener(this);
        }

        initData();
        return dialog;
    }

    @Override
    // 当Fragment包含的布局层次结构被移除时，就会调用它
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Showing only when there is no dialog or it is hidden avoids adding the fragment
            // twice; removing it first clears an earlier transaction, and the passed tag is
            // replaced by the class's simple name. Failures are printed and swallowed.
            if (getDialog() == null || getDialog().isShowing() == false) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.remove(this).commitAllowingStateLoss();
                super.show(manager, getClass().getSimpleName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null manager is ignored; the empty tag is never used because show substitutes the class
     * name.
     */
    public void show(FragmentManager manager) {
        if (manager != null) {
            show(manager, "");
        }
    }

    public boolean isShowing() {
        return (getActivity() != null && !isDetached() && getDialog() != null && getDialog().isShowing());
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void openActivity(Class<?> pClass) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), pClass);
        startActivity(intent);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        // onKey fires for both key-down and key-up; returning true for Back consumes both so the
        // dialog does not close, while every other key returns false and keeps default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mKeyIntercept) {
            return true;
        } else {
            return false;
        }
    }


    protected void dismissDialog() {
        if (isShowing()) {
            // dismissAllowingStateLoss lets this run even after the host has saved its state.
            dismissAllowingStateLoss();
        }
    }

    /**
     * 返回SD卡是否存在
     */
    protected boolean externalAvailable() {
        // True only for the read-write mounted state; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

}
