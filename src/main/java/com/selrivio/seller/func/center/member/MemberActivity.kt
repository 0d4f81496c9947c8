/*
 * Member management screen: a toolbar and two rows, one opening the comment list and one opening
 * the member list. It holds no state and only routes taps to those two screens.
 */
package com.selrivio.seller.func.center.member

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.func.center.member.commentlist.CommentListActivity
import com.selrivio.seller.func.center.member.memberlist.MemberListActivity

/**
 * 会员管理界面
 */

class MemberActivity : BaseActivity() {
    override fun onClick(v: View?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member)
        initToolBar("会员管理", findViewById(R.id.tl_member))

        // Each row starts its screen with a plain explicit intent and passes no extras.
        findViewById<RelativeLayout>(R.id.rl_comment_list).setOnClickListener {
            this.startActivity(Intent(this, CommentListActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.rl_member_list).setOnClickListener {
            this.startActivity(Intent(this, MemberListActivity::class.java))
        }
    }
}
