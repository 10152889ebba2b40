/*
 * Reads and writes one user's chat-list rows in the chat_category table. Every query and change is
 * filtered by jyt_id, and rows are mapped to ChatCategory by column name. Reads pick rows by
 * category type and, in the first two methods, by the is_delete flag. App-notice rows are
 * inserted, retitled and deleted in batches, and group rows get their group_type refreshed from a
 * map supplied by the caller. Category types are stored as CategoryTypeEnum int values, so the
 * enum codes and the stored category_type must agree.
 */
package com.selmelia.jyt.sdk.db;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.jyt.sdk.entity.ChatCategory;
import com.selmelia.jyt.sdk.enums.CategoryTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表，表 chat_category
 */
public class ChatCategoryDao extends BasicDao2 {

    private static final String TABLE = "chat_category";

    /**
     * Fills every column except noAlert, which stays false; the creation_time column goes into
     * time.
     */
    private final MultiRowMapper<ChatCategory> categoryMulti = (cursor, rowNum) -> {
        ChatCategory category = new ChatCategory();
        category.setJytId(cursor.getString(cursor.getColumnIndex("jyt_id")));
        category.setId(cursor.getString(cursor.getColumnIndex("id")));
        category.setCategoryType(cursor.getInt(cursor.getColumnIndex("category_type")));
        category.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
        category.setChannelCode(cursor.getInt(cursor.getColumnIndex("channel_code")));
        category.setTagCode(cursor.getString(cursor.getColumnIndex("tag_code")));
        category.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        category.setContent(cursor.getString(cursor.getColumnIndex("content")));
        category.setTime(cursor.getLong(cursor.getColumnIndex("creation_time")));
        category.setUnReadNum(cursor.getInt(cursor.getColumnIndex("unread_num")));
        category.setTopTime(cursor.getLong(cursor.getColumnIndex("top_time")));
        category.setGroupType(cursor.getInt(cursor.getColumnIndex("group_type")));
        return category;
    };

    /**
     * 未删除的会话
     *
     * @param orderByTime 为true时按置顶时间、消息时间倒序
     */
    public List<ChatCategory> getUnDeleteCategorys(String jytId, boolean orderByTime) {
        // Pinned rows sort first because an unpinned row has top_time 0. Rows with the same
        // top_time then sort newest message first.
        return query("SELECT * FROM chat_category WHERE jyt_id = ? AND is_delete = 0"
                + (orderByTime ? " ORDER BY top_time DESC, creation_time DESC" : ""), new String[]{jytId}, categoryMulti);
    }

    /**
     * 一个未删除的会话，没有时为null
     */
    public ChatCategory getUnDeleteCategory(String jytId, String chatId, int categoryType) {
        List<ChatCategory> list = query("SELECT * FROM chat_category WHERE jyt_id = ? AND id = ? AND category_type = ? AND is_delete = 0",
                new String[]{jytId, chatId, String.valueOf(categoryType)}, categoryMulti);
        // If several rows match, only the first one the query returns is used.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 应用通知会话，按会话id
     */
    public Map<String, ChatCategory> getAppNoticeCategoryMap(String jytId) {
        // Keyed by chat id, and a repeated id keeps the last row. is_delete is not checked here,
        // so deleted rows are included.
        Map<String, ChatCategory> map = new HashMap<>();
        for (ChatCategory category : query("SELECT * FROM chat_category WHERE jyt_id = ? AND category_type = ?",
                new String[]{jytId, String.valueOf(CategoryTypeEnum.APP_NOTICE.getValue())}, categoryMulti)) {
            map.put(category.getId(), category);
        }
        return map;
    }

    public void insertAppNoticeCategoryList(String jytId, List<ContentValues> rows) {
        // Rows are inserted exactly as given, so each ContentValues must carry its own jyt_id and
        // category_type columns.
        insertBatch(TABLE, null, rows);
    }

    /**
     * 每行的参数依次为：频道名称、频道图标、用户id、频道id、会话类型
     */
    public void updateAppNoticeCategoryList(String jytId, List<Object[]> rows) {
        for (Object[] row : rows) {
            // Runs one UPDATE per array, binding its five values to the placeholders in the order
            // given above.
            execSQL("UPDATE chat_category SET title = ?, avatar = ? WHERE jyt_id = ? AND channel_id = ? AND category_type = ?", row);
        }
    }

    /**
     * 删除用户的全部应用通知会话
     */
    public void deleteAppNoticeCategoryList(String jytId) {
        // Removes both deleted and live app-notice rows, since is_delete is not checked.
        execSQL("DELETE FROM chat_category WHERE jyt_id = ? AND category_type = ?",
                new Object[]{jytId, CategoryTypeEnum.APP_NOTICE.getValue()});
    }

    /**
     * 每行的参数依次为：用户id、会话id、会话类型
     */
    public void deleteAppNoticeCategoryList(String jytId, List<String[]> rows) {
        // Each String[] binds jyt_id, id and category_type in that order. Any category type may be
        // passed, so GroupHelper also uses this to remove group rows.
        deleteBatch(TABLE, "jyt_id = ? AND id = ? AND category_type = ?", rows);
    }

    public List<String> getGroupCategoryIds(String jytId) {
        List<String> ids = new ArrayList<>();
        // Includes deleted group rows too, and keeps only each row's id.
        for (ChatCategory category : query("SELECT * FROM chat_category WHERE jyt_id = ? AND category_type = ?",
                new String[]{jytId, String.valueOf(CategoryTypeEnum.GROUP.getValue())}, categoryMulti)) {
            ids.add(category.getId());
        }
        return ids;
    }

    public void updateGroupTypeBatch(String jytId, Map<String, Integer> groupIdToGroupType) {
        // Runs one UPDATE per map entry; an entry with no matching group row changes nothing. For
        // example, {"g1": 2} sets group_type 2 on the group row whose id is g1.
        for (Map.Entry<String, Integer> entry : groupIdToGroupType.entrySet()) {
            execSQL("UPDATE chat_category SET group_type = ? WHERE jyt_id = ? AND id = ? AND category_type = ?",
                    new Object[]{entry.getValue(), jytId, entry.getKey(), CategoryTypeEnum.GROUP.getValue()});
        }
    }
}
