/*
 * Looks up the group type for each group id of one user. It returns a map from group id to type,
 * the same shape that ChatCategoryDao.updateGroupTypeBatch takes.
 */
package com.selmelia.jyt.sdk.db;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户的群，表 my_group_info
 */
public class MyGroupInfoDao extends BasicDao2 {

    /**
     * 群id到群类型；没有时为空
     */
    public Map<String, Integer> getGroupTypeByIds(String jytId, List<String> groupIds) {
        Map<String, Integer> types = new HashMap<>();
        if (Validators.isEmpty(groupIds)) {
            return types;
        }
        // Runs one query per group id. Ids with no row are left out, so the map can be smaller
        // than the list.
        for (String groupId : groupIds) {
            Integer type = queryForObject("SELECT group_type FROM my_group_info WHERE jyt_id = ? AND group_id = ?",
                    new String[]{jytId, groupId}, cursor -> cursor.getInt(0));
            if (type != null) {
                types.put(groupId, type);
            }
        }
        return types;
    }
}
