/*
 * Drives the member area from the center tab: members are listed, one is added after a malformed
 * number is refused and then deleted, and reviews are listed and opened in detail. Each step is
 * checked on screen and in the stub server's members table, which CenterTestBase restores
 * afterwards.
 */
package com.selrivio.seller.func.center.member;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.func.center.CenterTestBase;
import com.selrivio.seller.func.center.member.commentlist.CommentDetailActivity;
import com.selrivio.seller.func.center.member.commentlist.CommentListActivity;
import com.selrivio.seller.func.center.member.memberlist.MemberListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest extends CenterTestBase {

    /**
     * Always logs in as S1, so the list counts below are S1's seeded data.
     */
    private MemberActivity open() {
        Activity host = center(S1, "123456");
        click(host, R.id.rl_center_member_manage);
        return next(host, MemberActivity.class);
    }

    private int members() {
        return server.store.table("members").size();
    }

    @Test
    public void membersAreListedAddedAndDeleted() {
        MemberActivity m = open();
        click(m, R.id.rl_member_list);
        MemberListActivity list = next(m, MemberListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_member_list);
        // The list loads asynchronously, so the test waits for its three seeded rows before
        // counting the store.
        Wait.until(() -> rows(rv) == 3);
        int stored = members();

        click(list, R.id.fab_member_add);
        // Seven digits are refused with a toast; the second attempt uses eleven digits.
        type(R.id.et_dialog_add_member, "1390000");
        press(BUTTON_POSITIVE);
        toast("请输入正确的手机号");
        click(list, R.id.fab_member_add);
        type(R.id.et_dialog_add_member, "13900000009");
        press(BUTTON_POSITIVE);
        toast("添加成功");
        // The new member appears at position 0, the top of the list.
        assertEquals("13900000009", rowText(rv, 0, R.id.tv_item_member_mobile));
        assertEquals(stored + 1, members());

        // The delete control of the first row asks for confirmation before anything is removed.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item_member_delete).performClick();
        press(BUTTON_POSITIVE);
        toast("删除成功");
        assertEquals(3, rows(rv));
        assertEquals(stored, members());
        assertNull(server.store.find("members", "mobile", "13900000009"));
    }

    @Test
    public void reviewsAreListedAndOpenInDetail() {
        MemberActivity m = open();
        click(m, R.id.rl_comment_list);
        CommentListActivity list = next(m, CommentListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_comment_list);
        Wait.until(() -> rows(rv) == 3);
        assertEquals("红富士苹果 5斤装", rowText(rv, 2, R.id.tv_item_comment_product_name));

        // Clicking a review row starts CommentDetailActivity, which next builds from the recorded
        // intent.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        CommentDetailActivity detail = next(list, CommentDetailActivity.class);
        assertEquals("评价内容：苹果很新鲜，送货也快。", text(detail, R.id.tv_comment_detail));
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.ll_comment_detail1)).getChildCount());
    }
}
