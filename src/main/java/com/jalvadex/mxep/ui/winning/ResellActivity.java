/*
 * Lets the user resell a won order and collect the payout, either at a discount they choose or by
 * direct resale at the platform discount. The price, thumbnail, name, order id and platform
 * discount come from the intent extras. A text watcher on the discount field recalculates the
 * payout shown as goods_price × discount × 0.1. The sale-type dialog switches between custom and
 * direct resale and locks the field for direct resale. Confirming asks once more, then submit
 * validates the form and posts rewardByResale; on success the screen returns result code 101 and
 * closes.
 */
package com.jalvadex.mxep.ui.winning;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.OrderApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 转卖变现
 * */
public class ResellActivity extends BaseActivity {

    @BindView(R.id.sdv_img)
    SimpleDraweeView sdvImg;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_sale_type)
    TextView tvSaleType;
    @BindView(R.id.tv_original_price)
    TextView tvOriginalPrice;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.et_discount)
    EditText etDiscount;
    @BindView(R.id.tv_platform)
    TextView tvPlatform;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_realname)
    EditText etRealname;
    @BindView(R.id.et_amount)
    TextView etAmount;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    /**
     * Labels for the sale-type dialog; position i corresponds to sale_type i + 1.
     */
    private String[] saleTypes = new String[]{"自定义转卖","直接转卖"};
    /**
     * Single payout platform label, shown in tvPlatform.
     */
    private String[] platforms = new String[]{"支付宝"};

    /**
     * Sent to the server unchanged; nothing in this screen changes it.
     */
    private int platform = 1;
    /**
     * 1-based: 1 is custom resale and 2 is direct resale, matching saleTypes[sale_type - 1].
     */
    private int sale_type = 1;

    private double goods_price;
    private String thumb;
    private String goods_name;
    private int order_id;

    /**
     * Discount on a 0–10 scale, used when the intent has no "platform_discount" extra; the 0.1
     * factor in the payout turns it into a fraction of the price.
     */
    private double platform_discount = 7.5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resell);
        ButterKnife.bind(this);
        setTitle(R.string.resell_realized);

        // Keeps the keyboard hidden when the screen opens, even though the discount field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent = getIntent();
        platform_discount = intent.getDoubleExtra("platform_discount",platform_discount);
        // Stays 0 if the "goods_price" extra is missing, which makes every computed payout 0.
        goods_price = intent.getDoubleExtra("goods_price",goods_price);
        thumb = intent.getStringExtra("thumb");

        goods_name = intent.getStringExtra("goods_name");
        order_id = intent.getIntExtra("order_id", order_id);
        // These formatted values are overwritten right away: initView sets tvPrice to the plain
        // number, and the discount watcher in initLinstener then sets both fields from the
        // discount.
        tvPrice.setText(String.format(getResources().getString(R.string.format_cny),goods_price));
        etAmount.setText(String.format(getResources().getString(R.string.format_cny),goods_price));
        // initView must run before initLinstener, so the payout computed by the watcher is the
        // value that stays on screen.
        initView();

        initLinstener();
    }

    private void initView() {
        sdvImg.setImageURI(Uri.parse(thumb));
        tvName.setText(goods_name);
        // sale_type starts at 1, so the custom-resale label is shown first.
        tvSaleType.setText(saleTypes[sale_type-1]);
        tvOriginalPrice.setText(String.valueOf(goods_price));
        tvPrice.setText(String.valueOf(goods_price));
        tvPlatform.setText(platforms[0]);
    }

    private void initLinstener() {
        etDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the field is emptied, or holds only a point, the last shown price stays
                // unchanged.
                if (editable.toString().length()>0 && !".".equals(editable.toString().trim())){
                    double price = Double.parseDouble(editable.toString().trim());
                    // The payout is the plain String.valueOf of the double, inserted into
                    // format_cny_str; with goods_price 200 and discount 9 it is 200 × 9 × 0.1 =
                    // 180.0.
                    String payPrice = String.valueOf(goods_price*price*0.1);
                    tvPrice.setText(String.format(getResources().getString(R.string.format_cny_str),payPrice));
                    etAmount.setText(String.format(getResources().getString(R.string.format_cny_str),payPrice));
                }
            }
        });

        // The text is set after the watcher is attached, so the watcher fills in the initial
        // payout at the platform discount. With goods_price 100 and 7.5: 100 × 7.5 × 0.1 = 75.0.
        etDiscount.setText(String.valueOf(platform_discount));
    }

    @OnClick({R.id.btn_confirm,R.id.layout_sale_type,R.id.iv_title_back})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.layout_sale_type:
                saleTypeDialog();
                break;
            case R.id.btn_confirm:
                // Resale goes ahead only through the positive button; cancel just closes the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("确认转卖么？");
                builder.setPositiveButton(getResources().getString(R.string.confirm),(dialogInterface, i) -> {
                    // submit runs before the dialog closes, so any validation toast appears while
                    // the confirmation is closing.
                    submit();
                    dialogInterface.dismiss();
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel),(dialogInterface, i)-> dialogInterface.dismiss());

                AlertDialog dialog = builder.create();
                dialog.show();
                break;
        }
    }

    private void saleTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择出售方式");
        // The current sale type is pre-checked, using its 0-based index sale_type - 1.
        builder.setSingleChoiceItems(saleTypes, sale_type - 1, (dialogInterface, i) -> {
            sale_type = i+1;
            tvSaleType.setText(saleTypes[sale_type-1]);
            // Index 1 is direct resale, which fixes the discount at the platform discount and locks
            // the field. Switching back to custom unlocks the field but keeps its current value.
            if (i == 1){
                etDiscount.setText(String.valueOf(platform_discount));
                etDiscount.setEnabled(false);
            }else{
                etDiscount.setEnabled(true);
            }
            dialogInterface.dismiss();
        });
        // Cancel leaves sale_type and the discount field unchanged.
        builder.setNegativeButton("取消",(dialogInterface, i)-> {dialogInterface.dismiss();});
        builder.show();
    }

    private void submit(){

        String account = etAccount.getText().toString().trim();
        double discount;
        // A blank discount, or only a point, counts as 0, so the first check below shows "please
        // enter a discount" instead of a range error.
        if(StringUtils.isBlank(etDiscount.getText().toString()) || ".".equals(etDiscount.getText().toString().trim())){
            discount = 0;
        }else{
            // Double.parseDouble ignores leading and trailing whitespace, so the untrimmed text
            // parses the same as the trimmed text.
            discount = Double.parseDouble(etDiscount.getText().toString());
        }
        String realname = etRealname.getText().toString().trim();

        // Only the first failing check shows a toast, in this order: discount missing or ≤ 0,
        // discount ≥ 10 (10 itself is rejected, 9.5 passes), empty account, empty real name.
        if (discount <= 0 ){
            ToastUtils.getInstance().show("请输入折扣系数！");
        }else if (discount <= 0 || discount >= 10){
            ToastUtils.getInstance().show("折扣系数取值0-10之间！");
        }else if (StringUtils.isBlank(account)){
            ToastUtils.getInstance().show("请输入收款账号！");
        }else if (StringUtils.isBlank(realname)){
            ToastUtils.getInstance().show("请输入收款信息！");
        }else{
            // Sends the order id, payout account, discount, platform code, real name and sale type
            // in this order; only the discount value goes to the server, not the computed payout.
            RetrofitUtils.getInstance().create(OrderApi.class).rewardByResale(order_id, account, discount, platform, realname, sale_type)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // onStart runs when subscribe is called, here on the main thread from
                            // the dialog button, so the progress dialog appears before the request
                            // starts.
                            ProgressDialogUtils.show(ResellActivity.this);
                        }

                        @Override
                        public void onCompleted() {
                            ProgressDialogUtils.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request only closes the progress dialog; the form stays
                            // filled so the user can confirm again.
                            ProgressDialogUtils.dismiss();
                        }

                        @Override
                        public void onNext(ApiModel apiModel) {

                            // err_code 0 means success: result code 101 tells the calling screen
                            // that the resale went through. Any other code shows the server's
                            // err_msg and keeps the screen open.
                            if (apiModel.getErr_code() == 0){
                                setResult(101);
                                finish();
                            }else{
                                ToastUtils.getInstance().show(apiModel.getErr_msg());
                            }
                        }
                    });
        }
    }
}
