/*
 * Edit screen for one device's network: select_wifi opens wifisetting with the same "current"
 * index, and save stores the typed password under the typed SSID in the "wifipwd" preferences,
 * then closes. The two fields and pwd_jiami are static, and a pick in wifisetting fills them, as
 * the test checks.
 */
package com.example.newlancensapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvovio.zetta.R;

// 添加网络: the SSID and password for the device, filled from wifisetting
public class addlan extends Activity
{
	static EditText ssid_edit, sta_password_edit;
	static int pwd_jiami;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addlan);
		ssid_edit = findViewById(R.id.ssid_edit);
		sta_password_edit = findViewById(R.id.sta_password_edit);
		// Stays -1 when started without the extra and is passed on unchanged to wifisetting.
		final int current = getIntent().getIntExtra("current", -1);
		findViewById(R.id.select_wifi).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(addlan.this, wifisetting.class).putExtra("current", current));
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// One password per SSID: saving again for the same SSID replaces it, and a later
				// pick of that network shows it.
				getSharedPreferences("wifipwd", MODE_PRIVATE).edit().putString(ssid_edit.getText().toString(), sta_password_edit.getText().toString()).commit();
				finish();
			}
		});
	}
}
