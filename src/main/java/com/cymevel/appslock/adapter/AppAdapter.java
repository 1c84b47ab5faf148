/*
 * Shows launchable apps as rows with label, icon and an on/off image, and lets the user flip each
 * app's place in the shared white lists. getView reuses a recycled row or inflates one, then
 * bindView fills it and paints the switch from Constants.WHITE_LIST. A tap toggles the package in
 * WHITE_LIST and WHITE_LIST_ORIGINAL, then saves WHITE_LIST_ORIGINAL, so stored state follows
 * every tap.
 */
package com.cymevel.appslock.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.appslock.R;
import com.cymevel.appslock.utils.CommonFunctions;
import com.cymevel.appslock.utils.CommonUtils;
import com.cymevel.appslock.utils.Constants;
import com.cymevel.appslock.utils.SharedPreferencesUtility;

import java.util.List;

public class AppAdapter extends ArrayAdapter<ResolveInfo> {
	private PackageManager packageManager = null;
	/**
	 * Shared by all rows and pointing only at the switch last bound or clicked, so per-row data
	 * must travel in the view's tag.
	 */
	private ImageView imageSwitch;
	private Context context;

	public AppAdapter(PackageManager pm, List<ResolveInfo> apps,Context context) {
		super(context, R.layout.resolve_info_listview_item, apps);
		this.packageManager = pm;
		this.context=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView(parent);
		}
		bindView(position, convertView);
		return convertView;
	}

	private View newView(ViewGroup parent) {
		return(((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.resolve_info_listview_item, parent, false));
	}

	private void bindView(int position, View row) {
		TextView label = (TextView) row.findViewById(R.id.title);
		label.setText(getItem(position).loadLabel(packageManager));
		ImageView icon = (ImageView) row.findViewById(R.id.list_image);
		imageSwitch = (ImageView) row.findViewById(R.id.image_switch);
		// The tag holds the adapter position so the shared click listener can find the tapped
		// row's app; rebinding a recycled row updates it.
		imageSwitch.setTag(position);
		String packageName = getItem(position).activityInfo.packageName;
		// Every row shows on when the CommonUtils.allPackage entry is listed, whatever its own
		// package.
		if (Constants.WHITE_LIST.contains(packageName)||Constants.WHITE_LIST.contains(CommonUtils.allPackage)) {
			imageSwitch.setImageResource(R.drawable.on);
		} else {
			imageSwitch.setImageResource(R.drawable.off);
		}
		imageSwitch.setOnClickListener(onImageSwitchClick);
		icon.setImageDrawable(getItem(position).loadIcon(packageManager));
	}

	private View.OnClickListener onImageSwitchClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// v is the clicked switch, since findViewById returns the view itself when its id
			// matches.
			imageSwitch = (ImageView) v.findViewById(R.id.image_switch);
			String packageName = getItem((Integer) v.getTag()).activityInfo.packageName;
			if (!Constants.WHITE_LIST.contains(packageName)) {
				imageSwitch.setImageResource(R.drawable.on);
				Constants.WHITE_LIST.add(packageName);
			} else {
				imageSwitch.setImageResource(R.drawable.off);
				Constants.WHITE_LIST.remove(packageName);
			}
			// Toggled separately from WHITE_LIST, so both lists flip in step only while they agree
			// about this package.
			if (!Constants.WHITE_LIST_ORIGINAL.contains(packageName)) {
				Constants.WHITE_LIST_ORIGINAL.add(packageName);
			} else {
				Constants.WHITE_LIST_ORIGINAL.remove(packageName);
			}
			// Stores WHITE_LIST_ORIGINAL, not WHITE_LIST, joined with ";".
			SharedPreferencesUtility.savePreferences(
					CommonUtils.KEY_WHITE_LIST, CommonFunctions.ConvertArrayListToString(";", Constants.WHITE_LIST_ORIGINAL), context);
		}
	};
}
