/*
 * Receives NFC tag intents at creation and through onNewIntent, reads the tag text with NfcHelp,
 * shows it, and routes it. Text containing GUIDE_ opens ScanResultActivity, and 32-character text
 * starts an inspection through NFCUtil; either route first sends a logged-out user to login. The
 * shown text stays in messageView, and an NFCEvent of type 1 delivered on the main thread by
 * EventBus reruns the routing from that text without the login check.
 */
package com.campus.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.guide.activity.ScanResultActivity;
import com.mx.garrano.R;

import de.greenrobot.event.EventBus;

public class NFCActivity extends BaseActivity implements View.OnClickListener {
	private TextView messageView;
	private NFCUtil nfcUtil;
	private NfcHelp nfcHelper;

	private void initViews() {
		findView(R.id.left_back_layout).setOnClickListener(this);
		((TextView) findView(R.id.content_info)).setText("NFC读取结果");
		messageView = (TextView) findView(R.id.tv_msg);
		handleIntent(getIntent()); //for onCreate
	}

	private void handleIntent(Intent intent) {
		if(nfcHelper == null)
			nfcHelper = new NfcHelp(NFCActivity.this);
		String text = nfcHelper.getNfcMessage(intent);

		// A null result means the payload could not be parsed; an empty one means no adapter, NFC
		// switched off, or no readable message.
		if(text == null){
			messageView.setText("nfc内容解析失败");
		}else if( text.length() == 0){
			messageView.setText("nfc读取失败");
		}else{
			messageView.setText(text);
			if(text.contains("GUIDE_")) {
				if (!redirectToLoginIfNeeded()) {
					ScanResultActivity.startActivity(NFCActivity.this, text);
					finish();
				}
			}else if( text.length() == 32){
				if(!redirectToLoginIfNeeded()){
					startInspection(text);
				}
			}
		}
	}

	private void startInspection(String text) {
		if(nfcUtil == null)
			nfcUtil = new NFCUtil(NFCActivity.this);
		nfcUtil.intent2Inspection(text);
	}

	private boolean redirectToLoginIfNeeded() {
		if(nfcUtil == null)
			nfcUtil = new NFCUtil(NFCActivity.this);

		if(!nfcUtil.isLogined()) { //未登录，跳转到登录页
			nfcUtil.intent2Login();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nfc_activity);
		initViews();
		// Registration lasts until onDestroy, so events reach onEventMainThread only while this
		// activity exists.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(NFCEvent event){
		if(event==null)
			return;

		if(event.getType()== 1){
			// Reads back the text shown by handleIntent; the failure messages match neither branch
			// below.
			String text = messageView.getText().toString();

			if(text.contains("GUIDE_")){
				ScanResultActivity.startActivity(NFCActivity.this,text);
				finish();
			}else if(text.length() == 32) {
				startInspection(text);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

}
