/*
 * Loads the broadcast output channels, shapes them for one of two selection views, and turns the
 * user's ticks back into comma-separated output codes and display names. The constructor reads the
 * stored device type once: the 8300 type gets a grouped tree built into Constants.mTerminalDatas,
 * and every other type gets a flat list of TaskSelData rows. Channel data sits in the shared
 * Constants.mListHanHuaDatas, which dealData turns into the view model; the bind methods then
 * attach a fresh adapter. setView must be called before showChannel or getOutputId for anything to
 * appear, and grouped-mode selection reads go through the bound zoneAdapter.
 */
package com.campus.broadcast;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.campus.application.MyApplication;
import com.campus.broadcast.adapter.ChannelSelectAdapter;
import com.campus.broadcast.bean.ZoneGroup;
import com.campus.broadcast.bean.ZoneItem;
import com.campus.broadcast.interceptor.ChannelListener;
import com.campus.conmon.Constants;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.HanHuaData;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.TaskItem;
import com.campus.conmon.TaskSelData;
import com.campus.http.NetworkControl;
import com.campus.http.okgo.OKGoEvent;
import com.mx.garrano.view.IphoneTreeView;
import com.mx.garrano.view.MaxListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ChannelHelp {
    private int deviceMode = 0; //0:列表  1:分组(8300)
    private Context context;
    private IphoneTreeView treeView;
    private MaxListView listView;
    private ChannelSelectAdapter zoneAdapter;
    private com.campus.safetrain.adapter.ChannelSelectAdapter taskAdapter;
    /**
     * Flat-mode rows, rebuilt by initTaskSelection and handed to taskAdapter by reference, so
     * toggling an item here changes what the list shows after notifyDataSetChanged.
     */
    private ArrayList<TaskSelData> taskItems = new ArrayList<>();

    private boolean linkStatus = false;
    /**
     * Names of the last non-empty selection, written as a side effect of getTaskOutputIds and
     * getZoneOutputIds; getSelectAreaName replaces it with the all-zones label when everything is
     * ticked.
     */
    private String areaName = "全部分区";
    /**
     * Comma-separated output codes to pre-tick, or "all" to tick every channel; showChannel sets
     * it before the rows are rebuilt.
     */
    private String outputFilter = "";
    private boolean expanded = false;
    private ChannelListener listener;
    /**
     * Stays true until the first OK query; while true, showChannel always queries the server
     * instead of reusing the cached constants.
     */
    private boolean dataStale = true;

    public ChannelHelp(Context context) {
        this.context = context;
        // The device type is read only here, so a later change to the stored value needs a new
        // instance to switch modes.
        String deviceId = PreferencesUtils.getSharePreStr(context, "DEVICETYPE");
        if (Constant.DEVICE_8300.equals(deviceId)) {
            deviceMode = 1;
        } else {
            deviceMode = 0;
        }
    }

    public ChannelHelp setView(IphoneTreeView view, MaxListView listView) {
        this.treeView = view;
        this.listView = listView;
        return this;
    }

    public ChannelHelp setLinkStatus(boolean linkStatus) {
        this.linkStatus = linkStatus;
        return this;
    }

    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }

    /**
     * 获取输出通道数据
     */
    public void getOutputId(final OKGoEvent event) {
        int linkState = linkStatus ? 1 : 0;
        // The shared channel list is passed to the query; dealData reads that same list once the
        // result is OK.
        MyApplication.getInstance().getNetInterFace().equipmentOutPutQuery(linkState, Constants.mListHanHuaDatas, new GetInterFace.HttpInterface() {
            @Override
            public void onStart() {
                if (event != null) {
                    event.onStart(null);
                }
            }

            @Override
            public void onResult(GetNetData.GETDATA_STATE getdata_state, String resultCode, String resultMsg) {
                if (getdata_state == GetNetData.GETDATA_STATE.OK) {
                    // Rebuild the rows before clearing dataStale and before the event hears of
                    // success, so a listener that reads the selection sees current rows.
                    dealData();
                    dataStale = false;
                    if (event != null) {
                        event.onSuccess(deviceMode);
                    }
                } else {
                    if (event != null) {
                        // A failed query is reported as a network error when the device is
                        // offline, and as a plain failure otherwise.
                        if (!NetworkControl.getNetworkState(context)) {
                            event.onNetError(deviceMode);
                        } else {
                            event.onFailure(deviceMode);
                        }
                    }
                }
                // Binding runs after success and failure alike, so after a failure the view shows
                // whatever rows the previous data left; bind errors are only logged.
                try {
                    if (deviceMode == 0) {
                        bindTaskList();
                    } else {
                        bindZoneList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sorts by ascending type, so entries of type 0 (groups) come before their children when no
     * type is negative, which buildZoneGroups relies on.
     */
    Comparator<HanHuaData> typeComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareTypes((HanHuaData) lhs, (HanHuaData) rhs);
        }

        private int compareTypes(HanHuaData client1, HanHuaData client2) {
            return client1.type - client2.type;
        }
    };

    /**
     * An empty channel list leaves taskItems and Constants.mTerminalDatas exactly as they were.
     */
    public void dealData() {
        if (Constants.mListHanHuaDatas.size() != 0) {
            if (deviceMode == 0) {
                initTaskSelection();
            } else {
                buildZoneGroups();
            }
        }
    }

    private void initTaskSelection() {
        boolean isAll = false;
        if ("all".equals(outputFilter)) {
            isAll = true;
        }
        // Items are rebuilt on every pass from the current channel data, with outputFilter applied.
        taskItems.clear();
        for (int i = 0; i < Constants.mListHanHuaDatas.size(); i++) {
            HanHuaData data = Constants.mListHanHuaDatas.get(i);
            if (isAll) {
                addTaskItem(data, true);
            } else {
                addTaskItem(data, isOutputSelected(data.outputcode));
            }

        }
    }

    /**
     * Matches whole tokens only, with no trimming: with filter "3,12", code "12" is ticked but "1"
     * is not, and with filter "3, 12" code "12" would not match. An empty code is ticked only
     * under "all".
     */
    private boolean isOutputSelected(String code) {
        if ("all".equals(outputFilter)) {
            return true;
        } else if (!TextUtils.isEmpty(code)) {
            ArrayList<String> items = new ArrayList<>();
            if (!TextUtils.isEmpty(outputFilter)) {
                String[] strings = outputFilter.split(",");
                for (int i = 0; i < strings.length; i++) {
                    items.add(strings[i]);
                }
            }
            if (items.contains(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Groups come from type-0 entries; each other entry joins the group whose id equals its pid.
     * Entries with no matching group share a single "未分组" group with id "-1", created the first
     * time one is needed. Example: group g1, child x (pid g1), child y (pid g9) gives [g1: x] then
     * [-1: y].
     */
    private void buildZoneGroups() {
        Constants.mTerminalDatas.clear();
        List<HanHuaData> hanHuaDatas = new ArrayList<>();
        hanHuaDatas.addAll(Constants.mListHanHuaDatas);
        Collections.sort(hanHuaDatas, typeComparator);

        // Every add to ids is paired with an add to mTerminalDatas, so indexOf on ids gives the
        // group's position in that list.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < hanHuaDatas.size(); i++) {
            HanHuaData data = hanHuaDatas.get(i);
            if (data.type == 0) {
                ZoneGroup group = new ZoneGroup();
                group.id = data.outputid;
                group.name = data.outputname;
                group.zoneItemsList = new ArrayList<>();
                ids.add(group.id);
                Constants.mTerminalDatas.add(group);
            } else {
                if (ids.contains(data.pid)) {
                    Constants.mTerminalDatas.get(ids.indexOf(data.pid)).zoneItemsList.add(convert2Item(data));
                } else if (ids.contains("-1")) {
                    Constants.mTerminalDatas.get(ids.indexOf("-1")).zoneItemsList.add(convert2Item(data));
                } else {//未分组
                    ids.add("-1");
                    ZoneGroup group = new ZoneGroup();
                    group.id = "-1";
                    group.name = "未分组";
                    group.zoneItemsList = new ArrayList<>();
                    group.zoneItemsList.add(convert2Item(data));
                    Constants.mTerminalDatas.add(group);
                }
            }
        }

    }

    /**
     * 显示通道选择数据
     */
    public void showChannel(String list, final OKGoEvent event) {
        // Cached rows are reused only when they are non-empty and came from an OK query. Otherwise
        // a query is made, and its callback both binds and notifies the event. Grouped mode checks
        // mTerminalDatas here, while dealData checks mListHanHuaDatas.
        outputFilter = list;
        if (deviceMode == 0) {
            if (Constants.mListHanHuaDatas.size() != 0 && !dataStale) {
                dealData();
                bindTaskList();
                if (event != null) {
                    event.onSuccess(deviceMode);
                }
            } else {
                getOutputId(event);
            }
        } else {
            if (Constants.mTerminalDatas.size() != 0 && !dataStale) {
                dealData();
                bindZoneList();
                if (event != null) {
                    event.onSuccess(deviceMode);
                }
            } else {
                getOutputId(event);
            }
        }
    }

    /**
     * 绑定分组列表数据
     */
    private void bindZoneList() {
        // A new adapter is made on every bind, so tick state lives in the ZoneItem objects, not in
        // the adapter.
        if (treeView != null) {
            try {
                treeView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            zoneAdapter = new ChannelSelectAdapter(context, treeView);
            zoneAdapter.setType(1);
            zoneAdapter.setGroup(Constants.mTerminalDatas);
            treeView.setAdapter(zoneAdapter);
            // Groups are expanded only when setExpended(true) was called; otherwise the tree shows
            // them collapsed.
            if (expanded && Constants.mTerminalDatas != null && Constants.mTerminalDatas.size() > 0) {
                for (int i = 0; i < Constants.mTerminalDatas.size(); i++) {
                    treeView.expandGroup(i);
                }
            }

            treeView.setDividerHeight(0);
            treeView.setSelector(new ColorDrawable(0));
            treeView.setOnGroupClickListener(new GroupClickListener());
            treeView.setOnChildClickListener(new ChildClickListener());
            treeView.setGroupIndicator(null);
            // Ticks changed from inside the adapter come back here, so the listener hears the
            // all/not-all state for those ticks too.
            zoneAdapter.setUpdateOtherViewListener(new ChannelSelectAdapter.UpdateOtherViewListener() {
                @Override
                public void update() {
                    updateSelectAllState();
                }
            });
        }
    }

    private void bindTaskList() {
        if (listView != null) {
            try {
                listView.setVisibility(View.VISIBLE);
                treeView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            taskAdapter = new com.campus.safetrain.adapter.ChannelSelectAdapter(context, taskItems);
            listView.setAdapter(taskAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes taskItems directly, since the adapter was built on that
                    // same list.
                    TaskSelData item = taskItems.get(position);
                    boolean isCheck = !item.getCheck();
                    item.setCheck(isCheck);
                    taskAdapter.notifyDataSetChanged();
                    if (isAllTaskSelected()) {
                        if (listener != null) {
                            listener.isAll(true);
                        }
                    } else {
                        if (listener != null) {
                            listener.isAll(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Both id and code take the output code, so the grouped view compares and returns output
     * codes. The tick comes from outputFilter at build time.
     */
    public ZoneItem convert2Item(HanHuaData data) {
        ZoneItem item = new ZoneItem();
        item.code = data.outputcode;
        item.id = data.outputcode;
        item.name = data.outputname;
        item.is_check = isOutputSelected(data.outputcode);
        item.onlineStatus = data.isOpen;
        return item;
    }

    private void addTaskItem(HanHuaData data, boolean isCheck) {
        try {
            TaskSelData item = new TaskSelData();
            item.setName(data.outputname);
            item.setCode(data.outputcode);
            item.setCheck(isCheck);
            taskItems.add(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置输出通道ID
     */
    public void setOutputId(String id, String outputlisg, final OKGoEvent event) {
        // Sends the output_set command with the chosen output list for the given device id.
        controlDevice(id, Constant.CONTORL_CMD_OUPTID, outputlisg, event);
    }

    /**
     * 控制设备
     */
    private void controlDevice(String id, String cmd, String output, final OKGoEvent event) {
        try {
            MyApplication.getInstance().getNetInterFace().controlDevcies(id, cmd, output, new GetInterFace.HttpInterface() {
                @Override
                public void onStart() {
                    event.onStart(null);
                }

                @Override
                public void onResult(GetNetData.GETDATA_STATE getdata_state, String result, String showMsg) {
                    try {
                        // An empty result reports failure to the event.
                        if (result.length() > 0) {
                            JSONObject object = new JSONObject(result);
                            JSONObject respInfo = object.getJSONObject("data");
                            // This cast requires "resultFlag" to be parsed as an integer. Any
                            // other type is caught below, and the event is told of failure.
                            int resultFlag = (int) respInfo.get("resultFlag");
                            // Only a resultFlag of 0 counts as success. The channel list is then
                            // queried again with no event, so the view is rebound without a second
                            // notification.
                            if (resultFlag == 0) {
                                event.onSuccess(null);
                                getOutputId(null);
                            } else {
                                event.onFailure(null);
                            }
                        } else {
                            event.onFailure(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        event.onFailure(null);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 设置任务列表全部选择状态
     */
    private void setAllTaskChecked(boolean isCheck) {
        // Ticks every flat row in place. The listener is not told, so callers that need the
        // all-state must read isSelectAll.
        for (int i = 0; i < taskItems.size(); i++) {
            TaskSelData item = taskItems.get(i);
            item.setCheck(isCheck);
        }
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * 设置分组全部选择状态
     */
    private void setAllZoneChecked(boolean isCheck) {
        // Walks the groups held by the bound adapter and sets every item, including duplicates, to
        // the same state. As above, the listener is not notified.
        for (int i = 0; i < zoneAdapter.getGroup().size(); i++) {
            List<ZoneItem> zoneItems = zoneAdapter.getGroup().get(i).zoneItemsList;
            for (int j = 0; j < zoneItems.size(); j++) {
                ZoneItem item = zoneItems.get(j);
                item.is_check = isCheck;
            }
        }
        zoneAdapter.notifyDataSetChanged();
    }

    /**
     * Returning false leaves the click unconsumed, so the ExpandableListView still expands or
     * collapses the group itself.
     */
    private class GroupClickListener implements ExpandableListView.OnGroupClickListener {
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return false;
        }
    }

    private class ChildClickListener implements ExpandableListView.OnChildClickListener {
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {
            ZoneItem user = zoneAdapter.getGroup().get(groupPosition).zoneItemsList
                    .get(childPosition);
            // One output code can appear in several groups. Each item with the clicked id flips
            // its own tick, so copies that started in step stay in step.
            for (ZoneGroup zone :
                    zoneAdapter.getGroup()) {
                for (ZoneItem item :
                        zone.zoneItemsList) {
                    if (user.id.equals(item.id)) {
                        if (item.is_check) {
                            item.is_check = false;
                        } else {
                            item.is_check = true;
                        }
                    }
                }
            }
            zoneAdapter.notifyDataSetChanged();
            updateSelectAllState();
            return false;
        }
    }

    /**
     * An empty list counts as not all selected.
     */
    private boolean isAllTaskSelected() {
        if (taskItems == null || taskItems.size() == 0) {
            return false;
        }
        for (int i = 0; i < taskItems.size(); i++) {
            boolean ch = taskItems.get(i).getCheck();
            if (!ch) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike the flat check, an empty group list, or groups with no items, counts as all selected
     * because no unticked item is found.
     */
    private boolean isAllZoneSelected() {
        for (ZoneGroup group : Constants.mTerminalDatas
                ) {
            for (ZoneItem item :
                    group.zoneItemsList) {
                if (!item.is_check) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the same test as isAllZoneSelected but pushes the result to the listener. The break
     * leaves only the inner loop, and isAll stays false after that.
     */
    private void updateSelectAllState() {
        boolean isAll = true;
        for (ZoneGroup group : Constants.mTerminalDatas
                ) {
            for (ZoneItem item :
                    group.zoneItemsList) {
                if (!item.is_check) {
                    isAll = false;
                    break;
                }
            }
        }
        if (isAll) {
            if (listener != null) {
                listener.isAll(true);
            }
        } else {
            if (listener != null) {
                listener.isAll(false);
            }
        }
    }

    /**
     * 获取任务列表选择的通道信息
     */
    private String getTaskOutputIds() {
        // Joins the codes and names of ticked rows in list order. For example, rows A(3, ticked),
        // B(5), C(9, ticked) give "3,9" and set areaName to "A,C". With nothing ticked the result
        // is "" and areaName keeps its old value.
        StringBuilder id = new StringBuilder();
        StringBuilder name = new StringBuilder();

        for (int i = 0; i < taskItems.size(); i++) {
            TaskSelData bean = taskItems.get(i);
            if (bean.getCheck()) {
                if (id.length() == 0) {
                    id.append(bean.getCode());
                    name.append(bean.getName());
                } else {
                    id.append(",").append(bean.getCode());
                    name.append(",").append(bean.getName());
                }
            }
        }
        String result = id.toString();
        String name_result = name.toString();
        if (taskItems.size() > 0) {
            if (result.length() > 0) {
                areaName = name_result;
            } else {
                result = "";
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * 获取分组选择的通道信息
     */
    private String getZoneOutputIds() {
        // Collects ticked ids group by group, keeping the first name seen for each id, so an
        // output listed in two groups appears once.
        List<String> ids = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < zoneAdapter.getGroup().size(); i++) {
            List<ZoneItem> zoneItems = zoneAdapter.getGroup().get(i).zoneItemsList;
            for (int j = 0; j < zoneItems.size(); j++) {
                ZoneItem item = zoneItems.get(j);
                if (item.is_check) {
                    if (!ids.contains(item.id)) {
                        ids.add(item.id);
                        names.add(item.name);
                    }
                }
            }
        }
        StringBuilder idinfo = new StringBuilder();
        StringBuilder nameInfo = new StringBuilder();
        for (int m = 0; m < ids.size(); m++) {
            if (m == 0) {
                idinfo.append(ids.get(m));
                nameInfo.append(names.get(m));
            } else {
                idinfo.append(",").append(ids.get(m));
                nameInfo.append(",").append(names.get(m));
            }
        }

        String result = idinfo.toString();
        String name_result = nameInfo.toString();
        if (zoneAdapter.getGroup().size() > 0) {
            if (result.length() > 0) {
                areaName = name_result;
            } else {
                result = "";
            }
        } else {
            result = "";
        }
        return result;
    }

    public void setExpended(boolean isExpended) {
        this.expanded = isExpended;
    }

    public boolean isExpended() {
        return expanded;
    }

    /**
     * Clearing both caches makes a later showChannel query again even though dataStale may be
     * false. The query itself runs without an event.
     */
    public void refreshOutputId() {
        try {
            Constants.mListHanHuaDatas.clear();
            Constants.mTerminalDatas.clear();
            getOutputId(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Apart from the all-selected case, this returns the name stored by the last getSelectArea
     * call, so call that first to get a current name.
     */
    public String getSelectAreaName() {
        if (isSelectAll()) {
            areaName = "全部分区";
        }
        return areaName;
    }

    public boolean getLinkStatus() {
        return linkStatus;
    }

    public String getSelectArea() {
        String infoList = null;
        if (deviceMode == 0) {
            infoList = getTaskOutputIds();
        } else {
            infoList = getZoneOutputIds();
        }
        return infoList;
    }

    public boolean isSelectAll() {
        if (deviceMode == 0) {
            return isAllTaskSelected();
        } else {
            return isAllZoneSelected();
        }
    }

    public void setAllSelectStatus(boolean isAll) {
        if (deviceMode == 0) {
            setAllTaskChecked(isAll);
        } else {
            setAllZoneChecked(isAll);
        }
    }

    /**
     * Null, empty, "all", or ids that match no channel all give the all-zones label. Otherwise the
     * matching names are joined with commas, for example "3,9" gives the names of the channels
     * with codes 3 and 9.
     */
    public String getAreaNameById(String idString) {
        String name;
        if (idString == null || idString.length() <= 0) {
            name = "全部分区";
        } else {
            if ("all".equals(idString)) {
                name = "全部分区";
            } else {
                if (deviceMode == 0) {
                    name = getAreaNamesByIds(idString);
                } else {
                    name = getZoneNamesByIds(idString);
                }
                if ("".equals(name)) {
                    name = "全部分区";
                }
            }
        }
        return name;
    }

    /**
     * Unlike getAreaNameById, this also rewrites taskinfo.mOutputid to "all" when it is empty or
     * matches no channel, so the task stays consistent with the label shown.
     */
    public String getTaskAreaName(TaskItem taskinfo) {
        String idString = taskinfo.mOutputid;
        String name;
        if (idString == null || idString.length() <= 0) {
            name = "全部分区";
            taskinfo.mOutputid = "all";
        } else {
            if ("all".equals(idString)) {
                name = "全部分区";
            } else {
                if (deviceMode == 0) {
                    name = getAreaNamesByIds(idString);
                } else {
                    name = getZoneNamesByIds(idString);
                }

                if ("".equals(name)) {
                    name = "全部分区";
                    taskinfo.mOutputid = "all";
                }
            }
        }

        return name;
    }

    /**
     * Names follow the order of the channel list, not the order of the ids. A code listed twice in
     * the channel list yields its name twice.
     */
    private String getAreaNamesByIds(String outputInfo) {
        String name = "";
        for (int i = 0; i < Constants.mListHanHuaDatas.size(); i++) {
            HanHuaData data = Constants.mListHanHuaDatas.get(i);
            boolean isContains = containsId(outputInfo, data.outputcode);
            if (isContains) {
                if (name.length() > 0) {
                    name = name + "," + data.outputname;
                } else {
                    name = data.outputname;
                }
            }
        }
        return name;
    }


    /**
     * Repeated ids across groups are named once, in group order.
     */
    private String getZoneNamesByIds(String outputInfo) {
        String name = "";
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < Constants.mTerminalDatas.size(); i++) {
            ZoneGroup group = Constants.mTerminalDatas.get(i);
            List<ZoneItem> zoneItems = group.zoneItemsList;
            for (int j = 0; j < zoneItems.size(); j++) {
                ZoneItem data = zoneItems.get(j);
                boolean isContains = containsId(outputInfo, data.id);
                if (isContains && !ids.contains(data.id)) {
                    if (name.length() > 0) {
                        name = name + "," + data.name;
                    } else {
                        name = data.name;
                    }
                    ids.add(data.id);
                }
            }
        }
        return name;
    }

    /**
     * Exact token match with no trimming. A null list throws inside the try and yields false.
     */
    private boolean containsId(String idList, String id) {
        boolean isContains = false;
        try {
            String[] ids = idList.split(",");
            for (int j = 0; j < ids.length; j++) {
                if (ids[j].equals(id)) {
                    isContains = true;
                    break;
                }
            }
            return isContains;
        } catch (Exception e) {
        }
        return isContains;
    }
}
