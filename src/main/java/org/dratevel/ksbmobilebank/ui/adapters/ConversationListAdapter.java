/*
 * Binds a list of chat messages to rows of one layout that holds both a sent section and a
 * received section. getView inflates or recycles a row and caches its views in a ViewHolder tag.
 * It then shows one section according to Message.isOutgoing and fills that section's text and
 * formatted date. The adapter reads the list reference it was given on every call, so it keeps no
 * copy of its own.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.mbs.api.bean.Message;

public class ConversationListAdapter extends BaseAdapter{
	private Context context;
	private List<Message> messageList;
	private LayoutInflater inflater;
	/**
	 * The pattern gives hour and minute, then day, full month name and four-digit year. With no
	 * locale argument, the month name follows the device's default locale.
	 */
	private Format formatter = new SimpleDateFormat("HH:mm, dd MMMM yyyy");
	/**
	 * Holds the layout params of the most recently inflated row. getView sets them back on every
	 * row it returns, recycled rows included.
	 */
	private ViewGroup.LayoutParams params;
	
	public ConversationListAdapter(Context context, List<Message> messageList) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.messageList = messageList;
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Message getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
	    // A null convertView means there is no row to recycle. Inflate one, look up its seven
	    // views once and store them as the tag, so recycled rows skip findViewById.
	    if (convertView == null) {
	    	convertView = inflater.inflate(R.layout.chat_list_item, parent, false);
	    	vh = new ViewHolder();
	    	params = convertView.getLayoutParams();
	    	vh.sentMessageTV = (TextView)convertView.findViewById(R.id.chat_list_item_send_text);
	    	vh.nameTV = (TextView)convertView.findViewById(R.id.chat_list_item_sender_name);
	    	vh.sendDateTV = (TextView)convertView.findViewById(R.id.chat_list_item_sent_date);
	    	vh.receivedMessageTV = (TextView)convertView.findViewById(R.id.chat_list_item_received_text);
	    	vh.receivedDateTV = (TextView)convertView.findViewById(R.id.chat_list_item_received_date);
	    	vh.sendLayout = (LinearLayout)convertView.findViewById(R.id.chat_list_item_send_layout);
	    	vh.receivedLayout = (LinearLayout)convertView.findViewById(R.id.chat_list_item_received_layout);
	    	
	    	convertView.setTag(vh);
	    } else 
	    	vh = (ViewHolder) convertView.getTag();
	    
	    Message message = getItem(position);
	    
	    // The Date constructor reads the message date as epoch milliseconds. The R.string.year
	    // text is appended after a single space.
	    String date = formatter.format(new Date(message.getDate())) + " " + context.getString(R.string.year);
	    
	    // Exactly one section is visible. Both visibilities are set on every bind because a
	    // recycled row may last have shown the other kind of message.
	    if (message.isOutgoing()) {
	    	vh.sendLayout.setVisibility(View.VISIBLE);
	    	vh.receivedLayout.setVisibility(View.GONE);
	    	vh.sentMessageTV.setText(message.getBody());
	    	// The sender name comes from the App singleton's client info. Concatenating with the
	    	// empty string turns a null name into the text "null" rather than throwing.
	    	vh.nameTV.setText(""+App.getInstance().getClientInfo().getClientName());
	    	vh.sendDateTV.setText(date);
	    }
	
		else {
			vh.sendLayout.setVisibility(View.GONE);
	    	vh.receivedLayout.setVisibility(View.VISIBLE);
	    	vh.receivedMessageTV.setText(message.getBody());
	    	vh.receivedDateTV.setText(date);
		}
		
		// Re-applies the saved params and asks for a new layout pass, so the row is measured again
		// after its visible section has changed.
		convertView.setLayoutParams(params);
		convertView.requestLayout();
	    
	    return convertView;
	}
	
	private static class ViewHolder {
		private TextView nameTV, sendDateTV, receivedDateTV, sentMessageTV, receivedMessageTV;
		private LinearLayout sendLayout, receivedLayout;
	}
	
}
