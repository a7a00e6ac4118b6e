/*
 * Shows a list of Message objects, each row with the sender's first and last name, the message's
 * media text and its creation time. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.android.orca.cgifinance.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.orca.cgifinance.R;
import com.android.orca.cgifinance.model.Message;
import com.android.orca.cgifinance.model.User;

import java.util.List;

public class MessageListAdapter extends ArrayAdapter<Message>{

	// Get Activity
	private Activity mActivity;
	// Get Array
	private List<Message> mArray;

	private static class ViewHolder {
		TextView name, date ,txt;
	}

	public MessageListAdapter(Context context, int resource,
			int textViewResourceId, List<Message> listMessage) {
		super(context, resource, textViewResourceId, listMessage);
		this.mArray = listMessage;
		// The context must be an Activity, because the cast throws ClassCastException otherwise
		// and its layout inflater is used in getView.
		this.mActivity = (Activity) context;
	}

	@Override
	public Message getItem(int position) {
		return mArray.get(position);
	}

	public long getItemId(int position) {
		// The item id is just the list position, so ids are not stable when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A new row is inflated and its holder created only when there is no recycled view to
		// reuse.
		if (convertView == null) {
			convertView = this.mActivity.getLayoutInflater().inflate(
					R.layout.list_message_item, parent, false);
			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.cl_name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.txt = (TextView) convertView.findViewById(R.id.message);
			convertView.setTag(holder);
		}
		// Both freshly inflated and recycled rows get their holder from the tag here.
		holder = (ViewHolder) convertView.getTag();

		Message message = mArray.get(position);
		User user = message.getUser();
		holder.name.setText(user.getUserPrenom()+" "+user.getUserNom());
		holder.txt.setText(message.getMediaLib());
		holder.date.setText(message.getCreatedAt());
		return convertView;
	}


}
