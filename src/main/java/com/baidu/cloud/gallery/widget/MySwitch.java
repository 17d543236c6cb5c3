package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.baidu.cloud.gallery.R;

/**
 * On/off switch of the settings screens. A tap toggles it; the listener hears only real changes.
 */
public class MySwitch extends CompoundButton {

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_checked },
                getResources().getDrawable(R.drawable.bg_settings_switch_on));
        drawable.addState(new int[0], getResources().getDrawable(R.drawable.bg_settings_switch_off));
        setButtonDrawable(drawable);
        setClickable(true);
    }
}
