/*
 * Runs a seller form for creating a promotion: the user picks a type (codes 1 to 5, as the comment
 * on promotionType lists), a start and end time, a goods scope, and type-specific rules entered
 * through dialogs, and submit validates all of it and hands the fields to the presenter. Each rule
 * dialog writes its result into fields such as firstRule, couponRule or giftCount and echoes it
 * into the tv_prom_add_rule label. Changing the type runs resetRuleViews and resetState, so no
 * rules from an earlier type survive. The label of tv_prom_add_goods doubles as state that decides
 * what tapping it does. Chooser activities are started by request code, and onActivityResult
 * writes their results back into the shared selection lists.
 */
package com.selrivio.seller.func.prommanage.add

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.entity.CateEntity
import com.selrivio.seller.entity.GoodsManageEntity
import com.selrivio.seller.func.prommanage.ChooseCategory.ChooseCategoryActivity
import com.selrivio.seller.func.prommanage.add.jsonhelper.CouponBean
import com.selrivio.seller.func.prommanage.add.jsonhelper.DiscountBean
import com.selrivio.seller.func.prommanage.add.jsonhelper.NewConsumerBean
import com.selrivio.seller.func.prommanage.add.jsonhelper.ReduceBean
import com.selrivio.seller.func.prommanage.add.jsonhelper.SendBean
import com.selrivio.seller.func.prommanage.choosegoods.ChooseGoodsActivity
import com.selrivio.seller.func.statistics.DatePickerHelper
import com.selrivio.seller.util.CommonUtil
import com.selrivio.seller.util.Logger
import com.selrivio.seller.util.ToastUtil

/**
 * Serves as the view for the presenter, as the click listener for the form rows, and as the
 * SelectListener passed to both adapters, which report taps on selected items back through
 * onGoodsSelected and onCateSelected.
 */
