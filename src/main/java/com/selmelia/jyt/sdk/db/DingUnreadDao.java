/*
 * Counts a user's rows in ding_unread. A missing count result is turned into 0, so callers always
 * get a number.
 */
package com.selmelia.jyt.sdk.db;

import com.selmelia.andframe.bigapple.db.BasicDao2;

/**
 * 未读的“叮一下”，表 ding_unread
 */
public class DingUnreadDao extends BasicDao2 {

    public int getUnreadNum(String jytId) {
        Integer count = queryForObject("SELECT COUNT(*) FROM ding_unread WHERE jyt_id = ?", new String[]{jytId},
                cursor -> cursor.getInt(0));
        return count == null ? 0 : count;
    }
}
