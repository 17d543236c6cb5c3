/*
 * Shows each Share entry as a row with its name and either a login button or, when the entry is
 * logged in, the logged user's name and a logout button. Both buttons carry the row position as
 * their tag and send clicks to the single registered OnItemClicked, which gets that position. If
 * inflating runs out of memory, no row is returned.
 */
package cn.garrilix.motu.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;

import java.util.List;

public class ShareAdapter extends BaseAdapter implements View.OnClickListener {
	private List<Share> mList;
	private Context mContext;
	private OnItemClicked mOnItemClicked;
	private Button loginButton, logoutButton;

	/**
	 * Receives the row position of the pressed button, whether it was login or logout.
	 */
	public static interface OnItemClicked {
		void onButtonClicked(int id);
	}

	public void setOnItemClickedListener(OnItemClicked l) {
		mOnItemClicked = l;
	}

	public ShareAdapter(Context context, List<Share> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			View view = null;
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated on every call, and convertView is not used.
			view = inflater.inflate(R.layout.share_item, null);
			if (view == null) {
				return null;
			}
			TextView shareItemTextview = (TextView) view
					.findViewById(R.id.textview_share);
			shareItemTextview.setText(mList.get(position).getName());
			
			loginButton = (Button) view.findViewById(R.id.checkin_btn);
			// Both buttons get the same position tag, so the callback learns the row but not which
			// button was pressed.
			loginButton.setTag(position);
			loginButton.setOnClickListener(this);
			
			logoutButton = (Button) view.findViewById(R.id.checkout_btn);
			logoutButton.setTag(position);
			logoutButton.setOnClickListener(this);
			
			TextView tvState = (TextView)view.findViewById(R.id.binded);
			// Exactly one of the two buttons is visible per row, chosen by the entry's login
			// state.
			if (mList.get(position).isLoggedIn()) {
				tvState.setText(mList.get(position).getLoggedUser());
				tvState.setVisibility(View.VISIBLE);
				logoutButton.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.GONE);
			} else {
				tvState.setVisibility(View.GONE);
				logoutButton.setVisibility(View.GONE);
				loginButton.setVisibility(View.VISIBLE);
			}

			return view;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// Unboxes the Integer position stored by setTag in getView.
		mOnItemClicked.onButtonClicked((Integer) v.getTag());
	}
}
