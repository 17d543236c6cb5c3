/*
 * Callback that receives a dialog's success flag; InputEmailDialog calls it on dismiss.
 */
package com.baidu.cloud.gallery.ui.dialog;

public interface MyDialogListener {
    public void refreshForResult(boolean success);
}
