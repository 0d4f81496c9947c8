/*
 * Shows the seller login screen and hands its input to a LoginPresenter, which does the validation
 * and the network call. onCreate inflates the layout and wires the views. It then builds
 * LoginPresenterImpl, whose constructor calls back into setPresenter, so the field is set before
 * subscribe runs. The screen handles three taps: the login button, the forgotten-password text and
 * the open-store menu item, and the last two only start other screens. onDestroy calls unsubscribe
 * on the same presenter.
 */
package com.selrivio.seller.func.login.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseActivity;
import com.selrivio.seller.func.login.openstore.OpenStoreActivity;
import com.selrivio.seller.func.login.retrievepwd.RetrievePwdActivity;

/**
 * login page
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginContract.LoginView {

    private ImageView logoView;
    private EditText numberEdit;
    private EditText passwordEdit;
    private LinearLayout editLayout;
    private Button loginButton;
    private TextView forgetPwdView;

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        // LoginPresenterImpl's constructor calls this.
        bindPresenter(presenter);
    }

    /**
     * Assigned twice with the same object: first through setPresenter while LoginPresenterImpl is
     * being constructed, then by onCreate with the constructor's result.
     */
    private LoginContract.LoginPresenter presenter;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();

        presenter = new LoginPresenterImpl(this);
        presenter.subscribe();
    }


    private void initViews() {
        toolbar = findViewById(R.id.tl_login);
        logoView = findViewById(R.id.iv_login_logo);
        numberEdit = findViewById(R.id.et_login_number);
        passwordEdit = findViewById(R.id.et_login_password);
        editLayout = findViewById(R.id.login_ll_edit);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        // setSupportActionBar must run before getSupportActionBar, which otherwise returns null,
        // and the title call below would then throw.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("登录");

        forgetPwdView = findViewById(R.id.tv_login_forget_pwd);
        forgetPwdView.setOnClickListener(this);

        // prefill test account when running against a test server
        if ("https://shop.example/apiseller/".contains("ceshi") || "https://shop.example/apiseller/".contains("test")) {
            numberEdit.setText("13800000000");
            passwordEdit.setText("your-password");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_login:
                // The raw text goes through unchecked. The presenter rejects an empty account or a
                // password under six characters with a toast, before any request.
                presenter.login(numberEdit.getText().toString(), passwordEdit.getText().toString());
                break;
            case R.id.tv_login_forget_pwd:
                startActivity(new Intent(this, RetrievePwdActivity.class));
                break;
            default:
                break;
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        menu.findItem(R.id.item_menu_open_store).setOnMenuItemClickListener(item -> {
            startActivity(new Intent(getApplicationContext(), OpenStoreActivity.class));//我要开店
            // Returning false leaves the click unconsumed, so normal options-item handling still
            // runs after the new screen is started.
            return false;
        });
        return super.onCreateOptionsMenu(menu);
    }

    public void bindPresenter(LoginContract.LoginPresenter presenter) {
        this.presenter = presenter;

    }

    @Override
    protected void onDestroy() {
        presenter.unsubscribe();
        super.onDestroy();
    }
}
