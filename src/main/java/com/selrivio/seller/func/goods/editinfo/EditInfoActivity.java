/*
 * Lets the user pick a cover picture. Tapping the cover view opens GetPictureActivity for a
 * result, and the image URI that comes back is shown in the same view. initViews must run after
 * setContentView so that its lookups find this layout's views.
 */
package com.selrivio.seller.func.goods.editinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseActivity;
import com.selrivio.seller.func.common.GetPictureActivity;

public class EditInfoActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private SimpleDraweeView coverImage;
    private Button scanButton;
    /**
     * Sent with the picture request and checked in onActivityResult, so a result from any other
     * request is ignored.
     */
    private final int requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sdv_edit_info:
                // Asks the picker for a picture with cropping turned off. The answer arrives in
                // onActivityResult under requestCode.
                startActivityForResult(new Intent(EditInfoActivity.this, GetPictureActivity.class).putExtra("need:crop", false), requestCode);
                break;
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.tl_edit_info);
        coverImage = findViewById(R.id.sdv_edit_info);
        coverImage.setOnClickListener(this);
        scanButton = findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this request changes the cover, so a cancelled pick leaves
        // the old image in place.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            coverImage.setImageURI(data.getData());
        }
    }
}
