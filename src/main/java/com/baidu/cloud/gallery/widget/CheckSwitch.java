/*
 * Builds a two-state switch from an inflated layout: a background view, on and off thumbs and on
 * and off labels, of which only the pair matching the state is visible. Styled attributes give the
 * initial state and the label texts and colors; the constructor reads them, inflates the layout,
 * then applies them. A click on the switch or any child flips the state and tells the listener it
 * came from the user, while setChecked reports a change made in code. In non-Chinese locales the
 * first size change may widen the background to fit longer labels.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.LanguageUtils;

public class CheckSwitch extends RelativeLayout implements View.OnClickListener {
    /**
     * Marks an attribute absent from XML, and initValue applies a value only when it differs from
     * this.
     */
    private static final int DEFAULT_VALUE = -1;
    private OnCheckChangedListener mOnCheckChangeListener;

    private boolean mChecked = false;
    /**
     * Set by the first size change in a non-Chinese locale so the widening happens once.
     */
    private boolean isMeasure = false;
    private boolean isBgWidthChange = false;
    /**
     * The constructor overwrites this from styled attribute 0, which defaults to false, so the
     * initializer value true never takes effect.
     */
    public boolean isSelected = true;

    private int mTextSelected = DEFAULT_VALUE;
    private int mTextUnselected = DEFAULT_VALUE;
    private int mTextColorSelected = DEFAULT_VALUE;
    private int mTextColorUnselected = DEFAULT_VALUE;
    private int mBackgroundSelected = DEFAULT_VALUE;
    private int mBackgroundUnselected = DEFAULT_VALUE;
    private int mIconSwitchThumb = DEFAULT_VALUE;

    private View mBgSwitch;
    private ImageButton mBtnThumbOff;
    private ImageButton mBtnThumbOn;
    private TextView mTextOn;
    private TextView mTextOff;

    public CheckSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The numeric indices address entries of the CheckSwitch styleable array in the order its
        // attributes are declared.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CheckSwitch);
        mTextColorSelected = typedArray.getColor(
                3, DEFAULT_VALUE);
        mTextColorUnselected = typedArray.getColor(
                4, DEFAULT_VALUE);
        mBackgroundSelected = typedArray.getResourceId(
                1, DEFAULT_VALUE);
        mBackgroundUnselected = typedArray.getResourceId(
                2, DEFAULT_VALUE);
        mTextSelected = typedArray.getResourceId(
                5, DEFAULT_VALUE);
        mTextUnselected = typedArray.getResourceId(
                6, DEFAULT_VALUE);

        isSelected = typedArray.getBoolean(0, false);
        mIconSwitchThumb = typedArray.getResourceId(
                7, DEFAULT_VALUE);

        // Recycle must follow every read, because the TypedArray cannot be used after it.
        typedArray.recycle();
        // initView must run after the attributes are read, because initValue applies them.
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root adds the layout's views as children, so the findViewById
        // calls below find them.
        inflater.inflate(R.layout.check_switch, this);

        mBgSwitch = findViewById(R.id.bg_switch);
        mBtnThumbOff = (ImageButton) findViewById(R.id.btn_switch_thumb_off);
        mBtnThumbOn = (ImageButton) findViewById(R.id.btn_switch_thumb_on);
        mTextOn = (TextView) findViewById(R.id.text_on);
        mTextOff = (TextView) findViewById(R.id.text_off);

        // The container and each child share this listener, so a tap anywhere on the switch flips
        // it.
        this.setOnClickListener(this);
        mBtnThumbOff.setOnClickListener(this);
        mBtnThumbOn.setOnClickListener(this);
        mTextOn.setOnClickListener(this);
        mTextOff.setOnClickListener(this);

        initValue();
    }

    private void initValue() {
        // Runs during construction, before any listener can be set, so no callback fires for the
        // initial state.
        this.setChecked(isSelected);
        if (mTextSelected != DEFAULT_VALUE) {
            mTextOn.setText(mTextSelected);
        }

        if (mTextUnselected != DEFAULT_VALUE) {
            mTextOff.setText(mTextUnselected);
        }
        
        if (mTextColorSelected != DEFAULT_VALUE) {
            mTextOn.setTextColor(mTextColorSelected);
        }

        if (mTextColorUnselected != DEFAULT_VALUE) {
            mTextOff.setTextColor(mTextColorUnselected);
        }
        
        if (mBackgroundSelected != DEFAULT_VALUE) {
        }

        if (mBackgroundUnselected != DEFAULT_VALUE) {
        }

        if (mIconSwitchThumb != DEFAULT_VALUE) {
        }
    }

    /**
     * Notifies with fromUser false even when checked equals the current state.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        updateStatus(checked);
        if (mOnCheckChangeListener != null) {
            mOnCheckChangeListener.onCheckChanged(mChecked, false);
        }
    }

    public void toggle() {
        // Clicks reach here, so the listener gets fromUser true.
        mChecked = !mChecked;
        updateStatus(mChecked);
        if (mOnCheckChangeListener != null) {
            mOnCheckChangeListener.onCheckChanged(mChecked, true);
        }
    }

    public boolean isChecked(){
        return mChecked;
    }

    /**
     * INVISIBLE rather than GONE keeps hidden children taking space, so the layout does not shift
     * between states.
     */
    private void updateStatus(boolean toogle) {
        if (toogle) {
            mTextOn.setVisibility(View.VISIBLE);
            mTextOff.setVisibility(View.INVISIBLE);
            mBtnThumbOn.setVisibility(View.VISIBLE);
            mBtnThumbOff.setVisibility(View.INVISIBLE);
            mBgSwitch.setBackgroundResource(R.drawable.bg_settings_switch_on);
        } else {
            mTextOn.setVisibility(View.INVISIBLE);
            mTextOff.setVisibility(View.VISIBLE);
            mBtnThumbOn.setVisibility(View.INVISIBLE);
            mBtnThumbOff.setVisibility(View.VISIBLE);
            mBgSwitch.setBackgroundResource(R.drawable.bg_settings_switch_off);
        }
    }

    @Override
    public void onClick(View v) {
        this.toggle();
    }

    public void setOnCheckChangedListener(OnCheckChangedListener l) {
        mOnCheckChangeListener = l;
    }

    public interface OnCheckChangedListener {
        /**isChecked 为变化后的选中状态；
         *fromUser 区分变化来自用户点击（true）还是程序调用 setChecked（false）
         */
        public void onCheckChanged(boolean isChecked ,boolean fromUser);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // isMeasure is flipped on the first qualifying call and never reset, so the adjustment
        // runs at most once. In Chinese locales nothing is adjusted.
        if (!isMeasure && !LanguageUtils.isChinese()) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float density = dm.density;
            ViewGroup.LayoutParams lp = mBgSwitch.getLayoutParams();

            isMeasure = !isMeasure;
            // Korean widens by 20dp when a label is longer than two characters, and other
            // languages by 15dp past five characters. Example: w 100 at density 2.0 gives a Korean
            // background width of 140 px.
            if (LanguageUtils.isKorean()) {
                if (mTextOff.getText().length() > 2
                        || mTextOn.getText().length() > 2) {
                    lp.width = w + (int)(20 * density);
                    mBgSwitch.setLayoutParams(lp);

                    // RelativeLayout child params extend MarginLayoutParams, so this cast holds
                    // for the inflated thumb.
                    ViewGroup.MarginLayoutParams lp2 =
                            (ViewGroup.MarginLayoutParams) mBtnThumbOn.getLayoutParams();
                    // The on thumb's left margin grows by the same amount as the background.
                    lp2.leftMargin += (int)(20 * density);
                    mBtnThumbOn.setLayoutParams(lp2);
                    isBgWidthChange = true;
                }
            } else {
                if (mTextOff.getText().length() > 5
                        || mTextOn.getText().length() > 5) {
                    lp.width = w + (int)(15 * density);
                    mBgSwitch.setLayoutParams(lp);

                    ViewGroup.MarginLayoutParams lp2 =
                            (ViewGroup.MarginLayoutParams) mBtnThumbOn.getLayoutParams();
                    lp2.leftMargin += (int)(15 * density);
                    mBtnThumbOn.setLayoutParams(lp2);
                    isBgWidthChange = true;
                }
            }
        }
    }

    @Override
    protected void measureChildWithMargins(View child,
            int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        // Only defers to the default measurement, so behavior is unchanged.
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

}
