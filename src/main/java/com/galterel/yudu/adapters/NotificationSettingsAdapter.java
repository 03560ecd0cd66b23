/*
 * Shows a list of notification settings in a RecyclerView, one row per NotificationSetting, with
 * its title and a summary of which channels (push, email) are on. Each bind reads the setting at
 * the row's position from the list given to the constructor. It fills the row's two text views and
 * attaches a click handler that passes that setting to the AdapterListener, when one was supplied.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.NotificationSetting;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;

public class NotificationSettingsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
	/**
	 * Stored by reference, not copied, so changes made through getNotifSettings() appear once the
	 * caller notifies the adapter.
	 */
	private ArrayList<NotificationSetting> mNotifSettings;
	private AdapterListener                mAdapterListener;

	public interface AdapterListener {
		void onItemClicked(NotificationSetting aNotifSetting);
	}

	public NotificationSettingsAdapter(ArrayList<NotificationSetting> aNotifsettings, AdapterListener aListener) {
		mNotifSettings = aNotifsettings;
		mAdapterListener = aListener;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.notification_setting_item_layout, parent, false);

		return new NotifSettingItemHolder(view);
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		// Declared final so the click lambda below captures the setting bound at this position
		// during this bind.
		final NotificationSetting notifSetting = mNotifSettings.get(position);

		NotifSettingItemHolder typedHolder = (NotifSettingItemHolder)holder;

		Context c = typedHolder.mView.getContext();

		if (c == null) {
			return;
		}

		typedHolder.mTitleText.setText(notifSetting.getTitle());
		// Cleared first because holders are recycled. When neither push nor email is on, no branch
		// below writes, and the row would otherwise keep the previous setting's summary.
		typedHolder.mSelectionTextView.setText("");

		// Both on gives the push string, a comma and the email string. Only one on uses that
		// channel's own _only string instead.
		if (notifSetting.getPushStatus() && notifSetting.getEmailStatus()) {
			typedHolder.mSelectionTextView.setText(c.getResources().getString(R.string.push));
			typedHolder.mSelectionTextView.append(", " + c.getResources().getString(R.string.email));
		} else if (notifSetting.getPushStatus()) {
			typedHolder.mSelectionTextView.setText(c.getResources().getString(R.string.push_only));
		} else if (notifSetting.getEmailStatus()) {
			typedHolder.mSelectionTextView.setText(c.getResources().getString(R.string.email_only));
		}

		typedHolder.mView.setOnClickListener((v) -> {
			if (mAdapterListener != null) {
				mAdapterListener.onItemClicked(notifSetting);
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows.
		return  (getNotifSettings() != null) ? getNotifSettings().size() : 0;
	}

	private class NotifSettingItemHolder extends BaseViewHolder {
		public View            mView;
		private CustomTextView mTitleText;
		private CustomTextView mSelectionTextView;

		NotifSettingItemHolder(View view) {
			super(view);

			mView = view;
			mTitleText = view.findViewById(R.id.id_notif_setting_title_textview);
			mSelectionTextView = view.findViewById(R.id.id_notif_setting_selection_textview);
		}
	}

	public ArrayList<NotificationSetting> getNotifSettings() {
		return mNotifSettings;
	}
}
