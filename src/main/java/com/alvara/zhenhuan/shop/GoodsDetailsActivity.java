/*
 * Shows one product's details, loaded by the "id" intent extra, and lets the user add it to the
 * cart or buy it. onCreate binds the views and then calls getGoodsDetail. Its success handler
 * stores the bean and calls updateUI, which fills the banner, texts, prices and web tab. Only then
 * does updateUI wire the tab and buy buttons, so their handlers can rely on the bean being set.
 * The buy buttons open a quantity panel through showBuyView, whose confirm button calls addCar
 * with type 1 (add to cart, then getCars refreshes the badge) or type 2 (open the order preview).
 * The collect and cart buttons send logged-out users to LoginActivity.
 */
package com.alvara.zhenhuan.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.bean.CarBean;
import com.alvara.zhenhuan.bean.GoodsDetailsBean;
import com.alvara.zhenhuan.car.CarActivity;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.order.OrderPreviewActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

/**
 * 商品详情
 */

public class GoodsDetailsActivity extends BaseActivity {

    private ConvenientBanner convenientBanner;
    private TextView activityGoodsDetailsLabel, activityGoodsDetailsTittle, activityGoodsDetailsUnit,
            activityGoodsDetailsStandardTop, activityGoodsDetailsPriceSingle, activityGoodsDetailsPriceComplete;
    private RelativeLayout activityGoodsDetailsDetail, activityGoodsDetailsStandard;
    private View activityGoodsDetailsDetailView;
    private View activityGoodsDetailsStandardView;
    private TextView activityGoodsDetailsDetailTv, activityGoodsDetailsStandardTv;
    private WebView activityGoodsDetailsEvaluateWeb;
    private LinearLayout activityGoodsDetailsCar, activityGoodsDetailsCollect;
    private ImageView activityGoodsDetailsCollectIv;
    private TextView activityGoodsDetailsCarNumber, activityGoodsDetailsAddCar, activityGoodsDetailsBuy;
    private LoadingAlertDialog loadingAlertDialog;

    //购买选择View
    private LinearLayout layoutBuyCountLayout;
    private View layoutBuyCountBlank;
    private ImageView layoutBuyCountSingle, layoutBuyCountComplete,
            layoutBuyCountMinus, layoutBuyCountPlus;
    private TextView layoutBuyCountNum;
    private Button layoutBuyCountSure;
    /**
     * Promotion view, shown by updateUI only when the product's seckill list is non-empty.
     */
    private View activity_goods_details_seckill;

