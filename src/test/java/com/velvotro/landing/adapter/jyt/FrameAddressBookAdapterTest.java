/*
 * Tests FrameAddressBookAdapter in a RecyclerView on a plain Activity. Which rows appear depends
 * on the chat flag in JytEnvConfigs, the unit list, the ClazzUnit and the type argument; the tests
 * check row order, row content, nested owner lists, the intents each row starts and partial
 * updates by Bundle payload. show() builds a new adapter, sets it as the content and settles the
 * main looper. The row and owner helpers then read view holders, which exist only for laid-out
 * rows.
 */
package com.velvotro.landing.adapter.jyt;

import static com.velvotro.landing.adapter.jyt.FrameAddressBookAdapter.TYPE_CLAZZ;
import static com.velvotro.landing.adapter.jyt.FrameAddressBookAdapter.TYPE_GROUP;
import static com.velvotro.landing.adapter.jyt.FrameAddressBookAdapter.TYPE_ORGANIZATION;
import static com.velvotro.landing.adapter.jyt.FrameAddressBookAdapter.TYPE_OTHER_ORGANIZATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.jyt.AddressGroupListActivity;
import com.velvotro.landing.activity.jyt.AddressUserDetailActivity;
import com.velvotro.landing.activity.jyt.BelowAddressActivity;
import com.velvotro.landing.activity.jyt.ClazzAddressBookActivity;
import com.velvotro.landing.entity.AddressBook;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class FrameAddressBookAdapterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final RecyclerView list = new RecyclerView(activity);

    /**
     * One class unit holding two classes, used as the source of the class row.
     */
    private final ClazzUnit clazzUnit = new ClazzUnit("实验小学", Arrays.asList(new Clazz("c1", "一年级1班"), new Clazz("c2", "一年级2班")));

    @After
    public void tearDown() {
        // JytEnvConfigs is a shared singleton that some tests switch off, so chat is turned back
        // on for the tests that follow.
        JytEnvConfigs.getInstance().setEnableChat(true);
    }

    /**
     * The owners are copied into a mutable ArrayList, which the adapter gets as each book's owner
     * list.
     */
    private static AddressBook book(String id, String name, AddressBook... owners) {
        AddressBook book = new AddressBook();
        book.setBookId(id);
        book.setBookName(name);
        book.setOwnerListDto(new ArrayList<>(Arrays.asList(owners)));
        return book;
    }

    private List<AddressBook> units() {
        // A fresh list on every call, so an update in one step cannot change the data of another.
        return new ArrayList<>(Arrays.asList(book("u1", "第一中学", book("p1", "张三"), book("p2", "李四")), book("u2", "第二中学")));
    }

    private static int[] types(FrameAddressBookAdapter adapter) {
        int[] types = new int[adapter.getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        return types;
    }

    private FrameAddressBookAdapter show(List<AddressBook> books, ClazzUnit unit, String groupTv, int type, boolean showOther) {
        // The true argument shows up as isSelectMode true in the started intents; "通讯录" becomes
        // the title extra of the organisation screen.
        FrameAddressBookAdapter adapter = new FrameAddressBookAdapter(activity, books, unit, null, groupTv, "通讯录", true, type, showOther);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        settle();
        return adapter;
    }

    private static void settle() {
        // Idling one second of looper time lets the outer list and the nested owner lists lay out
        // and bind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View row(int position) {
        // Throws NullPointerException if the row is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RecyclerView owners(View row) {
        return row.findViewById(R.id.ownerListView);
    }

    private static List<String> ownerNames(View row) {
        RecyclerView owners = owners(row);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < owners.getAdapter().getItemCount(); i++) {
            names.add(text(owners.findViewHolderForAdapterPosition(i).itemView, R.id.ownerTv));
        }
        return names;
    }

    private Intent clicked(View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void typeZeroShowsGroupOrganisationOtherThenOneClassRowAndDropsTheGroupRowWithoutChat() {
        JytEnvConfigs.getInstance().setEnableChat(true);
        // Type 0 with chat on gives the group row, the unit row for the non-empty list, the
        // other-units row and one row for the whole class unit.
        FrameAddressBookAdapter adapter = show(units(), clazzUnit, null, 0, true);

        assertArrayEquals(new int[]{TYPE_GROUP, TYPE_ORGANIZATION, TYPE_OTHER_ORGANIZATION, TYPE_CLAZZ}, types(adapter));
        assertEquals("我的群聊", text(row(0), R.id.groupTv));
        assertEquals("我的单位", text(row(1), R.id.title));
        assertEquals("第一中学", text(row(1), R.id.topTv));
        assertEquals(Arrays.asList("张三", "李四"), ownerNames(row(1)));
        assertEquals("其他单位", text(row(2), R.id.groupTv));
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.groupArea).getVisibility());
        assertEquals("我的班级", text(row(3), R.id.title));
        assertEquals("实验小学", text(row(3), R.id.topTv));
        // The class row hides zuzhiArea and lists each class name as an owner row.
        assertEquals(View.GONE, row(3).findViewById(R.id.zuzhiArea).getVisibility());
        assertEquals(Arrays.asList("一年级1班", "一年级2班"), ownerNames(row(3)));

        JytEnvConfigs.getInstance().setEnableChat(false);
        // With chat off the group row disappears, so every later row moves up by one.
        adapter.notifyDataSetChanged(units(), false);
        settle();
        assertArrayEquals(new int[]{TYPE_ORGANIZATION, TYPE_OTHER_ORGANIZATION, TYPE_CLAZZ}, types(adapter));
        assertEquals("第一中学", text(row(0), R.id.topTv));
        // After this update the other-units row, now at position 1, has its groupArea hidden.
        assertEquals(View.GONE, row(1).findViewById(R.id.groupArea).getVisibility());
    }

    @Test
    public void rowsFollowTheListTheClassUnitAndTheType() {
        List<AddressBook> none = new ArrayList<>();
        JytEnvConfigs.getInstance().setEnableChat(true);
        // Type 0 with chat on: the group and other-units rows are always there, the unit row only
        // for a non-empty list and the class row only for a non-null ClazzUnit.
        assertArrayEquals(new int[]{TYPE_GROUP, TYPE_OTHER_ORGANIZATION, TYPE_CLAZZ}, types(show(none, clazzUnit, null, 0, true)));
        assertArrayEquals(new int[]{TYPE_GROUP, TYPE_OTHER_ORGANIZATION}, types(show(none, null, null, 0, true)));
        assertArrayEquals(new int[]{TYPE_GROUP, TYPE_ORGANIZATION, TYPE_OTHER_ORGANIZATION}, types(show(units(), null, null, 0, true)));
        JytEnvConfigs.getInstance().setEnableChat(false);
        assertArrayEquals(new int[]{TYPE_OTHER_ORGANIZATION, TYPE_CLAZZ}, types(show(none, clazzUnit, null, 0, true)));
        assertArrayEquals(new int[]{TYPE_ORGANIZATION, TYPE_OTHER_ORGANIZATION}, types(show(units(), null, null, 0, true)));

        // With type 3 the group row never appears, and with neither units nor a class unit there
        // are no rows at all; otherwise the other-units row follows the unit row.
        assertArrayEquals(new int[]{}, types(show(none, null, null, 3, true)));
        assertArrayEquals(new int[]{TYPE_OTHER_ORGANIZATION, TYPE_CLAZZ}, types(show(none, clazzUnit, null, 3, true)));
        assertArrayEquals(new int[]{TYPE_ORGANIZATION, TYPE_OTHER_ORGANIZATION}, types(show(units(), null, null, 3, true)));
        assertArrayEquals(new int[]{TYPE_ORGANIZATION, TYPE_OTHER_ORGANIZATION, TYPE_CLAZZ},
                types(show(units(), clazzUnit, null, 3, true)));
        // With type 3 and all rows present the class row is at position 2.
        assertEquals("实验小学", text(row(2), R.id.topTv));
    }

    @Test
    public void eachRowOpensItsScreenWithTheExtrasItPuts() {
        JytEnvConfigs.getInstance().setEnableChat(true);
        // The groupTv "班级群" becomes the group screen's title.
        show(units(), clazzUnit, "班级群", 0, true);

        Intent group = clicked(row(0).findViewById(R.id.groupArea));
        assertEquals(AddressGroupListActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("班级群", group.getStringExtra("title"));

        // The unit row passes the book as topAddress, isOwned false and, for type 0, canChooseDept
        // false, with no isOtherOrg extra.
        Intent organisation = clicked(row(1).findViewById(R.id.zuzhiArea));
        assertEquals(BelowAddressActivity.class.getName(), organisation.getComponent().getClassName());
        assertEquals("第一中学", ((AddressBook) organisation.getSerializableExtra("topAddress")).getBookName());
        assertFalse(organisation.getBooleanExtra("isOwned", true));
        assertTrue(organisation.getBooleanExtra("isSelectMode", false));
        assertFalse(organisation.getBooleanExtra("canChooseDept", true));
        assertEquals("通讯录", organisation.getStringExtra("title"));
        assertEquals(0, organisation.getIntExtra("type", -1));
        assertFalse(organisation.hasExtra("isOtherOrg"));

        // Clicking the second owner opens that person's detail screen with their book id "p2".
        Intent member = clicked(owners(row(1)).findViewHolderForAdapterPosition(1).itemView);
        assertEquals(AddressUserDetailActivity.class.getName(), member.getComponent().getClassName());
        assertEquals("p2", member.getStringExtra("toUserId"));

        // The other-units row passes an AddressBook named "其他单位" and sets isOtherOrg.
        Intent other = clicked(row(2).findViewById(R.id.groupArea));
        assertEquals(BelowAddressActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("其他单位", ((AddressBook) other.getSerializableExtra("topAddress")).getBookName());
        assertEquals("其他单位", other.getStringExtra("title"));
        assertTrue(other.getBooleanExtra("isOtherOrg", false));
        assertTrue(other.getBooleanExtra("isSelectMode", false));

        // Clicking the second class opens ClazzAddressBookActivity with an AddressBook built from
        // that Clazz: id "c2" and its name.
        Intent clazz = clicked(owners(row(3)).findViewHolderForAdapterPosition(1).itemView);
        assertEquals(ClazzAddressBookActivity.class.getName(), clazz.getComponent().getClassName());
        AddressBook clazzBook = (AddressBook) clazz.getSerializableExtra("class");
        assertEquals("c2", clazzBook.getBookId());
        assertEquals("一年级2班", clazzBook.getBookName());
        assertTrue(clazz.getBooleanExtra("isSelectMode", false));
        assertEquals(0, clazz.getIntExtra("type", -1));

        // Type 3 turns on canChooseDept and passes type 3 through.
        show(units(), null, "", 3, true);
        Intent department = clicked(row(0).findViewById(R.id.zuzhiArea));
        assertTrue(department.getBooleanExtra("canChooseDept", false));
        assertEquals(3, department.getIntExtra("type", -1));
        show(units(), null, "", 0, true);
        // An empty groupTv falls back to "我的群聊", the same text shown when it is null.
        assertEquals("我的群聊", clicked(row(0).findViewById(R.id.groupArea)).getStringExtra("title"));
    }

    @Test
    public void partialUpdatesChangeOnlyTheNamedField() {
        JytEnvConfigs.getInstance().setEnableChat(true);
        List<AddressBook> books = units();
        FrameAddressBookAdapter adapter = show(books, null, null, 0, true);
        // The nested owner adapter is kept to show that partial updates reuse it instead of
        // rebinding the row.
        RecyclerView.Adapter<?> ownerAdapter = owners(row(1)).getAdapter();

        AddressBook first = books.get(0);
        first.setBookName("第一中学（本部）");
        Bundle name = new Bundle();
        name.putString("KEY_NAME", "第一中学（本部）");
        // A KEY_NAME payload sets topTv from the Bundle's value.
        adapter.notifyItemChanged(1, name);
        settle();
        assertEquals("第一中学（本部）", text(row(1), R.id.topTv));
        assertSame(ownerAdapter, owners(row(1)).getAdapter());

        first.setBookName("不显示的新名称");
        first.setOwnerListDto(Arrays.asList(book("p2", "李四"), book("p3", "王五")));
        Bundle ownerList = new Bundle();
        ownerList.putBoolean("KEY_OWNERLIST", true);
        // A KEY_OWNERLIST payload refreshes only the owners, from the book's new list. The book's
        // changed name is not shown, and the shown name stays the one from the earlier payload.
        adapter.notifyItemChanged(1, ownerList);
        settle();
        assertSame(ownerAdapter, owners(row(1)).getAdapter());
        assertEquals(Arrays.asList("李四", "王五"), ownerNames(row(1)));
        assertEquals("第一中学（本部）", text(row(1), R.id.topTv));
    }
}
