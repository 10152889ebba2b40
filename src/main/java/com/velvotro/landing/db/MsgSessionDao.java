/*
 * Reads the message-tab sessions of one chat user from the msg_session table. A shared row mapper
 * turns each cursor row into a MsgSession. Both queries filter on jyt_user_id, so one user's
 * sessions never mix with another's.
 */
package com.velvotro.landing.db;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.velvotro.landing.entity.MsgSession;

import java.util.Date;
import java.util.List;

/**
 * 消息Tab的会话，表 msg_session
 */
public class MsgSessionDao extends BasicDao2 {

    /**
     * Maps one row by column name. A NULL modify_time stays null instead of becoming a Date at
     * epoch zero.
     */
    private final MultiRowMapper<MsgSession> sessionMulti = (cursor, rowNum) -> {
        MsgSession session = new MsgSession();
        session.setSessionId(cursor.getLong(cursor.getColumnIndex("session_id")));
        session.setSessionType(cursor.getInt(cursor.getColumnIndex("session_type")));
        session.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        session.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        session.setContent(cursor.getString(cursor.getColumnIndex("content")));
        session.setUnreadNum(cursor.getInt(cursor.getColumnIndex("unread_num")));
        int modifyTimeIndex = cursor.getColumnIndex("modify_time");
        // modify_time holds milliseconds, so a stored 1000 becomes a Date one second after the
        // epoch.
        session.setModifyTime(cursor.isNull(modifyTimeIndex) ? null : new Date(cursor.getLong(modifyTimeIndex)));
        return session;
    };

    /**
     * 一个会话，没有时为null
     */
    public MsgSession getSingleSession(String jytUserId, long sessionId) {
        // The long id is bound as its decimal string. If several rows match, only the first one is
        // returned.
        List<MsgSession> list = query("SELECT * FROM msg_session WHERE jyt_user_id = ? AND session_id = ?",
                new String[]{jytUserId, String.valueOf(sessionId)}, sessionMulti);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<MsgSession> getAllSessions(String jytUserId) {
        // There is no ORDER BY, so callers that need a sorted list must sort it themselves.
        return query("SELECT * FROM msg_session WHERE jyt_user_id = ?", new String[]{jytUserId}, sessionMulti);
    }
}
