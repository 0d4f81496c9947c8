/*
 * Detail screen for one comment. It reads the CommentEntity passed under the key
 * "key:comment:detail", fills the header views, and builds one square image view for each picture
 * name in the comma-separated pic field.
 */
package com.selrivio.seller.func.center.member.commentlist

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.entity.CommentEntity
import com.selrivio.seller.util.DensityUtil
import com.selrivio.seller.util.Logger
import com.selrivio.seller.widget.RatingLinearLayout

/**
 * 评论详情界面
 */

class CommentDetailActivity : BaseActivity() {
    override fun onClick(v: View?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_detail)
        initToolBar("评价详情", findViewById(R.id.tl_comment_detail))
        // The cast fails if the extra is missing or of another type, so callers must put a
        // CommentEntity under this exact key, as the list presenter does.
        val comment: CommentEntity = intent.getSerializableExtra("key:comment:detail") as CommentEntity

        val img: SimpleDraweeView = findViewById(R.id.sdv_comment_detail)
        img.setImageURI("https://www.shop.example/file/images/${comment.userPic}")

        // content is rewritten in place before display: a null or empty value becomes grey
        // placeholder text, and anything else gets a label prefix, so the field no longer holds
        // the raw comment text.
        if (comment.content.isNullOrEmpty()){
            comment.content = "评价内容为空"
            findViewById<TextView>(R.id.tv_comment_detail).setTextColor(Color.argb(0xff, 0x9b, 0x9b, 0x9b))
        }
        else{
            comment.content = "评价内容：${comment.content}"
        }
        findViewById<TextView>(R.id.tv_comment_detail).text = comment.content
        findViewById<TextView>(R.id.tv_comment_mobile).text = comment.userMobile
        findViewById<TextView>(R.id.tv_comment_name).text = comment.userName
        findViewById<TextView>(R.id.tv_comment_product_name).text = comment.name1
        findViewById<RatingLinearLayout>(R.id.ll_comment_rating).setRate(comment.grade)

        comment.pic?.let {
            // Each comma-separated name becomes an equally weighted view with aspect ratio 1. The
            // first three go into the first row and later ones into the second, so "a,b,c,d" puts
            // a, b and c above and d below.
            it.split(",").forEach {
                val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
                val sdv = SimpleDraweeView(this)
                sdv.aspectRatio = 1F
                sdv.layoutParams = lp
                val padding = DensityUtil.dp2px(applicationContext, 2F)
                sdv.setPadding(padding, padding, padding, padding)
                if (findViewById<LinearLayout>(R.id.ll_comment_detail1).childCount >= 3){
                    findViewById<LinearLayout>(R.id.ll_comment_detail2).addView(sdv)
                }
                else {
                    findViewById<LinearLayout>(R.id.ll_comment_detail1).addView(sdv)
                }
                Logger.log("单个图片：$it")
                sdv.setImageURI("https://www.shop.example/file/images/${it}")
            }
        }
    }
}
