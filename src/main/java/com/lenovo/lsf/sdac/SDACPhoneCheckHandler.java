package com.lenovo.lsf.sdac;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.provider.Settings;

import java.util.concurrent.atomic.AtomicBoolean;

import com.lenovo.lsf.push.log.PushLog;

/**
 * Chain step that waits for a real call newer than the stored call-log baseline, then hands on to
 * its successor.
 */
public class SDACPhoneCheckHandler implements Handler {

    private static final String KEY_LAST_CALL_LOG_MAX_ID = "SDACPLUS_LastCallLogMaxID";
    Context context;
    Handler successor;
    // 记录上次拨打电话的id(代表最新一条),如果当前的最大callLog ID不大于这个ID,那么不进行注册检查
    private int lastCallLogMaxID = Integer.MAX_VALUE;

    public SDACPhoneCheckHandler(Context context) {
        this.context = context;
        this.lastCallLogMaxID = getLastCallLogMaxID(this.context);
    }

    /**
     * Returns the newest call-log _id, or 0 when the log is empty or the query fails.
     */
    static int getCallLogMaxID(Context context) {
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor = contentResolver.query(Calls.CONTENT_URI,
                    new String[]{ "_id"
                    }, null, null, " _id desc limit 1 ");
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0);
            }
            return 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Stores the baseline at boot so that only calls made afterwards count.
     */
    public static void initLastCallLogMaxID(Context context) {
        Settings.System.putInt(context.getContentResolver(), KEY_LAST_CALL_LOG_MAX_ID,
                getCallLogMaxID(context));
    }

    /**
     * Scans at most limit newest calls with _id above the baseline. A call counts when its number
     * has at least 7 characters and its duration is above 0. Query failures give false.
     */
    boolean checkNumber(int limit) {
        String log = "time is ready,sdac checkNumber";
        PushLog.log(context, PushLog.LEVEL.INFO, "sdac", log);
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor = contentResolver.query(Calls.CONTENT_URI,
                    new String[]{
                            "number", "duration"
                    }, " _id > " + lastCallLogMaxID, null, " _id desc limit "
                            + limit);
            while (cursor != null && cursor.moveToNext()) {
                String phoneNumber = cursor.getString(0);
                // 排除10086、10010这类短号码
                if (phoneNumber != null && (phoneNumber.length() >= 7) && (cursor.getInt(1) > 0)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * The default is the field's current value, Integer.MAX_VALUE when called from the
     * constructor. With no stored baseline, no call ever qualifies.
     */
    public int getLastCallLogMaxID(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                KEY_LAST_CALL_LOG_MAX_ID, this.lastCallLogMaxID);
    }

    @Override
    public Handler getSuccessor() {
        return successor;
    }

    /**
     * successor must be set before this runs. If none of the last 100 calls qualify, an observer
     * rechecks the newest call on each call-log change. It unregisters itself before forwarding,
     * so it forwards at most once.
     */
    @Override
    public void handleRequest() {
        SDACManager.sdacRegisterState = SDACManager.Constant.SDAC_PHONE;
        if (!checkNumber(100)) {
            final ContentResolver contentResolver = context.getContentResolver();
            ContentObserver observer = new ContentObserver(null) {
                private final AtomicBoolean forwarded = new AtomicBoolean(false);

                @Override
                public void onChange(boolean selfChange) {
                    if (!checkNumber(1) || !forwarded.compareAndSet(false, true))
                        return;
                    contentResolver.unregisterContentObserver(this);
                    successor.handleRequest();
                }
            };
            contentResolver.registerContentObserver(Calls.CONTENT_URI, true,
                    observer);
        } else {
            successor.handleRequest();
        }
    }

    @Override
    public void setSuccessor(Handler successor) {
        this.successor = successor;
    }

}
