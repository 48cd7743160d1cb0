/*
 * Lets the user pick camera channels for live view from an expandable list that shows saved
 * favorite groups first and then one group per device. Selection state lives on the row objects,
 * and each change is mirrored to every copy of the same channel and then copied into the shared
 * global selected list, which is capped at FinalInfo.MAX_SELECTED_COUNT. A copy of that list taken
 * at creation is restored when the user backs out or returns through the right toolbar button. The
 * user can also save the current selection as a new favorite, delete favorites or devices by long
 * press, and dismiss two one-time guide overlays whose shown state is kept in the "system_config"
 * preferences.
 */
package com.elvoro.stealthmobile.channelmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.cloudmessage.CloudConstant;
import com.elvoro.stealthmobile.component.ChannelExpandableListView;
import com.elvoro.stealthmobile.component.CheckBoxImageView;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.devicemanager.BuildDeviceDialog;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeleteDeviceTask;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceManager;
import com.elvoro.stealthmobile.devicemanager.OnDeleteDeviceListener;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.info.InfoManager;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;
import com.elvoro.stealthmobile.util.FinalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's checkbox listener, so group checkbox taps, single-channel device taps and
 * channel taps all go through onCheckBoxClick.
 */
public class LiveViewChannelActivity extends BaseChannelActivity implements OnListItemCheckBoxClickListener {

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog for the favorite-name input
	 * dialog.
	 */
	private static final int FAVORITE_INPUTNAME = 0;

	private FavoriteManager mFavoriteManager;
	private DeviceManager mDeviceManager;
	private SelectedChannelManager mSelectedChannelManager;

	/**
	 * Holds the same list object as GlobalAppManager's selected list, so refreshSelectedList's
	 * clear and add calls change the global selection directly.
	 */
	private ArrayList<SelectedItemInfo> mSelectedList;

	/**
	 * Position of the one expanded group, or -1 when none is expanded; the group click handler
	 * uses it to keep at most one group open.
	 */
	private int mExpandedGroupPosition = -1;
	/**
	 * Adapter rows: every favorite group comes first, then every device group. mDeviceListData and
	 * mFavoriteListData hold the same objects, split by kind, so a change made through either list
	 * shows up here too.
	 */
	private List<ShowGroupInfo> mListData = new ArrayList<ShowGroupInfo>();
	private ArrayList<ShowDeviceInfo> mDeviceListData = new ArrayList<ShowDeviceInfo>();
	private ArrayList<ShowFavoriteInfo> mFavoriteListData = new ArrayList<ShowFavoriteInfo>();
	/**
	 * Deep copy of the selection as it was when the screen opened, restored to GlobalAppManager
	 * when the user leaves without starting a new live view.
	 */
	private ArrayList<SelectedItemInfo> mLastSelectedList = new ArrayList<SelectedItemInfo>();

	/**
	 * Mirror the "check_channel" and "start_live" preferences so each hide method writes its
	 * preference only once.
	 */
	private boolean mIsFirstCheckChannel = true;
	private boolean mIsFirstStartLive = true;

	private ShowFavoriteInfo mDeleteShowFavorite;

	private OnDeleteDeviceListener deleteDeviceListener;

	private RelativeLayout mGuideCheckChannelLayout;
	private LinearLayout mGuideCheckButtonTop;
	private ImageView mGuideCheckButtonLeft;
	private ImageView mGuideCheckButtonRight;
	private FrameLayout mGuideCheckButtonBottom;
	private View.OnClickListener mGuideCheckListener;

	private AlertDialog mErrorDialog;

	private RelativeLayout mGuideStartLiveFrame;
	private RelativeLayout mGuideStartLiveButtonTop;
	private ImageView mGuideStartLiveButtonLeft;
	private ImageView mGuideStartLiveButtonRight;
	private View.OnClickListener mGuideStartLiveListener;

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the snapshot must be taken before any row is touched, the views must
		// exist before listeners attach, and the rows must be built before showGuideCheckChannel
		// tests whether the list is empty.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_activity);
		super.setToolbarVisible(false);
		super.setUnderBarVisible(true);

		super.getLeftButton().setVisibility(View.GONE);

		mFavoriteManager = GlobalAppManager.getInstance().getFavoriteManager();
		mDeviceManager = GlobalAppManager.getInstance().getDeviceManager();
		mSelectedChannelManager = GlobalAppManager.getInstance()
				.getSelectedChannelManager();
		mSelectedList = GlobalAppManager.getInstance().getSelectedList();
		// Copies the global selection into mLastSelectedList before any edit on this screen can
		// change it.
		saveSelectedInfo();

