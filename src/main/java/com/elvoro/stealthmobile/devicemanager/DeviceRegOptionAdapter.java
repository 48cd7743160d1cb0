/*
 * Draws each registration-mode row with its text label and a selectable marker image. getView
 * reuses or inflates the item layout, and bindView marks the image selected only when the row's
 * mode equals the static OptionStruct.selectedType. The checked state therefore follows that one
 * shared value rather than any per-row flag.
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
import com.elvoro.stealthmobile.devicemanager.DeviceRegOptionActivity.OptionStruct;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 选择注册类型的适配器。
 * 
 */
public class DeviceRegOptionAdapter extends SimpleAdapter
{
	private Context 											mContext;
	private ArrayList<HashMap<String, OptionStruct>> 	mListData;
	private LayoutInflater 									mLayoutInflater;

	public DeviceRegOptionAdapter(Context context, ArrayList<HashMap<String, OptionStruct>> data)
	{
		super(context, data, R.layout.deviceregister_option_item, null, null);

		mContext = context;
		mListData = data;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (convertView == null) 
		{
			// Only an empty slot inflates; a recycled row keeps its layout and is simply rebound.
			convertView = mLayoutInflater.inflate(R.layout.deviceregister_option_item, parent, false);
		}
		// 数据源
		OptionStruct option = mListData.get(position).get("register_type");
		// 填充数据
		bindView(convertView, option);
		
		return convertView;
	}

	private void bindView(View v, OptionStruct option)
	{
		TextView text = v.findViewById(R.id.deviceregister_option_textview);
		ImageView image = v.findViewById(R.id.deviceregister_option_button);
		
		text.setText(option.getTextResID());
		// Both branches set the state explicitly because a recycled row may still carry the
		// selection of the row it showed before.
		if(OptionStruct.selectedType == option.getRegType()){
			image.setSelected(true);
		}
		else{
			image.setSelected(false);
		}
	}

}
