/*
 * Looks up one cached user by user id and maps the row to an EtohUser by column name.
 */
package com.selmelia.jyt.sdk.db;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.jyt.sdk.entity.EtohUser;

/**
 * 缓存的用户，表 etoh_user
 */
public class EtohUserDao extends BasicDao2 {

    /**
     * 没有缓存该用户时返回null
     */
    public EtohUser getEtohUser(String userId) {
        // The row is not filtered by jyt_id, so one cached entry serves every signed-in user.
        return queryForObject("SELECT * FROM etoh_user WHERE user_id = ?", new String[]{userId}, cursor -> {
            EtohUser user = new EtohUser();
            user.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            user.setName(cursor.getString(cursor.getColumnIndex("name")));
            user.setHeadIcon(cursor.getString(cursor.getColumnIndex("head_icon")));
            return user;
        });
    }
}
