/*
 * Keeps a running weighted character count for an EditText and compares it with the limit mLength.
 * It reports the text and the remaining count to an optional listener. When a Share is given, each
 * change also calls getFriends() with the full text.
 */
package cn.garrilix.motu.share;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

public class PhotowonderTextWatcher implements TextWatcher {

	private int mLength;
	private EditText mEdit;
	/**
	 * Accumulated across changes rather than recomputed, so text already present before the
	 * watcher was attached is never counted.
	 */
	private float sum = 0.0f;
	private String beforeText;
	public boolean mIsExeed = false;
	private Share mShare;
	private OnTextChangeListener mOnTextChangeListener;

	public PhotowonderTextWatcher(EditText edit, int length) {
		mEdit = edit;
		mLength = length;
	}

	
	public PhotowonderTextWatcher(EditText edit, int length, Share share) {
		mEdit = edit;
		mLength = length;
		mShare = share;
	}	
	
	public interface OnTextChangeListener {
		public void onTextChanged(String s);
		public void onTextCountChanged(int count);
	}
	
	
	public void setOnTextChangeListener(OnTextChangeListener listener) {
		mOnTextChangeListener = listener;
	}
	

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Snapshot taken before each edit; onTextChanged measures the change against it.
		beforeText = new String(s.toString());
	}


	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Byte-length change in the default charset. With a charset that encodes a CJK character
		// as three bytes, typing one CJK character gives 3 and adds 1, typing one Latin letter
		// gives 1 and adds 0.5, and deleting that letter gives -1 and subtracts 0.5.
		float length = (s.toString().getBytes().length - beforeText.getBytes().length);
		// 如果不是英文
		if (length % 3 != 0) {
			length *= 0.5f;
			sum += length;
		}
		// 如果是英文
		else
			sum += length / 3;
		
		// Rounded half up, so a sum of 2.5 counts as 3 and a single Latin letter (0.5) already
		// counts as 1.
		int size = new BigDecimal(sum).setScale(0, BigDecimal.ROUND_HALF_UP)
				.intValue();
		
		// A negative remainder marks the text as too long; the tag is reset to false only while
		// the text is within the limit.
		int last = mLength - size;
		
		if (last >=  0) {
			mEdit.setTag(new Boolean(false));
			mIsExeed = false;
		} else {
			mIsExeed = true;
		}
		
		if (mOnTextChangeListener != null) {
			mOnTextChangeListener.onTextChanged(s.toString());
			mOnTextChangeListener.onTextCountChanged(last);
		}
		
		
		if (mShare != null) {
			mShare.getFriends(s.toString());
		}
	}

}
