/*
 * Renders each row of the device list from a list of maps whose "device_item_key" entry holds a
 * DeviceInfo. getView reuses or inflates the devicelist_item layout, and bindView then fills in
 * the name, an online or offline icon, and a one-line summary of registration mode, address and
 * channel count. The SimpleAdapter base is given null from/to arrays, so all binding happens here
 * rather than through its default mapping.
 */
package com.elvoro.stealthmobile.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.util.FinalInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 自定义的设备列表适配器，便于定制显示。
 * 
 */
public class DeviceListAdapter extends SimpleAdapter
{
	private Context mContext;
	private List<HashMap<String, DeviceInfo>> mData;
	private int mLayoutResourceId;
	private LayoutInflater mLayoutInflater;

	public DeviceListAdapter(Context context,
			List<HashMap<String, DeviceInfo>> data)
	{

		super(context, data, R.layout.devicelist_item, null, null);

		mContext = context;
		// The superclass gets this same list, so SimpleAdapter's row count and the lookups in
		// getView index the same rows.
		mData = data;
		mLayoutResourceId = R.layout.devicelist_item;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// A recycled row already has the layout, so only an empty slot inflates; attachToRoot
		// false leaves attaching to the ListView.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mLayoutResourceId, parent,
					false);
		}
		// 数据源
		DeviceInfo device = mData.get(position).get("device_item_key");
		// 填充数据
		bindView(convertView, device);
		return convertView;
	}

	private void bindView(View parent, DeviceInfo device)
	{
		// 设置设备名称
		TextView deviceNameView = (TextView) parent
				.findViewById(R.id.devicemanager_device_name);
		TextView deviceInfoView = (TextView) parent
				.findViewById(R.id.devicemanager_device_info);
		deviceNameView.setText(device.getName());
		
		ImageView listicon = parent.findViewById(R.id.devicemanager_list_deviceicon);
		// The icon changes through the background resource rather than the image source.
		if (device.isOnLine())
		{
			listicon.setBackgroundResource(R.drawable.list_equipment);
		} 
		else
		{
			listicon.setBackgroundResource(R.drawable.list_equipment_dis);
		}

		StringBuilder builder = new StringBuilder();
		// The first switch picks the mode label; an unknown mode falls back to the easy DDNS
		// label.
		switch (device.getRegMode()) {
		case FinalInfo.REG_MODE_EASY_DDNS:
			builder.append(GlobalApplication.getInstance().getResources()
					.getString(R.string.reg_easy_ddns));
			break;
		case FinalInfo.REG_MODE_IP_DOMAIN:
			builder.append(GlobalApplication.getInstance().getResources()
					.getString(R.string.reg_ip_domain));
			break;
		case FinalInfo.REG_MODE_IPSERVER:
			builder.append(GlobalApplication.getInstance().getResources()
					.getString(R.string.reg_ipserver));
			break;
		default:
			builder.append(GlobalApplication.getInstance().getResources()
					.getString(R.string.reg_easy_ddns));
			break;
		}
		builder.append(":").append(" ");
		// IPSERVER falls through to the DDNS branch, so both show the DDNS address, port and
		// marker as label: address:port(marker). IP/domain shows only address:port. An unknown
		// mode adds nothing after the colon and space.
		switch (device.getRegMode()) {
		case FinalInfo.REG_MODE_IPSERVER:
		case FinalInfo.REG_MODE_EASY_DDNS:
			builder.append(device.getDDNSAddress());
			builder.append(":");
			builder.append(device.getDDNSPort());
			builder.append("(");
			builder.append(device.getDDNSMarker());
			builder.append(")");
			break;
		case FinalInfo.REG_MODE_IP_DOMAIN:
			builder.append(device.getAddress());
			builder.append(":");
			builder.append(device.getPort());
			break;
		default:
			break;

		}
		builder.append(",");
		builder.append("  ");

		builder.append(GlobalApplication.getInstance().getResources()
				.getString(R.string.kChannelNum));
		builder.append(":");
		// The count is the channel list size, so a device with 4 channels ends the line with ":4".
		builder.append(device.getChannelList().size());
		deviceInfoView.setText(builder.toString());
	}

}
