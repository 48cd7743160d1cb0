/*
 * Screen that lists the stored cloud alarm messages. Its adapter reads the message store's live
 * display list and redraws when the store's listener fires. A tap marks a message read. A long
 * press marks it read and offers to delete it, and the right toolbar button offers to clear all
 * messages. Rows that are not IO alarms carry a linkage control. It opens a dialog that finds the
 * device channel matching the message by serial and channel number, then opens live view or
 * playback for that channel. The back key and the left button both go to CloudMessageActivity.
 */
package com.elvoro.stealthmobile.cloudmessage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;
import com.elvoro.stealthmobile.component.BaseActivity;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.playback.PlayBackActivity;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;
import com.elvoro.stealthmobile.util.FinalInfo;
import com.elvoro.stealthmobile.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;

public class CloudInfoActivity extends BaseActivity
{
	private ListView mListView;
	private InfoListAdapter mAdapter;
	
	/**
	 * Brackets placed around the alarm type text in each row label.
	 */
	private static final String LEFT_BRACKET = " [";
	private static final String RIGHT_BRACKET = "]";
	
	/**
	 * Kept so onDestroy can unregister this exact instance.
	 */
	private CloudMessageReceiver.OnReceiveMessageListener mListener;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudmessage_infolist_activity);
        
        // initViews sets up the toolbar buttons before setListener attaches handlers to them.
        // findViews must run before setListener, because setListener uses mListView and its
        // callbacks use mAdapter.
        initViews();
        
        findViews();
        
        setListener();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	boolean bReturn = false;
    	
    	// Acts only on the key release. The back key goes to CloudMessageActivity and consumes the
    	// event, and every other key falls through to the superclass.
    	if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP)
    	{
    		startCloudMessageActivity();
    		bReturn = true;
    	}
    	
    	if (!bReturn)
    	{
    		bReturn = super.onKeyUp(keyCode, event);
    	}
    	return bReturn;
    }
    
    @Override
    protected void onDestroy()
    {
    	// Lets go of this screen, unless a newer list screen has put in its own listener.
    	CloudGlobalManager.getInstance().removeReceiverMessageListener(mListener);
    	super.onDestroy();
    }
    
    private void initViews()
    {
    	super.setTitle(R.string.kAlarmInformation);
    	super.setToolbarVisible(false);
    	super.setUnderBarVisible(false);
    	
    	// The left button acts as back, and the right button clears all messages (wired in
    	// setListener).
    	super.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector);
    	super.getRightButton().setBackgroundResource(R.drawable.set_del_selector);
    }
    
    private void findViews()
    {
    	mListView = findViewById(R.id.cloudmessage_info_listview);
    	// Passes the store's live list, not a copy. Changes made by updateMessage, deleteMessage
    	// and cleanMessage appear here once notifyDataSetChanged runs.
    	mAdapter = new InfoListAdapter(this, CloudGlobalManager.getInstance().getDisplayData());
    	mListView.setAdapter(mAdapter);
    }
    
    private void setListener()
    {
    	super.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCloudMessageActivity();
			}});
    	
    	super.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = createCleanMessageDialog();
				dialog.show();
			}});
    	
    	mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is used as the display-list index, which matches because the
				// adapter reads that same list.
				CloudMessageStruct message = CloudGlobalManager.getInstance().queryMessage(position);
				message.setIsRead(true);
				// Redraws so the row turns from red to gray before the dialog opens.
				mAdapter.notifyDataSetChanged();
				Dialog dialog = createDeleteMessageDialog(message);
				dialog.show();
				// Returns false, so the long press is not reported as consumed.
				return false;
			}});
    	
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				CloudMessageStruct message = CloudGlobalManager.getInstance().queryMessage(position);
				message.setIsRead(true);
				mAdapter.notifyDataSetChanged();
			}});
    	
    	// The store calls this after every refresh, delete or clear, and the callback only asks
    	// the adapter to redraw from the shared list.
    	mListener = new CloudMessageReceiver.OnReceiveMessageListener() 
    	{
			@Override
			public void onUpdate() 
			{
				mAdapter.notifyDataSetChanged();
			}
		};
		CloudGlobalManager.getInstance().setReceiverMessageListener(mListener);

    }
    
    private void startCloudMessageActivity()
    {
    	Intent intent = new Intent();
    	intent.setClass(this, CloudMessageActivity.class);
    	startActivity(intent, true);
    }
    
    private class InfoListAdapter extends BaseAdapter
    {
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private ArrayList<CloudMessageStruct> mDataList;
		
		public InfoListAdapter(Context context, ArrayList<CloudMessageStruct> list)
		{
			mContext = context;
			mDataList = list;
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() 
		{
			// The row count follows the live list's current size.
			return mDataList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null here; click handlers look rows up through queryMessage instead.
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = convertView;
			// Reuses a recycled row when one is given. bindView then resets the text, colours,
			// selection and visibility, so a reused row shows none of its previous message's
			// state.
			if (view == null)
				view = mLayoutInflater.inflate(R.layout.cloudmessage_infolist_item, parent, false);
			CloudMessageStruct struct = mDataList.get(position);
			view = bindView(view, struct);
			return view;
		}
		
		private View bindView(View rootView, CloudMessageStruct struct)
		{
			TextView timeText = rootView.findViewById(R.id.cloudmessage_infoitem_time_textview);
			TextView messageText = rootView.findViewById(R.id.cloudmessage_infoitem_message_textview);
			LinearLayout linkageLayout = rootView.findViewById(R.id.cloudmessage_infoitem_linkage_linearlayout);
			ImageView linkageImage = rootView.findViewById(R.id.cloudmessage_infoitem_linkage_imageview);
			
			Calendar c = struct.getCalendar();
			int iYear = c.get(Calendar.YEAR);
			int iMonth = c.get(Calendar.MONTH);
			int iDay = c.get(Calendar.DATE);
			int iHour = c.get(Calendar.HOUR_OF_DAY);
			int iMinute = c.get(Calendar.MINUTE);
			int iSeconds = c.get(Calendar.SECOND);
			// Calendar months start at 0, so 1 is added; for example, MONTH 0 is shown as 1. The
			// pattern prints year-month-day hour:minute:second.
			String timeStr = String.format("%1$d-%2$s-%3$s %4$s:%5$s:%6$s",
					iYear, 
					Utility.format(iMonth + 1), 
					Utility.format(iDay), 
					Utility.format(iHour), 
					Utility.format(iMinute), 
					Utility.format(iSeconds));
			timeText.setText(timeStr);
			
			StringBuilder strBuilder = new StringBuilder();
			// IO alarms are labelled "<device> A<channel number> [<type>]", for example device
			// "Gate", channel 2 and type "io" give "Gate A2 [io]". Every other type uses the
			// channel name: "<device> <channel name> [<type>]".
			if (struct.getMessageTypeIndex() == CloudConstant.TYPE_IO_VALUE)
			{
				strBuilder.append(struct.getDeviceName());
				strBuilder.append(" A");
				strBuilder.append(struct.getChannelNumber());
				strBuilder.append(LEFT_BRACKET);
				strBuilder.append(struct.getMessageType());
				strBuilder.append(RIGHT_BRACKET);
			} else
			{
				strBuilder.append(struct.getDeviceName());
				strBuilder.append(" ");
				strBuilder.append(struct.getChannelName());
				strBuilder.append(LEFT_BRACKET);
				strBuilder.append(struct.getMessageType());
				strBuilder.append(RIGHT_BRACKET);
			}
			
			messageText.setText(strBuilder.toString());
			
			// Unread messages are drawn in red and read ones in gray.
			if (struct.isRead())
			{
				int color = FinalInfo.GRAY_COLOR;
				timeText.setTextColor(color);
				messageText.setTextColor(color);
			} else
			{
				int color = FinalInfo.RED_COLOR;
				timeText.setTextColor(color);
				messageText.setTextColor(color);
			}
			
			
			// The image's selected state mirrors the message's linkage flag.
			if (struct.isLinkaging())
			{
				linkageImage.setSelected(true);
			} else
			{
				linkageImage.setSelected(false);
			}
			
			// IO rows hide the linkage control with INVISIBLE, which keeps its space in the
			// layout. Other rows get a new listener on every bind, so a recycled row acts on its
			// current message.
			if (struct.getMessageTypeIndex() == CloudConstant.TYPE_IO_VALUE)
			{
				linkageLayout.setVisibility(View.INVISIBLE);
			} else
			{
				linkageLayout.setVisibility(View.VISIBLE);
				linkageLayout.setOnClickListener(new LinkageOnClickListener(struct, linkageImage));
			}
			
			return rootView;
		}
		
		private class LinkageOnClickListener implements View.OnClickListener
		{
			private CloudMessageStruct mMessage;
			private ImageView mLinkageImage;
			
			public LinkageOnClickListener(CloudMessageStruct struct, ImageView image)
			{
				mMessage = struct;
				mLinkageImage = image;
			}
			
			@Override
			public void onClick(View v) {
				// Marks the image and the flag before the dialog opens. Cancel or either link
				// button clears both again.
				mLinkageImage.setSelected(true);
				mMessage.setIsLinkage(true);
				Dialog dialog = createLinkageDialog(mMessage, mLinkageImage);
				dialog.show();
				
			}}
    } 
    
    /**
     * The dialog is created before the link buttons are wired, because each button's listener must
     * be able to dismiss it.
     */
    private Dialog createLinkageDialog(CloudMessageStruct message, ImageView image)
    {
    	View contentView = LayoutInflater.from(this).inflate(R.layout.cloudmessage_linkage_dialog, null);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.kAlarmLinkage);
    	builder.setView(contentView);
    	builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel undoes the mark set when the dialog opened and redraws the list.
				image.setSelected(false);
				message.setIsLinkage(false);
				mAdapter.notifyDataSetChanged();
			}});
    	Dialog d = builder.create();
    	
    	Button liveview = contentView.findViewById(R.id.cloudmessage_linkage_liveview);
    	Button playback = contentView.findViewById(R.id.cloudmessage_linkage_playback);
    	liveview.setOnClickListener(new LinkButtonClickListener(d, message, LINKAGE_TYPE.LIVEVIEW, image));
    	playback.setOnClickListener(new LinkButtonClickListener(d, message, LINKAGE_TYPE.PLAYBACK, image));
    	return d;
    }
    
    private Dialog createDeleteMessageDialog(final CloudMessageStruct message)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.kPrompt);
    	builder.setMessage("删除消息" + message.getMessageType());
    	builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Removes the message from both store lists, and the store's listener then redraws
				// this list.
				CloudGlobalManager.getInstance().deleteMessage(message);
			}});
    	builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}});
    	return builder.create();
    }
    
    private Dialog createCleanMessageDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.kPrompt);
    	builder.setMessage(R.string.kClearAlarmInformation);
    	builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Empties both store lists, and the store's listener then redraws this list.
				CloudGlobalManager.getInstance().cleanMessage();
			}});
    	
    	builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}});
    	return builder.create();
    }
    
    private enum LINKAGE_TYPE
    {
    	LIVEVIEW,
    	PLAYBACK,
    }
    
    private class LinkButtonClickListener implements View.OnClickListener
    {
    	private Dialog mDialog;
    	private CloudMessageStruct mMessage;
    	private LINKAGE_TYPE mType;
    	private ImageView mImageView;
    	
    	public LinkButtonClickListener(Dialog dialog, CloudMessageStruct message, LINKAGE_TYPE type, ImageView image)
    	{
    		mDialog = dialog;
    		mMessage = message;
    		mType = type;
    		mImageView = image;
    	}
    	
    	@Override
		public void onClick(View v) 
		{
			// Dismisses the dialog and clears the linkage mark before leaving the screen, so the
			// row is not left selected.
			mDialog.dismiss();
			mMessage.setIsLinkage(false);
			mImageView.setSelected(false);
			mAdapter.notifyDataSetChanged();
			linkageAction(mMessage, mType);
		}
    	
    }
    
    /**
     * Does nothing if no matching channel is found.
     */
    private void linkageAction(CloudMessageStruct message, LINKAGE_TYPE type)
    {
    	ChannelInfo channelInfo = getChannelInfoByMessage(message);
    	if (channelInfo != null)
    	{
    		SelectedItemInfo selectedInfo = new SelectedItemInfo(channelInfo.getDeviceID(), channelInfo.getChannelType(), channelInfo.getChannelNo());
    		Intent intent = new Intent();
    		switch(type)
    		{
   
			case LIVEVIEW:
			{
				// Live view reads a one-item selection list from GlobalAppManager, so that list is
				// set before RealPlayActivity starts.
				ArrayList<SelectedItemInfo> selectList = new ArrayList<SelectedItemInfo>();
				selectList.add(selectedInfo);
				GlobalAppManager.getInstance().setSelectedList(selectList);
				intent.setClass(this, RealPlayActivity.class);
				startActivity(intent, true);
				break;
			}
			case PLAYBACK:
			{
				// Playback reads its single item from GlobalAppManager, and the extra
				// "playback_need_open" is set to true.
				GlobalAppManager.getInstance().setPlayBackSelectedItem(selectedInfo);
				intent.setClass(this, PlayBackActivity.class);
				intent.putExtra("playback_need_open", true);
				startActivity(intent, true);
				break;
			}
			default:
				this.finish();
				break;
    		}
    	}
    }
    
    /**
     * Finds the first device whose serial equals the message's device serial, then the first of
     * its channels whose number equals the message's channel number. It returns null if either
     * search finds nothing.
     */
    private ChannelInfo getChannelInfoByMessage(CloudMessageStruct message)
    {
    	DeviceInfo deviceInfo = null;
    	ChannelInfo channelInfo = null;
    	
    	for (DeviceInfo info : GlobalAppManager.getInstance().getDeviceList())
    	{
    		if (info.getSerialNo().equals(message.getDeviceSerail()))
    		{
    			deviceInfo = info;
    			break;
    		}
    	}
    	
    	if (deviceInfo != null)
    	{
    		for (ChannelInfo info : deviceInfo.getChannelList())
    		{
    			if (info.getChannelNo() == message.getChannelNumber())
    			{
    				channelInfo = info;
    				break;
    			}
    		}
    	}
    	
    	return channelInfo;
    }
}
