/*
 * Holds one row of the clazz_member table, linking a user to a class within a unit together with
 * display data such as name, avatar and pinyin. It is filled through setters and written back with
 * toContentValues, whose keys are the table's column names. Several fields have only setters and
 * reach the database solely through that method.
 */
package com.velvotro.landing.entity;

import android.content.ContentValues;

/**
 * 班级成员，表 clazz_member 的一行
 */
public class ClazzMember {

    private String unitId;

    private String classId;

    private String className;

    private String classTeacherId;

    private String userId;

    private String appUserId;

    private int userType;

    private int type;

    private String tag;

    private String headIcon;

    /**
     * Written to the column pin_yin, not pinyin.
     */
    private String pinyin;

    private String studentId;

    private String name;

    /**
     * The student name tied to this membership. Its pinyin goes to the column stu_pin_yin.
     */
    private String stuName;

    private String stuPinyin;

    public ClazzMember() {
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClassTeacherId(String classTeacherId) {
        this.classTeacherId = classTeacherId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStuName() {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public void setStuPinyin(String stuPinyin) {
        this.stuPinyin = stuPinyin;
    }

    /**
     * 插入 clazz_member 的一行，列名与查询读取的相同
     */
    public ContentValues toContentValues() {
        // Two fields differ from their columns: pinyin goes to pin_yin and stuPinyin to
        // stu_pin_yin. Every other key is the snake_case form of its field name, so renaming a
        // field does not change the column unless this method changes too.
        ContentValues cv = new ContentValues();
        // A null string field is put as a null value, which inserts SQL NULL into that column.
        cv.put("unit_id", unitId);
        cv.put("class_id", classId);
        cv.put("class_name", className);
        cv.put("class_teacher_id", classTeacherId);
        cv.put("user_id", userId);
        cv.put("app_user_id", appUserId);
        // int fields are always written, so a member whose userType or type was never set is
        // stored as 0 rather than NULL.
        cv.put("user_type", userType);
        cv.put("type", type);
        cv.put("tag", tag);
        cv.put("head_icon", headIcon);
        cv.put("pin_yin", pinyin);
        cv.put("student_id", studentId);
        cv.put("name", name);
        cv.put("stu_name", stuName);
        cv.put("stu_pin_yin", stuPinyin);
        return cv;
    }
}