		findViews();
		initListData();
		setListener();
		upDateStartButton();

		showGuideCheckChannel();
		createErrorDialog();

		mProgressDialog = new ProgressDialog(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs whenever the screen stops, including when RealPlayActivity is started on top of it.
		mSelectedChannelManager.reCreateAllSelected(true);
	}

	@Override
	protected void onDestroy() {
		// The devices outlive this screen: the channel-name listeners set in setListener go with it.
		for (DeviceInfo device : GlobalAppManager.getInstance().getDeviceList()) {
			device.setOnUpdateChannelNameListener(null);
		}
		super.onDestroy();
	}

	private void findViews() {
		findViewById(R.id.base_content).setBackgroundResource(
				R.drawable.list_view_bg);

		setTitle(R.string.kListChannel);
		getRightButton().setBackgroundResource(
				R.drawable.channel_backbutton_selector);
		getUnderBarRightButton().setBackgroundResource(
				R.drawable.underbar_favoritebutton_selector);

		// mListView and mAdapter are declared in BaseChannelActivity; the adapter is given
		// mListData itself, so later changes to that list only need notifyDataSetChanged.
		mListView = findViewById(R.id.channel_expandablelistview);
		mAdapter = new LiveViewChannelExpandableListAdapter(this, mListData);
		((LiveViewChannelExpandableListAdapter) mAdapter)
				.setOnListItemCheckBoxClickListener(this);
		mListView.setAdapter(mAdapter);

		// guide frames
		mGuideCheckChannelLayout = findViewById(R.id.guide_channel_frame);
		mGuideCheckButtonTop = findViewById(R.id.guide_channel_select_channel_button_top);
		mGuideCheckButtonLeft = findViewById(R.id.guide_channel_select_channel_button_left);
		mGuideCheckButtonRight = findViewById(R.id.guide_channel_select_channel_button_right);
		mGuideCheckButtonBottom = findViewById(R.id.guide_channel_select_channel_button_bottom);
		mGuideStartLiveFrame = findViewById(R.id.guide_start_live_frame);
		mGuideStartLiveButtonTop = findViewById(R.id.guide_start_live_button_top);
		mGuideStartLiveButtonLeft = findViewById(R.id.guide_start_live_button_left);
		mGuideStartLiveButtonRight = findViewById(R.id.guide_start_live_button_right);
	}

	@Override
	protected void initListData() {
		// Rebuilds every row from the managers, recalculating each child's selected flag from
		// mSelectedList; a rebuild therefore throws away any row state that has not yet been
		// copied into mSelectedList.
		mListData.clear();
		mDeviceListData.clear();
		mFavoriteListData.clear();
		ArrayList<FavoriteInfo> favoriteList = GlobalAppManager.getInstance()
				.getFavoriteManager().getFavoriteList();

		// Favorites are added before devices so favorite groups take the lowest positions;
		// doFavorite relies on this when it inserts a new favorite at index
		// mFavoriteListData.size().
		for (FavoriteInfo favorite : favoriteList) {
			ShowFavoriteInfo group = createShowFavoriteData(favorite);
			mListData.add(group);
			mFavoriteListData.add(group);
		}

		for (DeviceInfo device : GlobalAppManager.getInstance().getDeviceList()) {
			ShowDeviceInfo group = createShowDeviceData(device);
			mListData.add(group);
			mDeviceListData.add(group);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back restores the snapshot, so checks made on this screen are dropped and the caller
		// gets RESULT_CANCELED.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& KeyEvent.ACTION_UP == event.getAction()) {
			GlobalAppManager.getInstance().setSelectedList(
					mLastSelectedList);
			setResult(RESULT_CANCELED);
			finish();
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	private void setListener() {
		// Right toolbar button: restores the snapshot and opens live view with need_restart_live
		// false.
		super.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalAppManager.getInstance().setSelectedList(
						mLastSelectedList);
				startRealPlayActivity(false);
			}
		});

		super.getUnderBarRightButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						ArrayList<FavoriteInfo> favoriteList = GlobalAppManager
								.getInstance().getFavoriteManager()
								.getFavoriteList();

