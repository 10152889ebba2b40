/*
 * Reads and writes rows of the clazz_member table, where each row ties one user to one class in a
 * unit with a type and a tag, and turns matching rows into contact search results. Every query
 * selects all columns and maps rows through memberMulti. addBatch replaces a unit's rows by
 * deleting them before inserting the new ones. searchContact runs a keyword LIKE query within a
 * unit and hands the rows to getClazzMemberList, which groups them per user and then per class. It
 * then formats each group into an AddressBook wrapped in a SearchContactDto.
 */
package com.velvotro.landing.db;

import android.content.ContentValues;

import com.velvotro.landing.entity.AddressBook;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.ClazzMemberAndClazz;
import com.velvotro.landing.entity.ClazzType;
import com.velvotro.landing.entity.SearchContactDto;
import com.velvotro.landing.enums.AddressBookTypeEnum;
import com.velvotro.landing.enums.BookTypeEnum;
import com.velvotro.landing.enums.UserType;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 班级成员
 */
public class ClazzMemberDao extends BasicDao2 {
    /**
     * Base query with no WHERE clause; callers append their own filter, either by string
     * concatenation or through SqlCreator.
     */
    private static final String FIND_MEMBER = "SELECT * FROM clazz_member";

    /**
     * Maps the current cursor row to a ClazzMember by column name, so the query must return every
     * one of these columns, as the SELECT * queries here do. The rowNum argument is not read.
     */
    private final MultiRowMapper<ClazzMember> memberMulti = (cursor, rowNum) -> {
        ClazzMember member = new ClazzMember();
        member.setUnitId(cursor.getString(cursor.getColumnIndex("unit_id")));
        member.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
        member.setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
        member.setClassTeacherId(cursor.getString(cursor.getColumnIndex("class_teacher_id")));
        member.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        member.setAppUserId(cursor.getString(cursor.getColumnIndex("app_user_id")));
        member.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
        member.setType(cursor.getInt(cursor.getColumnIndex("type")));
        member.setTag(cursor.getString(cursor.getColumnIndex("tag")));
        member.setHeadIcon(cursor.getString(cursor.getColumnIndex("head_icon")));
        member.setPinyin(cursor.getString(cursor.getColumnIndex("pin_yin")));
        member.setStudentId(cursor.getString(cursor.getColumnIndex("student_id")));
        member.setName(cursor.getString(cursor.getColumnIndex("name")));
        member.setStuName(cursor.getString(cursor.getColumnIndex("stu_name")));
        member.setStuPinyin(cursor.getString(cursor.getColumnIndex("stu_pin_yin")));

        return member;
    };

    /**
     * Single-row form that reuses memberMulti, passing 0 as the row number because that mapper
     * ignores it.
     */
    private final SingleRowMapper<ClazzMember> memberSingle = (cursor) -> memberMulti.mapRow(cursor, 0);

    /**
     * Returns the members of one class with the given user type; userType is bound as its decimal
     * string, so 2 becomes "2".
     */
    public List<ClazzMember> getMemberlistByType(String classId, int userType) {
        List<ClazzMember> members = new ArrayList<>();

        // A blank class id or a negative type skips the query and yields a new, empty, modifiable
        // list.
        if (Validators.isEmpty(classId) || userType < 0) {
            return members;
        }

        List<ClazzMember> result = query("SELECT * FROM clazz_member WHERE class_id = ? AND user_type = ?", new String[]{classId, String.valueOf(userType)}, memberMulti);

        // When Validators reports the result empty, the local list is returned instead, so callers
        // get a fresh list in that case.
        if (Validators.isEmpty(result)) {
            return members;
        }

        return result;
    }

