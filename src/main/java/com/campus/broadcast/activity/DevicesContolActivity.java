/*
 * Shows one broadcast device's details and lets the user refresh them or send stop and restart
 * commands to it. requestDevicesInfo fetches a JSON reply whose "data" object parseDeviceInfo
 * copies into string fields, and showDeviceInfo and its status helpers draw them, while
 * showContentState switches between the details and an error text. sendControlCommand posts a
 * command through the application's network interface and shows a progress dialog while it waits.
 * It then toasts the reply's resultInfo and fetches the details again when resultFlag is non-zero.
 * When the stored DEVICETYPE preference is "8300", the screen uses a reduced layout and opens a
 * different channel screen.
 */
package com.campus.broadcast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.Utils;
import com.campus.progress.CashProgress;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for its own views, so every tap is handled in onClick by
 * view id.
 */
public class DevicesContolActivity extends BaseActivity implements View.OnClickListener
{
	private TextView deviceNameText, deviceIdText,channelSetText;

	private TextView hardVisionText, systemVersionText, softwareVersionText,
			onlineText;

	private ImageView onlineImage;

	private CashProgress progress;

	/**
	 * Sent as the argument of both the stop and the restart command; nothing in this class assigns
	 * it, so it goes out as an empty string.
	 */
	private String commandArg = "";

	private String deviceName = "";

	private String deviceCode = "";

	private String hardwareVersion = "";

	private String osVersion;

	private String softwareVersion;

	private String ip = "";

	private String status = "";

	/**
	 * Written into the device-count text in showDeviceInfo; it starts empty and parseDeviceInfo
	 * does not fill it.
	 */
	private String devicesCount = "";

	private String onlineCount = "";

	private String gsmStatus = "";

	private String diskInfo = "";

	private String fmStatus = "";

	private String micStatus = "";

	private String soundStatus = "";

	private String netType = "";

	private String broadcastStatus = "";

	private TextView nameText, phoneText, locationText, deptText;

	private String userName;

	private String phone;

	private String areaName;

	private String dns;

	private String gateway;

	private String netmask;

	private String schoolName;

	private TextView fmText, gsmText, micText;

	private ImageView fmImage, gsmImage, micImage;

	private LinearLayout netStatusLayout;

	private TextView netStateText;

	private TextView devicesCountText, onlineCountText;

	private LinearLayout des2Layout;

	private TextView areaDescText;

	private ImageView deviceImage;

	/**
	 * Holds the command name as requested, before sendControlCommand remaps it, so the reply
	 * callback can still tell sound_off from the other commands.
	 */
	private String lastCommand;

	private int unusedFlag = 0;

	/**
	 * Set by updateNetStatus each time details are drawn; when true, tapping the network row opens
	 * a dialog with ip, dns, gateway and netmask.
	 */
	private boolean netAbnormal = false;