						// The favorite count limit is checked before the empty-selection check, so
						// a full favorite list is reported even when nothing is selected.
						if (favoriteList.size() >= FinalInfo.MAX_FAVORITE_COUNT) {
							String str = GlobalApplication.getInstance()
									.getInfoManager()
									.getErrorStringByID(InfoManager.ERROR_BOOKMARK_NUM_FULL);

							CustomToast.makeText(LiveViewChannelActivity.this,
									str, Toast.LENGTH_SHORT).show();
						} else {
							if (GlobalAppManager.getInstance()
									.getSelectedList().size() == 0) {
								CustomToast
										.makeText(LiveViewChannelActivity.this,
												R.string.kSelectAtLeastOneChannel,
												Toast.LENGTH_SHORT).show();
							} else {
								LiveViewChannelActivity.this
										.showDialog(FAVORITE_INPUTNAME);
							}
						}
					}
				});

		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Single-channel device groups do not expand; other groups behave as an accordion
				// in which opening one closes the one recorded in mExpandedGroupPosition.
				if (mListData.get(groupPosition).getChildSize() == 1 && mListData.get(groupPosition) instanceof ShowDeviceInfo) {
					// a device with a single channel toggles its selection instead of expanding
					ShowGroupInfo groupData = mListData.get(groupPosition);
					CheckBoxImageView checkboxImage = (CheckBoxImageView) v
							.findViewById(R.id.channel_listitem_state_imageview);
					// Works out the group's current state from its data (ALL, SOME or NO) and
					// passes it as the old status; for one channel only ALL or NO can occur, so
					// the tap deselects or selects it.
					if (groupData.isAllSelected()) {
						checkboxImage
								.setCheckBoxType(CheckBoxImageView.ALL);
					} else {
						if (groupData.isHaveChannelSelected()) {
							checkboxImage
									.setCheckBoxType(CheckBoxImageView.SOME);
						} else {
							checkboxImage
									.setCheckBoxType(CheckBoxImageView.NO);
						}
					}
					onCheckBoxClick(true, groupPosition,
							checkboxImage.getCheckBoxType());
				} else {
					if (-1 == mExpandedGroupPosition) {
						mListView.expandGroup(groupPosition);
						mListView.setSelectedGroup(groupPosition);
						mExpandedGroupPosition = groupPosition;
					} else if (groupPosition == mExpandedGroupPosition) {
						mListView.collapseGroup(mExpandedGroupPosition);
						mExpandedGroupPosition = -1;
					} else {
						mListView.collapseGroup(mExpandedGroupPosition);
						mListView.expandGroup(groupPosition);
						mListView.setSelectedGroup(groupPosition);
						mExpandedGroupPosition = groupPosition;

					}
				}

				// Returning true stops the list's default expand and collapse, which the code
				// above does itself.
				return true;
			}
		});

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				ShowChildInfo child = mListData.get(groupPosition).getChild()
						.get(childPosition);
				// Only adding a channel is blocked at the cap; a selected channel can always be
				// cleared. With a cap of 16 and 16 selected, tapping an unchecked channel just
				// shows the toast.
				if (calChannelCount() >= FinalInfo.MAX_SELECTED_COUNT
						&& !child.isItemSelected()) {
					String str = GlobalApplication.getInstance()
							.getInfoManager().getErrorStringByID(InfoManager.ERROR_SELECTED_MAX);
					CustomToast.makeText(LiveViewChannelActivity.this, str, Toast.LENGTH_SHORT).show();
				} else {
					// With isGroupCheckClick false, onCheckBoxClick changes no selection; it only
					// hides the channel guide and may show the start-live guide.
					if (child.isItemSelected()) {
						onCheckBoxClick(false, groupPosition,
								CheckBoxImageView.ALL);
					} else {
						onCheckBoxClick(false, groupPosition,
								CheckBoxImageView.NO);
					}

					// The toggle must come before bindChildClick, which copies this child's new
					// state to its matches, and before refreshSelectedList, which reads the flags.
					child.setItemSelected(!child.isItemSelected());

					bindChildClick(child);

					refreshSelectedList();
					upDateStartButton();
					mAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter tags each row view with its kind and its data object; a view with no
				// kind tag is left to default long-click handling.
				LiveViewChannelExpandableListAdapter.ITEM_ENUM item = (LiveViewChannelExpandableListAdapter.ITEM_ENUM) view
						.getTag(R.id.channel_type_key);
				boolean handled = false;
				if (item != null) {
					switch (item) {
					case DEVICE:
						showDeleteDeviceDialog((ShowDeviceInfo) view
								.getTag(R.id.channel_item_data_key));
						handled = true;
						break;
					case FAVORITE:
						showDeleteFavoriteDialog((ShowFavoriteInfo) view
								.getTag(R.id.channel_item_data_key));
						handled = true;
						break;
					default:

						break;
					}
				}
				return handled ;
			}
		});

		super.getUnderBarCenterButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (GlobalAppManager.getInstance().getSelectedList()
								.size() == 0) {
							hideGuideStartLiveFrame();
							CustomToast.makeText(LiveViewChannelActivity.this,
									R.string.kSelectAtLeastOneChannel,
									Toast.LENGTH_SHORT).show();
						} else {
							hideGuideStartLiveFrame();
							startRealPlayActivity(true);
						}
					}
				});

		// Devices with cloud push open are first unregistered by DeleteDeviceTask behind the
		// progress dialog and are removed locally only if it reports success; other devices are
		// removed at once.
		deleteDeviceListener = new OnDeleteDeviceListener() {

			@Override
			public void onDevice(long deviceID) {
				DeviceInfo device = GlobalAppManager.getInstance().getDeviceById(
						deviceID);
				if (device.getMsgPushRcvFlag() == CloudConstant.CLOUDMESSAGE_OPEN) {
					mProgressDialog.show();
					DeleteDeviceTask dt = new DeleteDeviceTask(deviceID,
							new DeleteDeviceTask.DeleteDeviceTaskCallback() {
								@Override
								public void onDeleteDevice(boolean succ,
										long deviceID) {
									mProgressDialog.dismiss();
									if (succ) {
										deletedDevice(deviceID);
									} else {
										CustomToast
												.makeText(
														LiveViewChannelActivity.this,
														R.string.kErrorNotificationDdnsServerUnregDevice,
														Toast.LENGTH_SHORT)
												.show();

									}
								}
							});
					// The three nulls are the task's varargs parameters.
					dt.execute(null, null, null);
				} else {
					deletedDevice(deviceID);
				}
			}
		};

		for (DeviceInfo device : GlobalAppManager.getInstance().getDeviceList()) {
			// The rows for that device's channels are built from channel names, so a name update
			// triggers a full rebuild; the Handler on the main looper makes the rebuild run on the
			// UI thread whatever thread sends the update.
			device.setOnUpdateChannelNameListener(new DeviceInfo.OnUpdateChannelNameListener() {
				@Override
				public void onUpdateChannelName() {
					Handler h = new Handler(
							LiveViewChannelActivity.this.getMainLooper());
					h.post(new Runnable() {
						@Override
						public void run() {
							LiveViewChannelActivity.this.initListData();
						}
					});
				}
			});
		}

		mGuideCheckListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideGuideCheckChannel();
			}
		};
		mGuideCheckButtonTop.setOnClickListener(mGuideCheckListener);
		mGuideCheckButtonLeft.setOnClickListener(mGuideCheckListener);
		mGuideCheckButtonRight.setOnClickListener(mGuideCheckListener);
		mGuideCheckButtonBottom.setOnClickListener(mGuideCheckListener);

		mGuideStartLiveListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideGuideStartLiveFrame();

			}
		};

		mGuideStartLiveButtonTop.setOnClickListener(mGuideStartLiveListener);
		mGuideStartLiveButtonLeft.setOnClickListener(mGuideStartLiveListener);
		mGuideStartLiveButtonRight.setOnClickListener(mGuideStartLiveListener);

		// Pull-to-refresh calls doLoginDevices, which is declared outside this class.
		mListView
				.setOnRefreshCallback(new ChannelExpandableListView.ChannelListViewCallback() {
					@Override
					public void onRefreshAction() {
						doLoginDevices();
					}
				});
	}

	public void upDateStartButton() {

		// Builds the start label from the global selected list size; with three channels selected
		// it reads the kStartLiveView text followed by "(3)".
		StringBuffer buffer = new StringBuffer();
		buffer.append(getResources().getString(R.string.kStartLiveView));
		buffer.append("(");
		buffer.append(GlobalAppManager.getInstance().getSelectedList().size());
		buffer.append(")");
		super.getUnderBarCenterButton().setText(buffer.toString());
	}

	/**
	 * cloneValue fills a new SelectedItemInfo for each entry, so later edits to mSelectedList do
	 * not change the snapshot.
	 */
	private void saveSelectedInfo() {
		mLastSelectedList.clear();
		for (SelectedItemInfo selected : mSelectedList) {
			SelectedItemInfo info = new SelectedItemInfo();
			selected.cloneValue(info);
			mLastSelectedList.add(info);
		}
	}

	private void showDeleteFavoriteDialog(ShowFavoriteInfo favorite) {
		mDeleteShowFavorite = favorite;
		buildDeleteFavoriteDialog(this, mDeleteShowFavorite).show();
	}

	private void showDeleteDeviceDialog(ShowDeviceInfo device) {
		BuildDeviceDialog.buildDeleteDeviceDialog(deleteDeviceListener,
			this, device.getName(), device.getDeviceID()).show();
	}

	// keep the selection of the same channel in sync across all groups
	private void bindChildClick(ShowChildInfo curChild) {
		// Matches by device id, channel type and channel number, and skips the clicked child by
		// identity. A channel shown in a device group and in two favorites therefore ends with all
		// three rows holding the same state.
		for (ShowGroupInfo group : mListData) {
			for (ShowChildInfo child : group.getChild()) {
				if (child == curChild) {
					continue;
				}
				if (child.getDeviceID() == curChild.getDeviceID()
						&& child.getChannelType() == curChild.getChannelType()
						&& child.getChannelNo() == curChild.getChannelNo()) {
					child.setItemSelected(curChild.isItemSelected());
				}
			}
		}
	}

	/**
	 * Called only the first time showDialog is used with an id; the Activity then keeps and reuses
	 * the dialog, which is why the name field is cleared by hand after confirm and cancel.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case FAVORITE_INPUTNAME:
			dialog = buildFavoriteDialog(this);
			break;
		default:
			break;
		}
		return dialog;
	}

	private Dialog buildFavoriteDialog(Context context) {
		final View entryview = LayoutInflater.from(context).inflate(
				R.layout.channel_favorite_inputedit, null);
		final EditText favoriteName = (EditText) entryview
				.findViewById(R.id.channel_favorite_nameedit);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.kFavoriteName);
		builder.setView(entryview);
		builder.setPositiveButton(R.string.kConfirm,
				new OnPositiveClickListener(favoriteName));
		builder.setNegativeButton(R.string.kCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is reused, so the typed name must be cleared or it would show
						// again the next time the dialog opens.
						favoriteName.setText("");
					}
				});
		return builder.create();
	}

	private Dialog buildDeleteFavoriteDialog(Context context,
			final ShowFavoriteInfo favorite) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.kPrompt);
		builder.setMessage(new StringBuilder(context.getResources().getString(
				R.string.kConformDelete)).append("?").toString());

		builder.setPositiveButton(R.string.kConfirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteFavorite(favorite);

					}
				});

		builder.setNegativeButton(R.string.kCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

	/**
	 * Removes the group from both lists it appears in, then collapses every group and resets
	 * mExpandedGroupPosition, since removing a row shifts the positions after it.
	 */
	private void deleteFavorite(ShowFavoriteInfo favorite) {
		mFavoriteManager.removeFavorite(favorite.getFavoriteID());
		mListData.remove(favorite);
		mFavoriteListData.remove(favorite);
		mAdapter.notifyDataSetChanged();
		// collapse all group
		for (int i = 0; i < mListData.size(); i++) {
			mListView.collapseGroup(i);
		}
		mExpandedGroupPosition = -1;
	}

	/**
	 * Removes the device from the manager, the live selection and the snapshot, so neither backing
	 * out nor the right button can bring its channels back; a playback selection on that device is
	 * cleared too.
	 */
	private void deletedDevice(long deviceID) {
		mDeviceManager.removeDevice(deviceID);
		mSelectedChannelManager.deleteDevice(deviceID);
		mSelectedChannelManager.deleteDevice(deviceID, mLastSelectedList);

		SelectedItemInfo selected = GlobalAppManager.getInstance().getPlayBackSelectedItem();
		if (selected != null
			&& selected.getDeviceID() == deviceID) {
			GlobalAppManager.getInstance().setPlayBackSelectedItem(null);
		}

		// The rows are rebuilt after mSelectedList has been cleaned, so the device's channels drop
		// out of every favorite's checked state as well.
		initListData();
		// collapse all group
		for (int i = 0; i < mListData.size(); i++) {
			mListView.collapseGroup(i);
		}
		mExpandedGroupPosition = -1;
		upDateStartButton();
	}

	/**
	 * Checks run in this order: the name must not be blank once trimmed, must not match an
	 * existing favorite, and at least one device channel must be checked. Only then is the
	 * favorite saved and the field cleared.
	 */
	private class OnPositiveClickListener implements DialogInterface.OnClickListener {

		private EditText mFavoriteEditText;

		public OnPositiveClickListener(EditText edit) {
			this.mFavoriteEditText = edit;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			if (mFavoriteEditText.getText() != null
					&& !"".equals(
							mFavoriteEditText.getText().toString().trim())) {

				// The blank test trims the name, but the duplicate test and doFavorite use the
				// untrimmed text.
				if (mFavoriteManager.favoriteExist(mFavoriteEditText.getText()
						.toString())) {
					String str = GlobalApplication.getInstance()
							.getInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NAME_EXIST);
					// The shared error dialog's confirm button reopens the name dialog, so after
					// an error the user goes straight back to typing a name.
					mErrorDialog.setMessage(str);
					mErrorDialog.show();
				} else {
					// Only device groups are scanned; a checked favorite row always has a matching
					// device row only when its channel still exists on a listed device.
					boolean isHaveSelected = false;
					for (ShowDeviceInfo showDevice : mDeviceListData) {
						for (ShowChildInfo child : showDevice.getChild()) {
							if (child.isItemSelected()) {
								isHaveSelected = true;
								break;
							}
						}
					}
					if (!isHaveSelected) {
						String str = GlobalApplication.getInstance()
								.getInfoManager().getErrorStringByID(InfoManager.ERROR_FAVORITE_NO_SELECTED_CHANNEL);
						CustomToast.makeText(LiveViewChannelActivity.this, str,
								Toast.LENGTH_SHORT).show();
					} else {
						doFavorite(mFavoriteEditText.getText().toString(),
								mDeviceListData);
						mFavoriteEditText.setText("");
					}
				}
			} else {
				String str = GlobalApplication.getInstance().getInfoManager()
						.getErrorStringByID(InfoManager.ERROR_BOOKMARK_NAME_NULL);
				mErrorDialog.setMessage(str);
				mErrorDialog.show();
			}

		}
	}

	private void doFavorite(String name, ArrayList<ShowDeviceInfo> deviceList) {
		// Stores the checked device channels in device order, with each item keeping the device
		// name and channel name. The cast is valid because createShowDeviceData builds every
		// device child as a ShowChannelInfo.
		FavoriteInfo favorite = new FavoriteInfo(-1L, name);
		favorite.getFavoriteItemVector().clear();
		for (ShowDeviceInfo showDevice : deviceList) {
			for (ShowChildInfo child : showDevice.getChild()) {
				ShowChannelInfo channel = (ShowChannelInfo) child;
				if (child.isItemSelected()) {
					FavoriteItemInfo item = new FavoriteItemInfo(-1L,
							showDevice.getDeviceID(), channel.getChannelType(),
							channel.getChannelNo(), showDevice.getName(),
							channel.getName());
					favorite.addFavoriteItem(item);
				}
			}
		}

		// add to mFavoriteManager
		mFavoriteManager.addFavorite(favorite);
		// The group is built after addFavorite, so it reads the favorite as stored by the manager,
		// and its children take their checked state from mSelectedList.
		ShowFavoriteInfo group = createShowFavoriteData(favorite);
		// insert after the existing favorites
		mListData.add(mFavoriteListData.size(), group);
		mFavoriteListData.add(group);
		mAdapter.notifyDataSetChanged();
		// collapse all group except fav new expand
		for (int i = 0; i < mListData.size(); i++) {
			// The new group sits at index mFavoriteListData.size() - 1. With two existing
			// favorites it goes in at index 2, the size becomes 3, and group 2 is expanded while
			// every other group is collapsed.
			if (i == mFavoriteListData.size() - 1) {
				mListView.expandGroup(i);
				mExpandedGroupPosition = i;
			} else {
				mListView.collapseGroup(i);
			}
		}
	}

	/**
	 * Each child's checked state is found by searching mSelectedList, so a favorite shows as
	 * checked only for channels in the current selection.
	 */
	private ShowFavoriteInfo createShowFavoriteData(FavoriteInfo favorite) {
		ArrayList<ShowChildInfo> channelList = new ArrayList<ShowChildInfo>();
		for (FavoriteItemInfo favoriteitem : favorite.getFavoriteItemVector()) {
			ShowFavoriteItemInfo child = new ShowFavoriteItemInfo(
					favoriteitem.getFavoriteID(), favoriteitem.getDeviceID(),
					favoriteitem.getChannelType(), favoriteitem.getChannelNo(),
					favoriteitem.getDeviceName(), favoriteitem.getChannelName());
			child.setItemSelected(checkChannelSelected(child));
			channelList.add(child);
		}
		return new ShowFavoriteInfo(favorite.getID(),
				favorite.getName(), channelList, FinalInfo.GROUPTYPE.FAVORITE);
	}

	/**
	 * The child's label is decided by ChannelInfo.getChannelName from the channel type, its stored
	 * name and whether that name has been updated.
	 */
	private ShowDeviceInfo createShowDeviceData(DeviceInfo device) {
		ArrayList<ShowChildInfo> channelList = new ArrayList<ShowChildInfo>();
		for (ChannelInfo channel : device.getChannelList()) {
			ShowChannelInfo child = new ShowChannelInfo(device.getID(),
					channel.getChannelType(), channel.getChannelNo(),
					ChannelInfo.getChannelName(channel.getChannelType(),
							channel.getName(), channel.isNameUpdated()));
			child.setItemSelected(checkChannelSelected(child));
			channelList.add(child);
		}
		return new ShowDeviceInfo(device.getID(),
				device.getName(), channelList, FinalInfo.GROUPTYPE.DEVICE,
				device.isOnLine());
	}

	/**
	 * Rebuilds the global selection from device rows only, in device and channel order, so the
	 * same channel checked in a favorite and a device is added once.
	 */
	private void refreshSelectedList() {
		mSelectedList.clear();
		for (ShowDeviceInfo device : mDeviceListData) {
			for (ShowChildInfo channel : device.getChild()) {
				if (channel.isItemSelected()) {
					SelectedItemInfo selectedInfo = new SelectedItemInfo(
							channel.getDeviceID(), channel.getChannelType(),
							channel.getChannelNo());
					mSelectedList.add(selectedInfo);
				}
			}
		}
	}

	/**
	 * A linear scan that returns true if any entry matches on device id, channel type and channel
	 * number; it returns false for an empty list.
	 */
	private boolean checkChannelSelected(ShowChildInfo child) {
		boolean isSelected = false;
		for (SelectedItemInfo selected : mSelectedList) {
			if (child.getDeviceID() == selected.getDeviceID()
					&& child.getChannelType() == selected.getChannelType()
					&& child.getChannelNo() == selected.getChannelNo()) {
				isSelected = true;
			}
		}
		return isSelected;
	}

	/**
	 * A group tap has two cap checks. Selecting nothing when the cap is already reached is
	 * refused, while a group larger than the free room shows a toast and then continues, and the
	 * click methods check only as many channels as fit.
	 */
	@Override
	public void onCheckBoxClick(boolean isGroupCheckClick, int groupPosition,
			int oldStatus) {
		if (isGroupCheckClick) {

			// limit channel count = 16
			ShowGroupInfo group = mListData.get(groupPosition);
			int selectedCount = calChannelCount();
			if (!group.isHaveChannelSelected()
					&& selectedCount >= FinalInfo.MAX_SELECTED_COUNT) {
				String str = GlobalApplication.getInstance().getInfoManager()
						.getErrorStringByID(InfoManager.ERROR_SELECTED_MAX);
				CustomToast.makeText(this, str, Toast.LENGTH_SHORT).show();
				return;
			}

			if (!group.isHaveChannelSelected()
					&& group.getChildSize() + selectedCount > FinalInfo.MAX_SELECTED_COUNT) {
				String str = GlobalApplication.getInstance().getInfoManager()
						.getErrorStringByID(InfoManager.ERROR_SELECTED_MAX);
				CustomToast.makeText(this, str, Toast.LENGTH_SHORT).show();
			}

			if (group instanceof ShowFavoriteInfo) {
				ShowFavoriteInfo favorite = (ShowFavoriteInfo) group;
				clickFavorite(favorite, oldStatus);
			} else if (group instanceof ShowDeviceInfo) {
				ShowDeviceInfo device = (ShowDeviceInfo) group;
				clickDevice(device, oldStatus);
			}
		}
		hideGuideCheckChannel();
		showGuideStartLiveFrame();

	}

	/**
	 * ALL and SOME both fall through to clearing every checked child, so any group with a checked
	 * channel is cleared. The NO case also falls through to the empty default after its work.
	 */
	private void clickFavorite(ShowFavoriteInfo favorite, int oldStatus) {
		switch (oldStatus) {
		case CheckBoxImageView.ALL:

		case CheckBoxImageView.SOME:
			for (ShowChildInfo child : favorite.getChild()) {
				if (child.isItemSelected()) {
					child.setItemSelected(false);
					bindChildClick(child);
				}
			}
			refreshSelectedList();
			upDateStartButton();
			mAdapter.notifyDataSetChanged();
			break;
		case CheckBoxImageView.NO:

			int selectCount = 0;
			// Checks the first min(free room, child count) children in list order. With a cap of
			// 16, 10 checked and a 9-item favorite, 6 are checked, items 0 to 5.
			int maxAvailableCount = FinalInfo.MAX_SELECTED_COUNT - calChannelCount();
			int childCount = favorite.getChildSize();
			if (maxAvailableCount > childCount) {
				selectCount = childCount;
			} else {
				selectCount = maxAvailableCount;
			}

			for (int i = 0; i < selectCount; i++) {
				ShowChildInfo child = favorite.getChild().get(i);
				child.setItemSelected(true);
				bindChildClick(child);
			}
			refreshSelectedList();
			upDateStartButton();
			mAdapter.notifyDataSetChanged();

		default:

			break;
		}
	}

	private void clickDevice(ShowDeviceInfo device, int oldStatus) {
		switch (oldStatus) {
		case CheckBoxImageView.ALL:

		case CheckBoxImageView.SOME:
			for (ShowChildInfo child : device.getChild()) {
				if (child.isItemSelected()) {
					child.setItemSelected(false);
					bindChildClick(child);
				}
			}
			refreshSelectedList();
			upDateStartButton();
			mAdapter.notifyDataSetChanged();
			break;
		case CheckBoxImageView.NO:

			int selectCount = 0;
			// Counts checked channels on other devices only, so this device's own rows do not use
			// up the room it is given.
			int maxAvailableCount = FinalInfo.MAX_SELECTED_COUNT - calChannelCountExcept(device);
			int childCount = device.getChildSize();
			if (maxAvailableCount > childCount) {
				selectCount = childCount;
			} else {
				selectCount = maxAvailableCount;
			}

			for (int i = 0; i < selectCount; i++) {
				ShowChildInfo child = device.getChild().get(i);
				child.setItemSelected(true);
				bindChildClick(child);
			}
			refreshSelectedList();
			upDateStartButton();
			mAdapter.notifyDataSetChanged();

		default:

			break;
		}

	}

	/**
	 * Counts only device groups, skipping every child whose device id equals the given device's
	 * id.
	 */
	private int calChannelCountExcept(ShowDeviceInfo device) {
		int count = 0;
		for (ShowGroupInfo group : mDeviceListData) {
			for (ShowChildInfo child : group.getChild()) {
				if (child.getDeviceID() != device.getDeviceID()
						&& child.isItemSelected()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Counts only device groups, since favorite rows repeat device channels and would be counted
	 * twice.
	 */
	private int calChannelCount() {
		int count = 0;
		for (ShowGroupInfo group : mDeviceListData) {
			for (ShowChildInfo child : group.getChild()) {
				if (child.isItemSelected()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * The guide appears only while the preference is still true and there is at least one group to
	 * check.
	 */
	private void showGuideCheckChannel() {
		SharedPreferences preference = getSharedPreferences("system_config", MODE_PRIVATE);
		mIsFirstCheckChannel = preference.getBoolean("check_channel", true);
		if (mIsFirstCheckChannel && mListData.size() > 0) {
			mGuideCheckChannelLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes false with commit, which saves at once, so the guide stays hidden on every later
	 * visit.
	 */
	private void hideGuideCheckChannel() {
		if (mIsFirstCheckChannel) {
			SharedPreferences preference = getSharedPreferences("system_config", MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean("check_channel", false);
			editor.commit();
			mGuideCheckChannelLayout.setVisibility(View.INVISIBLE);
			mIsFirstCheckChannel = false;
		}
	}

	/**
	 * Called after every checkbox event, it reads the preference again each time until
	 * hideGuideStartLiveFrame has written false.
	 */
	private void showGuideStartLiveFrame() {
		SharedPreferences preference = getSharedPreferences("system_config", MODE_PRIVATE);
		mIsFirstStartLive = preference.getBoolean("start_live", true);
		if (mIsFirstStartLive) {
			mGuideStartLiveFrame.setVisibility(View.VISIBLE);
		}
	}

	private void hideGuideStartLiveFrame() {
		if (mIsFirstStartLive) {
			SharedPreferences preference = getSharedPreferences("system_config", MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean("start_live", false);
			editor.commit();

			mIsFirstStartLive = false;
			mGuideStartLiveFrame.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The message set here is replaced with setMessage before each show in
	 * OnPositiveClickListener.
	 */
	private void createErrorDialog() {
		String str = GlobalApplication.getInstance().getInfoManager()
				.getErrorStringByID(InfoManager.ERROR_BOOKMARK_NUM_FULL);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.kPrompt);
		builder.setMessage(str);
		builder.setPositiveButton(R.string.kConfirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LiveViewChannelActivity.this
								.showDialog(FAVORITE_INPUTNAME);
					}
				});
		mErrorDialog = builder.create();
	}

	/**
	 * need_restart_live is true from the start button and false from the right toolbar button. The
	 * two-argument startActivity is not a plain Activity method and is supplied by a superclass.
	 */
	private void startRealPlayActivity(boolean isReStart) {
		Intent i = new Intent();
		i.setClass(LiveViewChannelActivity.this, RealPlayActivity.class);
		i.putExtra("need_restart_live", isReStart);

		LiveViewChannelActivity.this.startActivity(i, true);
	}
}
