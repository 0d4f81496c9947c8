/*
 * Hosts a goods picker with a category list, a two-column goods grid and a search overlay, all
 * filled by a ChooseGoodsPresenter through the ChooseGoodsContract.View methods. The presenter
 * asks for each list and gets the adapter back, and scrolling to the end of either paged list
 * calls back into it for the next page. Tapping the toolbar search item opens the overlay with a
 * circular reveal and a fading grey mask. The mask, the back arrow or the back key close it again
 * and clear the query. With "singleChoice" set in the intent, the add button is hidden and the
 * presenter is put into single mode before it receives the already checked goods and subscribes.
 */
package com.selrivio.seller.func.prommanage.choosegoods

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.ViewAnimationUtils
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.selrivio.seller.R
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.CateEntity
import com.selrivio.seller.entity.GoodsManageEntity
import com.selrivio.seller.func.goods.manage2.CateAdapter
import com.selrivio.seller.func.goods.manage2.GoodsActionListener
import com.selrivio.seller.util.DensityUtil
import com.selrivio.seller.util.ToastUtil
import com.selrivio.seller.widget.SpacingItemDecoration

//选择商品
class ChooseGoodsActivity : BaseActivity(), RefreshWrapperAdapter.LoadMoreListener, ChooseGoodsContract.View {

    /**
     * Called by the goods grid's RefreshWrapperAdapter, which gets this activity as its listener
     * in setupGoodsList; the search list pages through its own listener instead.
     */
    override fun requestLoadMore() {
        presenter.loadNextGoodsPage()
    }

    override fun setPresenter(presenter: ChooseGoodsContract.Presenter) {
        // The cast ties this view to ChooseGoodsPresenter, so passing any other Presenter
        // implementation throws ClassCastException.
        this.presenter = presenter as ChooseGoodsPresenter
    }