	/**
	 * Binds the detail views and sets their click listeners. If a lookup or cast inside the try
	 * throws, the fields after it stay null, while the views bound after the try are still set.
	 * For "8300" devices it hides the GSM, FM, mic, center and second-description rows and swaps
	 * the heading and image; for other devices it shows those rows.
	 */
	private void initViews()
	{
		try
		{
			deviceNameText = (TextView) findViewById(R.id.tv_devicename);
			deviceIdText = (TextView) findViewById(R.id.deviceid_textview);
			hardVisionText = (TextView) findViewById(R.id.hard_vision_textview);
			systemVersionText = (TextView) findViewById(R.id.tv_system_version);
			softwareVersionText = (TextView) findViewById(R.id.tv_software_version);
			onlineText = (TextView) findViewById(R.id.online_textview);
			onlineImage = (ImageView) findViewById(R.id.online_img);
			fmText = (TextView) findViewById(R.id.tv_fm);
			fmImage = (ImageView) findViewById(R.id.iv_fm);
			gsmText = (TextView) findViewById(R.id.tv_gsm);
			gsmImage = (ImageView) findViewById(R.id.iv_gsm);
			micText = (TextView) findViewById(R.id.tv_mic);
			micImage = (ImageView) findViewById(R.id.iv_mic);
			netStatusLayout = (LinearLayout) findViewById(R.id.ll_net_status);
			netStatusLayout.setOnClickListener(this);
			netStateText = (TextView) findViewById(R.id.net_state_textview);
			devicesCountText = (TextView) findViewById(R.id.devices_counts_textview);
			onlineCountText = (TextView) findViewById(R.id.devices_online_counts_textview);
			nameText = (TextView) findViewById(R.id.tv_name);
			phoneText = (TextView) findViewById(R.id.tv_phone);
			locationText = (TextView) findViewById(R.id.tv_location);
			deptText = (TextView) findViewById(R.id.tv_dept);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		des2Layout = (LinearLayout) findViewById(R.id.ll_des2);
		areaDescText = (TextView) findViewById(R.id.tv_areades);

		deviceImage = (ImageView) findViewById(R.id.iv_img);
		if ("8300".equals(PreferencesUtils.getSharePreStr(this, "DEVICETYPE")))
		{
			des2Layout.setVisibility(View.GONE);
			findViewById(R.id.ll_gsm).setVisibility(View.GONE);
			findViewById(R.id.ll_fm).setVisibility(View.GONE);
			findViewById(R.id.ll_mic).setVisibility(View.GONE);
			findViewById(R.id.ll_center).setVisibility(View.GONE);
			areaDescText.setText("终端列表");
			deviceImage.setImageResource(R.drawable.img_device);
		}
		else
		{
			des2Layout.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_gsm).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_fm).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_mic).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_center).setVisibility(View.VISIBLE);
		}

		findViewById(R.id.audio_stop).setOnClickListener(this);

		findViewById(R.id.devices_restart).setOnClickListener(this);

	}

	/**
	 * Wires the back and refresh buttons of the title bar and sets its text; both buttons route
	 * their clicks to onClick.
	 */
	private void showTitleBar(String titleName)
	{
		findViewById(R.id.left_back_layout).setOnClickListener(this);

		findViewById(R.id.button_update).setOnClickListener(this);
		findViewById(R.id.button_update).setVisibility(View.VISIBLE);
		TextView titleTV = (TextView) findViewById(R.id.content_info);
		titleTV.setText(titleName);
	}

	/**
	 * Sends one command for the current deviceCode, which stays empty until a details reply has
	 * been parsed.
	 */
	private void sendControlCommand(String command, String argument)
	{
		try
		{
			// Recorded before the remap below so the callback sees the name the caller asked for.
			lastCommand = command;

			// Combined switch commands are sent as their "off" half: "mic_on_fm_off" goes out as
			// "fm_off" while lastCommand keeps "mic_on_fm_off". A command matching neither name
			// passes through unchanged.
			command = "mic_on_fm_off".equals(command) ? "fm_off" : command;
			command = "fm_on_mic_off".equals(command) ? "mic_off" : command;
			((MyApplication) getApplication()).getNetInterFace().controlDevcies(
					deviceCode, command, argument,
					new GetInterFace.HttpInterface() {

						@Override
						public void onStart()
						{
							// Each call creates its own progress dialog; onResult dismisses it and
							// clears the field, so the null check skips any later dismissal.
							progress = new CashProgress(DevicesContolActivity.this);
							progress.showProgress(DateUtil.getString(DevicesContolActivity.this,
										R.string.contol_cmd));
						}

						@Override
						public void onResult(GetNetData.GETDATA_STATE dataState,
								String result, String msg)
						{
							try
							{
								if (progress != null)
								{
									progress.chanelProgress();
									progress = null;
								}
								// An empty reply skips parsing and toasting. A null reply throws
								// here and lands in the catch below, as does a reply missing data,
								// resultFlag or resultInfo, or one whose resultFlag is not an
								// Integer.
								if (result.length() > 0)
								{
									JSONObject jsonObject = new JSONObject(result);
									JSONObject resultJson = jsonObject.getJSONObject("data");
									int flag = (Integer) resultJson.get("resultFlag");

									// sound_off gets a short toast with only resultInfo; every
									// other command gets a long toast with the refresh string
									// appended.
									if ("sound_off".equals(lastCommand))
									{
										Toast.makeText(
											DevicesContolActivity.this,
													(String) resultJson.get("resultInfo"),
											Toast.LENGTH_SHORT).show();
									}
									else
									{
										String info = (String) resultJson.get("resultInfo");
										Toast.makeText(DevicesContolActivity.this, info+ DateUtil.getString(DevicesContolActivity.this,
													R.string.get_refresh),
											Toast.LENGTH_LONG).show();
									}

									// 重新获取终端信息
									if (flag != 0)
									{
										// A reload happens only when resultFlag is non-zero; a
										// zero flag leaves the shown details as they were.
										requestDevicesInfo();
									}
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies each field of the details object into its string field through Utils.isNull, then
	 * redraws. An exception from any read stops the copy at that point, so later fields keep their
	 * previous values and the redraw is skipped.
	 */
	private void parseDeviceInfo(JSONObject resultInfo)
	{
		try
		{
			deviceName = Utils.isNull(resultInfo, "devicename");
			deviceCode = Utils.isNull(resultInfo, "devicecode");
			ip = Utils.isNull(resultInfo, "ip");
			status = Utils.isNull(resultInfo, "status");
			gsmStatus = Utils.isNull(resultInfo, "gsmstatus");
			diskInfo = Utils.isNull(resultInfo, "diskinfo");
			fmStatus = Utils.isNull(resultInfo, "fmstatus");
			micStatus = Utils.isNull(resultInfo, "micstatus");
			soundStatus = Utils.isNull(resultInfo, "soundstatus");
			netType = Utils.isNull(resultInfo, "nettype");
			broadcastStatus = Utils.isNull(resultInfo, "broadcaststatus");

			hardwareVersion = Utils.isNull(resultInfo, "hversion");
			osVersion = Utils.isNull(resultInfo, "osversion");
			softwareVersion = Utils.isNull(resultInfo, "sversion");

			ip = Utils.isNull(resultInfo, "ip");
			status = Utils.isNull(resultInfo, "status");
			gsmStatus = Utils.isNull(resultInfo, "gsmstatus");
			diskInfo = Utils.isNull(resultInfo, "diskinfo");
			fmStatus = Utils.isNull(resultInfo, "fmstatus");
			micStatus = Utils.isNull(resultInfo, "micstatus");
			soundStatus = Utils.isNull(resultInfo, "soundstatus");
			netType = Utils.isNull(resultInfo, "nettype");
			broadcastStatus = Utils.isNull(resultInfo, "broadcaststatus");

			userName = Utils.isNull(resultInfo, "username");
			phone = Utils.isNull(resultInfo, "phone");
			areaName = Utils.isNull(resultInfo, "areaname");

			dns = Utils.isNull(resultInfo, "dns");
			gateway = Utils.isNull(resultInfo, "gateway");
			netmask = Utils.isNull(resultInfo, "netmask");
			schoolName = Utils.isNull(resultInfo, "schoolname");

			showDeviceInfo();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Switches between the scrolling details with the bottom buttons and the empty-state text; a
	 * null or empty msg falls back to the default failure text.
	 */
	private void showContentState(boolean show, String msg)
	{
		if (show)
		{
			findView(R.id.sv_content).setVisibility(View.VISIBLE);
			findView(R.id.ll_bottom).setVisibility(View.VISIBLE);
			findView(R.id.tv_empty).setVisibility(View.GONE);
		}
		else
		{
			findView(R.id.sv_content).setVisibility(View.GONE);
			findView(R.id.ll_bottom).setVisibility(View.GONE);
			TextView emptyTV = (TextView) findView(R.id.tv_empty);
			if (TextUtils.isEmpty(msg))
			{
				emptyTV.setText("获取设备信息失败");
			}
			else
			{
				emptyTV.setText(msg);
			}
			emptyTV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes the parsed fields into the bound views, showing a default label when deviceName is
	 * empty. For "8300" devices the hardware-version line shows the software version, and the
	 * system and software lines are left untouched.
	 */
	private void showDeviceInfo()
	{
		try
		{

			deviceNameText.setText(TextUtils.isEmpty(deviceName) ? "智能广播设备" : deviceName);

			if ("8300".equals(PreferencesUtils.getSharePreStr(this, "DEVICETYPE")))
			{
				des2Layout.setVisibility(View.GONE);

				deviceIdText.setText("设备ID: " + deviceCode);
				hardVisionText.setText("软件版本: " + softwareVersion);
			}
			else
			{
				des2Layout.setVisibility(View.VISIBLE);

				deviceIdText.setText("设备ID: " + deviceCode);
				hardVisionText.setText("硬件版本: " + hardwareVersion);
				systemVersionText.setText("系统版本: " + osVersion);
				softwareVersionText.setText("软件版本: " + softwareVersion);
			}

			// "1" is online and "0" is offline; any other value, including empty, shows the
			// abnormal label and icon.
			if ("0".equals(status))
			{
				onlineText.setText("离线");
				onlineImage.setImageResource(R.drawable.ic_device_closed);
			}
			else if ("1".equals(status))
			{
				onlineText.setText("在线");
				onlineImage.setImageResource(R.drawable.ic_device_online);
			}
			else
			{
				onlineText.setText("异常");
				onlineImage.setImageResource(R.drawable.ic_device_abnormal);
			}

			updateFmStatus();
			updateGsmStatus();
			updateMicStatus();

			// Joins type and address with a space, so two empty values leave a single space.
			netStateText.setText(netType + " " + ip);

			// The returned flag decides whether tapping the network row opens the details dialog
			// in onClick.
			netAbnormal = updateNetStatus();

			devicesCountText.setText(devicesCount);
			onlineCountText.setText(onlineCount);

			nameText.setText(userName);
			phoneText.setText(phone);
			locationText.setText(areaName);
			deptText.setText(schoolName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * "0" reads as closed and "1" as open; anything else, including empty, shows as abnormal.
	 * updateMicStatus maps its values the same way.
	 */
	private void updateFmStatus()
	{
		if ("0".equals(fmStatus))
		{
			fmText.setText("关闭");
			fmImage.setImageResource(R.drawable.ic_device_closed);
		}
		else if ("1".equals(fmStatus))
		{
			fmText.setText("打开");
			fmImage.setImageResource(R.drawable.ic_device_online);
		}
		else
		{
			fmText.setText("异常");
			fmImage.setImageResource(R.drawable.ic_device_abnormal);
		}
	}

	/**
	 * Returns true and colours the network text blue when at least one of dns, gateway or netmask
	 * is non-empty. Only when all three are empty does it use the message colour and return false.
	 * For example, dns "", gateway "" and netmask "" give false, so tapping the row does nothing.
	 */
	private boolean updateNetStatus()
	{
		boolean abnormal = false;
		if (TextUtils.isEmpty(dns) && TextUtils.isEmpty(gateway) && TextUtils.isEmpty(netmask))
		{
			netStateText.setTextColor(getResources().getColor(
					R.color.color_message));
			abnormal = false;
		}
		else
		{
			netStateText.setTextColor(getResources().getColor(
					R.color.color_blue));
			abnormal = true;
		}

		return abnormal;
	}

	/**
	 * Unlike FM and mic, "0" here means normal; "1" and every other value show the abnormal label
	 * and icon.
	 */
	private void updateGsmStatus()
	{
		if ("0".equals(gsmStatus))
		{
			gsmText.setText("正常");
			gsmImage.setImageResource(R.drawable.ic_device_online);
		}
		else if ("1".equals(gsmStatus))
		{
			gsmText.setText("异常");
			gsmImage.setImageResource(R.drawable.ic_device_abnormal);
		}
		else
		{
			gsmText.setText("异常");
			gsmImage.setImageResource(R.drawable.ic_device_abnormal);
		}
	}

	private void updateMicStatus()
	{

		if ("0".equals(micStatus))
		{
			micText.setText("关闭");
			micImage.setImageResource(R.drawable.ic_device_closed);
		}
		else if ("1".equals(micStatus))
		{
			micText.setText("打开");
			micImage.setImageResource(R.drawable.ic_device_online);
		}
		else
		{
			micText.setText("异常");
			micImage.setImageResource(R.drawable.ic_device_abnormal);
		}
	}

	/**
	 * Fetches the details without passing any device code, replacing the refresh button with a
	 * spinner while it waits. A non-zero resultFlag toasts resultInfo and shows it as the
	 * empty-state text, while zero parses the details and reveals them. A parse or cast failure
	 * restores the button, toasts a generic failure and shows the empty state with its default
	 * text.
	 */
	private void requestDevicesInfo()
	{
		try
		{
			((MyApplication) getApplication()).getNetInterFace().getDevicesInfo(
					new GetInterFace.HttpInterface() {

						@Override
						public void onStart()
						{
							findViewById(R.id.button_update).setVisibility(View.GONE);
							findViewById(R.id.refreash_progress).setVisibility(View.VISIBLE);
						}

						@Override
						public void onResult(GetNetData.GETDATA_STATE dataState,
								String result, String msg)
						{
							try
							{
								findViewById(R.id.refreash_progress).setVisibility(View.GONE);
								findViewById(R.id.button_update).setVisibility(View.VISIBLE);

								// An empty reply restores the button but leaves the content state
								// as it was.
								if (result.length() > 0)
								{
									JSONObject jsonObject = new JSONObject(result);
									JSONObject resultJson = jsonObject.getJSONObject("data");
									int flag = (Integer) resultJson.get("resultFlag");

									if (flag != 0)
									{
										Toast.makeText(DevicesContolActivity.this, (String) resultJson.get("resultInfo"),
											Toast.LENGTH_SHORT).show();
										showContentState(false,
												(String) resultJson.get("resultInfo"));
									}
									else
									{
										parseDeviceInfo(resultJson);
										showContentState(true, "");
									}

								}
							}
							catch (Exception e)
							{
								findViewById(R.id.refreash_progress).setVisibility(View.GONE);
									findViewById(R.id.button_update).setVisibility(View.VISIBLE);
								Toast.makeText(DevicesContolActivity.this, "获取设备信息失败",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
								showContentState(false, "");
							}
						}
					});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * "8300" devices open ChannelControl with no extras. Other devices open PipeSettingActivity
	 * with the current deviceCode, which is empty until a details reply has been parsed.
	 */
	private void openChannelControl()
	{
		try
		{
			if ("8300".equals(PreferencesUtils.getSharePreStr(this, "DEVICETYPE")))
			{
				Intent intent = new Intent();
				intent.setClass(this, ChannelControl.class);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(this, PipeSettingActivity.class);
				intent.putExtra("devicecode", deviceCode);
				startActivity(intent);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * requestWindowFeature must run before setContentView, because Android rejects window features
	 * once content is set. The details request starts before initViews binds the views that
	 * showDeviceInfo writes, and the channel row's listener is set here rather than in initViews.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.campus_device_info);

			showTitleBar("设备信息");

			requestDevicesInfo();

			findViewById(R.id.channel_contol).setOnClickListener(this);
			channelSetText = (TextView) findViewById(R.id.chnel_set_control);

			initViews();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v)
	{
		// Back layout, back button and title text all close the screen; refresh reloads the
		// details; the channel row opens the channel screen.
		switch (v.getId())
		{
			case R.id.left_back_layout:
			case R.id.back_btn:
			case R.id.content_info:
			{
				finish();
			}
				break;
			case R.id.button_update:
			{
				requestDevicesInfo();
			}
				break;
			case R.id.channel_contol:
			{
				openChannelControl();
			}
				break;
			case R.id.audio_stop:
			{
				// A global device status of "2" shows the offline dialog. Any other value asks for
				// confirmation first and sends broadcast_off only after the positive button is
				// pressed.
				if ("2".equals(CampusApplication.DEVICE_STATUS))
				{
					Tools.showDeviceOfflineDialog(this);
				}
				else
				{
					new AlertDialog(this).builder().setTitle(DateUtil.getString(this,
										R.string.c_tip)).setMsg(DateUtil.getString(this, R.string.enter_stop_devices))
							.setNegativeButton("取消", null).setPositiveButton(
									"确定", new View.OnClickListener() {

										@Override
										public void onClick(View v)
										{
											sendControlCommand("broadcast_off",
													commandArg);
										}
									}).setCancelable(false).show();
				}
			}
				break;
			case R.id.devices_restart:
			{
				// Uses the same gate as stop, but the confirmed command is restart.
				if ("2".equals(CampusApplication.DEVICE_STATUS))
				{
					Tools.showDeviceOfflineDialog(this);
				}
				else
				{
					new AlertDialog(this).builder().setTitle(DateUtil.getString(this,
										R.string.c_tip)).setMsg(DateUtil.getString(this, R.string.enter_add_devices))
							.setNegativeButton("取消", null).setPositiveButton(
									"确定", new View.OnClickListener() {

										@Override
										public void onClick(View v)
										{
											sendControlCommand("restart",
													commandArg);
										}
									}).setCancelable(false).show();
				}
			}
				break;
			case R.id.ll_net_status:
			{
				// The dialog appears only when updateNetStatus found at least one of dns, gateway
				// or netmask; otherwise the tap is ignored.
				if (netAbnormal)
				{
					AlertDialog dialog = new AlertDialog(this).builder().setPositiveButton(
						"确定", null).setCancelable(false);
					dialog.setShowTitle(false);
					// Inflated without a parent and handed to the dialog; its four texts are then
					// filled from the last parsed values.
					View contentView = LayoutInflater.from(this).inflate(
						R.layout.net_status_content, null);
					dialog.setContent(contentView);

					((TextView) contentView.findViewById(R.id.tv_net_ip)).setText(ip);
					((TextView) contentView.findViewById(R.id.tv_net_dns)).setText(dns);
					((TextView) contentView.findViewById(R.id.tv_net_gate)).setText(gateway);
					((TextView) contentView.findViewById(R.id.tv_net_mask)).setText(netmask);
					dialog.show();
				}
			}
				break;
		}
	}
}