    /**
     * Product id taken from the intent extra "id"; it is sent both to load the details and to
     * toggle the collection.
     */
    private String id;
    /**
     * Set only in the getGoodsDetail success handler; the tab and buy listeners that read it are
     * attached after it is assigned.
     */
    private GoodsDetailsBean goodsDetailsBean;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);

        id = getIntent().getStringExtra("id");

        loadingAlertDialog = new LoadingAlertDialog(this);

        // Both view groups must be bound before getGoodsDetail, because its response handler
        // writes into these fields.
        assignBuyViews();
        assignViews();
        getGoodsDetail();

        initHeader();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("商品详情");
        back.setOnClickListener(view -> finish());
    }

    private void assignViews() {
        activity_goods_details_seckill = findViewById(R.id.activity_goods_details_seckill);
        convenientBanner = findViewById(R.id.convenientBanner);
        activityGoodsDetailsLabel = findViewById(R.id.activity_goods_details_label);
        activityGoodsDetailsTittle = findViewById(R.id.activity_goods_details_tittle);
        activityGoodsDetailsUnit = findViewById(R.id.activity_goods_details_unit);
        activityGoodsDetailsStandardTop = findViewById(R.id.activity_goods_details_standardTop);
        activityGoodsDetailsPriceSingle = findViewById(R.id.activity_goods_details_price_single);
        activityGoodsDetailsPriceComplete = findViewById(R.id.activity_goods_details_price_complete);
        activityGoodsDetailsDetail = findViewById(R.id.activity_goods_details_detail);
        activityGoodsDetailsDetailView = findViewById(R.id.activity_goods_details_detail_view);
        activityGoodsDetailsDetailTv = findViewById(R.id.activity_goods_details_detail_tv);
        activityGoodsDetailsStandard = findViewById(R.id.activity_goods_details_standard);
        activityGoodsDetailsStandardTv = findViewById(R.id.activity_goods_details_standard_tv);
        activityGoodsDetailsStandardView = findViewById(R.id.activity_goods_details_standard_view);
        activityGoodsDetailsEvaluateWeb = findViewById(R.id.activity_goods_details_evaluate_web);
        activityGoodsDetailsCar = findViewById(R.id.activity_goods_details_car);
        activityGoodsDetailsCarNumber = findViewById(R.id.activity_goods_details_car_number);
        activityGoodsDetailsCollect = findViewById(R.id.activity_goods_details_collect);
        activityGoodsDetailsCollectIv = findViewById(R.id.activity_goods_details_collect_iv);
        activityGoodsDetailsAddCar = findViewById(R.id.activity_goods_details_add_car);
        activityGoodsDetailsBuy = findViewById(R.id.activity_goods_details_buy);

        // Collecting needs a logged-in user; without a user bean the login screen opens and no
        // request is sent.
        activityGoodsDetailsCollect.setOnClickListener(view -> {
            if(PublicInfoBean.getUserBean() == null) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                postCollection(id);
            }
        });
        // The cart screen is also gated on login, in the same way as the collect button.
        activityGoodsDetailsCar.setOnClickListener(view -> {
            if(PublicInfoBean.getUserBean() == null) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, CarActivity.class));
            }
        });
    }

    private void assignBuyViews() {
        layoutBuyCountLayout = findViewById(R.id.layout_buy_count_layout);
        layoutBuyCountBlank = findViewById(R.id.layout_buy_count_blank);
        layoutBuyCountSingle = findViewById(R.id.layout_buy_count_single);
        layoutBuyCountComplete = findViewById(R.id.layout_buy_count_complete);
        layoutBuyCountMinus = findViewById(R.id.layout_buy_count_minus);
        layoutBuyCountNum = findViewById(R.id.layout_buy_count_num);
        layoutBuyCountPlus = findViewById(R.id.layout_buy_count_plus);
        layoutBuyCountSure = findViewById(R.id.layout_buy_count_sure);
    }

    private void getGoodsDetail() {
        // The dialog is dismissed on success here, or by dealError on failure, since it is passed
        // in.
        loadingAlertDialog.show();
        AppObservable.bindActivity(this, ApiHttp.http.getGoodsDetail(id, PublicInfoBean.token))
                .subscribe(goodsDetailsBean -> {
                    loadingAlertDialog.dismiss();
                    this.goodsDetailsBean = goodsDetailsBean;
                    updateUI();
                }, throwable -> dealError(throwable, loadingAlertDialog));
    }

    private void updateUI() {
        // The seckill list must be non-null, because its size is read directly.
        if (goodsDetailsBean.getData().getSeckill().size() != 0) {
            activity_goods_details_seckill.setVisibility(View.VISIBLE);
        } else {
            activity_goods_details_seckill.setVisibility(View.GONE);
        }

        // An is_collection of 1 shows the filled collect icon; any other value shows the plain
        // one.
        if (goodsDetailsBean.getData().getIs_collection() == 1) {
            activityGoodsDetailsCollectIv.setImageResource(R.mipmap.icon_collect_o);
        } else {
            activityGoodsDetailsCollectIv.setImageResource(R.mipmap.icon_collect);
        }
        // The banner goes first because it appends the icon to the photos list, which the banner's
        // page label later counts.
        initConvenientBannerChild();
        activityGoodsDetailsTittle.setText(goodsDetailsBean.getData().getTitle());
        activityGoodsDetailsUnit.setText("单位：" + goodsDetailsBean.getData().getUnit());
        activityGoodsDetailsStandardTop.setText("规格：" + goodsDetailsBean.getData().getStandard());
        // The web view starts on the detail tab, which matches the initial isDetail value of true.
        activityGoodsDetailsEvaluateWeb.loadUrl(goodsDetailsBean.getData().getHtml_info());
        // The badge uses the user's count_cart from the cached user bean; no user or a zero count
        // hides it.
        if (PublicInfoBean.getUserBean() == null || PublicInfoBean.getUserBean().getCount_cart() == 0) {
            activityGoodsDetailsCarNumber.setVisibility(View.GONE);
        } else {
            activityGoodsDetailsCarNumber.setVisibility(View.VISIBLE);
            activityGoodsDetailsCarNumber.setText(PublicInfoBean.getUserBean().getCount_cart() + "");
        }
        activityGoodsDetailsDetail.setOnClickListener(detailClick);
        activityGoodsDetailsStandard.setOnClickListener(detailClick);

        // Add-to-cart opens the panel with type 1 and buy-now with type 2; addCar branches on that
        // value after the request succeeds.
        activityGoodsDetailsAddCar.setOnClickListener(view -> {
            showBuyView(goodsDetailsBean.getData(), 1);
        });

        activityGoodsDetailsBuy.setOnClickListener(view -> {
            showBuyView(goodsDetailsBean.getData(), 2);
        });

        // Only 0, 1 or 2 price entries are handled; any other size leaves the labels as they were.
        // For example, a price of 12.5 with unit "box" renders as "￥12.5/box".
        switch (goodsDetailsBean.getData().getExt_price().size()) {
            case 0:
                activityGoodsDetailsPriceComplete.setVisibility(View.INVISIBLE);
                activityGoodsDetailsPriceSingle.setVisibility(View.INVISIBLE);
                break;
            case 1:
                activityGoodsDetailsPriceComplete.setVisibility(View.INVISIBLE);
                activityGoodsDetailsPriceSingle.setVisibility(View.VISIBLE);
                String standard = "￥" + goodsDetailsBean.getData().getExt_price().get(0).getPrice()
                        + "/" + goodsDetailsBean.getData().getExt_price().get(0).getUnit();
                activityGoodsDetailsPriceSingle.setText(standard);
                break;
            case 2:
                activityGoodsDetailsPriceComplete.setVisibility(View.VISIBLE);
                activityGoodsDetailsPriceSingle.setVisibility(View.VISIBLE);
                String standard1 = "￥" + goodsDetailsBean.getData().getExt_price().get(0).getPrice()
                        + "/" + goodsDetailsBean.getData().getExt_price().get(0).getUnit();
                String standard2 = "￥" + goodsDetailsBean.getData().getExt_price().get(1).getPrice()
                        + "/" + goodsDetailsBean.getData().getExt_price().get(1).getUnit();
                activityGoodsDetailsPriceSingle.setText(standard1);
                activityGoodsDetailsPriceComplete.setText(standard2);
        }
    }

    /**
     * True while the detail tab is selected; each tab click handler checks it so that clicking the
     * tab already shown does nothing.
     */
    private boolean isDetail = true;
    /**
     * Switches the web view between html_info and html_parameters. grayed resets both tabs first,
     * then the chosen tab gets its underline view and highlight color.
     */
    View.OnClickListener detailClick = v -> {
        switch (v.getId()) {
            case R.id.activity_goods_details_detail:
                if(!isDetail) {
                    isDetail = true;
                    grayed();
                    activityGoodsDetailsDetailView.setVisibility(View.VISIBLE);
                    activityGoodsDetailsDetailTv.setTextColor(Color.parseColor("#ff353d"));
                    activityGoodsDetailsEvaluateWeb.loadUrl(goodsDetailsBean.getData().getHtml_info());
                }
                break;
            case R.id.activity_goods_details_standard:
                if(isDetail) {
                    isDetail = false;
                    grayed();
                    activityGoodsDetailsStandardView.setVisibility(View.VISIBLE);
                    activityGoodsDetailsStandardTv.setTextColor(Color.parseColor("#ff353d"));
                    activityGoodsDetailsEvaluateWeb.loadUrl(goodsDetailsBean.getData().getHtml_parameters());
                }
                break;
        }
    };

    @Override
    public void onBackPressed() {
        // While the quantity panel is open, Back only closes it instead of leaving the screen.
        if (layoutBuyCountLayout.getVisibility() == View.VISIBLE) {
            layoutBuyCountLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void grayed() {
        activityGoodsDetailsDetailView.setVisibility(View.GONE);
        activityGoodsDetailsDetailTv.setTextColor(Color.parseColor("#4d4d4d"));
        activityGoodsDetailsStandardView.setVisibility(View.GONE);
        activityGoodsDetailsStandardTv.setTextColor(Color.parseColor("#4d4d4d"));
    }

    private void initConvenientBannerChild() {
        // The icon URL is appended in place to the bean's photos list, so the banner shows it as
        // the last page.
        goodsDetailsBean.getData().getPhotos().add(goodsDetailsBean.getData().getIcon());
        convenientBanner.setPages(
                () -> {return new NetworkImageHolderView();}, goodsDetailsBean.getData().getPhotos())
                .setPointViewVisible(false)
                .setOnItemClickListener(position -> {
                });

        // Auto-scrolling is stopped, so pages change only when the user swipes.
        convenientBanner.stopTurning();
    }

    /**
     * Banner page holder: createView makes one ImageView per page, and UpdateUI loads that page's
     * URL into it with Glide.
     */
    public class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String photo) {
            Glide.with(context).load(photo).centerCrop().into(imageView);
            // The page label stays hidden until the first page is bound, then shows the position
            // against the photo count. For example, the first page of 4 photos (3 photos plus the
            // icon) reads "1/4".
            if(activityGoodsDetailsLabel.getVisibility() == View.GONE) {
                activityGoodsDetailsLabel.setVisibility(View.VISIBLE);
            }
            activityGoodsDetailsLabel.setText((position + 1) + "/" + goodsDetailsBean.getData().getPhotos().size());
        }
    }

    public void showBuyView(GoodsDetailsBean.DataBean bean, int type) {
        // Goods without a price entry can't be bought, so the panel stays closed.
        if (bean.getExt_price().size() == 0) return;
        layoutBuyCountLayout.setVisibility(View.VISIBLE);
        // The count and chosen price entry are kept in one-element arrays so the lambdas below can
        // change them. Each call to showBuyView starts again from a quantity of 1 and the first
        // entry.
        int[] count = {1};
        // The first price entry is the default choice; the check above makes sure it exists.
        GoodsDetailsBean.DataBean.ExtPriceBean[] ext = {bean.getExt_price().get(0)};

        // The quantity is shown with the chosen entry's unit; a count of 3 with unit "kg" shows
        // "3kg".
        layoutBuyCountNum.setText(count[0] + ext[0].getUnit());
        // Tapping the blank area outside the panel closes it without sending anything.
        layoutBuyCountBlank.setOnClickListener(view -> layoutBuyCountLayout.setVisibility(View.GONE));
        layoutBuyCountMinus.setOnClickListener(view -> {
            // The quantity never drops below 1; at 1 the minus button only shows a toast.
            if (count[0] == 1) {
                Toast.makeText(this, "商品数量至少为1", Toast.LENGTH_SHORT).show();
            } else {
                count[0] = count[0] - 1;
                layoutBuyCountNum.setText(count[0] + ext[0].getUnit());
            }
        });

        layoutBuyCountPlus.setOnClickListener(view -> {
            count[0] = count[0] + 1;
            layoutBuyCountNum.setText(count[0] + ext[0].getUnit());
        });

        layoutBuyCountSure.setOnClickListener(view -> {
            // All values go to addCar as strings. The type tells addCar what to do on success: 1
            // refreshes the cart, 2 opens the order preview.
            addCar(count[0] + "", type + "", ext[0].getCode(), bean.getId() + "");
        });

        // With one entry only the single option is shown, already selected. With two, tapping an
        // option swaps the two icons' selected states and switches ext[0]. The quantity is kept
        // and shown in the new unit.
        switch(bean.getExt_price().size()) {
            case 1:
                layoutBuyCountComplete.setVisibility(View.GONE);
                layoutBuyCountSingle.setVisibility(View.VISIBLE);
                layoutBuyCountSingle.setImageResource(R.mipmap.btn_goumai_danjian_o);
                break;
            case 2:
                layoutBuyCountComplete.setVisibility(View.VISIBLE);
                layoutBuyCountSingle.setVisibility(View.VISIBLE);
                layoutBuyCountSingle.setImageResource(R.mipmap.btn_goumai_danjian_o);
                layoutBuyCountComplete.setImageResource(R.mipmap.btn_goumai_zhengjian);
                layoutBuyCountSingle.setOnClickListener(view -> {
                    layoutBuyCountSingle.setImageResource(R.mipmap.btn_goumai_danjian_o);
                    layoutBuyCountComplete.setImageResource(R.mipmap.btn_goumai_zhengjian);
                    ext[0] = bean.getExt_price().get(0);
                    layoutBuyCountNum.setText(count[0] + ext[0].getUnit());

                });
                layoutBuyCountComplete.setOnClickListener(view -> {
                    layoutBuyCountSingle.setImageResource(R.mipmap.btn_goumai_danjian);
                    layoutBuyCountComplete.setImageResource(R.mipmap.btn_goumai_zhengjian_o);
                    ext[0] = bean.getExt_price().get(1);
                    layoutBuyCountNum.setText(count[0] + ext[0].getUnit());

                });
                break;
        }

    }

    private void addCar(String number, String type, String code, String id) {
        // No loading dialog is shown here, and errors go through the single-argument dealError.
        AppObservable.bindActivity(this, ApiHttp.http.addCar(PublicInfoBean.token, number, type, code, id))
                .subscribe(addCarBean -> {
                    layoutBuyCountLayout.setVisibility(View.GONE);
                    // On success the panel closes. Type "1" then reloads the cart count; type "2"
                    // opens the order preview with the new cart entry's id as "car_id".
                    if(type.equals("1")) {
                        getCars();
                    } else if(type.equals("2")) {
                        startActivity(new Intent(this, OrderPreviewActivity.class)
                                .putExtra("car_id", addCarBean.getData().getId()+""));
                    }
                }, throwable -> dealError(throwable));
    }

    private void getCars() {
        loadingAlertDialog.show();
        AppObservable.bindActivity(this, ApiHttp.http.getCars(PublicInfoBean.token))
                .subscribe(carsIndexBean -> {
                    loadingAlertDialog.dismiss();
                    // The badge sums the quantities of all cart entries instead of counting
                    // entries. For example, items with numbers 2 and 3 give 5, which is also
                    // stored in PublicInfoBean.CAR_NUMBER for other screens.
                    int allNumber = 0;
                    for(CarBean carBean : carsIndexBean.getData()) {
                        allNumber = allNumber + carBean.getNumber();
                    }
                    PublicInfoBean.CAR_NUMBER = allNumber;
                    activityGoodsDetailsCarNumber.setText(allNumber+"");
                    // Badge may have been hidden while the cart was empty
                    activityGoodsDetailsCarNumber.setVisibility(allNumber != 0 ? View.VISIBLE : View.GONE);
                }, throwable -> dealError(throwable, loadingAlertDialog));
    }

    /**
     * The same request is sent on every tap. The server's returned is_collection decides the icon
     * and toast, so the screen follows the server's state rather than a local flag.
     */
    private void postCollection(String goods_id) {
        loadingAlertDialog.show();
        AppObservable.bindActivity(this, ApiHttp.http.postCollection(PublicInfoBean.token, goods_id))
                .subscribe(collectionBean -> {
                    loadingAlertDialog.dismiss();
                    if(collectionBean.getData().getIs_collection() == 1) {
                        activityGoodsDetailsCollectIv.setImageResource(R.mipmap.icon_collect_o);
                        Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        activityGoodsDetailsCollectIv.setImageResource(R.mipmap.icon_collect);
                        Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> dealError(throwable, loadingAlertDialog));
    }
}
