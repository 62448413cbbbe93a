/*
 * Builds a centred prompt dialog with a content line, an optional hint and one or two buttons, and
 * connects button taps to caller callbacks. newInstance creates the dialog and records it in a
 * static field, and the chained setters fill the text views and return that recorded instance. A
 * setClickListen or setClickTwoListener call decides whether one or two buttons act. Each tap runs
 * its callback and then dismisses the dialog if it is showing. The back key is consumed only after
 * the two-flag setCanceledOnOutside overload has turned it off.
 */
package com.nortatra.xidi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nortatra.xidi.R;
import com.nortatra.xidi.extend.SystemExtKt;

/*
* 通用提示弹窗
* */
public class TxCommDialog extends Dialog implements DialogInterface.OnKeyListener {

    /**
     * The listener setters store these, but the click handlers call the captured parameter rather
     * than these fields.
     */
    private OneSelDialog mOneSelDialog;
    private TwoSelDialog mTwoSelDialog;
    public Context context;

    /**
     * Holds the instance most recently created by newInstance. Setters return it, so a dialog built
     * only with the constructor may get null or another dialog back.
     */
    private static TxCommDialog dialog;

    public static final int ONE_STATE = 1; // 单一事件
    public static final int TWO_STATE = 2; // 双分支事件

    /**
     * Records which listener setter ran last: ONE_STATE after the single-button one, TWO_STATE
     * after construction or either two-button one.
     */
    private int state = ONE_STATE;
    private boolean onKeySure = true;//为false时拦截back键，默认不拦截

    public TextView mTvContent;
    public TextView mTvHint;
    public TextView mTvLeft;
    public TextView mTvRight;

    public TxCommDialog(Context context) {
        super(context, R.style.PXCenterDialog);
        this.context = context;
        // This overrides the field default, so a dialog that never gets a listener reports
        // TWO_STATE.
        this.state = TWO_STATE;
        init();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // onKey fires for both the down and up events of a press. Returning true for each consumes
        // the back key so the dialog does not cancel, and false leaves the default handling in
        // place.
        if (keyCode == KeyEvent.KEYCODE_BACK && !onKeySure) {
            return true;
        }
        return false;
    }

    public static TxCommDialog newInstance(Context context) {
        dialog = new TxCommDialog(context);
        return dialog;
    }

    /**
     * Shows this dialog only when it is not already showing. An exception from the cast or from
     * show() is swallowed, so a failed show is silent.
     */
    public void showDialog() {
        if (!isShow()) {
            try {
                // Dialog's getContext() is the themed wrapper built from the style. If it is not a
                // ContextWrapper, the cast fails and show() is never reached.
                Context baseContext = ((ContextWrapper) getContext()).getBaseContext();
                if (baseContext != null) {
                    show();
                }
            } catch (Exception e) {

            }
        }
    }

    public boolean isShow() {
        return isShowing();
    }

    private void init() {
        // Inflating with a null parent drops the root's XML layout params, so the window width set
        // below governs the size.
        View view = LayoutInflater.from(context).inflate(R.layout.tx_dialog_comm, null);
        setContentView(view);
        mTvContent = findViewById(R.id.mTvHintContent);
        mTvHint = findViewById(R.id.mTvHint);
        mTvLeft = findViewById(R.id.mTvLeft);
        mTvRight = findViewById(R.id.mTvRight);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the width is replaced, with the pixel value of dp2px(context, 280). The other
        // window attributes stay as the theme set them.
        lp.width = SystemExtKt.dp2px(context, 280);
        window.setAttributes(lp);
        // Registering this instance routes key presses to onKey, which is where the back-key flag
        // takes effect.
        setOnKeyListener(this);
    }

    public TxCommDialog setCanceledOnOutside(boolean canceledOnTouchOutside) {
        // The outside-touch flag is applied to this dialog only while a static instance exists.
        // Otherwise nothing changes and null comes back.
        if (dialog != null) {
            this.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        } else {
            return null;
        }
    }

