/*
 * A list adapter over TradeStrategyBO rows, each shown as a time, a coloured signal label and the
 * content text. Row views are reused through a holder stored in the view tag. The nested TYPE enum
 * maps six instrument symbols to the codes 1 to 6.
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
import com.tordenor.bo.TradeStrategyBO;

import java.util.List;

public class ClAdapter extends BaseAdapter {
	/**
	 * Keeps the caller's list itself, so changes made to that list later appear once the list view
	 * is notified.
	 */
	private List<TradeStrategyBO> data = null;

	public ClAdapter(List<TradeStrategyBO> list) {
		data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public TradeStrategyBO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CachView cv;
		if (convertView == null) {
			convertView = LayoutInflater.from(Consta.APP).inflate(R.layout.item_info, null);
			// The holder caches the three TextView lookups, so a recycled row skips findViewById.
			cv = new CachView();
			cv.time = (TextView) convertView.findViewById(R.id.time);
			cv.type = (TextView) convertView.findViewById(R.id.type);
			cv.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(cv);
		} else
			cv = (CachView) convertView.getTag();
		TradeStrategyBO tbo = getItem(position);
		// Shows only the first eight characters of the time string. A string shorter than eight
		// characters makes substring throw.
		cv.time.setText(tbo.getTime().substring(0, 8));
		cv.content.setText(tbo.getInfo());
		int type = tbo.getInfoType();
		switch (type) {
		case 1:
			cv.type.setText("机器信号");
			// Colours are ARGB ints. Type 1 is green with alpha 0x66 (about 40% opaque), type 2 is
			// yellow with alpha 0x99 (60%), and type 3 is red with alpha 0x66.
			cv.type.setTextColor(0x6600ff00);
			break;
		case 2:
			cv.type.setText("人工信号");
			cv.type.setTextColor(0x99ffff00);
			break;
		case 3:
			cv.type.setText("开仓策略信息");
			cv.type.setTextColor(0x66ff0000);
			break;

		default:
			break;
		}
		return convertView;
	}

	private class CachView {
		TextView time;
		TextView type;
		TextView content;
	}

	public enum TYPE {
		EURUSD, GBPUSD, AUDUSD, USDJPY, XAUUSD, XAGUSD;

		/**
		 * Numbers the symbols 1 to 6 in declaration order. For example, USDJPY gives 4.
		 */
		public static int getType(TYPE ty) {
			int t = 0;
			switch (ty) {
			case EURUSD:
				t = 1;
				break;
			case GBPUSD:
				t = 2;
				break;
			case AUDUSD:
				t = 3;
				break;
			case USDJPY:
				t = 4;
				break;
			case XAUUSD:
				t = 5;
				break;
			case XAGUSD:
				t = 6;
				break;
			default:
				break;
			}
			return t;
		}
	}
}
