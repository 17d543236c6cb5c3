/*
 * Shows the near-share entry screen. The top back button calls finish(), and the send and receive
 * buttons are routed to this activity's onClick. onResume and onPause forward to StatisticUtil so
 * that each visible period is reported as a matched pair.
 */
package cn.garrilix.motu.share;

import android.os.Bundle;
import android.view.View;

import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.StatisticUtil;

public class NearShareEntryActivity extends BaseActivity implements View.OnClickListener {
	
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.near_share_entry);

        findView();
        addListener();
        
        // The back button gets its own listener here instead of going through addListener() and
        // onClick.
        findViewById(R.id.setting_top_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
	}

	@Override
	public void findView() {
		
	}

	@Override
	public void addListener() {
		findViewById(R.id.near_share_send).setOnClickListener(this);
		findViewById(R.id.near_share_receive).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch(v.getId()){
		case R.id.near_share_send:
			break;
		case R.id.near_share_receive:
			break;
		}
	}
	
    @Override
	public void onResume() {
		super.onResume();
		StatisticUtil.onResume(this);
	}
    
	@Override
	public void onPause() {
		super.onPause();
		StatisticUtil.onPause(this);
	}

}