    public TxCommDialog setCanceledOnOutside(boolean canceledOnTouchOutside, boolean onKeySure) {
        // Unlike the one-argument overload, this stores the back-key flag before the null check,
        // so it takes effect even when null is returned.
        this.onKeySure = onKeySure;
        if (dialog != null) {
            this.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        } else {
            return null;
        }
    }

    public TxCommDialog setHintContent(String hintContent) {
        if (mTvHint != null) {
            mTvHint.setText(hintContent);
            // The hint view is made visible whenever its text is set, and nothing here hides it
            // again.
            mTvHint.setVisibility(View.VISIBLE);
            return dialog;
        } else {
            return null;
        }
    }

    public TxCommDialog setHintContent(int hintContent) {
        if (mTvHint != null) {
            mTvHint.setText(hintContent);
            mTvHint.setVisibility(View.VISIBLE);
            return dialog;
        } else {
            return null;
        }
    }

    public TxCommDialog setContent(int content) {
        if (mTvContent != null) {
            mTvContent.setText(content);
            return dialog;
        } else {
            return null;
        }
    }

    public TxCommDialog setContent(String content) {
        if (mTvContent != null) {
            mTvContent.setText(content);
            return dialog;
        } else {
            return null;
        }
    }

    public TxCommDialog setLeftText(String text) {
        if (mTvLeft != null) {
            mTvLeft.setText(text);
            return dialog;
        } else {
            return null;
        }
    }

    public TxCommDialog setLeftText(int text) {
        if (mTvLeft != null) {
            mTvLeft.setText(text);
            return dialog;
        } else {
            return null;
        }
    }

    public TxCommDialog setRightText(String text) {
        if (mTvRight != null) {
            mTvRight.setText(text);
            return dialog;
        } else {
            return null;
        }
    }

    public TxCommDialog setRightText(int text) {
        if (mTvRight != null) {
            mTvRight.setText(text);
            return dialog;
        } else {
            return null;
        }
    }

    /**
     * textColorRes is a color resource id resolved through the resources, not an ARGB value.
     */
    public TxCommDialog setRightText(String text, int textColorRes) {
        if (mTvRight != null) {
            mTvRight.setText(text);
            mTvRight.setTextColor(context.getResources().getColor(textColorRes));
            return dialog;
        } else {
            return null;
        }
    }

    public interface OneSelDialog {
        public void sureClick();
    }

    public interface TwoSelDialog {
        void leftClick();

        void rightClick();
    }

    public TxCommDialog setClickListen(final OneSelDialog mOneSelDialog) {
        this.mOneSelDialog = mOneSelDialog;
        this.state = ONE_STATE;
        // The left button is hidden here and no setter makes it visible again, so a later
        // two-button setup on the same dialog keeps it hidden.
        mTvLeft.setVisibility(View.GONE);
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOneSelDialog != null) {
                    mOneSelDialog.sureClick();
                }
                // The callback runs first. The isShowing check skips dismiss if the callback
                // already closed the dialog.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        return dialog;
    }

    public TxCommDialog setClickListen(final TwoSelDialog mTwoSelDialog) {
        this.mTwoSelDialog = mTwoSelDialog;
        this.state = TWO_STATE;
        mTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTwoSelDialog != null) {
                    mTwoSelDialog.leftClick();
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTwoSelDialog != null) {
                    mTwoSelDialog.rightClick();
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Same effect as setClickListen(TwoSelDialog): each button calls its callback and then
     * dismisses the dialog.
     */
    public TxCommDialog setClickTwoListener(final TwoSelDialog mTwoSelDialog) {
        this.mTwoSelDialog = mTwoSelDialog;
        this.state = TWO_STATE;
        mTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTwoSelDialog != null) {
                    mTwoSelDialog.leftClick();
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTwoSelDialog != null) {
                    mTwoSelDialog.rightClick();
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        return dialog;
    }
}