class AddPromotionActivity : BaseActivity(), AddPromotionContract.SelectListener,
        AddPromotionContract.AddPromotionViewContract {

    /**
     * True when the whole shop is in scope; it lets submit pass with both selection lists empty,
     * and type 5 forces it on.
     */
    private var allGoods = false

    /**
     * Guards submit against double taps; it stays true from a valid submit until onSubmitFinished.
     */
    private var submitting = false

    /**
     * Set while a removal's delayed full refresh is pending; while it is set, further taps on
     * selected items are ignored.
     */
    private var pendingRemove = false

    /**
     * Assigned only through bindPresenter; it must be set before onCreate calls subscribe, or the
     * lateinit access throws.
     */
    private lateinit var presenter: AddPromotionPresenter

    /**
     * Null until the user picks "by category" in the goods mode dialog, so every notify call on it
     * is null-safe.
     */
    private var categoryAdapter: CateAdapter? = null

    /**
     * Null until goods mode is chosen or a single goods result arrives; onActivityResult creates
     * it lazily in the single-goods case.
     */
    private var goodsAdapter: GoodsAdapter? = null

    /**
     * Tiers for type 3, filled strictly in the order first, second, third by addReduceTier; each
     * later tier must beat the one before it in both amounts.
     */
    private var secondRule: ReduceRule? = null
    private var firstRule: ReduceRule? = null

    private var thirdRule: ReduceRule? = null

    /**
     * Gift goods picked through the single-choice chooser; submit requires it for type 2 and sends
     * its productCode as the gift's goodsName.
     */
    private var sendGoods: GoodsManageEntity? = null

    /**
     * For type 4, full holds the usage threshold and reduction the coupon's face value;
     * showCouponDialog keeps it only when reduction is below full.
     */
    private var couponRule: ReduceRule? = null

    /**
     * For type 5; showNewConsumerDialog sets it only when full is strictly above reduction.
     */
    private var newConsumerRule: ReduceRule? = null

    /**
     * Shared by the new-customer, reduce and coupon dialogs when the reduction does not stay below
     * the threshold.
     */
    private val errorMessage = "优惠金额必须小于使用条件"

    /**
     * -1 means not chosen yet, and submit refuses while it is -1; pickEndTime also needs it set
     * first.
     */
    private var startTime: Long = -1

    /**
     * -1 means not chosen; the first start pick fills it with a default one week later.
     */
    private var endTime: Long = -1

    /**
     * Formatted copies of the two times, used only for display.
     */
    private var startTimeText = ""
    private var endTimeText = ""

    /**
     * These lists are shared by reference with the adapters and sent to the choosers as extras;
     * results are written back in place with clear and addAll, so each adapter keeps showing the
     * same list object.
     */
    private val selectedCategories = ArrayList<CateEntity>()
    private val selectedGoods = ArrayList<GoodsManageEntity>()

    /**
     * Four codes let onActivityResult tell the choosers apart; the send-goods and single-goods
     * requests open the same single-choice chooser and read the same result key, so only the code
     * distinguishes them.
     */
    private val categoryRequestCode = 1
    private val goodsRequestCode = 2
    private val sendGoodsRequestCode = 3
    private val singleGoodsRequestCode = 4

    /**
     * Threshold piece count for count-based gifts; -1 means no rule entered yet.
     */
    private var fullCount = -1

    /**
     * Number of gift items; -1 means unset, and submit checks it in both send modes.
     */
    private var giftCount = -1

    /**
     * Threshold amount for money-based gifts; -1.0 means unset.
     */
    private var fullMoney = -1.0

    /**
     * In the submitted SendBean this mode becomes type 1, while sendByCountType becomes type 2.
     */
    private val sendByMoneyType = 77

    private val sendByCountType = 88

    // 77-满金额送  88-满数量送
    private var sendType = -1

    // 1-折扣  2-满赠  3-满减  4-优惠券  5-新客立减
    private var promotionType = -1

    override fun setPresenter(presenter: AddPromotionContract.AddPromotionPresenterContract) {
        // Only an AddPromotionPresenter is accepted; anything else throws ClassCastException in
        // bindPresenter.
        bindPresenter(presenter)
    }

    /**
     * setContentView has to come first, because every later findViewById call depends on the
     * inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_promotion)
        // Pans the window instead of resizing it when the keyboard opens over the form's inputs.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        initToolBar("添加活动", findViewById<Toolbar>(R.id.tl_add_promotion))
        //关联presenter
        AddPromotionPresenter(this, applicationContext)
        // The constructed presenter isn't stored here, so this call depends on setPresenter having
        // already filled the lateinit field.
        this.presenter.subscribe()

        // All of these rows route to onClick, which branches on the view id.
        findViewById<TextView>(R.id.tv_prom_add_type).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_prom_add_start_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_prom_add_end_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_prom_add_goods).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_prom_add_rule).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_prom_other_rule).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_prom_add_send_goods).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_prom_add).setOnClickListener(this)

        // The discount rate typed here for type 1 gets the two-decimal filter; applyPromotionType
        // applies it again when type 1 is chosen.
        val ruleEt = findViewById<EditText>(R.id.et_prom_add_rule)
        ruleEt.applyDecimalFilter()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_prom_add_type -> showPromotionTypeDialog()
            R.id.tv_prom_add_start_time -> pickStartTime()
            R.id.tv_prom_add_end_time -> pickEndTime()
            R.id.tv_prom_add_goods -> handleGoodsClick()
            // The action depends on the current type. Type 1 has no branch here, because its
            // discount rate is typed directly into et_prom_add_rule.
            R.id.tv_prom_add_rule -> {
                when (promotionType) {
                //从未选择活动类型，快点选择哦
                    -1 -> ToastUtil.showToast(applicationContext, "请先选择活动类型")

                //满送满赠规则
                    2 -> showSendDialog()
                //设置满减规则
                    3 -> {
                        // Once three tiers exist, tapping the rule row does nothing; until then it
                        // opens the same dialog as the "other rule" row.
                        if (thirdRule == null) {
                            //修改规则，继续添加
                            showReduceDialog()
                        }
                    }
                //满优惠券减规则
                    4 -> showCouponDialog()
                //新客立减规则
                    5 -> {
                        showNewConsumerDialog()
                    }
                }
            }
        //可以添加三级阶梯
            R.id.tv_add_prom_other_rule -> showReduceDialog()
        //赠送商品
            R.id.tv_prom_add_send_goods -> startActivityForResult(
                    Intent(this, ChooseGoodsActivity::class.java)
                            .putExtra("singleChoice", true), sendGoodsRequestCode)
            // This row submits the whole form.
            R.id.rl_prom_add -> submit()
        }
    }

    /**
     * Sets the type-5 rule. Both inputs accept decimals only, and the threshold must exceed the
     * reduction: for example, 50 and 10 is stored and shown, while 10 and 10 is rejected with
     * errorMessage.
     */
    private fun showNewConsumerDialog() {
        val v = View.inflate(applicationContext, R.layout.layout_dialog_add_promotion_new_consumer, null)
        val full = v.findViewById<EditText>(R.id.et_add_prom_dialog_full).apply { applyDecimalFilter() }
        val reduce = v.findViewById<EditText>(R.id.et_add_prom_dialog_cut).apply { applyDecimalFilter() }
        AlertDialog.Builder(this)
                .setTitle("设置规则")
                .setPositiveButton("确定") { d, _ ->
                    val full = full.text.toString().toDoubleOrNull()
                    val reduce = reduce.text.toString().toDoubleOrNull()

                    if (full != null && reduce != null) {

                        if (full <= reduce) {
                            showToast(errorMessage)
                            return@setPositiveButton
                        }

                        // Replaces any earlier rule; there is only ever one new-customer tier.
                        newConsumerRule = ReduceRule().apply {
                            this.full = full
                            this.reduction = reduce
                        }
                        //更新UI，一级阶梯
                        findViewById<TextView>(R.id.tv_prom_add_rule)
                                .text = "新客满${newConsumerRule?.full}减${newConsumerRule?.reduction}元"
                        d.dismiss()
                    } else {
                        showToast("请输入满减金额")
                    }
                }
                .setNegativeButton("取消", NewConsumerCancelListener)
                .setView(v)
                .create()
                .show()
    }

    /**
     * Checks the fields in a fixed order and stops at the first problem with a toast: type, name,
     * start, end, goods scope, warning count, and then the type-specific rule, which is turned
     * into contentJson.
     */
    private fun submit() {
        // Blocks a second submit while one is in flight. Each validation exit clears the flag, and
        // onSubmitFinished clears it after the presenter reports back.
        if (submitting) return
        submitting = true

        //活动类型
        if (promotionType == -1) {
            showToast("请选择活动类型")
            submitting = false
            return
        }
        //活动名称
        val name = findViewById<EditText>(R.id.et_prom_add_name).text.toString()
        if (name.isBlank()) {
            showToast("请输入活动名称")
            submitting = false
            return
        }
        if (startTime == -1L) {
            showToast("请选择活动开始时间")
            submitting = false
            return
        }
        if (endTime == -1L) {
            showToast("请选择活动结束时间")
            submitting = false
            return
        }

        //活动关联商品
        if (selectedCategories.isEmpty() && selectedGoods.isEmpty() && !allGoods) {
            showToast("请选择活动商品")
            submitting = false
            return
        }
        //商品销量预警数量
        val warnCount = findViewById<EditText>(R.id.et_prom_add_warn_count)
                .text.toString().toIntOrNull()
        if (warnCount == null) {
            showToast("请输入正确的商品销量预警数量")
            submitting = false
            return
        }
        if (warnCount < 1) {
            showToast("请输入正确的商品销量预警数量")
            submitting = false
            return
        }

        val rule: Double
        // promotionType can only be 1 to 5 here, since it is set only from the dialog labels and
        // -1 was rejected above, so exactly one branch runs.
        var contentJson = ""
        when (promotionType) {
        //打折
            1 -> {
                //折扣
                rule = findViewById<EditText>(R.id.et_prom_add_rule).text.toString().toDoubleOrNull() ?: run {
                    showToast("请输入折扣率")
                    submitting = false
                    return
                }
                // The rate must lie strictly between 0 and 1: 0.8 passes, while 0 and 1 are both
                // rejected.
                if (rule >= 1 || rule <= 0) {
                    showToast("请输入0~1直接的折扣率")
                    submitting = false
                    return
                }
                val discount = DiscountBean()
                discount.discount = rule
                contentJson = CommonUtil.toJson(discount)
            }

        //满赠
            2 -> {
                // Type 2 needs a gift item in both send modes.
                if (sendGoods == null) {
                    showToast("请选择要赠送的商品")
                    submitting = false
                    return
                }

                //是否填写规则
                if (sendType == sendByCountType) {
                    if (giftCount == -1 || fullCount == -1) {
                        showToast("请设置活动规则")
                        submitting = false
                        return
                    }
                } else if (sendType == sendByMoneyType) {
                    if (giftCount == -1 || fullMoney == -1.0) {
                        showToast("请设置活动规则")
                        submitting = false
                        return
                    }
                }

                val send = SendBean()
                send.type = if (sendType == sendByCountType) 2 else 1
                // giftCount goes into goodsType, and only the field for the chosen mode is filled:
                // count for count mode, price for money mode. The other field keeps the bean's
                // default.
                val content = SendBean.SendContent().apply {
                    this.goodsType = giftCount
                    if (sendType == sendByCountType) {
                        this.count = fullCount
                    } else {
                        this.price = fullMoney
                    }
                    this.goodsName = sendGoods?.productCode
                }
                send.content = content
                contentJson = CommonUtil.toJson(send)
            }
        //满减
            3 -> {
                //阶梯规则
                if (firstRule == null) {
                    showToast("请至少添加一个满减规则")
                    submitting = false
                    return
                }
                val list = ArrayList<ReduceBean>()
                val one = ReduceBean().apply {
                    this.full = this@AddPromotionActivity.firstRule!!.full
                    this.reduction = this@AddPromotionActivity.firstRule!!.reduction
                }
                list.add(one)

                // The second and third beans are added only when their tier exists, so the list
                // never holds empty entries.
                val two = ReduceBean()
                if (secondRule != null) {
                    two.apply {
                        this.full = this@AddPromotionActivity.secondRule!!.full
                        this.reduction = this@AddPromotionActivity.secondRule!!.reduction
                    }
                    list.add(two)
                }

                val three = ReduceBean()
                if (thirdRule != null) {
                    three.apply {
                        this.full = this@AddPromotionActivity.thirdRule!!.full
                        this.reduction = this@AddPromotionActivity.thirdRule!!.reduction
                    }
                    list.add(three)
                }

                contentJson = CommonUtil.toJson(list)
            }
            4 -> {
                // Type 4 needs a coupon rule and an integer coupon count of at least 1.
                if (couponRule == null) {
                    showToast("请设置优惠券规则")
                    submitting = false
                    return
                }
                val couponCount = findViewById<EditText>(R.id.et_prom_add_coupon_count)
                        .text.toString().toIntOrNull() ?: run {
                    showToast("请输入优惠券数量")
                    submitting = false
                    return
                }
                if (couponCount < 1) {
                    showToast("优惠券数量不能小于1")
                    submitting = false
                    return
                }
                val coupon = CouponBean()
                // canReceive is always sent as 1 from this screen.
                coupon.canReceive = 1
                coupon.count = couponCount
                val content = CouponBean.CouponContent()
                // threshold comes from the rule's full amount and amount from its reduction, so a
                // coupon worth 20 usable from 100 sends threshold 100 and amount 20.
                val threshold = couponRule?.full!!
                val amount = couponRule?.reduction!!
                content.threshold = threshold
                content.amount = amount
                if (threshold < amount) {
                    showToast("优惠券规则不合法，可用条件")
                    return
                }
                coupon.content = content
                contentJson = CommonUtil.toJson(coupon)
            }
            5 -> {
                // Type 5 sends the single new-customer tier as its own bean.
                if (newConsumerRule == null) {
                    showToast("请设置规则")
                    submitting = false
                    return
                }
                val consumerBean = NewConsumerBean()
                newConsumerRule!!.apply {
                    consumerBean.reduction = this.reduction
                    consumerBean.full = this.full
                }
                contentJson = CommonUtil.toJson(consumerBean)
            }
        }

        //活动描述信息
        val describe = findViewById<EditText>(R.id.et_prom_add_desc).text.toString()

        Logger.log("content：\n $contentJson ")

        // The lists are passed as they are; submitting stays true until onSubmitFinished is
        // called.
        presenter.submitPromotion(name, promotionType, startTime, endTime, warnCount, describe, contentJson,
                selectedGoods, selectedCategories)
    }

    /**
     * The same layout serves both send modes. Count mode hides the money input, and money mode
     * hides the count input. Only the pair matching sendType is read: "3 pieces, gift 1" stores
     * fullCount 3 and giftCount 1. The dialog closes even after an invalid-input toast.
     */
    private fun showSendDialog() {
        val v = View.inflate(applicationContext, R.layout.layout_dialog_add_promotion_send, null)
        val full = v.findViewById<EditText>(R.id.et_add_prom_dialog_full)
        val give = v.findViewById<EditText>(R.id.et_add_prom_dialog_cut)
        val moneyEt = v.findViewById<EditText>(R.id.et_add_prom_dialog_full_money)
        val moneyTv = v.findViewById<TextView>(R.id.tv_dialog_promotion_send)
        // Only the money input gets the decimal filter; counts are parsed as integers, so "1.5" is
        // rejected as invalid.
        moneyEt.applyDecimalFilter()

        //按数量送时隐藏金额输入框，按金额送时隐藏数量输入框
        if (sendType == sendByCountType) {
            moneyEt.visibility = View.GONE
            moneyTv.text = "件  送"
        } else {
            full.visibility = View.GONE
            moneyTv.text = "元  送"
        }
        AlertDialog.Builder(this)
                .setView(v)
                .setPositiveButton("确定") { d, _ ->
                    val fullCount = full.text.toString().toIntOrNull()
                    val sendCount = give.text.toString().toIntOrNull()

                    val fullMoney = moneyEt.text.toString().toDoubleOrNull()

                    if (sendType == sendByCountType) {
                        if (fullCount == null || sendCount == null) {
                            ToastUtil.showToast(applicationContext, "请输入正确的数值")
                        } else {
                            this@AddPromotionActivity.fullCount = fullCount
                            this@AddPromotionActivity.giftCount = sendCount
                            findViewById<TextView>(R.id.tv_prom_add_rule).text = "满$fullCount" + " 件送$giftCount" + " 件"
                        }
                    } else {
                        if (fullMoney == null || sendCount == null) {
                            ToastUtil.showToast(applicationContext, "请输入正确的数值")
                        } else {
                            this@AddPromotionActivity.fullMoney = fullMoney
                            this@AddPromotionActivity.giftCount = sendCount
                            findViewById<TextView>(R.id.tv_prom_add_rule).text = "满$fullMoney" + " 元送$giftCount" + " 件"
                        }
                    }
                    d.dismiss()
                    // Hides the keyboard left open by the dialog's inputs.
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Any view's token in this window will do.
                    imm.hideSoftInputFromWindow(findViewById<TextView>(R.id.tv_prom_add_end_time).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                .setNegativeButton("取消", SendCancelListener)
                .create()
                .show()
    }

    /**
     * Collects one reduce tier and passes it to addReduceTier. The threshold must be at least 1,
     * and under type 3 it must also exceed the reduction. Rejected input only shows a toast, and
     * the dialog closes in every case.
     */
    private fun showReduceDialog() {
        val v = View.inflate(applicationContext, R.layout.layout_dialog_add_promotion_reduce, null)
        val full = v.findViewById<EditText>(R.id.et_add_prom_dialog_full)
                .apply { applyDecimalFilter() }
        val reduce = v.findViewById<EditText>(R.id.et_add_prom_dialog_cut)
                .apply { applyDecimalFilter() }
        AlertDialog.Builder(this)
                .setView(v)
                .setPositiveButton("确定") { d, _ ->
                    val fullMoney = full.text.toString().toDoubleOrNull()
                    val reduceMoney = reduce.text.toString().toDoubleOrNull()
                    if (reduceMoney == null || fullMoney == null) {
                        ToastUtil.showToast(applicationContext, "请输入正确的金额")
                    } else {

                        if (fullMoney  < 1) {
                            showToast("满金额不能小于1")
                        } else if (promotionType == 3 && fullMoney <= reduceMoney) {
                            //满减规则
                            showToast(errorMessage)
                        } else {
                            val rule = ReduceRule().apply {
                                this.full = fullMoney
                                reduction = reduceMoney
                            }
                            addReduceTier(rule)
                        }
                    }

                    d.dismiss()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(findViewById<TextView>(R.id.tv_prom_add_end_time).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                .setNegativeButton("取消", ReduceCancelListener)
                .create()
                .show()
    }

    /**
     * Stores the single coupon rule and shows it as its face value and usage threshold; a new
     * entry replaces the earlier one.
     */
    private fun showCouponDialog() {
        val v = View.inflate(applicationContext, R.layout.layout_dialog_add_promotion_coupon, null)
        val full = v.findViewById<EditText>(R.id.et_add_prom_dialog_full)
                .apply { applyDecimalFilter() }
        val reduce = v.findViewById<EditText>(R.id.et_add_prom_dialog_cut)
                .apply { applyDecimalFilter() }
        AlertDialog.Builder(this)
                .setView(v)
                .setPositiveButton("确定") { d, _ ->
                    val fullMoney = full.text.toString().toDoubleOrNull()
                    val reduceMoney = reduce.text.toString().toDoubleOrNull()

                    if (reduceMoney == null || fullMoney == null) {
                        ToastUtil.showToast(applicationContext, "请输入正确的金额")
                    } else {

                        // A face value equal to or above the threshold is refused, for example 20
                        // against 20.
                        if (reduceMoney >= fullMoney) {
                            showToast(errorMessage)
                            return@setPositiveButton
                        }

                        couponRule = ReduceRule().apply {
                            this.full = fullMoney
                            reduction = reduceMoney
                        }
                        //修改Rule[优惠券规则]
                        findViewById<TextView>(R.id.tv_prom_add_rule)
                                .text = "面值${couponRule?.reduction}元，满${couponRule?.full}元可用"

                    }
                    d.dismiss()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(findViewById<TextView>(R.id.tv_prom_add_end_time).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                .setNegativeButton("取消", CouponCancelListener)
                .create()
                .show()
    }

    /**
     * 添加新的满减阶梯，最多三级，新阶梯必须大于上级阶梯
     */
    private fun addReduceTier(tier: ReduceRule) {

        // Compares the new tier against the latest existing one, the second tier if set and
        // otherwise the first. comparison is null only when no tier exists, and that case falls to
        // the last branch, which never reads it. Example: with first (100, 10), a new (200, 30)
        // compares as -1 and becomes the second tier, while (200, 5) compares as 0 and is
        // rejected.
        val comparison = secondRule?.compareTo(tier) ?: firstRule?.compareTo(tier)

        //只能添加三级阶梯
        when {
            // Adding the third tier hides the "other rule" row, so no fourth tier can be entered.
            secondRule != null -> if (comparison!! < 0) {
                thirdRule = tier
                ToastUtil.showToast(applicationContext, "添加第三级阶梯成功")
                findViewById<TextView>(R.id.tv_prom_add_rule)
                        .text = "${findViewById<TextView>(R.id.tv_prom_add_rule).text}, 满${thirdRule!!.full}元减${thirdRule!!.reduction}"

                //隐藏添加规则TextView
                findViewById<TextView>(R.id.tv_add_prom_other_rule).visibility = View.GONE
            } else {
                ToastUtil.showToast(applicationContext, "新阶梯不能小于上级阶梯")
            }
            // The second tier is appended to the label text, so the label lists every tier.
            firstRule != null -> if (comparison!! < 0) {
                secondRule = tier
                ToastUtil.showToast(applicationContext, "添加第二级阶梯成功")
                findViewById<TextView>(R.id.tv_prom_add_rule)
                        .text = "${findViewById<TextView>(R.id.tv_prom_add_rule).text}, 满${secondRule!!.full}元减${secondRule!!.reduction}"
            } else {
                ToastUtil.showToast(applicationContext, "新阶梯不能小于上级阶梯")
            }
            // The first tier replaces the label's prompt and reveals the row for adding further
            // tiers.
            firstRule == null -> {
                firstRule = tier
                findViewById<TextView>(R.id.tv_prom_add_rule)
                        .text = "满${firstRule!!.full}元减${firstRule!!.reduction}"
                findViewById<TextView>(R.id.tv_add_prom_other_rule).visibility = View.VISIBLE
            }

        }


    }

    //绑定Presenter
    fun bindPresenter(presenter: AddPromotionContract.AddPromotionPresenterContract) {
        // Throws ClassCastException for any presenter that isn't an AddPromotionPresenter.
        this.presenter = presenter as AddPromotionPresenter
    }

    /**
     * The labels are listed in a different order from their codes, so the chosen label is mapped
     * back through promotionTypeCode. Pressing OK with nothing picked only closes the dialog.
     */
    private fun showPromotionTypeDialog() {
        val typeArray = arrayOf("满减", "满送满赠", "折扣", "优惠券", "新客立减")
        var position = -1
        AlertDialog.Builder(this)
                .setSingleChoiceItems(typeArray, -1) { _, which ->
                    position = which
                }
                .setNegativeButton("取消", PromotionTypeCancelListener)
                .setPositiveButton("确定") { d, _ ->
                    if (position != -1)
                        applyPromotionType(typeArray[position])
                    d.dismiss()
                }
                .create()
                .show()
    }

    /**
     * Position 0 means count mode and 1 means money mode. Pressing OK with nothing picked only
     * closes the dialog and leaves the type unchanged, so type 2 does not take effect.
     */
    private fun showSendTypeDialog() {
        var position = -1
        val array = arrayOf("满数量送", "满金额送")
        AlertDialog.Builder(this)
                .setSingleChoiceItems(array, -1) { _, which ->
                    position = which
                }
                .setNegativeButton("取消", SendTypeCancelListener)
                .setPositiveButton("确定") { d, _ ->
                    d.dismiss()
                    if (position == 0) {
                        applySendType(sendByCountType)
                    } else if (position == 1) {
                        applySendType(sendByMoneyType)
                    }
                }.create()
                .show()
    }

    /**
     * The resets must come before sendType is assigned, because resetState sets sendType back to
     * -1.
     */
    private fun applySendType(sendType: Int) {
        //重置状态
        resetRuleViews()

        resetState()

        //设置赠送类型
        this.sendType = sendType
        findViewById<TextView>(R.id.tv_prom_add_type).text = "满送满赠"
        promotionType = 2
        findViewById<LinearLayout>(R.id.ll_add_prom_send_goods).visibility = View.VISIBLE
        findViewById<View>(R.id.view_tv_prom_add_send_goods).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_prom_add_rule).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_prom_add_rule).text = "点击添加满送规则"

        // In count mode the goods label becomes the text handleGoodsClick maps to the single goods
        // chooser. Money mode keeps the default label from resetRuleViews, which opens the goods
        // mode dialog.
        if (sendType == sendByCountType) {
            findViewById<TextView>(R.id.tv_prom_add_goods).text = "选择活动商品"
            this.sendType = sendByCountType
        } else {
            this.sendType = sendByMoneyType
        }
    }

    /**
     * Choosing the current type again does nothing, except for types 2 and 5, which always rerun.
     * Type 2 reopens the send type dialog, and only that dialog's confirmation applies it. The
     * other types set the label and code, clear all earlier state, and then show their own input
     * rows.
     */
    private fun applyPromotionType(s: String) {
        if (promotionType != promotionTypeCode(s) || promotionType == 5 || promotionType == 2) {
            if (promotionTypeCode(s) == 2) { // send type
                showSendTypeDialog()
            } else {
                findViewById<TextView>(R.id.tv_prom_add_type).text = s
                promotionType = promotionTypeCode(s)

                resetRuleViews()

                resetState()
                when (promotionType) {
                //折扣规则
                    1 -> {
                        // Type 1 uses a direct input instead of a rule dialog.
                        findViewById<EditText>(R.id.et_prom_add_rule).apply {
                            visibility = View.VISIBLE
                            hint = "请输入折扣率,0-1之间，0.8表示8折"
                            applyDecimalFilter()
                        }
                    }
                //满减规则
                    3 -> {
                        findViewById<TextView>(R.id.tv_prom_add_rule).apply {
                            visibility = View.VISIBLE
                            text = "点击添加满减规则"
                        }
                    }
                //优惠券
                    4 -> {
                        findViewById<TextView>(R.id.tv_prom_add_rule).apply {
                            visibility = View.VISIBLE
                            text = "点击设置优惠券规则"
                        }
                        // Type 4 also shows the coupon-count row that submit reads.
                        findViewById<LinearLayout>(R.id.ll_prom_add_coupon_count).visibility = View.VISIBLE
                        findViewById<View>(R.id.view_prom_add_coupon_count).visibility = View.VISIBLE

                    }
                    // Type 5 fixes the scope to the whole shop; handleGoodsClick then refuses to
                    // change it while the type is 5.
                    5 -> {
                        findViewById<TextView>(R.id.tv_prom_add_goods).text = "本店所有商品适用"
                        allGoods = true
                        findViewById<TextView>(R.id.tv_prom_add_rule).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_prom_add_rule).text = "点击设置新客立减规则"
                    }
                }
            }
        }
    }

    /**
     * Hides every row tied to a type and restores the default goods and gift labels; the default
     * goods label sends the next goods tap to the mode dialog.
     */
    private fun resetRuleViews() {
        findViewById<LinearLayout>(R.id.ll_prom_add_coupon_count).visibility = View.GONE
        findViewById<View>(R.id.view_prom_add_coupon_count).visibility = View.GONE

        findViewById<View>(R.id.view_tv_prom_add_send_goods).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_add_prom_send_goods).visibility = View.GONE

        findViewById<EditText>(R.id.et_prom_add_rule).visibility = View.GONE
        findViewById<TextView>(R.id.tv_prom_add_rule).visibility = View.GONE
        findViewById<TextView>(R.id.tv_add_prom_other_rule).visibility = View.GONE

        findViewById<TextView>(R.id.tv_prom_add_goods).text = "选择添加方式"
        findViewById<TextView>(R.id.tv_prom_add_send_goods).text = "点击选择赠送商品"
    }

    /**
     * Clears every rule value and selection. The lists are emptied in place and the adapters
     * notified, so the displayed chips disappear too.
     */
    private fun resetState() {
        firstRule = null
        thirdRule = null
        secondRule = null
        fullCount = -1
        giftCount = -1
        fullMoney = -1.0
        sendGoods = null
        couponRule = null
        allGoods = false
        sendType = -1
        selectedGoods.clear()
        selectedCategories.clear()
        newConsumerRule = null
        goodsAdapter?.notifyDataSetChanged()
        categoryAdapter?.notifyDataSetChanged()
    }

    /**
     * Created while the activity is constructed, so it posts to the main thread; it runs only the
     * delayed refreshes after removals.
     */
    private val handler = Handler()

    /**
     * Maps the labels from showPromotionTypeDialog to the codes listed on promotionType; any other
     * text maps to -1.
     */
    private fun promotionTypeCode(s: String): Int {
        return when (s) {
            "折扣" -> 1
            "满减" -> 3
            "优惠券" -> 4
            "新客立减" -> 5
            "满送满赠" -> 2
            else -> -1
        }
    }

    /**
     * A start at or after an existing end is rejected. The first accepted start also sets a
     * default end: 3600000 × 24 × 7 − 2000 = 604798000 ms after the start. Later start changes
     * leave a chosen end where it is.
     */
    private fun pickStartTime() {
        DatePickerHelper(this, object : DatePickerHelper.DatePickerCallback {
            override fun onCancel() {
                //do nothing
            }

            override fun onConfirm(data: String, time: Long) {
                if (endTime != -1L && time >= endTime) {
                    ToastUtil.showToast(applicationContext, "开始时间不能大于结束时间")
                    return
                }
                startTime = time
                startTimeText = CommonUtil.formatTime(startTime)

                findViewById<TextView>(R.id.tv_prom_add_start_time).text = startTimeText

                if (endTime == -1L) {
                    endTime = startTime + 3600_000L * 24 * 7 - 2000
                    endTimeText = CommonUtil.formatTime(endTime)

                    findViewById<TextView>(R.id.tv_prom_add_end_time).text = endTimeText
                }

                Logger.log("开始： $startTime 结束： $endTime")

            }
        }, 1).show()
    }

    /**
     * Re-enables submit once the presenter has finished with a request.
     */
    override fun onSubmitFinished() {
        submitting = false
    }


    /**
     * The end can only be chosen after the start, so the check below always has a start to compare
     * against.
     */
    private fun pickEndTime() {
        if (startTime == -1L) {
            ToastUtil.showToast(this, "请先选择开始时间")
            return
        }
        DatePickerHelper(this, object : DatePickerHelper.DatePickerCallback {
            override fun onCancel() {
                //do nothing
            }

            override fun onConfirm(data: String, time: Long) {
                // The end must be strictly after the start, as pickStartTime requires.
                if (time <= startTime) {
                    ToastUtil.showToast(applicationContext, "开始时间不能大于结束时间")
                    return
                }
                endTimeText = CommonUtil.formatTime(time)

                endTime = time

                findViewById<TextView>(R.id.tv_prom_add_end_time).text = endTimeText
            }
        }, 2).show()
    }

    //处理商品选择事件
    private fun handleGoodsClick() {

        // Branches on the label's current text, which showGoodsModeDialog, applySendType,
        // applyPromotionType and resetRuleViews set. Any other text, including the default from
        // resetRuleViews, opens the mode dialog.
        when (findViewById<TextView>(R.id.tv_prom_add_goods).text) {
        //选择活动类型
            "请先选择活动类型" -> showToast("请先选择活动类型")
            //重新选择商品
            "选择活动商品" -> startSingleGoodsChoose()
        //继续选择商品
            "添加活动商品" -> {
                startGoodsChoose()
            }
        //继续选择
            "添加活动分类" -> {
                startCategoryChoose()
            }
        //商品选择方式 可重新选
            "本店所有商品适用" -> {
                // The whole-shop label under type 5 cannot be changed; under other types it
                // reopens the mode dialog.
                if (promotionType == 5) {
                    ToastUtil.showToast(applicationContext, "新客立减活动必须全店通用哦")
                } else {
                    showGoodsModeDialog()
                }
            }
            else ->
                showGoodsModeDialog()
        }
    }

    /**
     * 让用户选择方式
     */
    private fun showGoodsModeDialog() {
        // Picking an option closes the dialog right away. Goods or category mode rebuilds its
        // adapter on the shared RecyclerView and opens the chooser. Whole shop empties both lists.
        val options = arrayOf("按商品选择", "按分类选择", "本店所有商品适用")
        AlertDialog.Builder(this)
                .setSingleChoiceItems(options, -1) { d, index ->
                    when (index) {
                        0 -> {
                            // After this, taps on the goods row go straight to the multi-select
                            // goods chooser.
                            findViewById<TextView>(R.id.tv_prom_add_goods).text = "添加活动商品"
                            // reset adapter
                            initGoodsList()

                            allGoods = false
                            startGoodsChoose()
                        }
                        1 -> {
                            findViewById<TextView>(R.id.tv_prom_add_goods).text = "添加活动分类"
                            allGoods = false
                            initCategoryList()
                            startCategoryChoose()
                        }
                        2 -> {
                            allGoods = true
                            findViewById<TextView>(R.id.tv_prom_add_goods).text = "本店所有商品适用"
                            if (selectedGoods.isNotEmpty()) {
                                selectedGoods.clear()
                                goodsAdapter?.notifyDataSetChanged()
                            }
                            if (selectedCategories.isNotEmpty()) {
                                selectedCategories.clear()
                                categoryAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                    d.dismiss()
                }
                .create()
                .show()
    }


    /**
     * Sends the current selection so the chooser can show it as checked; the result replaces the
     * whole list.
     */
    private fun startGoodsChoose() {
        startActivityForResult(Intent(this, ChooseGoodsActivity::class.java)
                .putExtra("key:checked:goods", selectedGoods), this.goodsRequestCode)
    }

    /**
     * 选择单个商品
     */
    private fun startSingleGoodsChoose() {
        // Single choice starts from nothing, and its result replaces the selection with one item.
        startActivityForResult(Intent(this, ChooseGoodsActivity::class.java)
                .putExtra("singleChoice", true), this.singleGoodsRequestCode)
    }

    private fun startCategoryChoose() {
        startActivityForResult(Intent(this, ChooseCategoryActivity::class.java)
                .putExtra("key:checked:category", selectedCategories), this.categoryRequestCode)
    }

    /**
     * Lays the categories out in two rows that scroll sideways, since spanCount counts rows for a
     * horizontal grid.
     */
    private fun initCategoryList() {
        categoryAdapter = CateAdapter(applicationContext, selectedCategories, this)
        findViewById<RecyclerView>(R.id.rv_prom_add).adapter = categoryAdapter
        findViewById<RecyclerView>(R.id.rv_prom_add).layoutManager = GridLayoutManager(applicationContext, 2, GridLayoutManager.HORIZONTAL, false)
    }

    /**
     * Goods scroll in a single horizontal row.
     */
    private fun initGoodsList() {
        goodsAdapter = GoodsAdapter(applicationContext, selectedGoods, this)
        findViewById<RecyclerView>(R.id.rv_prom_add).adapter = goodsAdapter
        findViewById<RecyclerView>(R.id.rv_prom_add).layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled choosers leave every selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            //选择分类回调
            if (requestCode == this.categoryRequestCode) {
                // The list is emptied before the result is copied in, so an accepted result fully
                // replaces the earlier selection.
                selectedCategories.clear()
                val result = data?.getSerializableExtra("key:checked:category")!! as ArrayList<CateEntity>?
                if (result != null) {
                    selectedCategories.addAll(result)
                    categoryAdapter?.notifyDataSetChanged()
                } else {
                    ToastUtil.showToast(applicationContext, "获取数据失败，请重试")
                }
            }
            //选择商品回调
            else if (requestCode == this.goodsRequestCode) {
                selectedGoods.clear()
                val result = data?.getSerializableExtra("key:checked:goods")!! as ArrayList<GoodsManageEntity>?
                Logger.log("Result message: $result")
                if (result != null) {
                    selectedGoods.addAll(result)
                    goodsAdapter?.notifyDataSetChanged()
                } else {
                    ToastUtil.showToast(applicationContext, "获取数据失败，请重试")
                }
            }
            //选择单个商品回调
            else if (requestCode == this.singleGoodsRequestCode) {
                // The selection becomes exactly this one item. Count mode never runs
                // initGoodsList, so the adapter is created here the first time.
                val result = data?.getSerializableExtra("key:checked:single:goods")!!
                        as GoodsManageEntity?
                if (result != null) {
                    selectedGoods.clear()
                    selectedGoods.add(result)
                    if (goodsAdapter == null) {
                        initGoodsList()
                    } else {
                        goodsAdapter?.notifyDataSetChanged()
                    }
                }
            }
            //选择赠送的单个商品回调
            else if (requestCode == this.sendGoodsRequestCode) {
                // The gift item is kept apart from the scope selection, and its name replaces the
                // gift row's prompt.
                val result = data?.getSerializableExtra("key:checked:single:goods")!!
                        as GoodsManageEntity
                sendGoods = result
                findViewById<TextView>(R.id.tv_prom_add_send_goods).text = sendGoods?.name
            }
        }
    }

    /**
     * Removes a tapped selected item and animates its removal at the adapter's position. The full
     * refresh 500 ms later rebinds the remaining positions, and taps in between are ignored
     * because pendingRemove is set.
     */
    override fun onGoodsSelected(goods: GoodsManageEntity, position: Int) {
        if (!pendingRemove && selectedGoods.contains(goods)) {
            selectedGoods.remove(goods)
            goodsAdapter?.notifyItemRemoved(position)

            pendingRemove = true
            handler.postDelayed({
                // Skips the refresh if the activity has already been destroyed while the callback
                // was waiting.
                if (!isDestroyed) {
                    pendingRemove = false
                    goodsAdapter?.notifyDataSetChanged()
                }
            }, 500)

        }
    }

    /**
     * The same removal sequence as onGoodsSelected, applied to categories.
     */
    override fun onCateSelected(cate: CateEntity, position: Int) {
        if (!pendingRemove && selectedCategories.contains(cate)) {
            selectedCategories.remove(cate)
            categoryAdapter?.notifyItemRemoved(position)

            pendingRemove = true
            handler.postDelayed({
                if (!isDestroyed) {
                    pendingRemove = false
                    categoryAdapter?.notifyDataSetChanged()
                }
            }, 500)

        }
    }

    /**
     * 只能输入小数
     */
    private fun EditText.applyDecimalFilter() {
        // Replaces the field's whole filter array, so any filters declared in the layout no longer
        // apply.
        filters = arrayOf<InputFilter>(DecimalInputFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the subscribe call in onCreate.
        presenter.unsubscribe()
    }

    /**
     * One threshold and reduction pair, used by the reduce, coupon and new-customer rules.
     */
    class ReduceRule {
        var full: Double = 0.toDouble()
        var reduction: Double = 0.toDouble()

        /**
         * Orders only by both amounts together: 1 when both are larger, -1 when both are smaller,
         * and 0 otherwise. For example, (100, 10) against (200, 10) gives 0, and addReduceTier
         * treats 0 as not higher.
         */
        operator fun compareTo(other: ReduceRule): Int {
            return if (this.full > other.full && this.reduction > other.reduction) {
                1
            } else if (this.full < other.full && this.reduction < other.reduction) {
                -1
            } else 0
        }
    }


    /**
     * 只能输入小数,最多保留两位小数
     */
    private object DecimalInputFilter : InputFilter {
        /**
         * Returning source accepts the edit, and returning "" drops it. Deletions pass the empty
         * source through unchanged.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            // When the field is empty, a whole insert is accepted if it has no dot, or if it has
            // at most two digits after the dot. "12.345" falls through and is dropped by the
            // length check below.
            if (TextUtils.isEmpty(dest!!.toString())) {
                if (source.toString().contains(".")) {
                    // Trailing empty parts are dropped, so "5." splits into one part and is
                    // accepted.
                    val parts = source.toString().split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (parts.size < 2 || parts[1].length <= 2) {
                        return source
                    }
                } else {
                    return source
                }
            }

            // When the field already has text, only single characters are accepted, which blocks
            // multi-character pastes.
            if (source.length > 1) {
                return ""
            }

            // Inserts stop once the field holds 7 characters.
            if (dest.length > 6) {
                return ""
            }

            if (dest.toString().contains(".")) {
                val parts = dest.toString().split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // 已有两位小数时，不允许在末尾继续输入
                if (parts.size >= 2 && parts[1].length >= 2) {
                    // With two decimals present, inserts at the end or at either of the last two
                    // positions are dropped. For "12.34", positions 5, 4 and 3 are refused, while
                    // positions 0 to 2 still take digits before the dot.
                    if (dstart == dend && dstart == dest.length) {
                        return ""
                    } else if (dstart == dend && dstart == dest.length - 1) {
                        return ""
                    } else if (dstart == dend && dstart == dest.length - 2) {
                        return ""
                    }

                }
            }
            return source
        }

    }

    /**
     * These are stateless singletons that hold no activity reference; this one and the five below
     * only dismiss their dialog and leave all stored rules unchanged.
     */
    private object SendTypeCancelListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, which: Int) {
            d.dismiss()
        }
    }

    private object PromotionTypeCancelListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, which: Int) {
            d.dismiss()
        }
    }

    private object CouponCancelListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, which: Int) {
            d.dismiss()
        }
    }

    private object NewConsumerCancelListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, which: Int) {
            d.dismiss()
        }
    }

    private object ReduceCancelListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, which: Int) {
            d.dismiss()
        }
    }

    private object SendCancelListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, which: Int) {
            d.dismiss()
        }
    }

}
