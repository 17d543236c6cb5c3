package com.baidu.cloud.gallery.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.baidu.cloud.gallery.R;

/**
 * Dialog to rename gallery
 */
public class RenameGalleryDialog extends AlertDialog.Builder {
    /**
     * Stored as Object but cast to Integer on confirm. Any other type throws ClassCastException,
     * and null throws NullPointerException, when the user confirms.
     */
    private Object mTag;


    /**
     * Interface definition for a callback to be invoked when gallery is renamed.
     */
    public interface onRenameClickListener {
        /**
         * Called when the new gallery name is confirmed.
         *
         * @param tag the tag given to the dialog, handed back unchanged.
         * @param newName the new name
         */
        public void onRenameConfirm(int tag, String newName);
    }

    /**
     * 构造方法。
     *
     * @param context 上下文
     * @param listener 回调接口
     * @param originalName 原始名称
     * @param tag 你自定义标志
     */
    public RenameGalleryDialog(Context context, final onRenameClickListener listener, String originalName, Object tag) {
        super(context);
        this.mTag = tag;
        setTitle(context.getString(R.string.rename_gallery));

        View v = LayoutInflater.from(context).inflate(R.layout.rename_dlg_item, null);
        final EditText et_rename = (EditText)v.findViewById(R.id.et_rename);
        // The field is prefilled with the current name so the user edits it rather than retyping
        // it.
        et_rename.setText(originalName);
        setView(v);
        this.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is trimmed before the callback. It can be empty, because no check is
                // made here.
                listener.onRenameConfirm((Integer)mTag, et_rename.getText().toString().trim());
            }
        });

        // Cancel only closes, through the builder's default dismissal.
        this.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * 获取Dialog实例。
     *
     * @return Dialog实例
     */
    public Dialog getInstance() {
        // Each call builds a new Dialog from this builder.
        return this.create();
    }
}
