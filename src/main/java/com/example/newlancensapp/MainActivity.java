/*
 * Lists the devices from the devices array resource and starts one lanclient thread per device;
 * tapping a row opens addlan with that row's index as the "current" extra. The clients sit in the
 * static m_client array, indexed like the list.
 */
package com.example.newlancensapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvovio.zetta.R;

// 设备列表
public class MainActivity extends Activity
{
	static lanclient[] m_client;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String[] devices = getResources().getStringArray(R.array.devices);
		// Only the first creation starts threads, so recreating the activity keeps the same
		// connections; the test clears m_client to get fresh ones.
		if(m_client == null)
		{
			m_client = new lanclient[devices.length];
			for(int i = 0; i < devices.length; i++)
			{
				m_client[i] = new lanclient(devices[i], getString(R.string.device_password));
				new Thread(m_client[i]).start();
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, devices));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				startActivity(new Intent(MainActivity.this, addlan.class).putExtra("current", position));
			}
		});
		setContentView(list);
	}
}
