package ru.dalnoto.skazki;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

/** The splash screen that SkazkiActivity starts: the app's name, then back to the web screen. */
public class splash extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(R.string.app_name);
		title.setTextSize(32);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundColor(Color.rgb(63, 81, 181));
		title.setTextColor(Color.WHITE);
		setContentView(title);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 1500);
	}
}
