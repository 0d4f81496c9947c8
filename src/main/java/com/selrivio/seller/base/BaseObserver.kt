/*
 * Base RxJava observer for server calls that reply with a BaseEntity envelope. onSubscribe
 * registers the subscription and may show a progress indicator. onNext passes the payload on only
 * when the code is 200 and otherwise toasts the server message. onError turns failures into
 * toasts, and an HTTP 401 posts a logout event. onComplete and onError both call onFinish, which
 * hides the progress indicator.
 */
package com.selrivio.seller.base

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.google.gson.Gson
import com.selrivio.seller.entity.event.EventLogOut
import com.selrivio.seller.util.ToastUtil
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

abstract class BaseObserver<H> @JvmOverloads constructor(private val mContext: Context, private val mCompositeDisposable: CompositeDisposable? = null,
                                           private val mLoadingMessage: String? = null) : Observer<BaseEntity<H>> {
    override fun onSubscribe(d: Disposable) {
        // The optional container lets its owner dispose all pending calls together.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.add(d)
        }
        // onFinish hides the progress indicator only for an Activity, matching this check.
        if (mContext is Activity && !TextUtils.isEmpty(mLoadingMessage)) {
            ToastUtil.showProgress(mContext, mLoadingMessage)
        }
    }

    override fun onError(e: Throwable?) {
        e?.printStackTrace()
        // Runs before any toast, so the progress indicator is hidden on failure too.
        onFinish()
        if (e is HttpException) {
            try {
                // 401: post a logout event
                if (e.code() == 401) {
                    EventBus.getDefault().post(EventLogOut())
                } else {
                    val gson = Gson()
                    // An empty error body shows nothing; otherwise only its message field is
                    // toasted.
                    val errorBody = e.response().errorBody()?.string()
                    if (!errorBody.isNullOrEmpty()) {
                        val baseEntity: BaseEntity<*> = gson.fromJson(errorBody, BaseEntity::class.java)
                        ToastUtil.showToast(mContext, baseEntity.message)
                    }
                }
            } catch (e1: Exception) {
                // Catches a failed body read or malformed JSON and shows that exception's message
                // instead.
                e1.printStackTrace()
                ToastUtil.showToast(mContext, e1.message)
            }

        } else if (e is ConnectException) {
            ToastUtil.showToast(mContext, "网络中断，请检查您的网络")
        } else if (e is UnknownHostException) {
            ToastUtil.showToast(mContext, "连接服务器失败，请重试")
        } else if (e is SocketTimeoutException) {
            ToastUtil.showToast(mContext, "连接超时")
        } else {
            ToastUtil.showToast(mContext, e?.message)
        }
    }

    override fun onComplete() {
        onFinish()
    }

    override fun onNext(value: BaseEntity<H>) {
        // A code of 500, for example, shows value.message and skips onNextCorrect.
        if (value.code != 200) {
            ToastUtil.showToast(mContext, value.message)
            return
        }
        onNextCorrect(value.data)
    }

    abstract fun onNextCorrect(data: H)

    /**
     * Overrides should call super so the progress indicator still gets hidden.
     */
    open fun onFinish() {
        if (mContext is Activity) {
            ToastUtil.hideProgress(mContext)
        }
    }

}
