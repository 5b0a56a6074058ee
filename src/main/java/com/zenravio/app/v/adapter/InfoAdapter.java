/*
 * A list adapter that shows either financial-calendar entries or news items, fixed by which
 * constructor was used. The type field then selects the list used by getCount, getItem and
 * getView. Calendar rows parse each entry's info as JSON into title, importance, previous,
 * forecast and result fields. News rows show only the time and the text. Each mode inflates its
 * own layout and caches its views in its own holder class.
 */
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

public class InfoAdapter extends BaseAdapter {
	private List<FinacialCalendarBO> calendarData = null;
	private List<FinancialNewBO> newsData = null;
	private TYPE type = TYPE.FinacialCalendarBO;

	public InfoAdapter(List<FinacialCalendarBO> calendarList) {
		calendarData = calendarList;
		type = TYPE.FinacialCalendarBO;
	}

	/**
	 * The int parameter only separates this overload from the other constructor. Both take a List,
	 * and after erasure they would otherwise share one signature.
	 */
	public InfoAdapter(List<FinancialNewBO> data, int tag) {
		newsData = data;
		type = TYPE.FinancialNewBO;
	}

	@Override
	public int getCount() {
		// Only the list matching type is set. The other list stays null and is never read.
		int counts = 0;
		switch (type) {
		case FinacialCalendarBO:
			counts = calendarData.size();
			break;
		case FinancialNewBO:
			counts = newsData.size();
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
			obj = calendarData.get(position);
			break;
		case FinancialNewBO:
			obj = newsData.get(position);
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
		// Because type never changes after construction, a recycled convertView always carries the
		// holder class of the current mode, so the cast below matches.
		if (type.equals(TYPE.FinacialCalendarBO)) {
			CalendarCachView cv;
			if (convertView == null) {
				convertView = LayoutInflater.from(Consta.APP).inflate(R.layout.riliitem, null);
				cv = new CalendarCachView();
				cv.time = (TextView) convertView.findViewById(R.id.time);
				cv.importance = (TextView) convertView.findViewById(R.id.rlitemset1);
				cv.previous = (TextView) convertView.findViewById(R.id.rlitemset2);
				cv.forecast = (TextView) convertView.findViewById(R.id.rlitemset3);
				cv.result = (TextView) convertView.findViewById(R.id.rlitemset4);
				cv.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(cv);
			} else
				cv = (CalendarCachView) convertView.getTag();
			FinacialCalendarBO fbl = (FinacialCalendarBO) getItem(position);

			cv.time.setText(fbl.getTime());
			try {
				// getString throws when a key is missing. For example, info lacking "result" sets
				// the first four fields, then the catch replaces the title with the whole raw info
				// string.
				JSONObject jo = new JSONObject(fbl.getInfo());
				cv.title.setText(jo.getString("title"));
				cv.importance.setText(jo.getString("importance"));
				cv.previous.setText(jo.getString("previous"));
				cv.forecast.setText(jo.getString("forecast"));
				cv.result.setText(jo.getString("result"));
			} catch (JSONException e) {
				cv.title.setText(fbl.getInfo());
				e.printStackTrace();
			}

		} else if (type.equals(TYPE.FinancialNewBO)) {
			CachView cv;
			if (convertView == null) {
				// News rows use item_info, and only its time and content views are looked up.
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

	private class CalendarCachView {
		TextView time;
		TextView importance;
		TextView previous;
		TextView forecast;
		TextView result;
		TextView title;
	}
}
