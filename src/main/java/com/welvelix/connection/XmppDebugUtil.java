/*
 * Appends time-stamped lines to one log file per day in an xmpp folder under the external
 * directory, only when Constants.isDebug is set; any error is printed and ignored.
 */
package com.welvelix.connection;

import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.mx.garrano.utils.FileUtil;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import java.io.File;
import java.util.List;

public class XmppDebugUtil {
    public static void write2File(String log) {// 写日志
        if (Constants.isDebug){
            try {
                String root = Tools.getExternDir(MyApplication.getInstance(), 0) + "/xmpp";
                List<File> list = FileUtil.FindFile(new File(root), "_log.txt");
                // When four or more log files exist, the first one FindFile returns is deleted;
                // only one file is removed per call.
                if (list.size() > 3) {
                    File file = list.get(0);
                    FileUtil.deleteFile(file);
                }
                String filename = Utils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
                String time = Utils.formatDate(System.currentTimeMillis(), "HH:mm:ss") + "----";
                String log_content = time + log + "\n";
                // For example, a call on a given day writes "HH:mm:ss----" plus the message to
                // "<date>_log.txt", appending because of the true flag.
                String path = root + "/" + filename + "_log.txt";
                FileUtil.write(path, log_content, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