    /**
     * Filled only by setPresenter, so every method below needs that call to have happened first.
     */
    private lateinit var presenter: ChooseGoodsPresenter
    private lateinit var cateLayoutManager: LinearLayoutManager
    /**
     * Reveal center and radius in toolbar pixels; they stay 0 until the first showSearchPanel
     * computes them.
     */
    private var revealCenterX: Int = 0
    private var revealCenterY: Int = 0
    private var revealRadius: Int = 0
    /**
     * True on Lollipop and later, where ViewAnimationUtils.createCircularReveal exists; otherwise
     * the panels just switch visibility with no animation.
     */
    private var canReveal: Boolean = false
    private var singleChoice = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_goods)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        initToolBar("商品选择", findViewById(R.id.tl_choose_goods))
        findViewById<Toolbar>(R.id.tl_choose_goods).setNavigationOnClickListener {
            // A cancelled result is set before leaving, so the caller gets no selection from the
            // navigation button.
            setResult(Activity.RESULT_CANCELED)
            onBackPressed()
        }
        singleChoice = intent.getBooleanExtra("singleChoice", false)
        // The new presenter is not stored here; the presenter field is set only in setPresenter,
        // so the calls below depend on this constructor having called it.
        ChooseGoodsPresenter(this)
        // In single mode the confirm button is removed, and enableSingleMode runs before the
        // checked goods are handed over and before subscribe.
        if (singleChoice) {
            findViewById<RelativeLayout>(R.id.rl_choose_goods_add).visibility = View.GONE
            presenter.enableSingleMode()
        }
        // When the extra is missing, null is passed on to the presenter.
        presenter.addCheckedGoods(intent.getSerializableExtra("key:checked:goods") as ArrayList<GoodsManageEntity>?)
        presenter.subscribe()
        findViewById<RelativeLayout>(R.id.rl_choose_goods_add).setOnClickListener(this)
        // Fires on the IME search action or a hardware Enter key press (key down only). A blank key
        // only shows a toast.
        // The old search is reset before the new query so results start fresh. The listener always
        // returns true, so every editor action is consumed.
        findViewById<EditText>(R.id.et_choose_goods_search).setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
                    && event.action == KeyEvent.ACTION_DOWN) {
                val key = findViewById<EditText>(R.id.et_choose_goods_search).text.toString()
                if (!key.isBlank()) {
                    (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(findViewById<EditText>(R.id.et_choose_goods_search).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    presenter.resetSearch()
                    presenter.search(key)
                } else {
                    ToastUtil.showToast(applicationContext, "请输入搜索内容")
                }
            }
            true
        }
        findViewById<ImageView>(R.id.iv_choose_goods_back_search).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_choose_goods_search_bg).setOnClickListener(this)
        canReveal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    /**
     * Reads the toolbar's laid-out size, so it runs lazily from showSearchPanel rather than
     * onCreate, where views still measure 0. The center is the toolbar's vertical middle, 28 dp in
     * from its right edge. The radius is the distance from there to a point half a toolbar width
     * away. Example: width 1080, top 0, bottom 168, dp2px giving 84: X = 996, Y = 84, radius =
     * sqrt(996² + 540²) ≈ 1132.
     */
    private fun computeRevealPositions() {
        if (canReveal) {
            revealCenterY = (findViewById<Toolbar>(R.id.tl_choose_goods).top + findViewById<Toolbar>(R.id.tl_choose_goods).bottom) / 2
            revealCenterX = findViewById<Toolbar>(R.id.tl_choose_goods).width - DensityUtil.dp2px(applicationContext, 28f)
            revealRadius = Math.sqrt((revealCenterX * revealCenterX + (findViewById<Toolbar>(R.id.tl_choose_goods).width / 2) * (findViewById<Toolbar>(R.id.tl_choose_goods).width / 2)).toDouble()).toInt()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_choose_goods, menu)
        // Returning false leaves the click to the normal menu item handling as well.
        menu?.findItem(R.id.menu_choose_goods_search)?.setOnMenuItemClickListener {
            showSearchPanel()
            false
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Keeps the reveal geometry from being computed again after the panel first opens.
     */
    private var revealPositionsSet: Boolean = false

    private fun showSearchPanel() {
        if (!revealPositionsSet) {
            computeRevealPositions()
            revealPositionsSet = true
        }
        // Runs when either the panel or the mask is not yet visible, so a half-shown state is
        // completed.
        if (findViewById<LinearLayout>(R.id.rl_choose_goods_search).visibility != View.VISIBLE || findViewById<FrameLayout>(R.id.fl_choose_goods_search_bg).visibility != View.VISIBLE) {
            if (canReveal) {
                // The clip grows from radius 0 to revealRadius around the point near the search
                // icon.
                val anim = ViewAnimationUtils.createCircularReveal(findViewById<LinearLayout>(R.id.rl_choose_goods_search), revealCenterX, revealCenterY, 0F, revealRadius.toFloat())
                anim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                        // Made visible only as the animation starts, so the panel does not flash
                        // at full size before the clip applies.
                        findViewById<LinearLayout>(R.id.rl_choose_goods_search).visibility = View.VISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }
                })
                anim.duration = 300L
                anim.start()
                // The mask fades from alpha 0 to 155 over the same 300 ms as the reveal, giving a
                // translucent grey behind the panel.
                val alphaAnim = ValueAnimator.ofInt(0, 155)
                alphaAnim.addUpdateListener {
                    val alpha = it.animatedValue as Int
                    findViewById<FrameLayout>(R.id.fl_choose_goods_search_bg).setBackgroundColor(Color.argb(alpha, 88, 88, 88))
                }
                alphaAnim.duration = 300L
                alphaAnim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                        findViewById<FrameLayout>(R.id.fl_choose_goods_search_bg).visibility = View.VISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }
                })
                alphaAnim.start()
            } else {
                findViewById<LinearLayout>(R.id.rl_choose_goods_search).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_choose_goods_search_bg).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Swaps the grey mask color for opaque white; the next show or hide animation writes the grey
     * color over it again.
     */
    override fun resetSearchMask() {
        findViewById<FrameLayout>(R.id.fl_choose_goods_search_bg).setBackgroundColor(Color.WHITE)
    }

    /**
     * Resets the presenter's search and empties the input before animating, so the panel reopens
     * empty.
     */
    private fun hideSearchPanel() {
        // Skips only when both views are already INVISIBLE.
        if (findViewById<LinearLayout>(R.id.rl_choose_goods_search).visibility != View.INVISIBLE || findViewById<FrameLayout>(R.id.fl_choose_goods_search_bg).visibility != View.INVISIBLE) {
            presenter.resetSearch()
            findViewById<EditText>(R.id.et_choose_goods_search).setText("")
            if (canReveal) {
                // Shrinks the clip from revealRadius back to 0 around the same center used to open
                // it.
                val anim = ViewAnimationUtils.createCircularReveal(findViewById<LinearLayout>(R.id.rl_choose_goods_search), revealCenterX, revealCenterY, revealRadius.toFloat(), 0F)
                anim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        // The panel ends INVISIBLE, keeping its layout space, while the mask below
                        // ends GONE.
                        findViewById<LinearLayout>(R.id.rl_choose_goods_search).visibility = View.INVISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }
                })
                anim.duration = 300L
                anim.start()
                // The mask fades back from alpha 155 to 0 alongside the shrinking clip.
                val alphaAnim = ValueAnimator.ofInt(155, 0)
                alphaAnim.addUpdateListener {
                    val alpha = it.animatedValue as Int
                    findViewById<FrameLayout>(R.id.fl_choose_goods_search_bg).setBackgroundColor(Color.argb(alpha, 88, 88, 88))
                }
                alphaAnim.duration = 300L
                alphaAnim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        findViewById<FrameLayout>(R.id.fl_choose_goods_search_bg).visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }
                })
                alphaAnim.start()
            } else {
                findViewById<LinearLayout>(R.id.rl_choose_goods_search).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_choose_goods_search_bg).visibility = View.GONE
            }
        }
    }

    /**
     * Drives the spinner inside the search panel, which is separate from the page-wide progress
     * shown by setLoading.
     */
    override fun setSearchLoading(refreshing: Boolean) {
        findViewById<ProgressBar>(R.id.pb_choose_goods_search_loading).visibility = if (refreshing) View.VISIBLE else View.GONE
    }

    /**
     * The add button confirms the checked goods; tapping the grey mask or the back arrow closes
     * search.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_choose_goods_add -> {
                presenter.confirmChecked()
            }
            R.id.fl_choose_goods_search_bg, R.id.iv_choose_goods_back_search -> {
                hideSearchPanel()
            }
        }
    }

    /**
     * Stores the layout manager in cateLayoutManager, which scrollToCate reads, so this must run
     * before any scrollToCate call.
     */
    override fun setupCateList(list: List<CateEntity>, actionListener: GoodsActionListener): CateAdapter {
        val cateAdapter = CateAdapter(applicationContext, list, actionListener)
        findViewById<RecyclerView>(R.id.rv_choose_goods_cate).adapter = cateAdapter
        cateLayoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rv_choose_goods_cate).layoutManager = cateLayoutManager
        return cateAdapter
    }

    /**
     * Shows the goods two per row; the wrapper adapter gets this activity as its load-more
     * listener, which leads to loadNextGoodsPage.
     */
    override fun setupGoodsList(list: List<GoodsManageEntity>, selectListener: ChooseGoodsContract.GoodsSelectListener): RefreshWrapperAdapter<GoodsAdapter> {
        val goodsAdapter = GoodsAdapter(applicationContext, list, selectListener)
        val goodsLayoutManager = GridLayoutManager(applicationContext, 2, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_choose_goods_cate_goods).layoutManager = goodsLayoutManager
        val wrapperAdapter = RefreshWrapperAdapter(goodsAdapter, findViewById<RecyclerView>(R.id.rv_choose_goods_cate_goods), this, applicationContext)
        findViewById<RecyclerView>(R.id.rv_choose_goods_cate_goods).adapter = wrapperAdapter
        findViewById<RecyclerView>(R.id.rv_choose_goods_cate_goods).addItemDecoration(SpacingItemDecoration(applicationContext, 1f))
        return wrapperAdapter
    }

    /**
     * Search results use a single column and an anonymous listener that pages through
     * loadNextSearchPage.
     */
    override fun setupSearchList(list: List<GoodsManageEntity>, selectListener: ChooseGoodsContract.GoodsSelectListener): RefreshWrapperAdapter<SearchGoodsAdapter> {
        val adapter = SearchGoodsAdapter(applicationContext, list, selectListener)
        findViewById<RecyclerView>(R.id.rv_choose_goods_search_goods).layoutManager = LinearLayoutManager(applicationContext)
        val wrapperAdapter = RefreshWrapperAdapter(adapter, findViewById<RecyclerView>(R.id.rv_choose_goods_search_goods), object : RefreshWrapperAdapter.LoadMoreListener {
            override fun requestLoadMore() {
                presenter.loadNextSearchPage()
            }
        }, applicationContext)
        findViewById<RecyclerView>(R.id.rv_choose_goods_search_goods).adapter = wrapperAdapter
        return wrapperAdapter
    }

    /**
     * smoothScrollToPosition only brings the item into view. If the item is already laid out, the
     * extra scroll by its top offset lines it up with the list's top: a top of 240 px scrolls by
     * 240. If it is not laid out, only the first scroll happens.
     */
    override fun scrollToCate(position: Int) {
        findViewById<RecyclerView>(R.id.rv_choose_goods_cate).smoothScrollToPosition(position)
        val view = cateLayoutManager.findViewByPosition(position)
        if (view != null) {
            findViewById<RecyclerView>(R.id.rv_choose_goods_cate).smoothScrollBy(0, view.top)
        }
    }

    override fun setLoading(refreshing: Boolean) {
        // Hands off to BaseActivity's page progress indicator.
        showProgressBar(refreshing)
    }

    override fun setNoDataVisible(visible: Boolean) {
        findViewById<RelativeLayout>(R.id.rl_cate_goods_no_data).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * After the base retry, the categories are loaded again.
     */
    override fun retry() {
        super.retry()
        presenter.loadCates()
    }

    /**
     * Halts any fling in progress, then jumps without animation to the first goods item.
     */
    override fun scrollGoodsToTop() {
        if (findViewById<RecyclerView>(R.id.rv_choose_goods_cate_goods).scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            findViewById<RecyclerView>(R.id.rv_choose_goods_cate_goods).stopScroll()
        }
        findViewById<RecyclerView>(R.id.rv_choose_goods_cate_goods).scrollToPosition(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the presenter's subscription when the activity is destroyed.
        presenter.unsubscribe()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key closes search only while both the panel and the mask are VISIBLE, and is
        // then consumed. In any other state it falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<LinearLayout>(R.id.rl_choose_goods_search).visibility == View.VISIBLE && findViewById<FrameLayout>(R.id.fl_choose_goods_search_bg).visibility == View.VISIBLE) {
            hideSearchPanel()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
