/*
 * Shows a grid of share targets anchored to the bottom of the screen and sends the configured
 * title, text, URL and image to the chosen target through ShareSDK. The constructor initializes
 * ShareSDK and builds the dialog once. The grid lists only platforms whose client is available,
 * plus a copy-link entry that is always last. Content and an optional PlatformActionListener are
 * read only when an entry is tapped, so they must be set before the user picks. Each share path
 * checks the client again and shows a toast when it is unavailable.
 */
package com.campus.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.campus.adapter.ShareAdapter;
import com.mx.garrano.R;

import java.util.ArrayList;

public class ShareDialog {
	private Context context;
	private PlatformActionListener listener;
	private Dialog dialog;
	private GridView platformGrid;
	private ShareAdapter shareAdapter;
	/**
	 * Filled once by loadPlatforms during construction; grid positions index directly into this
	 * list.
	 */
	private ArrayList<Plat> platforms = new ArrayList<Plat>();
	private String shareTitle = "";
	private String shareText = "";
	private String shareUrl = "";
	private String shareImageUrl = "";

	public ShareDialog(Context context) {
		ShareSDK.initSDK(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		dialog = new Dialog(context, R.style.alertdialog_theme);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(R.layout.dialog_shared);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		loadPlatforms();
		platformGrid = (GridView) window.findViewById(R.id.gv_sharePlatform);
		shareAdapter = new ShareAdapter(context, platforms);
		platformGrid.setAdapter(shareAdapter);
		Button cancel = (Button) window.findViewById(R.id.shared_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { dialog.dismiss(); }
		});
		// The dialog is dismissed before dispatching, whatever the share outcome.
		platformGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				dialog.dismiss();
				Plat p = platforms.get(position);
				onPlatformSelected(p);
			}
		});
	}

	private void shareWeChat(int type) {
		Platform wechat = null;
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(this.shareTitle);
		params.setText(this.shareText);
		params.setImageUrl(this.shareImageUrl);
		params.setUrl(buildShareUrl());
		params.setShareType(4);
		// 0 selects the Wechat chat platform; any other value selects the moments platform.
		if (type == 0) {
			wechat = ShareSDK.getPlatform(Wechat.NAME);
		} else {
			wechat = ShareSDK.getPlatform(WechatMoments.NAME);
		}
		if ((wechat != null) && (wechat.isClientValid())) {
			if (this.listener != null) {
				wechat.setPlatformActionListener(this.listener);
			}
			wechat.share(params);
		} else {
			Toast.makeText(this.context, "目前您的微信版本过低或未安装微信，需要安装或者升级微信才能使用", 0).show();
		}
	}

	/**
	 * Dispatch codes come from loadPlatforms. 0 (moments) maps to shareWeChat(1) and 1 (chat) to
	 * shareWeChat(0); 2 is QQ, 3 QZone and 4 Weibo. Any other code, here 99, copies the link.
	 */
	private void onPlatformSelected(Plat p) {
		int type = p.getType();
		if (type == 0) {
			shareWeChat(1);
		} else if (type == 1) {
			shareWeChat(0);
		} else if (type == 2) {
			shareToQQ();
		} else if (type == 3) {
			shareToQZone();
		} else if (type == 4) {
			shareToWeibo();
		} else {
			copyShareLink();
		}
	}

	private boolean isPlatformReady(String platform) {
		// True only when ShareSDK returns the platform and isClientValid reports its client
		// usable.
		return (ShareSDK.getPlatform(platform) != null) && (ShareSDK.getPlatform(platform).isClientValid());
	}

	private void loadPlatforms() {
		if (isPlatformReady(WechatMoments.NAME)) {
			this.platforms.add(new Plat("分享到朋友圈", 0, R.drawable.ic_share_moments));
		}
		if (isPlatformReady(Wechat.NAME)) {
			this.platforms.add(new Plat("分享到微信", 1, R.drawable.ic_share_wechat));
		}
		if (isPlatformReady(QQ.NAME)) {
			this.platforms.add(new Plat("分享到QQ", 2, R.drawable.ic_share_qq));
		}
		if (isPlatformReady(QZone.NAME)) {
			this.platforms.add(new Plat("分享到QQ空间", 3, R.drawable.ic_share_qzone));
		}
		if (isPlatformReady(SinaWeibo.NAME)) {
			this.platforms.add(new Plat("分享到微博", 4, R.drawable.ic_share_weibo));
		}
		// Added unconditionally, so the grid always has at least this entry.
		this.platforms.add(new Plat("复制链接", 99, R.drawable.ic_share_copy));
	}

	private void copyShareLink() {
		// Copies the raw shareUrl, without the marker that buildShareUrl adds.
		ClipboardManager cmb = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("Label", this.shareUrl);
		cmb.setPrimaryClip(clipData);
		Toast.makeText(this.context, "复制成功", 0).show();
	}

	private void shareToQZone() {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(this.shareTitle);
		params.setTitleUrl(buildShareUrl());
		params.setText(this.shareText);
		params.setImageUrl(this.shareImageUrl);
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		if ((qzone != null) && (qzone.isClientValid())) {
			if (this.listener != null) {
				qzone.setPlatformActionListener(this.listener);
			}
			qzone.share(params);
		} else {
			Toast.makeText(this.context, "目前您的QQ版本过低或未安装QQ，需要安装或者升级QQ才能使用", 0).show();
		}
	}

	private void shareToQQ() {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(this.shareTitle);
		params.setTitleUrl(buildShareUrl());
		params.setText(this.shareText);
		params.setImageUrl(this.shareImageUrl);
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		if ((qq != null) && (qq.isClientValid())) {
			if (this.listener != null) {
				qq.setPlatformActionListener(this.listener);
			}
			qq.share(params);
		} else {
			Toast.makeText(this.context, "目前您的QQ版本过低或未安装QQ，需要安装或者升级QQ才能使用", 0).show();
		}
	}

	private void shareToWeibo() {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(this.shareTitle);
		params.setTitleUrl(buildShareUrl());
		// When the text is null or empty, Weibo gets the title, a tab and the built URL instead;
		// the image URL is always left empty.
		params.setText(("".equals(this.shareText)) || (this.shareText == null) ? this.shareTitle + "\t" + buildShareUrl() : this.shareText);
		params.setImageUrl("");
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		if ((weibo != null) && (weibo.isClientValid())) {
			if (this.listener != null) {
				weibo.setPlatformActionListener(this.listener);
			}
			weibo.share(params);
		} else {
			Toast.makeText(this.context, "目前您的新浪微博版本过低或未安装新浪微博，需要安装或者升级新浪微博才能使用", 0).show();
		}
	}

	/**
	 * Adds the shareurltype=1 marker once. Null or empty gives an empty string, and a URL that
	 * already has the marker is returned unchanged. page?id=3 becomes page?id=3&shareurltype=1,
	 * and page becomes page?shareurltype=1.
	 */
	private String buildShareUrl() {
		if ((this.shareUrl == null) || ("".equals(this.shareUrl))) {
			return "";
		}
		if (this.shareUrl.contains("shareurltype=1")) {
			return this.shareUrl;
		}
		if (this.shareUrl.contains("?")) {
			return this.shareUrl + "&shareurltype=1";
		}
		return this.shareUrl + "?shareurltype=1";
	}

	/**
	 * When set, the listener is attached to the chosen platform just before each share and
	 * receives its callbacks.
	 */
	public void setListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void setShareContent(String title, String text, String url, String img) {
		this.shareTitle = title;
		this.shareText = text;
		this.shareUrl = url;
		this.shareImageUrl = img;
	}

	public void show() {
		if (this.dialog != null) {
			this.dialog.show();
		}
	}

	/**
	 * One grid entry, holding the label, the dispatch code read by onPlatformSelected and the icon
	 * resource id.
	 */
	public class Plat {
		private String name = "";
		private int type = 0;
		private int imgId = 0;

		public Plat() { }

		public Plat(String name, int type, int imgId) {
			this.name = name;
			this.type = type;
			this.imgId = imgId;
		}

		public int getImgId() { return this.imgId; }

		public String getName() { return this.name; }

		public int getType() { return this.type; }

		public void setImgId(int imgId) { this.imgId = imgId; }

		public void setName(String name) { this.name = name; }

		public void setType(int type) { this.type = type; }
	}
}
