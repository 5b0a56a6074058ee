package com.zenravio.app.v.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenravio.app.R;
import com.zenravio.app.t.Consta;
import com.tordenor.bo.FinacialCalendarBO;
import com.tordenor.bo.FinancialNewBO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter for two kinds of list, fixed by the constructor. The list that is not chosen stays
 * null, so a null list passed in throws on getCount.
 */
public class InfoAdapter extends BaseAdapter {
	private List<FinacialCalendarBO> data1 = null;
	private List<FinancialNewBO> data2 = null;
	private TYPE type = TYPE.FinacialCalendarBO;

	public InfoAdapter(List<FinacialCalendarBO> dateNewsList) {
		data1 = dateNewsList;
		type = TYPE.FinacialCalendarBO;
	}

	/**
	 * tag is not read. It only tells this constructor apart from the other.
	 */
	public InfoAdapter(List<FinancialNewBO> data, int tag) {
		data2 = data;
		type = TYPE.FinancialNewBO;
	}

	@Override
	public int getCount() {
		int counts = 0;
		switch (type) {
		case FinacialCalendarBO:
			counts = data1.size();
			break;
		case FinancialNewBO:
			counts = data2.size();
			break;

		default:
			break;
		}
		return counts;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		switch (type) {
		case FinacialCalendarBO:
			obj = data1.get(position);
			break;
		case FinancialNewBO:
			obj = data2.get(position);
			break;
		default:
			break;
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public enum TYPE {
		FinacialCalendarBO, FinancialNewBO
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type never changes after construction, so a recycled view always carries the holder
		// class of its own branch.
		if (type.equals(TYPE.FinacialCalendarBO)) {
			CachView2 cv;
			if (convertView == null) {
				convertView = LayoutInflater.from(Consta.APP).inflate(R.layout.riliitem, null);
				cv = new CachView2();
				cv.time = (TextView) convertView.findViewById(R.id.time);
				cv.item1 = (TextView) convertView.findViewById(R.id.rlitemset1);
				cv.item2 = (TextView) convertView.findViewById(R.id.rlitemset2);
				cv.item3 = (TextView) convertView.findViewById(R.id.rlitemset3);
				cv.item4 = (TextView) convertView.findViewById(R.id.rlitemset4);
				cv.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(cv);
			} else
				cv = (CachView2) convertView.getTag();
			FinacialCalendarBO fbl = (FinacialCalendarBO) getItem(position);

			cv.time.setText(fbl.getTime());
			try {
				// info is expected as JSON with title, importance, previous, forecast and result.
				// On a missing key or non-JSON text, the raw info goes into title, and item fields
				// not yet set keep a recycled row's old text.
				JSONObject jo = new JSONObject(fbl.getInfo());
				cv.title.setText(jo.getString("title"));
				cv.item1.setText(jo.getString("importance"));
				cv.item2.setText(jo.getString("previous"));
				cv.item3.setText(jo.getString("forecast"));
				cv.item4.setText(jo.getString("result"));
			} catch (JSONException e) {
				cv.title.setText(fbl.getInfo());
				e.printStackTrace();
			}

		} else if (type.equals(TYPE.FinancialNewBO)) {
			CachView cv;
			if (convertView == null) {
				convertView = LayoutInflater.from(Consta.APP).inflate(R.layout.item_info, null);
				cv = new CachView();
				cv.time = (TextView) convertView.findViewById(R.id.time);
				cv.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(cv);
			} else
				cv = (CachView) convertView.getTag();
			FinancialNewBO fnb = (FinancialNewBO) getItem(position);
			cv.time.setText(fnb.getTime());
			cv.content.setText(fnb.getInfo());
		}
		return convertView;
	}

	private class CachView {
		TextView time;
		TextView content;
	}

	private class CachView2 {
		TextView time;
		TextView item1;
		TextView item2;
		TextView item3;
		TextView item4;
		TextView title;
	}
}
