/*
 * Reads an NFC tag for the screen named by the FROM extra, shows the tag text, and hands it with
 * that source code to NFCUtil.dealResult, which may return a result to the caller or open another
 * screen. While resumed it holds foreground NFC dispatch, so tags scanned meanwhile come back to
 * this same instance through onNewIntent.
 */
package com.campus.nfc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.garrano.R;

public class NFCReadingActivity extends BaseActivity implements View.OnClickListener {
	private int from = 0;
	private NfcAdapter nfcAdapter;
	private TextView messageView;
	private NFCUtil nfcUtil;
	private PendingIntent pendingIntent;
	private NfcHelp nfcHelper;

	private void readFromExtra() {
		Intent intent = getIntent();
		// Without the extra the source defaults to the inspection home screen.
		from = intent.getIntExtra(NFCConstant.FROM, NFCConstant.FROM_INSPECTION_HOME);
	}

	private void handleIntent(Intent intent) {
		if(nfcHelper == null)
			nfcHelper = new NfcHelp(NFCReadingActivity.this);
		String text = nfcHelper.getNfcMessage(intent);

		if(text == null){
			messageView.setText("nfc内容解析失败");
		}else if( text.length() == 0){
			messageView.setText("nfc读取失败");
		}else{
			messageView.setText(text);

			if(nfcUtil == null)
				nfcUtil = new NFCUtil(NFCReadingActivity.this);
			// nfcUtil wraps this activity, so dealResult can set its result and finish it.
			nfcUtil.dealResult(from, text);
		}
	}

	private void initViews() {
		readFromExtra();

		findView(R.id.left_back_layout).setOnClickListener(this);
		((TextView) findView(R.id.content_info)).setText("NFC读取结果");
		messageView = (TextView) findView(R.id.tv_msg);
		handleIntent(getIntent());
	}

	public static void startActivity(Context context, int from) {
		Intent intent = new Intent(context, NFCReadingActivity.class);
		intent.putExtra(NFCConstant.FROM, from);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.left_back_layout:
				finish();
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nfc_activity);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The adapter is null on devices without NFC, and then dispatch is neither enabled nor
		// disabled.
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onStart runs before each onResume, so the adapter and pending intent are already set;
		// null filters and tech lists send every tag to this activity.
		if (nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, null,
					null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()), 0);
	}

}
