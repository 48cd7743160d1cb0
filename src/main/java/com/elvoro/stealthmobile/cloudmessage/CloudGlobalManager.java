/*
 * Process-wide store of received cloud alarm messages. addMessage inserts and sorts a message,
 * caps the list at 1000 entries and drops a trailing run of messages older than 24 hours, all
 * under mSourceLock. It then refreshes the display copy, either at once or through one delayed
 * post when calls arrive within a second of each other. The list screen binds its adapter to the
 * display list and reads rows by index. A single registered listener is told after every refresh,
 * delete or clear.
 */
package com.elvoro.stealthmobile.cloudmessage;

import com.elvoro.stealthmobile.global.GlobalApplication;

import java.util.ArrayList;
import java.util.Collections;

public class CloudGlobalManager
{
	/**
	 * Created lazily by the synchronized getInstance, so two threads cannot create two shared
	 * instances; the public constructor can still make separate ones.
	 */
	private static CloudGlobalManager singleton;
	private static final int MESSAGE_TIME_SPACE = 1000;
	
	/**
	 * Master list; every read and write of it happens under mSourceLock.
	 */
	private ArrayList<CloudMessageStruct> mSourceData;
	private Object mSourceLock;
	
	/**
	 * The list the adapter shows. It changes only when updateMessage copies the master list into
	 * it, or when a delete or clear edits both lists.
	 */
	private ArrayList<CloudMessageStruct> mDisplayData;
	
	private CloudMessageComparator mComparator;
	
	/**
	 * Single listener slot; setting a new listener replaces the old one.
	 */
	private CloudMessageReceiver.OnReceiveMessageListener mListener;
	
	private boolean mIsRunning;
	private long mLastTime;
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	private static long HOUR_24 = 24 * 60 * 60 * 1000;;



	public static synchronized CloudGlobalManager getInstance()
	{
		if (singleton == null)
			singleton = new CloudGlobalManager();

		return singleton;
	}

	public CloudGlobalManager()
	{
		mSourceData = new ArrayList<CloudMessageStruct>();
		mSourceLock = new Object();
		
		mDisplayData = new ArrayList<CloudMessageStruct>();
		
		mComparator = new CloudMessageComparator();
		
		mIsRunning = false;
		mLastTime = 0;
	}
	
	public void setReceiverMessageListener(CloudMessageReceiver.OnReceiveMessageListener listener)
	{
		mListener = listener;
	}
	
	public void removeReceiverMessageListener(CloudMessageReceiver.OnReceiveMessageListener listener)
	{
		// Clears the slot only when the same object is passed, so a newer screen's listener
		// survives an older screen's teardown.
		if (mListener == listener)
			mListener = null;
	}
	
	public void addMessage(CloudMessageStruct message)
	{
		synchronized (mSourceLock)
		{
			if (message != null)
			{
				// A null message skips the insert but still runs the cap, the expiry pass and the
				// refresh.
				mSourceData.add(0, message);
				Collections.sort(mSourceData, mComparator);
			}
			
			// Caps the list at 1000 entries by dropping the surplus from the end, the oldest.
			if (mSourceData.size() > 1000)
			{
				// Example: 1003 entries gives removeCount 3, so the last three entries are
				// collected and removed.
				int removeCount = mSourceData.size() - 1000;
				ArrayList<CloudMessageStruct> removeArray = new ArrayList<CloudMessageStruct>();
				for (int i = 0; i < removeCount; i++)
				{
					removeArray.add(mSourceData.get(mSourceData.size() - 1 - i));
				}
				if (removeArray.size() > 0)
				{
					mSourceData.removeAll(removeArray);
				}
			}
			
			long curTime = System.currentTimeMillis();
			
			// Drop messages older than 24 hours, scanning from the end of the list
			ArrayList<CloudMessageStruct> expiredArray = new ArrayList<CloudMessageStruct>();
			// The scan stops at the first message that is not yet expired. It therefore removes
			// only a trailing run of expired entries, and an expired message that sits ahead of a
			// fresher one stays.
			for (int i = mSourceData.size() - 1; i >= 0; i--)
			{
				CloudMessageStruct struct = mSourceData.get(i);
				long age = curTime - struct.getCalendar().getTimeInMillis();
				if (age > HOUR_24)
				{
					expiredArray.add(struct);
					continue;
				} else
				{
					break;
				}
			}
			
			if (expiredArray.size() > 0)
			{
				mSourceData.removeAll(expiredArray);
			}
		}
		
		long curTime = System.currentTimeMillis();
		// Throttles refreshes. If calls arrive at t=0, 300 and 600 ms, the first refreshes at
		// once. The second posts one refresh for t=1300. The third finds mIsRunning set and adds
		// nothing, and the delayed refresh then shows all three messages. mLastTime updates on
		// every call, so a steady burst keeps taking the delayed path.
		if (curTime - mLastTime < MESSAGE_TIME_SPACE)
		{
			if (!mIsRunning)
			{
				mIsRunning = true;
				GlobalApplication.getInstance().getHandler().postDelayed(new Runnable(){
					@Override
					public void run() {
						updateMessage();
						mIsRunning = false;
					}}, MESSAGE_TIME_SPACE);
			}
			
		} else
		{
			updateMessage();
		}
		
		mLastTime = curTime;
	}
	
	public void updateMessage()
	{
		synchronized (mSourceLock)
		{
			// Clears and refills the same list object instead of replacing it, because the adapter
			// holds a reference to this instance.
			mDisplayData.clear();
			mDisplayData.addAll(mSourceData);
			
			if (mListener != null)
			{
				mListener.onUpdate();
			}
		}
	}
	
	public void deleteMessage(CloudMessageStruct message)
	{
		synchronized(mSourceLock)
		{
			// Removes the message from both lists, so the view updates without waiting for
			// updateMessage.
			mSourceData.remove(message);
			mDisplayData.remove(message);
			if (mListener != null)
			{
				mListener.onUpdate();
			}
		}
	}
	
	public void cleanMessage()
	{
		synchronized(mSourceLock)
		{
			mSourceData.clear();
			mDisplayData.clear();
			
			if (mListener != null)
			{
				mListener.onUpdate();
			}
		}
	}
	
	/**
	 * Returns null for an empty list or an index outside 0..size-1.
	 */
	public CloudMessageStruct queryMessage(int index)
	{
		CloudMessageStruct struct = null;
		synchronized (mSourceLock)
		{
			if (mDisplayData != null && mDisplayData.size() > 0)
			{
				if (index >= 0 && index < mDisplayData.size())
				{
					struct = mDisplayData.get(index);
				}
			}
		}
		return struct;
	}
	
	public ArrayList<CloudMessageStruct> getDisplayData() {
		// Hands out the live list rather than a copy.
		return mDisplayData;
	}
}
