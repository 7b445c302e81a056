/*
 * Callback contract for an error code or a task-typed string result, optionally with an ImageView.
 */
package com.zalmerix.interfaces;

import android.widget.ImageView;

public interface MyResponseHandler {
    void errorHandler(int errorcode);
    void resultHandler(int tasktype, String result);
    void resultHandler(int tasktype, String result, ImageView iv_avatar);
}