    /**
     * Loads members whose user_id column is in the given list; an empty input returns an immutable
     * empty list without touching the database. The ids are inlined as literal text rather than
     * bound arguments.
     */
    public List<ClazzMember> getMembers(List<String> appUserIds) {
        if (Validators.isEmpty(appUserIds)) {
            return Collections.emptyList();
        }

        StringBuilder appUserIdsBuilder = new StringBuilder("(");

        // Each id becomes a quoted item followed by a comma, and String.valueOf turns a null entry
        // into the text null; for ids a and b'c the loop builds ('a','b''c',
        for (String appUserId : appUserIds) {
            // 单引号转义，避免拼接的 SQL 被破坏
            appUserIdsBuilder.append("'").append(String.valueOf(appUserId).replace("'", "''")).append("'").append(",");
        }

        // The list is non-empty here, so there is always a trailing comma to drop before closing,
        // giving ('a','b''c').
        appUserIdsBuilder.deleteCharAt(appUserIdsBuilder.length() - 1);
        appUserIdsBuilder.append(")");

        SqlCreator sqlCreator = new SqlCreator(FIND_MEMBER, false);

        // No arguments are passed with the clause because the ids are already part of its text.
        sqlCreator.and("user_id IN " + appUserIdsBuilder, null, true);

        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), memberMulti);
    }

    public void addBatch(String unitId, List<String> appUserIds, List<ClazzMember> clazzMembers) {
        if (Validators.isEmpty(unitId)) {
            return;
        }

        // Deletion runs before the emptiness checks below, so an empty appUserIds or clazzMembers
        // list still clears every row of the unit.
        deleteBatch(unitId);//删除数据库中的该单位数据

        if (Validators.isEmpty(appUserIds)) {
            return;
        }

        if (Validators.isEmpty(clazzMembers)) {
            return;
        }

        List<ContentValues> contentValues = new ArrayList<>();

        // Null entries are skipped; each remaining member supplies its own column values through
        // toContentValues.
        for (ClazzMember clazzMember : clazzMembers) {
            if (clazzMember == null) {
                continue;
            }

            contentValues.add(clazzMember.toContentValues());
        }

        insertBatch("clazz_member", null, contentValues);
    }

    /**
     * Deletes all clazz_member rows of one unit through the base class's batch delete, which takes
     * a list of argument arrays; here the list holds a single {unitId} entry.
     */
    private void deleteBatch(String unitId) {
        if (Validators.isEmpty(unitId)) {
            return;
        }
        List<String[]> argsList = new ArrayList<>();
        argsList.add(new String[]{unitId});
        deleteBatch("clazz_member", "unit_id = ?", argsList);
    }

    /**
     * 搜索联系人
     */
    public List<SearchContactDto> searchContact(String keyWord, String unitId, boolean searchByClass) {
        // Returns null, not an empty list, when the keyword is blank or unitId is null; otherwise
        // returns one result per matched user, possibly none.
        if (Validators.isEmpty(keyWord) || unitId == null) {
            return null;
        }

        // 关键字以参数绑定，避免拼接进 SQL
        String likeKeyWord = "%" + keyWord + "%";

        // Matches the keyword as a substring of name, pin_yin, stu_name or stu_pin_yin within the
        // unit; any % or _ in the keyword still acts as a LIKE wildcard. One user may match on
        // several rows, one per class and role.
        List<ClazzMember> clazzMembers = query(FIND_MEMBER + " WHERE unit_id = ? AND (name like ? OR pin_yin like ? OR stu_name like ? OR stu_pin_yin like ?)",
                new String[]{unitId, likeKeyWord, likeKeyWord, likeKeyWord, likeKeyWord}, memberMulti);

        List<ClazzMemberAndClazz> clazzMemberAndClazzList = getClazzMemberList(clazzMembers);

        List<SearchContactDto> searchContactDtoList = new ArrayList<>();

        for (ClazzMemberAndClazz clazzMemberAndClazz : clazzMemberAndClazzList) {
            if (clazzMemberAndClazz == null) {
                continue;
            }

            // stringBuilder collects one line per class in the form class>tag/tag, and
            // roleTypeStringBuilder collects the distinct teacher subjects.
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder roleTypeStringBuilder = new StringBuilder();

            List<Clazz> clazzList = clazzMemberAndClazz.getClazzList();

            boolean isTeacher = false;

            Set<String> teacherSet = new HashSet<>();

            for (Clazz clazz : clazzList) {
                if (clazz == null) {
                    continue;
                }

                // Example: class 一班 with types (2, 语文老师) and (3, 张三家长) produces the line
                // 一班>语文/张三家长.
                stringBuilder.append(clazz.getClazzName()).append(">");

                List<ClazzType> clazzTypeList = clazz.getClazzTypeList();

                for (ClazzType clazzType : clazzTypeList) {
                    // Type 2 tags have 老师 removed from anywhere in the tag text, so 语文老师 shows as
                    // 语文.
                    if (clazzType.getType() == 2) {
                        stringBuilder.append(clazzType.getTag().replace("老师", "")).append("/");
                    } else {
                        stringBuilder.append(clazzType.getTag()).append("/");
                    }

                    // Types 1 and 2 both mark the user as a teacher, but only type 2 adds a
                    // subject to teacherSet.
                    if (clazzType.getType() == 1 || clazzType.getType() == 2) {
                        if (clazzType.getType() == 2) {
                            teacherSet.add(clazzType.getTag().replace("老师", ""));
                        }
                        isTeacher = true;
                    }
                }

                // Removes the last separator of this class line: the trailing / when the class had
                // types, or the > when it had none. The length check is on the whole builder,
                // which already holds earlier lines.
                if (stringBuilder.length() > 1) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }

                stringBuilder.append("\n");
            }

            // teacherSet is a HashSet, so the order of subjects in the joined role text is not
            // fixed.
            for (String teacher : teacherSet) {
                roleTypeStringBuilder.append(teacher).append("/");
            }

            if (roleTypeStringBuilder.length() > 0) {
                roleTypeStringBuilder.deleteCharAt(roleTypeStringBuilder.length() - 1);
            }

            // Removes the newline after the last class line.
            if (stringBuilder.length() > 1) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }

            // searchByClass 为 false 时老师只显示角色，其余显示班级及身份
            String clazzInfoBuilderStr = !searchByClass && isTeacher ? roleTypeStringBuilder.toString() : stringBuilder.toString();

            AddressBook addressBook = new AddressBook();

            UserType userType;

            // Any type 1 or 2 role in any class makes the contact a teacher; otherwise it is
            // marked as a parent.
            if (isTeacher) {
                userType = UserType.TEACHER;
            } else {
                userType = UserType.PARENT;
            }

            addressBook.setUserType(userType.getValue());
            addressBook.setBookId(clazzMemberAndClazz.getUserId());
            addressBook.setBookName(clazzMemberAndClazz.getName());
            addressBook.setBookType(BookTypeEnum.USER.getValue());
            addressBook.setAddressType(AddressBookTypeEnum.ORGANIZATION.getValue());
            addressBook.setHeadUrl(clazzMemberAndClazz.getHeadIcon());
            addressBook.setUserTage(clazzInfoBuilderStr);
            addressBook.setAppUserId(clazzMemberAndClazz.getAppUserId());
            addressBook.setUnitId(unitId);
            addressBook.setOpenState(0);

            SearchContactDto searchContactDto = new SearchContactDto();

            // The raw keyword is kept for highlighting, without the % wrappers added for the
            // query.
            searchContactDto.setHighLightWord(keyWord);
            searchContactDto.setAddressBook(addressBook);

            searchContactDtoList.add(searchContactDto);
        }

        return searchContactDtoList;

    }

    /**
     * Groups flat member rows by user id, then each user's rows by class id. The person fields
     * (unit, app user, head icon, name) come from the first row seen for that user. Example: rows
     * (u1,c1,type 2), (u1,c1,type 3), (u1,c2,type 1) give one entry for u1, with c1 holding two
     * types and c2 holding one.
     */
    private List<ClazzMemberAndClazz> getClazzMemberList(List<ClazzMember> clazzMembers) {
        List<ClazzMemberAndClazz> clazzMemberAndClazzList = new ArrayList<>();

        // 保存用户数据
        Map<String, List<ClazzMember>> userClassMemberListMap = new HashMap<>();

        Map<String, ClazzMemberAndClazz> userMemberAndClazzMap = new HashMap<>();

        Set<String> userIdSet = new HashSet<>();

        for (ClazzMember clazzMember : clazzMembers) {
            // A user id seen for the first time gets a new list and a ClazzMemberAndClazz built
            // from this row; later rows for the same id are only appended. A null user id forms
            // its own group, since HashMap accepts a null key.
            if (Validators.isEmpty(userClassMemberListMap.get(clazzMember.getUserId()))) {
                List<ClazzMember> clazzMemberList = new ArrayList<>();

                clazzMemberList.add(clazzMember);

                userClassMemberListMap.put(clazzMember.getUserId(), clazzMemberList);

                userMemberAndClazzMap.put(clazzMember.getUserId(), new ClazzMemberAndClazz(clazzMember.getUnitId(), clazzMember.getUserId(), clazzMember.getAppUserId(), clazzMember.getHeadIcon(), clazzMember.getName()));

                userIdSet.add(clazzMember.getUserId());
            } else {
                Objects.requireNonNull(userClassMemberListMap.get(clazzMember.getUserId())).add(clazzMember);
            }
        }

        // Iterating HashSets here and below means neither users nor their classes come out in
        // query order.
        for (String userId : userIdSet) {
            List<ClazzMember> userMembers = userClassMemberListMap.get(userId);

            // 保存班级数据
            Map<String, List<ClazzType>> clazzTypeListMap = new HashMap<>();

            Map<String, Clazz> clazzMap = new HashMap<>();

            Set<String> classIdSet = new HashSet<>();

            for (ClazzMember clazzMember : userMembers) {
                // Each row becomes one role (type, tag, student name) under its class; only the
                // Clazz built from a class's first row is kept.
                ClazzType clazzType = new ClazzType(clazzMember.getType(), clazzMember.getTag(), clazzMember.getStuName());

                Clazz clazz = new Clazz(clazzMember.getClassId(), clazzMember.getClassName());

                if (Validators.isEmpty(clazzTypeListMap.get(clazzMember.getClassId()))) {
                    List<ClazzType> clazzTypeList = new ArrayList<>();

                    clazzTypeList.add(clazzType);

                    clazzTypeListMap.put(clazzMember.getClassId(), clazzTypeList);

                    classIdSet.add(clazzMember.getClassId());

                    clazzMap.put(clazzMember.getClassId(), clazz);
                } else {
                    Objects.requireNonNull(clazzTypeListMap.get(clazzMember.getClassId())).add(clazzType);
                }
            }

            List<Clazz> clazzList = new ArrayList<>();

            for (String classId : classIdSet) {
                Clazz clazz = clazzMap.get(classId);

                clazz.setClazzTypeList(clazzTypeListMap.get(classId));

                clazzList.add(clazz);
            }

            ClazzMemberAndClazz clazzMemberAndClazz = userMemberAndClazzMap.get(userId);

            clazzMemberAndClazz.setClazzList(clazzList);

            clazzMemberAndClazzList.add(clazzMemberAndClazz);
        }

        return clazzMemberAndClazzList;
    }
}
