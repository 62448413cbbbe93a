/*
 * Single optional callback for a successful submission, empty by default.
 */
package com.nortatra.xidi.callback;

public abstract class UserCallback {

    /**
     * 提交成功
     */
    public void onSuccess(){};
}
