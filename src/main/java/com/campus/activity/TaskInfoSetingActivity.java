/*
 * Lets the user pick from a list and returns the choice with a result code equal to the type
 * extra. Type 0 lists five task categories and type 3 lists the counts one to nine; both return a
 * row index. Type 2 lists every entry of Constants.mListHanHuaDatas and returns the outputcodes of
 * the checked rows, joined by commas. In type 2, row i is built from list entry i, and
 * initSelection and confirmSelection rely on that index match. For type 2, a select-all checkbox
 * is kept in step with the rows.
 */
package com.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.adapter.TaskInfoAdapter;
import com.campus.conmon.Constants;
import com.campus.conmon.HanHuaData;
import com.campus.conmon.TaskSelData;
import com.mx.garrano.R;

import java.util.ArrayList;

public class TaskInfoSetingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Row index returned for types other than 2. It starts from the pos extra and is replaced by
     * each tapped row.
     */
    int selectedPosition;
    int type;
    BaseAdapter adapter;
    private ArrayList<TaskSelData> items = new ArrayList<TaskSelData>();
    private ListView listView;
    private CheckBox selectAllBox;
    private String selectedCodes = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.campus_task_info_seting_activity);
        // Rows and their checked states are set here, before initList creates the adapter, so the
        // adapter starts from the prepared items.
        initByType();
        initList();
    }

    /**
     * The row click handler copies the state of the tapped row's checkbox into the matching item.
     * It then either resyncs select-all (type 2) or records the index (other types).
     */
    private void initList() {
        try {
            adapter = new TaskInfoAdapter(TaskInfoSetingActivity.this, items, getIntent().getIntExtra("type", 0));
            listView = (ListView) this.findViewById(R.id.content_listview);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.task_info_list_checkbox);
                    setItemCheck(position, checkBox.isChecked());
                    if (type == 2) {
                        setSelCheck();
                    } else {
                        selectedPosition = position;
                    }
                }
            });
            this.findViewById(R.id.btn_ok).setOnClickListener(this);
            this.findViewById(R.id.btn_chenal).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An out-of-range position is swallowed, leaving the items unchanged.
     */
    private void setItemCheck(int position, boolean chedked) {

        try {
            items.get(position).setCheck(chedked);
        } catch (Exception e) {

        }

    }

    /**
     * Fills items according to the type extra; any type other than 0, 2 or 3 gets no rows. Every
     * type except 2 then pre-checks the row given by the pos extra.
     */
    private void initByType() {
        try {
            type = getIntent().getIntExtra("type", 0);
            if (type == 0) {
                addItem(DateUtil.getString(TaskInfoSetingActivity.this, R.string.tzgg), false);
                addItem(DateUtil.getString(TaskInfoSetingActivity.this, R.string.aqjy), false);
                addItem(DateUtil.getString(TaskInfoSetingActivity.this, R.string.xywh), false);
                addItem(DateUtil.getString(TaskInfoSetingActivity.this, R.string.zxls), false);
                addItem(DateUtil.getString(TaskInfoSetingActivity.this, R.string.qtgg), false);
                setTextById(R.id.taskname_show_txt, DateUtil.getString(TaskInfoSetingActivity.this, R.string.task_type));
            }
            if (type == 3) {
                for (int i = 1; i <= 9; i++) {
                    // Labels are the count followed by the times string, giving rows for 1 through
                    // 9.
                    addItem(i + DateUtil.getString(TaskInfoSetingActivity.this, R.string.times), false);
                }
                setTextById(R.id.taskname_show_txt, DateUtil.getString(TaskInfoSetingActivity.this, R.string.broad_counts));
            }
            if (type == 2) {
                findViewById(R.id.broad_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.chanel_sel).setOnClickListener(this);
                findViewById(R.id.broad_layout).setOnClickListener(this);
                setTextById(R.id.taskname_show_txt, DateUtil.getString(TaskInfoSetingActivity.this, R.string.broad_area));

                // One row per output, in the list's order, which keeps row i tied to output i.
                for (int i = 0; i < Constants.mListHanHuaDatas.size(); i++) {
                    addItem(Constants.mListHanHuaDatas.get(i).outputname, false);
                }
                initSelection();
            } else {
                selectByPosition();
            }

        } catch (Exception e) {

        }


    }

    /**
     * Pre-checks the rows whose outputcode appears in the pos extra. A null or empty pos checks
     * select-all and every row. That call runs before the adapter exists, so its notify throws and
     * is swallowed, but the items have already been set.
     */
    private void initSelection() {
        try {
            selectAllBox = (CheckBox) findViewById(R.id.chanel_sel);
            selectedCodes = getIntent().getStringExtra("pos");
            if (selectedCodes == null || selectedCodes.length() <= 0) {
                selectAllBox.setChecked(true);
                toggleSelectAll();
                return;
            }
            for (int i = 0; i < Constants.mListHanHuaDatas.size(); i++) {
                HanHuaData data = Constants.mListHanHuaDatas.get(i);
                TaskSelData taskData = items.get(i);
                // With pos "2,5", only outputs whose codes are exactly 2 or 5 get checked; a code
                // like 25 does not match.
                if (containsCode(selectedCodes, data.outputcode)) {
                    taskData.setCheck(true);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same whole-token match as in DevicesContolActivity: the list is split on commas and each
     * token is compared exactly.
     */
    private boolean containsCode(String channels, String code) {
        try {
            String[] channelArr = channels.split(",");
            for (int i = 0; i < channelArr.length; i++) {
                if (channelArr[i].equals(code)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * For types other than 2, pos is read as an int index with a default of 0. An index past the
     * end is swallowed and leaves nothing checked.
     */
    private void selectByPosition() {
        try {
            selectedPosition = getIntent().getIntExtra("pos", 0);
            TaskSelData data = items.get(selectedPosition);
            data.setCheck(true);
        } catch (Exception e) {

        }

    }

    private void setTextById(int id, String text) {
        try {
            TextView textView = (TextView) findViewById(id);
            textView.setText(text);
        } catch (Exception e) {

        }
    }

    private void addItem(String name, boolean check) {
        try {
            TaskSelData item = new TaskSelData();
            item.setName(name);
            item.setCheck(check);
            items.add(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For type 2, builds the result from the checked rows, for example A(1) checked, B(2)
     * unchecked, C(5) checked gives "1,5". If nothing is checked and outputs exist, it shows a
     * toast and returns without closing.
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        if (type == 2) {
            String mData = "";
            for (int i = 0; i < items.size(); i++) {
                TaskSelData item = items.get(i);
                HanHuaData data = Constants.mListHanHuaDatas.get(i);
                if (item.getCheck()) {
                    if (mData.length() > 0) {
                        mData = mData + "," + data.outputcode;
                    } else {
                        mData = data.outputcode;
                    }
                }
            }
            // With an empty output list there is nothing to check, so an empty data string is
            // returned instead of the toast.
            if (mData.length() <= 0) {
                if (Constants.mListHanHuaDatas.size() > 0) {
                    Toast.makeText(TaskInfoSetingActivity.this, DateUtil.getString(TaskInfoSetingActivity.this, R.string.sel_output), Toast.LENGTH_SHORT).show();
                    return;

                }
            }
            intent.putExtra("data", mData);
        } else {
            // Returns the index of the last tapped row, or the original index if no row was
            // tapped.
            intent.putExtra("data", selectedPosition);
        }
        // The result code is the type itself, which is how DevicesContolActivity tells this
        // picker's code 2 apart from other results.
        setResult(type, intent);
        finish();
    }

    /**
     * Returns false without calling super, so the Activity's default key handling is skipped and
     * back does not close this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Sets every item to the select-all box's current state and redraws. Tapping the box flips it
     * first; tapping broad_layout reapplies its unchanged state.
     */
    private void toggleSelectAll() {
        try {
            if (selectAllBox.isChecked()) {
                for (int i = 0; i < items.size(); i++) {
                    TaskSelData item = items.get(i);
                    item.setCheck(true);
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    TaskSelData item = items.get(i);
                    item.setCheck(false);
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }


    }

    /**
     * Checks select-all only when every item is checked and unchecks it at the first unchecked
     * item; with no items it ends up checked.
     */
    public void setSelCheck() {
        try {
            CheckBox checkBox = (CheckBox) findViewById(R.id.chanel_sel);
            for (int i = 0; i < items.size(); i++) {
                TaskSelData item = items.get(i);
                if (!item.getCheck()) {
                    checkBox.setChecked(false);
                    return;
                }
            }
            checkBox.setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                confirmSelection();
                break;
            case R.id.btn_chenal:
                finish();
                break;
            case R.id.chanel_sel:
            case R.id.broad_layout:
                toggleSelectAll();
                break;
            default:
                break;
        }

    }


}
