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
