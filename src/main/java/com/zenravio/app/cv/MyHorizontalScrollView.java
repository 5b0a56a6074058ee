package com.zenravio.app.cv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** SHELL: to be written (issue 3). */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
