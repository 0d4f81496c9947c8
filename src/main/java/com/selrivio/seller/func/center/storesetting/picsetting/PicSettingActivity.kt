/*
 * Lets the seller view and edit up to five license images and submit them to the server as one
 * comma-joined string. The image list starts from URL strings passed in the intent and lives in
 * imageUris. refreshImages redraws five picture slots and their matching remove icons from that
 * list. Tapping an icon removes an image; tapping a slot opens GetPictureActivity, and
 * onActivityResult appends or replaces depending on editIndex. submit first uploads any local
 * "file" images, then joins the kept entries with the upload result and posts them through
 * submitLicense, closing the screen on success.
 */
package com.selrivio.seller.func.center.storesetting.picsetting

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.selrivio.seller.R
import com.selrivio.seller.api.wechat.SellerApi
import com.selrivio.seller.api.wechat.UploadApi
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.entity.post.PostLicense
import com.selrivio.seller.func.common.GetPictureActivity
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.util.Logger
import com.selrivio.seller.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_pic_setting.*
import java.io.File

/**
 * 编辑图片界面
 */
class PicSettingActivity : BaseActivity() {

    /**
     * Set when an image is removed or a picked image is accepted; submit refuses to send anything
     * while it is false.
     */
    private var contentChanged = false
    /**
     * Parallel to imageViews and imageUris: slot i shows imageUris[i], and icon i removes it.
     */
    private val pictureViews = arrayListOf<SimpleDraweeView>()
    private val imageViews = arrayListOf<ImageView>()
    private val imageUris = arrayListOf<Uri>()
    private val requestCode = 88
    /**
     * -1 means the next picked image is appended; any other value is the position to replace.
     */
    private var editIndex = -1
    /**
     * Handed to each BaseObserver so the network subscriptions are collected here.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pic_setting)
        val urls = intent.getStringArrayListExtra("key:img:url")
        // Each string becomes a Uri in the same order, which fixes which slot shows it.
        urls.forEach {
            imageUris.add(Uri.parse(it))
        }

        // Must run before refreshImages, which indexes the view lists that initViews fills.
        initViews()
        refreshImages()
    }

    private fun initViews() {
        setSupportActionBar(findViewById(R.id.tl_store_setting_pic))
        supportActionBar?.title = "经营资质"
        tl_store_setting_pic.setNavigationOnClickListener { onBackPressed() }
        tl_store_setting_pic.setTitleTextColor(Color.WHITE)
        tl_store_setting_pic.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)

        pictureViews.add(findViewById(R.id.sdv_set_pic_1))
        pictureViews.add(findViewById(R.id.sdv_set_pic_2))
        pictureViews.add(findViewById(R.id.sdv_set_pic_3))
        pictureViews.add(findViewById(R.id.sdv_set_pic_4))
        pictureViews.add(findViewById(R.id.sdv_set_pic_5))

        imageViews.add(findViewById(R.id.iv_set_pic_1))
        imageViews.add(findViewById(R.id.iv_set_pic_2))
        imageViews.add(findViewById(R.id.iv_set_pic_3))
        imageViews.add(findViewById(R.id.iv_set_pic_4))
        imageViews.add(findViewById(R.id.iv_set_pic_5))

        btn_pic_setting_smt.setOnClickListener { submit() }

        // All ten views start hidden and share this activity as click listener; refreshImages
        // decides what becomes visible.
        pictureViews.forEach {
            it.visibility = View.GONE
            it.setOnClickListener(this)
        }
        imageViews.forEach {
            it.visibility = View.GONE
            it.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // Only the view id is used to tell which of the ten views was tapped.
        v?.let { pickImageForView(it.id) }
    }

    private fun pickImageForView(id: Int) {
        // Removes image i when icon i is tapped; removeImage ignores indexes past the end of the
        // list.
        imageViews.indices.filter { imageViews[it].id == id }.forEach { removeImage(it) }

        pictureViews.indices.filter { pictureViews[it].id == id }.forEach {

            // A slot whose index equals the list size is the empty add slot. With two images,
            // tapping slot 2 appends, while tapping slot 1 replaces image 1.
            if (it == imageUris.size) {
                startActivityForResult(Intent(
                        this, GetPictureActivity::class.java).putExtra("need:crop", false), requestCode)
                editIndex = -1
            } else {
                editIndex = it
                startActivityForResult(Intent(
                        this, GetPictureActivity::class.java).putExtra("need:crop", false), requestCode)
            }
        }
    }

    private fun refreshImages() {
        pictureViews.forEach {
            it.visibility = View.GONE
            // Clears every slot so slots past the end of a shrunken list do not keep old pictures.
            it.setImageURI("")
        }
        imageViews.forEach { it.visibility = View.GONE }

        (0 until imageUris.size).forEach {
            pictureViews[it].visibility = View.VISIBLE
            // Entries without a scheme are bare names on the image server and get the host path
            // prefixed. Full URIs, including local "file" ones, load as they are.
            if (!imageUris[it].toString().contains("://")) {
                pictureViews[it].setImageURI("https://www.store.example/file/images/${imageUris[it]}")
            } else {
                pictureViews[it].setImageURI(imageUris[it])
            }
            imageViews[it].visibility = View.VISIBLE
        }

        // Shows the next empty slot as the add button. With five images none is shown, since index
        // 5 has no view.
        if (imageUris.size in 0..4) {
            pictureViews[imageUris.size].visibility = View.VISIBLE
        }
    }

    private fun removeImage(index: Int) {
        if (imageUris.size > index) {
            contentChanged = true
            imageUris.removeAt(index)
            refreshImages()
        }
    }

    private fun addImage(uri: Uri) {
        imageUris.add(uri)
        refreshImages()
    }

    private fun replaceImage(i: Int, uri: Uri) {
        // Removing and re-inserting at i keeps the image's position; an out-of-range index changes
        // nothing.
        if (imageUris.size > i) {
            imageUris.removeAt(i)
            imageUris.add(i, uri)
            refreshImages()
        }
    }

    private fun submit() {
        if (!contentChanged) {
            ToastUtil.showToast(applicationContext, "没有修改内容，请修改后再提交")
        } else {
            val newFiles = arrayListOf<File>()

            // local images still have to be uploaded
            imageUris.filter { it.toString().startsWith("file") }.forEach {
                // Local picks are sent as File objects built from the URI path.
                newFiles.add(File(it.path))
            }

            // Nothing to upload: the stored entries are sent as they are, but at least one is
            // required.
            if (newFiles.isEmpty()) {
                if (imageUris.isEmpty()) {
                    ToastUtil.showToast(applicationContext, "请至少保留一张图片")
                } else {
                    // For example [a, b, c] joins to "a,b,c".
                    var commaUrl = imageUris[0].toString()
                    (1 until imageUris.size).forEach {
                        commaUrl += ",${imageUris[it]}"
                    }
                    submitLicense(commaUrl)
                }
            } else {
                ApiClient.createSellerApi(UploadApi::class.java).uploadPics(ApiClient.buildMultipartFromList(newFiles, "10"))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BaseObserver<String>(this, disposables, "正在提交请稍后...") {
                            override fun onNextCorrect(t: String) {
                                // An empty response is treated as a failed upload, and nothing is
                                // submitted.
                                if (t.isEmpty()) {
                                    ToastUtil.showToast(applicationContext, "上传失败，请重试")
                                } else {
                                    Logger.log("上传图片： ${t}")
                                    // already uploaded images first, then the newly uploaded ones
                                    var commaUrl = ""
                                    // Already stored entries keep their order, and the upload
                                    // result goes after them. For example [a, x(local), b] becomes
                                    // "a,b,<result>".
                                    val allData = imageUris.filter { !it.toString().startsWith("file") }
                                    if (allData.isNotEmpty()) {
                                        commaUrl = allData[0].toString()
                                        (1 until allData.size).forEach {
                                            commaUrl += ",${allData[it]}"
                                        }
                                    }
                                    // If every image was local, only the upload result is sent.
                                    val realUrl = if (commaUrl.isEmpty()) t else "$commaUrl,$t"
                                    submitLicense(realUrl)
                                }
                            }
                        })
            }
        }
    }

    private fun submitLicense(bussinessLicenseImage: String) {
        Logger.log("拼接后： ${bussinessLicenseImage}")
        val license = PostLicense()
        license.bussinessLicenseImage = bussinessLicenseImage
        // The license object is sent as a JSON body.
        ApiClient.createSellerApi(SellerApi::class.java).updateLicense(ApiClient.toJsonBody(license))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>(applicationContext, disposables) {
                    override fun onNextCorrect(t: Any) {
                        ToastUtil.showToast(applicationContext, "修改成功")
                        // The screen closes only after the update succeeds.
                        finish()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results for other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == this.requestCode && data != null) {
            contentChanged = true
            val imageUri = data.data

            // A picked URI equal to one already in the list is rejected before anything changes.
            if (imageUris.any { it == imageUri }) {
                ToastUtil.showToast(applicationContext, "请不要添加相同图片")
                return
            }

            Logger.log("imageUri: $imageUri")
            // Picking in the add slot left editIndex at -1; picking in a filled slot stored that
            // slot's index.
            if (editIndex == -1) {
                addImage(imageUri!!)
            } else {
                replaceImage(editIndex, imageUri!!)
            }
        }
    }
}
