/*
 * A progress dialog showing one title line from R.layout.loading. showTitle and close do no UI
 * work themselves; each posts a Bundle to a Handler built on the thread that constructed the
 * dialog, so updating the title, showing and dismissing run on that thread. The static appContext
 * is shared by all instances and holds the context of the most recently built one.
 */
package com.mx.garrano.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

/**
 * 进度框
 */
public class Loading extends Dialog {
    private static Context appContext;
    private LayoutInflater inflater;
    private View rootView;
    private TextView titleView;

    public Loading(Context context, int theme) {
        super(context, theme);
        inflater = LayoutInflater.from(context);
        appContext = context;
        rootView = inflater.inflate(R.layout.loading, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_loading_title);

        setContentView(rootView);

        // Only the alertdialog_theme_outnoclose style blocks cancelling by back press and by
        // touching outside; every other theme allows both.
        if (theme == R.style.alertdialog_theme_outnoclose) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        } else {
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }

        WindowManager.LayoutParams pars = getWindow().getAttributes();
        pars.width = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * 关闭加载框
     * @param error
     */
    public void close(String error) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        message.setData(bundle);
        errorHandler.sendMessage(message);
    }

    /**
     * Loading标题设置
     * @param title
     */
    public void showTitle(String title) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        message.setData(bundle);
        titleHandler.sendMessage(message);
    }

    Handler titleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                String title = msg.getData().getString("title");
                // A title message also opens the dialog when it is hidden, so calling showTitle
                // alone is enough to display it.
                if (!isShowing()) {
                    show();
                }
                titleView.setText(title);
            } catch (Exception e) {
            }
        }
    };

    Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String error = msg.getData().getString("error");
            try {
                dismiss();
                // Dismissal does not depend on the error; PreferencesUtils shows a message only
                // for a non-null, non-empty error, so close(null) or close("") just hides the
                // dialog.
                if (error != null && error.length() > 0) {
                    PreferencesUtils.showMsg(appContext, error);
                }
            } catch (Exception e) {
            }
        }
    };

}
