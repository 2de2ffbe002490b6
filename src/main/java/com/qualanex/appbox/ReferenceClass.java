package com.qualanex.appbox;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared helpers: day strings, internal storage figures and readable sizes.
 */
public class ReferenceClass {
    /**
     * The day pattern of every stored date; the lists' getDateMillis parses it back.
     */
    static final String DATE_PATTERN = "yyyy/MM/dd";
    private static ReferenceClass sRefer;
    private final Context context;

    private ReferenceClass(Context context) {
        this.context = context;
    }

    // One shared instance, bound to the application context.
    public static synchronized ReferenceClass getRefer(Context context) {
        Context appContext = context.getApplicationContext();
        if (sRefer == null || sRefer.context != appContext) {
            sRefer = new ReferenceClass(appContext);
        }
        return sRefer;
    }

    /**
     * For example, noon of 5 March 2024 gives "2024/03/05".
     */
    public String convertDateString(long millis) {
        return new SimpleDateFormat(DATE_PATTERN).format(new Date(millis));
    }

    /**
     * Bytes of the data partition, as plain digits.
     */
    public String getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf((long) stat.getBlockCount() * stat.getBlockSize());
    }

    /**
     * Bytes still available to apps on the data partition, as plain digits.
     */
    public String getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf((long) stat.getAvailableBlocks() * stat.getBlockSize());
    }

    /**
     * Steps of 1024 through B, KiB, MiB and GiB. For example, 1,572,864 bytes gives 1.5 MiB.
     */
    public String getHumanReadableSize(long size) {
        int[] units = {R.string.app_size_b, R.string.app_size_kib, R.string.app_size_mib, R.string.app_size_gib};
        int unit = 0;
        double value = size;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(context.getString(units[unit]), value);
    }
}
