/*
 * Renders the HTML text of the xy string resource into a scrolling text view, and closes the
 * screen when the agree button is pressed.
 */
package com.zenravio.app.v;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenravio.app.R;

public class XYActivity extends BaseActivity implements View.OnClickListener {
	private Button iagreeok;
	private TextView xycontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xy);
		initView();
	}

	private void initView() {
		iagreeok = (Button) findViewById(R.id.iagreeok);
		iagreeok.setOnClickListener(this);
		xycontent = (TextView) findViewById(R.id.xycontent);
		// Html.fromHtml turns the markup into styled spans, so tags in the resource show as
		// formatting rather than literal text.
		Spanned richText = Html.fromHtml(getResources().getString(R.string.xy));
		xycontent.setText(richText);
	}

	@Override
	public void onClick(View view) {
		finish();
	}

}
