/*
 * Checks ClazzMemberDao against the database that DBHelper.init opens on the Robolectric
 * application. It covers replacing a unit's members in a batch, lookup by a list of ids and by
 * class and type, and contact search by name or pinyin. Rows are built with the static member
 * helper and written through add, which passes each row's user id alongside it. Query results are
 * compared as sorted id lists from userIds, so the order the DAO returns rows in does not matter.
 */
package com.velvotro.landing.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.selmelia.andframe.bigapple.db.DBHelper;
import com.velvotro.landing.entity.AddressBook;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.SearchContactDto;
import com.velvotro.landing.enums.UserType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClazzMemberDaoTest {

    private final ClazzMemberDao dao = new ClazzMemberDao();

    @Before
    public void setUp() {
        // Runs before every test so the DAO has an initialised database to work on.
        DBHelper.init(1, "xjoa", RuntimeEnvironment.getApplication());
    }

    static ClazzMember member(String unitId, String classId, String className, String userId, String name,
                              String pinyin, int type, String tag, String stuName, String stuPinyin) {
        ClazzMember m = new ClazzMember();
        m.setUnitId(unitId);
        m.setClassId(classId);
        m.setClassName(className);
        m.setUserId(userId);
        // The app user id is always "app-" followed by the user id.
        m.setAppUserId("app-" + userId);
        m.setName(name);
        m.setPinyin(pinyin);
        m.setType(type);
        // Type 3 gives userType 2 and any other type gives 1, which is what getMemberlistByType is
        // checked against further down.
        m.setUserType(type == 3 ? 2 : 1);
        m.setTag(tag);
        m.setStuName(stuName);
        m.setStuPinyin(stuPinyin);
        return m;
    }

    private void add(String unitId, ClazzMember... members) {
        // Collects the ids in row order, so addBatch receives matching ids and rows.
        List<String> ids = new ArrayList<>();
        for (ClazzMember m : members) {
            ids.add(m.getUserId());
        }
        dao.addBatch(unitId, ids, Arrays.asList(members));
    }

    @Test
    public void addBatchReplacesOnlyThatUnitsMembers() {
        add("u1", member("u1", "c1", "一班", "a", "张三", "zhangsan", 2, "语文老师", null, null),
                member("u1", "c1", "一班", "b", "李四", "lisi", 3, "家长", "李小", "lixiao"));
        add("u2", member("u2", "c9", "九班", "z", "赵六", "zhaoliu", 3, "家长", null, null));

        // The second batch for u1 replaces a and b with c, while z in u2 stays.
        add("u1", member("u1", "c2", "二班", "c", "王五", "wangwu", 1, "班主任", null, null));

        assertEquals(Collections.singletonList("c"), userIds(dao.getMembers(Arrays.asList("a", "b", "c"))));
        assertEquals(Collections.singletonList("z"), userIds(dao.getMembers(Collections.singletonList("z"))));

        // An empty id list still clears the unit.
        dao.addBatch("u1", Collections.emptyList(), Collections.emptyList());
        assertTrue(dao.getMembers(Collections.singletonList("c")).isEmpty());
    }

    @Test
    public void getMembersQuotesIdsAndGetMemberlistByTypeFilters() {
        // An id containing an apostrophe checks that ids are quoted safely when building the
        // query.
        add("u1", member("u1", "c1", "一班", "o'neil", "欧", "ou", 3, "家长", null, null),
                member("u1", "c1", "一班", "t", "唐", "tang", 2, "数学老师", null, null));

        assertEquals(Collections.singletonList("o'neil"), userIds(dao.getMembers(Collections.singletonList("o'neil"))));
        // A null id list gives an empty list, not null.
        assertTrue(dao.getMembers(null).isEmpty());

        // The second argument matches the derived userType, not the raw type: 2 finds the type-3
        // row o'neil and 1 finds the type-2 row t.
        assertEquals(Collections.singletonList("o'neil"), userIds(dao.getMemberlistByType("c1", 2)));
        assertEquals(Collections.singletonList("t"), userIds(dao.getMemberlistByType("c1", 1)));
        // An empty class id or a type of -1 returns nothing.
        assertTrue(dao.getMemberlistByType("", 1).isEmpty());
        assertTrue(dao.getMemberlistByType("c1", -1).isEmpty());
    }

    @Test
    public void searchContactFindsByNameOrPinyinAndBuildsClassAndRoleText() throws Exception {
        // User a appears twice in class c1, once as a type-2 teacher and once as a type-3 parent;
        // the search merges these into one result.
        add("u1", member("u1", "c1", "一班", "a", "张三", "zhangsan", 2, "语文老师", null, null),
                member("u1", "c1", "一班", "a", "张三", "zhangsan", 3, "家长", "张小", "zhangxiao"),
                member("u1", "c2", "二班", "p", "钱七", "qianqi", 3, "家长", "钱多", "qianduo"));

        List<SearchContactDto> byClass = dao.searchContact("zhang", "u1", true);
        assertEquals(1, byClass.size());
        AddressBook teacher = byClass.get(0).getAddressBook();
        assertEquals("zhang", byClass.get(0).getHighLightWord());
        assertEquals("张三", teacher.getBookName());
        assertEquals(UserType.TEACHER.getValue(), teacher.getUserType());
        // Built as the class name, ">", then the roles joined by "/": the tag "语文老师" is shortened
        // to "语文" and the parent row adds "家长".
        assertEquals("一班>语文/家长", teacher.getUserTage());
        // unitId is read by reflection because the test uses no getter for it.
        Field unitId = AddressBook.class.getDeclaredField("unitId");
        unitId.setAccessible(true);
        assertEquals("u1", unitId.get(teacher));

        // Without searchByClass a teacher shows only the role.
        assertEquals("语文", dao.searchContact("张", "u1", false).get(0).getAddressBook().getUserTage());

        // A student's pinyin finds the parent, who is shown with class and role.
        AddressBook parent = dao.searchContact("qianduo", "u1", false).get(0).getAddressBook();
        assertEquals(UserType.PARENT.getValue(), parent.getUserType());
        assertEquals("二班>家长", parent.getUserTage());

        // A search in another unit finds nothing, while an empty keyword or a null unit returns
        // null rather than an empty list.
        assertTrue(dao.searchContact("zhang", "u2", true).isEmpty());
        assertNull(dao.searchContact("", "u1", true));
        assertNull(dao.searchContact("zhang", null, true));
    }

    private static List<String> userIds(List<ClazzMember> members) {
        List<String> ids = new ArrayList<>();
        for (ClazzMember m : members) {
            ids.add(m.getUserId());
        }
        // Sorting makes the comparison independent of the order the query returns rows in.
        Collections.sort(ids);
        return ids;
    }
}
