/*
 * Fetches pages of user statistics and keeps them in one list handed to the view's adapter.
 * subscribe must run after construction: it gets the adapter from the view and then fetches page
 * 1, sorted by money. loadMore advances the page and appends the results. A sort change resets the
 * page to 1, sets loading, cancels requests in flight and fetches again; showUsers then replaces
 * the list with the first result instead of appending. A page shorter than pageSize tells the
 * adapter there is no more data.
 */
package com.selrivio.seller.func.statistics.userdata

import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.api.wechat.StatisticApi
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.UserDataEntity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class UserDataPresenter(view: UserDataContract.View) : UserDataContract.Presenter {
    /**
     * This is true from a sort change until the next successful response, and it makes showUsers
     * replace the list rather than append to it.
     */
    private var loading: Boolean = false
    /**
     * Assigned in subscribe. Calling loadMore or any sort method before subscribe throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: RefreshWrapperAdapter<UserDataAdapter>
    private val view = view
    /**
     * Construction throws ClassCastException for any UserDataContract.View that is not UserDataActivity.
     */
    private val activity: UserDataActivity = view as UserDataActivity
    private val context = activity.applicationContext
    private val userList = arrayListOf<UserDataEntity>()
    private val disposables = CompositeDisposable()

    /**
     * This is both the requested page size and the end-of-data threshold. For example, a page that
     * returns 37 rows means no more pages.
     */
    private val pageSize = 50
    /**
     * The page number starts at 1. loadMore raises it before fetching, and onError lowers it after
     * a failure.
     */
    private var page = 1

    private val sortByMoney = "ORDER_MONEY"
    private val sortByOrderNum = "ORDER_NUM"
    private val sortByClick = "CLICK"
    /**
     * The first fetch is ordered by money, so selecting the money sort does nothing until another
     * sort has been chosen.
     */
    private var currentSort = sortByMoney

    init {
        // Because of this, the view's presenter is already set when the constructor returns.
        view.setPresenter(this)
    }

    override fun subscribe() {
        // The adapter must be assigned before fetching, because every response callback uses it.
        this.adapter = view.showUserList(userList)
        fetchUserData()
    }

    private fun fetchUserData() {
        ApiClient.createSellerApi(StatisticApi::class.java)
                .getMemberStatistics(pageSize, page, currentSort)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object:BaseObserver<List<UserDataEntity>>(context, disposables) {
                    override fun onNextCorrect(data: List<UserDataEntity>) {
                        showUsers(data)
                    }

                    override fun onError(e: Throwable?) {
                        // The next load-more asks for the failed page again. After a failed
                        // load-more the adapter sends another only once updateData has run.
                        page--
                        if (!loading) adapter.updateData()
                        super.onError(e)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Clears the loading indicator once a request has finished.
                        view.setLoading(false)
                    }
                })
    }

    private fun showUsers(data: List<UserDataEntity>) {
        // For example, after a sort change with 100 rows showing, a first response of 50 rows
        // leaves exactly 50.
        if (loading) {
            userList.clear()
            loading = false
        }
        userList.addAll(data)
        adapter.updateData()
        // For example, if page 3 returns 20 rows against a pageSize of 50, the end is marked.
        // Nothing here unmarks it; only resetLoadState in a sort change does.
        if (data.size < pageSize) {
            adapter.setNoMoreData(true)
        }
    }

    override fun unsubscribe() {
        // dispose is final: requests started afterwards are disposed as soon as they are added.
        disposables.dispose()
    }

    fun loadMore() {
        // For example, page 1 becomes 2 and the second page is requested and then appended.
        page++
        fetchUserData()
    }

    /**
     * 按消费金额排序
     */
    fun orderByMoney() {
        // Re-selecting the current sort does nothing. A new sort restarts from page 1, clears
        // the no-more-data state and cancels the requests still in flight.
        if (currentSort != sortByMoney) {
            currentSort = sortByMoney
            page = 1
            adapter.resetLoadState()
            loading = true
            // clear, unlike dispose, cancels the pending requests but leaves the composite usable
            // for the fetch that follows.
            disposables.clear()
            fetchUserData()
        }
    }

    /**
     * 按订单量排序
     */
    fun orderByCount() {
        // This follows the same reset-and-refetch steps as orderByMoney, for the order-count sort.
        if (currentSort != sortByOrderNum) {
            currentSort = sortByOrderNum
            page = 1
            adapter.resetLoadState()
            loading = true
            disposables.clear()
            fetchUserData()
        }
    }

    /**
     * 按浏览量排序
     */
    fun orderByClicks() {
        // This follows the same reset-and-refetch steps as orderByMoney, for the click sort.
        if (currentSort != sortByClick) {
            currentSort = sortByClick
            page = 1
            adapter.resetLoadState()
            loading = true
            disposables.clear()
            fetchUserData()
        }
    }
}
