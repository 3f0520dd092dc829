/*
 * Hosts the campus home screen and hands nearly all of its work to a HomePageHelp built over the
 * ll_root view. onCreate sets up the window, registers with the default EventBus, builds the
 * helper and then calls Utils.getNews. onDestroy unregisters, records a news timestamp for the
 * current account and recycles the helper. Bus events of six types arrive in the onEventMainThread
 * overloads, and each one checks a status before calling a single refresh method on the helper.
 * Every use of the helper is guarded by a null check.
 */
package com.mx.garrano.homepage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.campus.activity.BaseActivity;
import com.mx.garrano.Interceptor.IChangeAccountEvent;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IHomepageEvent;
import com.mx.garrano.Interceptor.PlatformChangeEvent;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.homepage.bean.ITabEvent;
import com.mx.garrano.homepage.help.HomePageHelp;
import com.mx.garrano.menupower.MenuPowerEvent;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 校园app首页
 *
 */
public class HomePageActivity extends BaseActivity {

    private HomePageHelp helper;

    /**
     * The helper's view is set up before the business data is applied; the "dataList" extra is
     * read unchecked and is null when the launching intent did not supply it.
     */
    private void initHelper() {
        helper = new HomePageHelp(this, findView(R.id.ll_root));
        helper.initView(0);

        List dataList = (List) getIntent()
                .getSerializableExtra("dataList");
        helper.initBusiness(dataList);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the press of the Back key goes to the helper, and its return value decides whether
        // the event is consumed; the release and all other keys fall through to the default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && helper != null)
            return helper.back();

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_homepage);
        Utils.initSystemBar(this, getResources().getColor(R.color.color_home_statubar_blue));
        // Stays paired with the unregister in onDestroy, so the default bus does not keep
        // delivering to, or holding, a destroyed activity.
        EventBus.getDefault().register(this);

        initHelper();
        Utils.getNews(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The key is the trimmed stored username followed by "lastTime2GetNews", so each account
        // keeps its own timestamp; the value is the current epoch milliseconds as a string.
        PreferencesUtils.putSharePre(
                this,
                PreferencesUtils.getSharePreStr(this,
                        "account_username").trim()
                        + "lastTime2GetNews",
                System.currentTimeMillis() + "");

        if (helper != null)
            helper.recycle();
    }

    public void onEventMainThread(IChangeAccountEvent event) {
        // Only a successful account switch closes the database and reloads the account data; other
        // statuses are ignored.
        if (event.getStatus() == IChangeAccountEvent.mStatus.success) {
            DBManager.Instance(this).closeDatabase();
            if (helper != null) helper.refreshAccount();
        }
    }

    public void onEventMainThread(IChatEvent event) {
        if (event != null && helper != null) {
            helper.refreshTip();
        }
    }

    public void onEventMainThread(IHomepageEvent event) {
        // Only picture-news events refresh the ad area; other news types are ignored here.
        if (event.getNewsType() == IHomepageEvent.eNews.eNewsPic && helper != null) {
            helper.refreshAd();
        }
    }

    public void onEventMainThread(PlatformChangeEvent event) {
        if (event != null && event.getStatus() == PlatformChangeEvent.ChangeStatus.Ture && helper != null) {
            helper.setPlat();
        }
    }

    public void onEventMainThread(ITabEvent event) {
        if (event != null && event.getStatus() == ITabEvent.TabStatus.CHANGE && helper != null) {
            helper.toTop();
        }
    }

    public void onEventMainThread(MenuPowerEvent event) {
        if (event != null && event.getType() == MenuPowerEvent.Type.update && helper != null) {
            helper.refreshModule();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        if (helper != null) helper.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ImageLoader.getInstance().stop();
        // Image loading stops whenever the screen leaves view, and onResume asks the helper to
        // resume.
        if (helper != null) helper.topRecycle();
    }
}
