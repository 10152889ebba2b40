/*
 * Finds which of a user's chats are muted by looking for rows in chat_forbidden. It checks either
 * a list of chat ids with one IN query, or a single chat of a given category type.
 */
package com.selmelia.jyt.sdk.db;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

/**
 * 免打扰的会话，表 chat_forbidden
 */
public class ChatForbiddenDao extends BasicDao2 {

    /**
     * chatIds 中免打扰的会话id，一次查询；没有时为null
     */
    public List<String> existList(String jytId, List<String> chatIds) {
        if (Validators.isEmpty(chatIds)) {
            return null;
        }
        StringBuilder sql = new StringBuilder("SELECT chat_id FROM chat_forbidden WHERE jyt_id = ? AND chat_id IN (");
        List<String> args = new ArrayList<>();
        args.add(jytId);
        for (String chatId : chatIds) {
            // The first chat id follows only jytId in args, so it gets a bare placeholder, and
            // later ids add a comma. For [a, b] the SQL ends with "IN (?,?)" and the args are
            // [jytId, a, b].
            sql.append(args.size() > 1 ? ",?" : "?");
            args.add(chatId);
        }
        sql.append(")");
        List<String> muted = query(sql.toString(), args.toArray(new String[0]), (cursor, rowNum) -> cursor.getString(0));
        // Returns null, not an empty list, both when nothing is muted and when the input is empty,
        // so callers must check for null.
        return muted.isEmpty() ? null : muted;
    }

    public boolean existData(String jytId, String chatId, int categoryType) {
        // Returns true if any row matches. Unlike existList, this also filters by category type.
        return queryForObject("SELECT chat_id FROM chat_forbidden WHERE jyt_id = ? AND chat_id = ? AND category_type = ?",
                new String[]{jytId, chatId, String.valueOf(categoryType)}, cursor -> cursor.getString(0)) != null;
    }
}
