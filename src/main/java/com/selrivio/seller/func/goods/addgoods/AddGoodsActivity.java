/*
 * Form for adding a new goods item or editing one in one of four states, chosen by the intent
 * extra key:add:mode, where 5, the default, means add. onCreate binds the views and applies the
 * mode's title, button text and barcode lock. It then builds an AddGoodsPresenter with the
 * intent's id extra and has it load the intent and subscribe. The presenter fills the form back
 * through the AddGoodsView methods and receives scans, picture picks, activity results and the
 * validated submit. A 13-character barcode typed or set in the code field is passed to
 * presenter.onCodeScanned, and onDestroy unsubscribes the presenter.
 */
package com.selrivio.seller.func.goods.addgoods;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseActivity;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.util.ToastUtil;

/**
 * description：添加商品，目前支持添加和编辑两种模式
 */

public class AddGoodsActivity extends BaseActivity implements View.OnClickListener, AddGoodsContract.AddGoodsView {

    private Toolbar toolbar;
    /**
     * Modes 1 to 4 are the edit modes (on sale, waiting for sale, pending review, rejected) and 5
     * is add. showReason reads this field as well.
     */
    private int mode = 5;
    private TextView codeLabel;
    private EditText codeEdit;
    private ImageView scanButton;
    private EditText nameEdit;
    private EditText priceEdit;
    private EditText specEdit;
    private SimpleDraweeView picView;
    private Button submitButton;
    private RelativeLayout loadingLayout;
    private RelativeLayout changePicLayout;
    private TextView reasonText;
    private LinearLayout errorLayout;
    private View reasonDivider;
    private AddGoodsPresenter presenter;
    private CheckBox topCheckBox;

    @Override
    public void setPresenter(AddGoodsContract.Presenter presenter) {
        // This is the only path that sets the presenter field. attachPresenter casts its argument,
        // so any Presenter other than an AddGoodsPresenter throws ClassCastException.
        attachPresenter(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_goods);
        // Must run before showMode, which uses scanButton, submitButton and the action bar
        // prepared in initViews.
        initViews();
        mode = getIntent().getIntExtra("key:add:mode", 5);
        showMode(mode);
        // The result isn't stored. The presenter field is assigned only through setPresenter, so
        // the calls below depend on it having been set while this constructor ran. An intent
        // without an id extra gives -1.
        new AddGoodsPresenter(this, getIntent().getIntExtra("id", -1));
        presenter.setPageType(mode);
        presenter.loadFromIntent(getIntent());
        presenter.subscribe();
    }

