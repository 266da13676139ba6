/*
 * Shows a list of text actions in an anchored popup whose list width matches its widest row. The
 * content layout and its list view are fixed in the constructor. setItems must run before
 * showAnchored, because showAnchored calls notifyDataSetChanged on the adapter that setItems
 * creates.
 */
package com.fentenix.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fentenix.ui.paytype.FeeInfoAdapter;
import com.fentenix.fastpay.resource.ResourceHelper;

import java.util.List;

/**
 * PopUp 用于显示操作列表
 */
public final class ActionListDialog extends AnchorPopupWindow{
	private Context context;

	private BaseAdapter mAdapter;
	
	private ListView listView;
	
	public ActionListDialog(Context context) {
		super(context, ResourceHelper.getLayoutId(context, "aipay_action_list"));
		this.context = context;
		listView = (ListView) this.getContentView().findViewById(ResourceHelper.getId(context, "lv_list_aipay"));
	}

	public void setItems(List<String> menuItems, AdapterView.OnItemClickListener listener) {
		// A null list or a null listener leaves the previous adapter and width as they were.
		if (menuItems == null || listener == null) {
			return;
		}
		mAdapter = new FeeInfoAdapter(context, menuItems);

		listView.setOnItemClickListener(listener);
		listView.setAdapter(mAdapter);
		
		/*
		 * setup width
		 */
		ViewGroup.LayoutParams param = null;
		
		int maxWidth = 0;
		
		// Each row is built with no recycled view and measured with spec 0, which is UNSPECIFIED.
		// Rows of widths 120, 200 and 90 give a list width of 200, and an empty list gives 0.
		for (int index = 0; index < mAdapter.getCount(); index++) {
			View item = mAdapter.getView(index, null, listView);
			item.measure(0, 0);
			
			int itemWidth = item.getMeasuredWidth();
			if (itemWidth > maxWidth) {
				maxWidth = itemWidth;
			}	
		}
		
		param = listView.getLayoutParams();
		param.width = maxWidth;
		listView.setLayoutParams(param);
	}

	@Override
	public void showAnchored(View anchor,  int xOffset) {
		super.showAnchored(anchor, xOffset);
		mAdapter.notifyDataSetChanged();
	}

}
