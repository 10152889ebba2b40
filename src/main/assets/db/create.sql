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