    @Override
    public void onClick(View view) {
        // While the loading overlay is visible, every click on submit, scan or picture is ignored.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_add_submit:
                submit();
                break;
            case R.id.iv_add_scan:
                presenter.openScanner();
                break;
            case R.id.rl_add_change_pic:
                presenter.openPicturePicker();
                break;
            default:
                break;
        }
    }

    public void attachPresenter(AddGoodsContract.Presenter addGoodsPresenter) {
        presenter = (AddGoodsPresenter) addGoodsPresenter;
    }

    @Override
    public void showCode(String code) {
        Logger.log("setCode被调用： " + code);
        // A null or empty code leaves the field untouched. Setting the text fires the watcher from
        // initViews, so a 13-character code is also sent to presenter.onCodeScanned unless a check
        // ran in the last 500 ms. The field is then made read-only.
        if (!TextUtils.isEmpty(code)) {
            codeEdit.setText(code);
            setCodeState(false, false);
        }
    }

    @Override
    public void showName(String name) {
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
        }
    }

    @Override
    public void showPrice(double price) {
        // 0 is treated as no price and leaves the field as it is. Otherwise the double's string
        // form is shown, so 12 appears as 12.0.
        if (price != 0) {
            priceEdit.setText(price + "");
        }
    }

    @Override
    public void showSpec(String spec) {
        specEdit.setText(spec);
    }

    @Override
    public void showPicture(Uri uri) {
        picView.setImageURI(uri);
    }

    @Override
    public void showLoading(boolean loading) {
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMode(int mode) {
        // Modes 1 to 4 hide the scanner and lock the barcode, and modes 3 and 4 label the button
        // for submitting for review. Unknown modes change nothing.
        switch (mode) {
            case 1:
                hideScanAndLockCode();
                submitButton.setText("确认修改");
                getSupportActionBar().setTitle("在售商品编辑");
                break;
            case 2:
                hideScanAndLockCode();
                submitButton.setText("确认修改");
                getSupportActionBar().setTitle("待售商品编辑");
                break;
            case 3:
                hideScanAndLockCode();
                submitButton.setText("提交审核");
                getSupportActionBar().setTitle("待审商品编辑");
                break;
            case 4:
                hideScanAndLockCode();
                submitButton.setText("提交审核");
                getSupportActionBar().setTitle("驳回商品修改");
                break;
            case 5:
                // Add mode only shows the scanner; the code field is not locked here.
                scanButton.setVisibility(View.VISIBLE);
                submitButton.setText("确认添加");
                getSupportActionBar().setTitle("添加商品");
                break;
            default:
                break;
        }
    }

    @Override
    public void setTopChecked(boolean checked) {
        topCheckBox.setChecked(checked);
    }

    @Override
    public void setCodeState(boolean editable, boolean clear) {
        // Reverses markReadOnly by restoring dark text, numeric input and a hint asking for a
        // 13-digit barcode.
        if (editable) {
            codeEdit.setTextColor(getResources().getColor(R.color.colorFrontDark));
            codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeEdit.setHint("请输入13位条码");
        } else {
            markReadOnly(codeEdit);
        }
        if (clear) {
            codeEdit.setText("");
        }
    }

    @Override
    public void clearInputs() {
        // Unlocks and empties the barcode along with the other fields. The top checkbox and any
        // reason text are left as they are.
        setCodeState(true, true);
        nameEdit.setText("");
        priceEdit.setText("");
        specEdit.setText("");
        picView.setImageURI("");
    }

    @Override
    public void showReason(String reason) {
        // The rejection reason is shown only in mode 4; in other modes the error area keeps its
        // layout visibility. An empty reason hides the error area together with its divider.
        if (mode != 4) {
            return;
        }
        if (!TextUtils.isEmpty(reason)) {
            errorLayout.setVisibility(View.VISIBLE);
            reasonText.setText(reason);
            reasonDivider.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
            reasonDivider.setVisibility(View.GONE);
        }
    }

    private void hideScanAndLockCode() {
        scanButton.setVisibility(View.GONE);
        markReadOnly(codeEdit);
    }

    private void markReadOnly(EditText text) {
        text.setHint("此信息不可修改");
        // TYPE_NULL gives the field no editable content type; setCodeState(true, …) restores
        // TYPE_CLASS_NUMBER.
        text.setInputType(InputType.TYPE_NULL);
        text.setTextColor(getResources().getColor(R.color.colorFrontGray));
    }

    private void initViews() {
        toolbar = findViewById(R.id.tl_add_goods);
        codeLabel = findViewById(R.id.tv_add_code);
        codeEdit = findViewById(R.id.et_add_code);
        scanButton = findViewById(R.id.iv_add_scan);
        scanButton.setOnClickListener(this);
        nameEdit = findViewById(R.id.et_add_name);
        priceEdit = findViewById(R.id.et_add_online_price);
        specEdit = findViewById(R.id.et_add_spec);
        picView = findViewById(R.id.sdv_add_goods);
        submitButton = findViewById(R.id.btn_add_submit);
        reasonText = findViewById(R.id.tv_add_reason);
        errorLayout = findViewById(R.id.ll_add_error_msg);
        submitButton.setOnClickListener(this);
        initToolBar("添加商品", toolbar);
        loadingLayout = findViewById(R.id.rl_loading);
        changePicLayout = findViewById(R.id.rl_add_change_pic);
        changePicLayout.setOnClickListener(this);
        setPriceFilter(priceEdit);
        reasonDivider = findViewById(R.id.view_add_reason);
        topCheckBox = findViewById(R.id.cb_is_top);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 13位条码输入完成时校验，500ms内不重复触发
                if (System.currentTimeMillis() - lastScanTime >= 500 && editable.toString().length() == 13){
                    lastScanTime = System.currentTimeMillis();
                    Logger.log("验证code");
                    presenter.onCodeScanned(editable.toString());
                }
            }
        });
    }

    private void setPriceFilter(EditText text) {
        // The filter returns the text that replaces source in dest, so returning empty rejects an
        // insertion. Deletions have an empty source, so they are unaffected.
        text.setFilters(new InputFilter[]{(sequence, start, end, dest, dstart, dend) -> {
            Logger.log("source： " + String.valueOf(sequence) + "  dest: " + dest.toString() + " dstart: " + dstart + "  start: " + start +
                    "  dend " + dend + "   end " + end);
            // Into an empty field, text without a dot or with at most two decimals passes whole,
            // for example pasting 12.34. Pasting 12.345 falls through and is rejected below
            // because it is longer than one character.
            if (TextUtils.isEmpty(dest.toString())) {
                if (!sequence.toString().contains(".")) {
                    return sequence;
                }
                String[] ss = sequence.toString().split("\\.");
                if (ss.length < 2) {
                    return sequence;
                }
                if (ss[1].length() <= 2) {
                    return sequence;
                }
            }
            // After that, only single-character insertions are allowed, and none once the field
            // holds more than 6 characters, so typing stops at 7 characters.
            if (sequence.length() > 1) {
                sequence = "";
            } else if (dest.length() > 6) {
                sequence = "";
            } else if (dest.toString().contains(".")) {
                // With two decimals present, an insertion (dstart equal to dend) at the end or at
                // either decimal position is blocked. For 3.14, dstart 2, 3 or 4 is rejected,
                // while inserting at 0 or 1, before the dot, is allowed. A value like 3. splits
                // into one part and skips this check.
                String[] ss = dest.toString().split("\\.");
                if (ss.length >= 2) {
                    if (ss[1].length() >= 2) {
                        if (dstart == dend && dstart == dest.length()) {
                            sequence = "";
                        } else if (dstart == dend && dstart == dest.length() - 1) {
                            sequence = "";
                        } else if (dstart == dend && dstart == dest.length() - 2) {
                            sequence = "";
                        }
                    }
                }
            }
            return sequence;
        }});
    }

    private void submit() {
        // Checks run in the order name, barcode present, barcode length, price, so only the first
        // failure is reported. Code and price are trimmed; name and spec are not.
        String code = codeEdit.getText().toString().trim();
        String spec = specEdit.getText().toString();
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入商品名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(getApplicationContext(), "商品条码不能为空");
            return;
        }
        Logger.log("条码长度： " + code.length());
        // Only 8- or 13-character codes pass; a 12-digit code, for example, is rejected here.
        if (!(code.length() == 8 || code.length() == 13)) {
            ToastUtil.showToast(getApplicationContext(), "商品条码只能为8位或者13位");
            return;
        }
        String price = priceEdit.getText().toString().trim();
        if (!isValidPrice(price)) {
            ToastUtil.showToast(getApplicationContext(), "请输入正确格式的商城价格");
            return;
        }
        if (TextUtils.isEmpty(price)) {
            Toast.makeText(this, "请输入在此平台的价格", Toast.LENGTH_SHORT).show();
            return;
        }
        // The price goes on as the trimmed string, not the parsed double, and spec may be empty.
        presenter.submit(code, name, price, spec, topCheckBox.isChecked());
    }

    /**
     * Time of the last barcode check in milliseconds, which the code watcher uses to skip repeats
     * within 500 ms.
     */
    private long lastScanTime = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code, result code and data intent goes to the presenter unchanged.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the subscribe call in onCreate.
        presenter.unsubscribe();
        super.onDestroy();
    }

    private boolean isValidPrice(String s) {
        try {
            // An unparsable string, including an empty one, returns false silently. A value of 0
            // or less shows its own toast and returns false, after which submit shows the format
            // toast as well.
            double v = Double.valueOf(s);
            if (v > 0) {
                return true;
            }
            ToastUtil.showToast(getApplicationContext(), "价格必须大于0");
        } catch (Exception e) {
        }
        return false;
    }
}
