/*
 * Base for channel list screens: after a device login finishes, it rebuilds the list data through
 * the subclass and refreshes the adapter and list header.
 */
package com.elvoro.stealthmobile.channelmanager;

import android.widget.BaseExpandableListAdapter;

import com.elvoro.stealthmobile.component.BaseActivity;
import com.elvoro.stealthmobile.component.ChannelExpandableListView;
import com.elvoro.stealthmobile.devicemanager.LoginDevicesAsyncTask;

public abstract class BaseChannelActivity extends BaseActivity {

	protected ChannelExpandableListView mListView;
	protected BaseExpandableListAdapter mAdapter = null;

	protected abstract void initListData();
	
	protected void doLoginDevices(){
		new LoginDevicesAsyncTask(new LoginDevicesAsyncTask.LoginDevicesFinishListener() {
			@Override
			public void onLoginFinishedUI() {
				initListData();
				// mAdapter starts null, so a subclass must assign it and mListView before this
				// callback runs.
				mAdapter.notifyDataSetChanged();
				mListView.resetHeaderStatus();	
			}
		},false).execute(null, null, null);
	}
}
