/*
 * Shows the member list of the group named by the "ID" and "NAME" intent extras. onCreate sets up
 * the list and the image loader, then starts GetPubsubMember with the group id. The task fills a
 * private list in the background and hands it to the shared members list on the UI thread before
 * refreshing MemberAdapter. When no members are found, a message is shown. MemberAdapter builds
 * each row from a StudyRouster: the nickname, the account id and the avatar loaded through the
 * ImageLoader singleton.
 */
package com.mx.garrano.notify;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.conmon.AsyncTask;
import com.mx.garrano.R;
import com.mx.garrano.kernel.StudyConnectionAdapter;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class PusubMemberActivity extends BaseActivity implements OnClickListener {
    private ListView listView;
    private MemberAdapter adapter;
    private TextView titleText;
    private List<StudyRouster> members = new ArrayList<StudyRouster>();
    private String groupId;
    private String groupName;
    public DisplayImageOptions options;

    @Override
    public void onClick(View v) {
        // Only the back view is handled here, and it closes the screen.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_second);

        // The options use the head_boy drawable while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk and drawn with 8-pixel rounded corners.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_boy)
                .showImageForEmptyUri(R.drawable.head_boy)
                .showImageOnFail(R.drawable.head_boy)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(8))
                .build();
        // The ImageLoader singleton must be initialized before MemberAdapter's getView calls
        // displayImage, so this runs before the adapter is set.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        groupId = getIntent().getStringExtra("ID");
        groupName = getIntent().getStringExtra("NAME");

        listView = (ListView) findViewById(R.id.listview);
        titleText = (TextView) findViewById(R.id.txt_title);
        findViewById(R.id.search).setVisibility(View.GONE);
        // The title is the group name followed by the member_list string.
        titleText.setText(groupName + getResources().getString(R.string.member_list));
        findViewById(R.id.back).setOnClickListener(this);

        adapter = new MemberAdapter(this);
        listView.setAdapter(adapter);

        new GetPubsubMember().execute(groupId);
    }

    /**
     * Loads the members into a separate list in the background. The shared members list is
     * filled and the adapter notified in onPostExecute, on the UI thread.
     */
    public class GetPubsubMember extends AsyncTask<String, Void, Integer> {
        /**
         * Created on first show and set back to null on dismiss, so each run of the task builds a
         * fresh dialog.
         */
        private ProgressDialog progressDialog;
        private final List<StudyRouster> loaded = new ArrayList<StudyRouster>();

        private void showProgress() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PusubMemberActivity.this);
                progressDialog.setIndeterminate(true);
                // The dialog spins with no percentage and shows the finding string followed by
                // "...".
                progressDialog.setMessage(PusubMemberActivity.this.getResources().getString(R.string.finding) + "...");
            }
            // Touches outside the dialog do not close it while the search runs.
            progressDialog.setCanceledOnTouchOutside(false);
            if (progressDialog != null)
                progressDialog.show();
        }

        private void dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected Integer doInBackground(String... Params) {
            // Params[0] is the groupId passed to execute in onCreate.
            String mark = Params[0];
            // getPubsubList fills loaded. Its Integer result reaches onPostExecute, which checks
            // the size of members rather than this value.
            return StudyConnectionAdapter.instance().getRosterAbility().getPubsubList(mark, loaded);
        }

        @Override
        protected void onPostExecute(Integer result) {
            dismissProgress();
            // The loaded entries are added to members here, on the UI thread, just before the
            // adapter is notified.
            members.addAll(loaded);
            adapter.notifyDataSetChanged();
            // An empty result after loading shows the no_such_member message.
            if (members.size() == 0) {
                PreferencesUtils.showMsg(PusubMemberActivity.this, PusubMemberActivity.this.getResources().getString(R.string.no_such_member));
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

    }

    private class MemberAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MemberAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int i) {
            return members.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup vg) {
            // Reuses a recycled row and its holder when one is given. Otherwise it inflates a row,
            // sets its background and stores a new holder in the row's tag.
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.list_chat_child_item, null);
                view.setBackgroundColor(0xFFF4F4F4);
                holder = new ViewHolder();
                holder.head = (ImageView) view.findViewById(R.id.head_photo);
                holder.name = (TextView) view.findViewById(R.id.nick);
                holder.signature = (TextView) view.findViewById(R.id.signature);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            StudyRouster roster = members.get(i);
            if (roster != null) {
                holder.name.setText(roster.getNickName());
                // The second line shows the account string, a colon and the roster's jid.
                holder.signature.setText(getResources().getString(R.string.account) + ":" + roster.getJid());
                // Loads the roster's head URL into the row's avatar view through the shared
                // ImageLoader.
                ImageLoader.getInstance().displayImage(roster.getHeadUrl(), holder.head);
            }

            return view;
        }
    }

    /**
     * Holds a row's views so each is looked up only once per inflated row.
     */
    public final class ViewHolder {
        public ImageView head;
        public TextView name;
        public TextView signature;
        public Button addButton;
    }
}
