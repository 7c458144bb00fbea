/** Stand-in for the maker's library (not served by any registry): the online material store screen, whose server is not available here. */
package com.miribex.lib.onlinestore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain screen that says the store can't be reached and goes back when asked. It downloads
 * nothing, so it never returns the "materials changed" result.
 */
public class OnlineBgStoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String functionName = getIntent().getStringExtra("functionName");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("The online store" + (functionName != null ? " (" + functionName + ")" : "")
				+ " is not available: its server can't be reached here.");
		layout.addView(text);

		Button back = new Button(this);
		back.setText("Back");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back);

		setResult(RESULT_CANCELED);
		setContentView(layout);
	}
}
