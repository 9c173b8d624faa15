/*
 * Robolectric tests that drive the real screens from MainActivity through addlan to wifisetting
 * against a Device.java process, whose network list is a temp copy of stubs/networks.txt that a
 * test may rewrite. Each test starts a new process and a new client array. until() polls the main
 * looper so messages posted by the client thread reach the UI, and the helpers read back list rows
 * and the addlan fields after a pick.
 */
package com.example.newlancensapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.zetta.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class wifisettingTest
{
	Path networks;
	Process device;
	addlan add;

	@Before
	public void start() throws Exception
	{
		// Clearing the static array makes MainActivity create and start new clients for this test.
		MainActivity.m_client = null;
		networks = Files.createTempFile("networks", ".txt");
		Files.write(networks, Files.readAllLines(Paths.get("stubs/networks.txt")));
		device = device("zetta123");
	}

	@After
	public void stop() throws Exception
	{
		// Detaching first keeps the client, which notices the process dying, from sending message
		// 3 to a finished wifisetting.
		MainActivity.m_client[0].wifi_parent = null;
		device.destroy();
		device.waitFor();
	}

	// The device stand-in on the settings' port, as its README starts it.
	Process device(String password) throws Exception
	{
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/device/Device.java", "8899", password, networks.toString()).inheritIO().start();
	}

	// From the device list through addlan to the WiFi list, as a user goes.
	wifisetting open()
	{
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf((ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(0);
		add = Robolectric.buildActivity(addlan.class, shadowOf(main).getNextStartedActivity()).setup().get();
		return again();
	}

	wifisetting again()
	{
		add.findViewById(R.id.select_wifi).performClick();
		return Robolectric.buildActivity(wifisetting.class, shadowOf(add).getNextStartedActivity()).setup().get();
	}

	static void until(BooleanSupplier done) throws InterruptedException
	{
		// Polls for up to 200 × 50 ms = 10 s, idling the main looper each time so posted messages
		// run, then fails the test.
		for(int i = 0; i < 200; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			if(done.getAsBoolean()) return;
		}
		fail();
	}

	static void toast(int text) throws InterruptedException
	{
		// Matches the text of the latest toast against the string resource id.
		until(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	static ListView loaded(wifisetting w) throws InterruptedException
	{
		ListView list = w.findViewById(R.id.select_list);
		// The adapter is set only once the device's list has arrived, so waiting for it waits for
		// the load.
		until(() -> list.getAdapter() != null);
		return list;
	}

	static String row(ListView list, int i)
	{
		View v = list.getAdapter().getView(i, null, list);
		// A row reads as the SSID, a space and the drawable id, e.g. "HomeNet " followed by the id
		// of wifi3.
		return ((TextView) v.findViewById(R.id.wifi_list_textview)).getText() + " " + shadowOf(((ImageView) v.findViewById(R.id.wifi_list_image)).getDrawable()).getCreatedFromResId();
	}

	static String pick(ListView list, int i)
	{
		shadowOf(list).performItemClick(i);
		// Reads ssid|password|pwd_jiami|enabled from the static addlan fields that the click
		// filled.
		return addlan.ssid_edit.getText() + "|" + addlan.sta_password_edit.getText() + "|" + addlan.pwd_jiami + "|" + addlan.sta_password_edit.isEnabled();
	}

	@Test
	public void listsNetworksWithStrengthIcons() throws Exception
	{
		ListView list = loaded(open());
		assertEquals(4, list.getCount());
		assertEquals("HomeNet " + R.drawable.wifi3, row(list, 0));
		assertEquals("Lab " + R.drawable.wifi2, row(list, 1));
		assertEquals("Cafe " + R.drawable.wifi1, row(list, 2));
	}

	@Test
	public void pickFillsAddlanWithSavedPassword() throws Exception
	{
		wifisetting w = open();
		// No password is saved for Lab yet, so the field is empty; picking also finishes the
		// wifisetting screen.
		assertEquals("Lab||8|true", pick(loaded(w), 1));
		assertTrue(w.isFinishing());
		addlan.sta_password_edit.setText("secret");
		// Stores "secret" under "Lab", which the next open shows for Lab, while OldNet still has
		// none.
		add.findViewById(R.id.save).performClick();
		ListView list = loaded(open());
		assertEquals("Lab|secret|8|true", pick(list, 1));
		// An open network fills a fixed text, sets pwd_jiami 0 and disables the password field.
		assertEquals("Cafe|Open network, no password|0|false", pick(list, 2));
		assertEquals("OldNet||5|true", pick(list, 3));
	}

	@Test
	public void refreshReturnAndNoCurrent() throws Exception
	{
		wifisetting w = open();
		ListView list = loaded(w);
		Files.write(networks, List.of("NewNet#WPA2PSK#AES#99"));
		w.findViewById(R.id.select_shuaxin).performClick();
		// A second after refresh the old four rows are still expected; the single new row comes
		// later, so the check waits for it.
		Thread.sleep(1000);
		assertEquals(4, list.getAdapter().getCount());
		until(() -> list.getCount() == 1);
		assertEquals("NewNet " + R.drawable.wifi3, row(list, 0));
		w.findViewById(R.id.select_return).performClick();
		assertTrue(w.isFinishing());
		// Started without the "current" extra, wifisetting closes at once.
		assertTrue(Robolectric.buildActivity(wifisetting.class).create().get().isFinishing());
	}

	// Lost connection, then no device for 10 s, then a device that refuses the password.
	@Test
	public void errorsToastAndClose() throws Exception
	{
		wifisetting w = open();
		loaded(w);
		// Killing the process ends the session, so the client sends message 3 and the buzaixian
		// toast is expected.
		device.destroy();
		device.waitFor();
		toast(R.string.buzaixian);
		// Two refresh clicks with no device are expected to leave message 4 pending on msgHandler.
		w.findViewById(R.id.select_shuaxin).performClick();
		w.findViewById(R.id.select_shuaxin).performClick();
		until(() -> w.msgHandler.hasMessages(4));
		// Advancing the looper clock by 10 s delivers that message, which is expected to toast
		// loadwifierr, close every dialog and finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		toast(R.string.loadwifierr);
		assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
		assertTrue(w.isFinishing());
		// The client still sends zetta123, so this process answers PWD ERR and lanclient.run stops
		// retrying; the next wifisetting should toast xiugaicuowu and close.
		device = device("wrong");
		wifisetting refused = again();
		toast(R.string.xiugaicuowu);
		until(refused::isFinishing);
	}
}
