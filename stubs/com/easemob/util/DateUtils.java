// Stands in for the Easemob chat SDK (com.easemob.util.DateUtils): message time as shown in lists.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String getTimestampString(Date date) {
        Date now = new Date();
        String pattern;
        if (new SimpleDateFormat("yyyyMMdd").format(date).equals(new SimpleDateFormat("yyyyMMdd").format(now))) {
            pattern = "HH:mm";
        } else if (new SimpleDateFormat("yyyy").format(date).equals(new SimpleDateFormat("yyyy").format(now))) {
            pattern = "M月d日 HH:mm";
        } else {
            pattern = "yyyy年M月d日 HH:mm";
        }
        return new SimpleDateFormat(pattern).format(date);
    }
}
