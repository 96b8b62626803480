/*
 * Keeps one process-wide list of dialogs so they can be closed together. register, unregister and
 * dismissAll are synchronized on the single instance.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.ListUtils;

/**
 * 在运行时记录已显示的对话框，可统一关闭这些对话框
 */

public class DialogManager {
    private static DialogManager instance = new DialogManager();
    private List<Dialog> dialogs = new ArrayList<>();

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return instance;
    }

    public synchronized void register(Dialog dialog) {
        // Skips a dialog that ListUtils reports as already present, so registering twice adds no
        // duplicate.
        if (ListUtils.getInstance().containsEqual(dialogs, dialog))
            return;
        dialogs.add(dialog);
    }

    public synchronized void dismissAll(Context context) {
        //context为空，不清除
        if (context == null)
            return;
        try {
            for (Dialog dialog : dialogs) {
                try {
                    if (dialog == null)
                        continue;
                    dialog.dismiss();
                } catch (Exception e2) {
                }
            }
        } catch (Exception e) {
        }
        dialogs.clear();
    }

    public synchronized void unregister(Dialog dialog) {
        Iterator<Dialog> iterator = dialogs.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(dialog)) iterator.remove();
        }
    }
}
