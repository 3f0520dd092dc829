/*
 * Lets the user send the phone's current Wi-Fi name and a typed password to nearby devices with an
 * ESPTouch task, then shows which devices registered. Confirm builds a non-cancelable progress
 * dialog and runs executeEsptouch in an AsyncTask. Found devices reach the UI through
 * esptouchListener, while esptouchReceiver turns local broadcasts into progress text. After the
 * task ends, pingServer and a polling wait run before onPostExecute builds a summary from the
 * BSSID and name lists. Those lists are reset in startConfigure and mutated only on the main
 * thread, and lock with cancelled keeps cancel and task creation from interleaving.
 */
package com.campus.btwifi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.espressif.iot.base.api.EspBaseApiUtil;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.model.device.statemachine.EspDeviceStateMachineHandler;
import com.espressif.iot.model.device.statemachine.IEspDeviceStateMachineHandler;
import com.espressif.iot.util.BSSIDUtil;
import com.mx.garrano.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class BtWifiSettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener
{
	private TextView ssidText;

	private WifiManager wifiManager;

	private EditText passwordEdit;

	private CheckBox showPasswordCheckBox;

	private CheckBox hiddenCheckBox;

	private CheckBox activateCheckBox;

	private CheckBox multipleDevicesCheckBox;

	private Button confirmButton;

	private TextView wifiConnectHintText;

	private View dialogView;

	private TextView countText;

	private Button doneButton;

	private IEsptouchTask esptouchTask;

	/**
	 * Holds BSSIDs restored from each ESPTouch result. collectRegisteredNames removes the entries
	 * it matches, so afterwards it holds only devices that were found but never registered.
	 */
	private List<String> foundBssids = new ArrayList<String>();

	/**
	 * Counts ESPTOUCH_DEVICE_REGISTERED broadcasts in the current run and is used as the plural
	 * quantity in the dialog.
	 */
	private AtomicInteger registeredCount = new AtomicInteger();

	/**
	 * This list and registeredNames are parallel: index i of each comes from the same registration
	 * broadcast, and collectRegisteredNames depends on that pairing.
	 */
	private List<String> registeredBssids = new ArrayList<String>();

	private List<String> registeredNames = new ArrayList<String>();

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Passed to passwordEdit.setInputType by onCheckedChanged to hide or show the password.
	 */
	public static final int InputType_PASSWORD_NORMAL = 0x00000081;

	public static final int InputType_PASSWORD_VISIBLE = 0x00000091;

	/**
	 * Written by cancel on the UI thread and read by executeEsptouch on the background thread, so
	 * a cancel that comes before the task exists prevents its creation.
	 */
	private volatile boolean cancelled;

	/**
	 * Makes task creation in executeEsptouch and the interrupt in cancel mutually exclusive, so an
	 * interrupt cannot slip in between the cancelled check and the assignment of esptouchTask.
	 */
	private final Object lock = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_btwifi_setting);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.rl_wifi_set_right).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_wifi_set_right).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText("设备WIFI配置");
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		EspBaseApiUtil.getWifiConnectedSsid();
		ssidText = (TextView) findViewById(R.id.ssid);

		getConnectedBssid();
		passwordEdit = (EditText) findViewById(R.id.password);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.show_password);
		showPasswordCheckBox.setOnCheckedChangeListener(this);
		hiddenCheckBox = (CheckBox) findViewById(R.id.is_hidden);
		activateCheckBox = (CheckBox) findViewById(R.id.activate);
		multipleDevicesCheckBox = (CheckBox) findViewById(R.id.multiple_devices);
		final boolean wifiConnected = EspBaseApiUtil.isWifiConnected();
		confirmButton = (Button) findViewById(R.id.comfirm_btn);
		confirmButton.setOnClickListener(this);
		// Reflects Wi-Fi state only at creation; wifiStateReceiver keeps the button and hint
		// current afterwards.
		confirmButton.setEnabled(wifiConnected);
		wifiConnectHintText = (TextView) findViewById(R.id.wifi_connect_hint);
		wifiConnectHintText.setVisibility(wifiConnected ? View.GONE
				: View.VISIBLE);
		// Inflated once and reused by every configure dialog, so countText and doneButton refer to
		// the same views across runs.
		dialogView = View.inflate(this,
				R.layout.esptouch_dialog_content, null);
		countText = (TextView) dialogView.findViewById(R.id.esptouch_tv_count);
		doneButton = (Button) dialogView.findViewById(R.id.esptouch_btn_done);

		localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		// Registered for the activity's whole lifetime, unlike wifiStateReceiver, and paired with
		// the unregister in onDestroy.
		IntentFilter filter = new IntentFilter(ESPTOUCH_CONTACTING_SERVER);
		filter.addAction(ESPTOUCH_DEVICE_FOUND);
		filter.addAction(ESPTOUCH_DEVICE_REGISTERED);
		filter.addAction(ESPTOUCH_REGISTERING_DEVICES);
		localBroadcastManager.registerReceiver(esptouchReceiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(esptouchReceiver);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (buttonView == showPasswordCheckBox)
		{
			if (isChecked)
			{
				passwordEdit.setInputType(InputType_PASSWORD_VISIBLE);
			} else
			{
				passwordEdit.setInputType(InputType_PASSWORD_NORMAL);
			}
		}

	}

	/**
	 * Runs on each connectivity change while the activity is resumed. Because CONNECTIVITY_ACTION
	 * is sticky, registration in onResume also delivers the current state, which fills ssidText.
	 */
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			boolean wifiConnected = EspBaseApiUtil.isWifiConnected();
			confirmButton.setEnabled(wifiConnected);
			wifiConnectHintText
					.setVisibility(wifiConnected ? View.GONE : View.VISIBLE);
			String tWifiSSID = EspBaseApiUtil.getWifiConnectedSsid();
			ssidText.setText(getString(R.string.esp_esptouch_ssid, tWifiSSID));

		}
	};

	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with the registration in onResume, so connectivity updates arrive only while the
		// activity is in the foreground.
		unregisterReceiver(wifiStateReceiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiStateReceiver, intentFilter);
	}

	@Override
	public void onClick(View v)
	{
		if (v == confirmButton)
		{
			startConfigure();
		} else if (v.getId() == R.id.left_back_layout)
		{
			finish();
		}
	}

	private String getConnectedBssid()
	{
		WifiInfo info = wifiManager.getConnectionInfo();
		// Yields null when the manager has no connection info.
		return info == null ? null : info.getBSSID();
	}

	private void showResultToast(boolean success)
	{
		if (success)
		{
			Toast.makeText(this,
					R.string.esp_configure_result_success,
					Toast.LENGTH_LONG).show();
		} else
		{
			Toast.makeText(this,
					R.string.esp_configure_result_failed,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs on the AsyncTask thread and blocks throughout: it creates the task under lock, waits
	 * for taskCount results, pings the server, then polls the state machine every 500 ms. Both
	 * exits return false, and onPostExecute decides the outcome from the collected lists instead.
	 */
	private boolean executeEsptouch(int taskCount, String ssid, String bssid, String pwd, boolean isShowhidden)
	{
		synchronized (lock)
		{
			// If cancel already ran, no task is created and the run ends immediately.
			if (cancelled)
			{
				return false;
			}
			Context context = MyApplication.getInstance();
			esptouchTask = new EsptouchTask(ssid, bssid, pwd, isShowhidden,
					context);
			esptouchTask.setEsptouchListener(esptouchListener);
		}
		// Blocks until the task completes or cancel interrupts it. The caller passes 0 when
		// multiple devices is checked and 1 otherwise.
		List<IEsptouchResult> resultList = esptouchTask
				.executeForResults(taskCount);
		IEsptouchResult firstResult = resultList.get(0);
		boolean resultOk = firstResult.isSuc();
		// check whether CloudService is supported
		pingServer();
		// block and wait for all state, including realtime state and cloud
		// state
		IEspDeviceStateMachineHandler handler = EspDeviceStateMachineHandler
				.getInstance();
		// Waits until the state machine reports all tasks finished. An interrupt, such as the one
		// from configureAsyncTask.cancel(true), breaks out early.
		while (true)
		{
			if (handler.isAllTasksFinished())
			{
				if (resultOk)
				{
					for (IEsptouchResult result : resultList)
					{
						BSSIDUtil.restoreBSSID(result.getBssid());
					}
				}
				break;
			}
			try
			{
				Thread.sleep(500);
			} catch (InterruptedException e)
			{
				break;
			}
		}
		return false;
	}

	/**
	 * Pairs registrations with found devices. For example, with registeredBssids [A,B,C], names
	 * [a,b,c] and foundBssids [B,C,D], it returns [b,c] and leaves foundBssids as [D]. Because it
	 * mutates foundBssids, it belongs once per run, after the registration broadcasts.
	 */
	private List<String> collectRegisteredNames()
	{
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < registeredBssids.size(); i++)
		{
			String bssid = registeredBssids.get(i);
			if (foundBssids.contains(bssid))
			{
				String name = registeredNames.get(i);
				list.add(name);
				foundBssids.remove(bssid);
				// The loop checks every registered BSSID, so the list holds one name per match.
			}
		}
		return list;
	}

	private void startConfigure()
	{
		// Clears the previous run's data so none of it leaks into this run's counts or summary.
		registeredBssids.clear();
		registeredNames.clear();
		registeredCount.set(0);
		foundBssids.clear();
		cancelled = false;
		// get the necessary data first
		final String bssid = getConnectedBssid();
		final String ssid = EspBaseApiUtil.getWifiConnectedSsid();
		final String pwd = passwordEdit.getText().toString();

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		final AsyncTask<Void, Void, Boolean> configureAsyncTask = new AsyncTask<Void, Void, Boolean>()
		{
			protected Boolean doInBackground(Void... params)
			{
				// The check boxes are read when the background work starts, not when Confirm was
				// pressed.
				boolean isMultipleDevices = multipleDevicesCheckBox
						.isChecked();
				boolean isShowhidden = hiddenCheckBox.isChecked();
				activateCheckBox.isChecked();
				boolean esptouchResult = false;
				if (isMultipleDevices)
				{
					esptouchResult= executeEsptouch(0, ssid, bssid, pwd, isShowhidden);
				}else{
					esptouchResult = executeEsptouch(1, ssid, bssid, pwd, isShowhidden) ;
				}
				return esptouchResult;
			}

			protected void onPostExecute(Boolean result)
			{
				dialog.dismiss();
				List<String> nameList = collectRegisteredNames();
				// Aliases foundBssids, which after collectRegisteredNames holds only devices that
				// were found but not registered.
				List<String> unregisterList = foundBssids;
				if (nameList.isEmpty() && unregisterList.isEmpty())
				{
					showResultToast(false);
				}
				String title = getString(R.string.esp_esptouch_result_title);
				StringBuilder message = new StringBuilder();
				// The message is the cloud title with the count of registered names, one name per
				// line, a blank line, then the Wi-Fi title with the count of unregistered devices
				// and a generated name for each.
				message.append(getString(
						R.string.esp_esptouch_message_cloud_title, nameList.size()));
				for (String themeName : nameList)
				{
					message.append(themeName).append("\n");
				}
				message.append("\n");
				message.append(getString(
						R.string.esp_esptouch_message_wifi_title, unregisterList.size()));
				for (String bssid : unregisterList)
				{
					message.append(BSSIDUtil.genDeviceNameByBSSID(bssid)).append("\n");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(BtWifiSettingActivity.this);
				builder.setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Closing the summary always finishes with RESULT_OK, whatever was found.
						finishWithResult();
					}
				}).show();
			}

			protected void onPreExecute()
			{
				// For single-device runs the Done button is hidden from the start; the
				// contacting-server broadcast hides it in every run.
				if (!multipleDevicesCheckBox.isChecked())
				{
					doneButton.setVisibility(View.GONE);
				}
			}
		};

		// Makes the dialog close only through Cancel or onPostExecute.
		dialog.setCancelable(false);
		dialog.setView(dialogView);
		// Done interrupts the ESPTouch task so executeForResults returns early, and the run goes
		// on to ping and the summary with whatever was found so far.
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				cancel();
			}
		});
		String text = getResources().getString(R.string.esp_esptouch_discovering_devices);
		countText.setText(text);
		dialog.setTitle(getString(R.string.esp_configure_configuring));
		// add Cancel button to dialog
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel interrupts the task, cancels the AsyncTask with thread interruption to
				// break the sleeps, and leaves. A cancelled AsyncTask skips onPostExecute, so no
				// summary appears.
				cancel();
				configureAsyncTask.cancel(true);
				finishWithResult();
			}
		});
		// The dialog is shown before execute, so progress broadcasts update visible text.
		dialog.show();
		configureAsyncTask.execute();
	}

	private void finishWithResult()
	{
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Broadcasts contacting-server, then tries a GET up to three times with one second between
	 * attempts. For example, if the first two attempts give null and the third a response, about 2
	 * s are spent sleeping and registering-devices is broadcast. An interrupt during a sleep
	 * returns false without that second broadcast.
	 */
	private boolean pingServer()
	{
		boolean pingServerResult = false;
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(MyApplication.getInstance().getApplicationContext());
		Intent intent = new Intent(ESPTOUCH_CONTACTING_SERVER);
		localBroadcastManager.sendBroadcast(intent);
		final int retryTime = 3; // number of attempts to reach the server
		String url = "https://iot.espressif.cn/v1/ping/";
		JSONObject pingResponse = null;
		for (int i = 0; pingResponse == null && i < retryTime; i++)
		{
			if (i != 0)
			{
				try
				{
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
					return pingServerResult;
				}
			}
			pingResponse = EspBaseApiUtil.Get(url);
		}
		pingServerResult = pingResponse != null ;
		if (pingServerResult)
		{
			intent = new Intent(ESPTOUCH_REGISTERING_DEVICES);
			localBroadcastManager.sendBroadcast(intent);
		}
		return pingServerResult;
	}

	/**
	 * cancel the task
	 *
	 */
	public void cancel()
	{
		// Interrupting and setting cancelled happen together under lock, so executeEsptouch either
		// sees cancelled or has already published a task that gets interrupted here.
		synchronized (lock)
		{
			if (esptouchTask != null)
			{
				esptouchTask.interrupt();
			}
			cancelled = true;
		}
	}

	/**
	 * These action names are used only with LocalBroadcastManager between this class's own senders
	 * and esptouchReceiver.
	 */
	private static final String ESPTOUCH_DEVICE_FOUND = "ESPTOUCH_DEVICE_FOUND";

	private static final String ESPTOUCH_CONTACTING_SERVER = "ESPTOUCH_CONTACTING_SERVER";

	private static final String ESPTOUCH_REGISTERING_DEVICES = "ESPTOUCH_REGISTERING_DEVICES";

	private static final String ESPTOUCH_DEVICE_REGISTERED = "ESPTOUCH_DEVICE_REGISTERED";

	/**
	 * LocalBroadcastManager.sendBroadcast delivers on the main thread, so the list updates here
	 * never race with collectRegisteredNames in onPostExecute.
	 */
	private BroadcastReceiver esptouchReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Resources resources = getResources();
			if (action.equals(ESPTOUCH_DEVICE_FOUND))
			{
				// The listener adds to foundBssids before sending this action, so the count
				// already includes the new device.
				int deviceCount = foundBssids.size();
				String text = resources.getQuantityString(R.plurals.esp_esptouch_device_found, deviceCount, deviceCount);
				countText.setText(text);
			}else if (action.equals(ESPTOUCH_CONTACTING_SERVER)){
				doneButton.setVisibility(View.GONE);
				String text = resources.getString(R.string.esp_esptouch_contacting_server);
				countText.setText(text);
			}else if (action.equals(ESPTOUCH_REGISTERING_DEVICES)){
				String text = resources.getString(R.string.esp_esptouch_registering_devices);
				countText.setText(text);
			}else if (action.equals(ESPTOUCH_DEVICE_REGISTERED)){
				String bssid = intent.getStringExtra("device_bssid");
				// The BSSID and name are appended together so the two lists stay index-aligned.
				registeredBssids.add(bssid);
				String name = intent
						.getStringExtra("device_name");
				registeredNames.add(name);
				int deviceCount = registeredCount.incrementAndGet();
				String text = resources.getQuantityString(R.plurals.esp_esptouch_device_registered, deviceCount, deviceCount);
				countText.setText(text);
			}
		}
	};

	/**
	 * Called from the ESPTouch task's thread. Posting to the UI thread keeps every foundBssids
	 * mutation on the main thread.
	 */
	private IEsptouchListener esptouchListener = new IEsptouchListener()
	{
		@Override
		public void onEsptouchResultAdded(final IEsptouchResult result)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String bssid = BSSIDUtil
							.restoreBSSID(result.getBssid());
					foundBssids.add(bssid);
					LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
							.getInstance(MyApplication
									.getInstance()
									.getApplicationContext());
					Intent intent = new Intent(ESPTOUCH_DEVICE_FOUND);
					localBroadcastManager.sendBroadcast(intent);
				}
			});
		}
	};
}
