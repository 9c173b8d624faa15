/*
 * Shows the Wi-Fi networks reported by the client at index current_id in MainActivity.m_client,
 * and copies the one the user picks into addlan's SSID and password fields. load() runs on a
 * worker thread. It shows a progress dialog through message 1, arms a 10-second timeout as message
 * 4, waits for the client to connect, clears the list and asks the client for its Wi-Fi list. When
 * msgHandler receives message 2, it cancels the timeout, parses the shared static WiFiList through
 * getssids and rebinds the adapter.
 */
package com.example.newlancensapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.zetta.R;

import java.util.ArrayList;
import java.util.HashMap;

// 选择可用Wifi
public class wifisetting extends Activity
{
	/**
	 * Set from the "current" intent extra in onCreate, and used as the index into
	 * MainActivity.m_client by onCreate and by the load thread.
	 */
	static int current_id;
	Button return_btn;//返回
	Button shuanxin_btn;//刷新
	ListView selete_list;//wifi列表
	/**
	 * Each map holds "ssid", "issr" (signal value) and "wifi" (the raw entry); the adapter and the
	 * item-click handler read these keys.
	 */
	private ArrayList<HashMap<String, Object>> items_seletc_wifi = new ArrayList<HashMap<String, Object>>();// 用来存储路由器的名称、信号强度
	/**
	 * Raw "#"-separated entries, cleared by load before getWiFiList and parsed by getssids.
	 */
	static ArrayList<String> WiFiList = new ArrayList<String>();
	public ProgressDialog myDialog = null;
	/**
	 * Shared by the recursive calls of countStr and never reset inside it, so each caller must set
	 * it to 0 first.
	 */
	private static int counter = 0;
	public final Handler msgHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Dismissing first keeps a second load (onResume plus refresh) from stacking dialogs.
			case 1: //load wifi
				if(myDialog != null) myDialog.dismiss();
				myDialog =  ProgressDialog.show(wifisetting.this, "",getText(R.string.loadwifi));
			    myDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				break;
			case 2: //wifi list
				// Drops the pending 10-second message 4 so a list that did arrive does not close
				// the screen.
				msgHandler.removeMessages(4);
				myDialog.dismiss();
				getssids();
				MyAdapter_select_wifi wifi_list = new MyAdapter_select_wifi(getApplicationContext(), items_seletc_wifi);
				selete_list.setAdapter(wifi_list); // 加载路由器
				break;
			case 3: //err
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.buzaixian), Toast.LENGTH_SHORT).show();
				break;
			// Reached either from the delayed timeout or when getWiFiList returns -1.
			case 4: //load wifi err
				Toast.makeText(getApplicationContext(), R.string.loadwifierr, Toast.LENGTH_SHORT).show();
				myDialog.dismiss();
				finish();
				break;
			case 5: //modify err
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.xiugaicuowu), Toast.LENGTH_SHORT).show();
				myDialog.dismiss();
				finish();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		current_id=getIntent().getIntExtra("current", -1);
		// -1 is the default for a missing extra; the screen closes before any layout is set.
		if(current_id==-1)
		{
			finish();
			return;
		}
		setContentView(R.layout.seletewifi);
		return_btn = findViewById(R.id.select_return);
		shuanxin_btn = findViewById(R.id.select_shuaxin);
		selete_list = findViewById(R.id.select_list);
		Log.v("2#@##", "return_btn");
		return_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				Log.v("2#@##", "2222");
			}
		});

		Log.v("33#@##", "return_btn");
		shuanxin_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				load();
			}
		});

		selete_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The entry must split into at least three fields; e.g. "Cafe#OPEN#x#70" sets
				// pwd_jiami to 0 and disables the password field, while a third field of "SHARE"
				// gives 5 and anything else gives 8.
				String[]spStr =items_seletc_wifi.get(position).get("wifi").toString().split("#");
				if(spStr.length>2)
				{
					addlan.ssid_edit.setText(spStr[0]);
					// Pre-fills any password saved under this SSID in "wifipwd", or empty if there
					// is none.
					SharedPreferences preferences = getSharedPreferences("wifipwd", MODE_PRIVATE);
					addlan.sta_password_edit.setText(preferences.getString(addlan.ssid_edit.getText().toString(), ""));
					addlan.sta_password_edit.setEnabled(true);
					if(spStr[1].equals("OPEN"))
					{
						addlan.pwd_jiami=0;
						addlan.sta_password_edit.setText(getText(R.string.selete_WiFi_open));
						addlan.sta_password_edit.setEnabled(false);
					}
					else
					{
						if(spStr[2].equals("SHARE"))addlan.pwd_jiami=5;
						else addlan.pwd_jiami=8;
					}
					finish();
				}
			}
		});
		// Stores this activity on the client as wifi_parent.
		MainActivity.m_client[current_id].wifi_parent = this;
	}
	void load()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					MessageNotification(1, 0);   //loading
					Message msg = msgHandler.obtainMessage();
					msg.what = 4;
					// If no list arrives within 10 seconds, message 4 shows an error and closes
					// the screen.
					msgHandler.sendMessageDelayed(msg,10*1000);//10s load fail
					// Polls once a second while the client at current_id is not connected; a closed
					// screen ends the thread, a "PWD ERR" state posts message 5 and ends it too.
					while(MainActivity.m_client[current_id].isConnected==0)
					{
						Log.v(""+current_id, "");
						if(isFinishing()) return;
						if(MainActivity.m_client[current_id].conn_state.equals("PWD ERR"))
						{
							//密码错误
							MessageNotification(5, 0);
							return;
						}
						Thread.sleep(1 * 1000);
					}
					// Views may only be touched on the UI thread, so the clearing is posted there.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							items_seletc_wifi.clear();
							selete_list.setAdapter(null);
						}
					});
					WiFiList.clear();
					// A -1 result posts message 4 at once; otherwise the dialog stays until
					// message 2 or the timeout.
					if(MainActivity.m_client[current_id].getWiFiList()==-1) MessageNotification(4, 0);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume reloads, so the list is refreshed whenever the screen returns.
		load();
	}
	
	/**
	 * Counts non-overlapping occurrences by recursing on the remainder after each match and
	 * incrementing counter; with counter at 0, "a#b#c#d" with "#" returns 3.
	 */
	public static int countStr(String str,String mark){
		if(str.indexOf(mark) == -1){                                 
			return 0;
      } 
	counter++;                                     
	        countStr(str.substring(str.indexOf(mark)+mark.length()),mark);
	        return counter;
	}

	/**
	 * getItem and getItemId return placeholders, so the click handler reads items_seletc_wifi
	 * directly by position.
	 */
	public class MyAdapter_select_wifi extends BaseAdapter
	{
		int type;
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> m_items;
		public MyAdapter_select_wifi(Context context, ArrayList<HashMap<String, Object>> items)
		{
			this.mInflater = LayoutInflater.from(context);
			m_items = items;
		}

		@Override
		public int getCount()
		{
			return m_items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.seletewifi_list, null);
				holder.image = convertView.findViewById(R.id.wifi_list_image);
				holder.title = convertView.findViewById(R.id.wifi_list_textview);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			if (!m_items.get(position).get("ssid").toString().equals(""))
			{
				// A signal above 85 gets wifi3, above 60 gets wifi2 and anything else gets wifi1;
				// e.g. "70" shows wifi2. parseInt throws on a non-numeric value.
				if (Integer.parseInt(m_items.get(position).get("issr").toString()) > 85)
					holder.image.setImageResource(R.drawable.wifi3);
				else if (Integer.parseInt(m_items.get(position).get("issr").toString()) > 60)
					holder.image.setImageResource(R.drawable.wifi2);
				else
					holder.image.setImageResource(R.drawable.wifi1);
				holder.title.setText(m_items.get(position).get("ssid").toString());
			}
			else
			{
				// Clears the icon and text a recycled row may still carry.
				holder.image.setImageResource(0);
				holder.title.setText("");
			}

			return convertView;
		}
	}

	public final class ViewHolder
	{
		public ImageView image;
		public TextView title;
		public ImageView image2;
	}

	/**
	 * Keeps only entries with exactly three "#" marks; e.g. "Home#WPA2#AES#90" yields ssid "Home"
	 * and issr "90". An entry such as "A#B#C#" splits into three fields, so spStr[3] throws and
	 * the catch drops it.
	 */
	public void getssids()
	{
		items_seletc_wifi.clear();
		int i, marks, j = WiFiList.size();
		for (i = 0; i < j; i++)
		{
			counter=0;
			marks=countStr(WiFiList.get(i), "#");
			if(marks==3)
			{
				HashMap<String, Object> select_wifi = new HashMap<String, Object>();
				String[]spStr =WiFiList.get(i).split("#");
				if(spStr.length>2)
				{
					try
					{
						select_wifi.put("ssid", spStr[0]);
						select_wifi.put("issr", spStr[3]);
						select_wifi.put("wifi", WiFiList.get(i));
						items_seletc_wifi.add(select_wifi);
					}
					catch(Exception e)
					{
						
					}
				}
			}
		}
	}
	/**
	 * Safe to call from any thread, since it only posts to msgHandler; the handler ignores arg1.
	 */
	public void MessageNotification(int msgIndex, int info)
	{
		Message msg = msgHandler.obtainMessage();
		msg.what = msgIndex;
		msg.arg1 = info;
		msgHandler.sendMessage(msg);
	}
}
