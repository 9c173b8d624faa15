/*
 * Keeps a line-based UTF-8 TCP connection to one device on its own thread, reconnecting every
 * second. run() sends the password and takes the replies as the login state until "OK"; after that
 * each line goes into wifisetting.WiFiList until "END", which notifies wifi_parent with message 2.
 * getWiFiList() writes LIST on the writer run() last opened.
 */
package com.example.newlancensapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

// 设备客户端: sends the password (answer OK or PWD ERR), then LIST (ssid#auth#cipher#strength lines, END)
public class lanclient implements Runnable
{
	wifisetting wifi_parent;
	int isConnected;
	String conn_state = "";
	String host, password;
	int port;
	PrintWriter out;

	public lanclient(String device, String pwd)
	{
		int colon = device.lastIndexOf(':');
		host = device.substring(0, colon);
		port = Integer.parseInt(device.substring(colon + 1));
		password = pwd;
	}

	@Override
	public void run()
	{
		for(;;)
		{
			try
			{
				Socket socket = new Socket(host, port);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
				out.println(password);
				String line;
				while((line = in.readLine()) != null)
				{
					if(isConnected == 0)
					{
						conn_state = line;
						if(line.equals("OK")) isConnected = 1;
					}
					else if(line.equals("END")) wifi_parent.MessageNotification(2, 0);
					else wifisetting.WiFiList.add(line);
				}
				socket.close();
			}
			catch(IOException e)
			{
			}
			// Only a session that had logged in reports its end, with message 3; a refused login
			// leaves isConnected 0 and skips this.
			if(isConnected == 1)
			{
				isConnected = 0;
				if(wifi_parent != null) wifi_parent.MessageNotification(3, 0);
			}
			// A refused password ends the thread for good; every other failure retries after one
			// second.
			if(conn_state.equals("PWD ERR")) return;
			try
			{
				Thread.sleep(1000);
			}
			catch(InterruptedException e)
			{
				return;
			}
		}
	}

	public int getWiFiList()
	{
		// Gives -1 before login or when the write failed; the list itself arrives later through
		// run().
		if(isConnected == 0) return -1;
		out.println("LIST");
		return out.checkError() ? -1 : 0;
	}
}
