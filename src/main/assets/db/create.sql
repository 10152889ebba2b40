CREATE TABLE IF NOT EXISTS clazz_member (
    unit_id TEXT,
    class_id TEXT,
    class_name TEXT,
    class_teacher_id TEXT,
    user_id TEXT,
    app_user_id TEXT,
    user_type INTEGER,
    type INTEGER,
    tag TEXT,
    head_icon TEXT,
    pin_yin TEXT,
    student_id TEXT,
    name TEXT,
    stu_name TEXT,
    stu_pin_yin TEXT
);

-- Service addresses of each area and region; the app reads the row of its areaType and selected region.
-- The default region of this build is seeded without addresses: a region that serves the app adds its row.
CREATE TABLE IF NOT EXISTS website_config (
    area_type TEXT NOT NULL,
    region TEXT NOT NULL,
    mp_url TEXT,
    open_api_url TEXT,
    voip_url TEXT,
    PRIMARY KEY (area_type, region)
);

INSERT OR IGNORE INTO website_config (area_type, region) VALUES ('xjoa', '000000');

-- Cloud disk spaces of the user's units, with the upload token of each.
CREATE TABLE IF NOT EXISTS company_space (
    user_id TEXT,
    unit_id TEXT,
    space_id TEXT,
    space_upload_token TEXT,
    space_upload_token_expire INTEGER,
    PRIMARY KEY (user_id, unit_id, space_id)
);

-- Users cached by the chat SDK.
CREATE TABLE IF NOT EXISTS etoh_user (
    user_id TEXT PRIMARY KEY,
    name TEXT,
    head_icon TEXT
);

-- Conversations of the chat list (chat SDK).
CREATE TABLE IF NOT EXISTS chat_category (
    jyt_id TEXT NOT NULL,
    id TEXT NOT NULL,
    category_type INTEGER NOT NULL,
    channel_id INTEGER DEFAULT 0,
    channel_code INTEGER DEFAULT 0,
    tag_code TEXT DEFAULT '',
    avatar TEXT,
    title TEXT,
    content TEXT DEFAULT '',
    creation_time INTEGER DEFAULT 0,
    send_status INTEGER DEFAULT 0,
    unread_num INTEGER DEFAULT 0,
    unread_state INTEGER DEFAULT 0,
    top_time INTEGER DEFAULT 0,
    at_msg_ids TEXT DEFAULT '',
    is_delete INTEGER DEFAULT 0,
    group_type INTEGER DEFAULT 0,
    PRIMARY KEY (jyt_id, id, category_type)
);

-- Muted (do-not-disturb) conversations.
CREATE TABLE IF NOT EXISTS chat_forbidden (
    jyt_id TEXT NOT NULL,
    chat_id TEXT NOT NULL,
    category_type INTEGER NOT NULL,
    PRIMARY KEY (jyt_id, chat_id, category_type)
);

-- Content channels of a user, and the tags of each channel.
CREATE TABLE IF NOT EXISTS content_channel (
    jyt_id TEXT NOT NULL,
    channel_id INTEGER NOT NULL,
    channel_code INTEGER,
    channel_name TEXT,
    channel_icon TEXT,
    PRIMARY KEY (jyt_id, channel_id)
);

CREATE TABLE IF NOT EXISTS channel_tag (
    jyt_id TEXT NOT NULL,
    channel_id INTEGER NOT NULL,
    tag_code TEXT NOT NULL,
    tag_name TEXT,
    PRIMARY KEY (jyt_id, channel_id, tag_code)
);

-- Unread strong reminders ("叮一下").
CREATE TABLE IF NOT EXISTS ding_unread (
    jyt_id TEXT NOT NULL,
    msg_id TEXT NOT NULL,
    PRIMARY KEY (jyt_id, msg_id)
);

-- Groups of a user with their type.
CREATE TABLE IF NOT EXISTS my_group_info (
    jyt_id TEXT NOT NULL,
    group_id TEXT NOT NULL,
    group_type INTEGER DEFAULT 0,
    PRIMARY KEY (jyt_id, group_id)
);

-- Message sessions of the message tab.
CREATE TABLE IF NOT EXISTS msg_session (
    jyt_user_id TEXT NOT NULL,
    session_id INTEGER NOT NULL,
    session_type INTEGER DEFAULT 0,
    title TEXT,
    icon TEXT,
    content TEXT,
    unread_num INTEGER DEFAULT 0,
    modify_time INTEGER,
    PRIMARY KEY (jyt_user_id, session_id)
);
