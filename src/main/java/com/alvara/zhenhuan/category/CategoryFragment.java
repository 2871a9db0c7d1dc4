/*
 * Hosts the category screen: a left ListView of top-level categories fetched from the server, and
 * a frame on the right holding a CategoryChildFragment built from the selected category's
 * children. getCategory1 loads the categories, inserts a local entry with id 0 and no children at
 * index 0, and opens that entry's child fragment; later taps swap in a new child fragment for the
 * tapped position. clickPosition is shared by the tap handler and the adapter, so the highlighted
 * row matches the fragment shown. showBuyView drives a quantity panel whose confirm button calls
 * addCar, after which getCars recounts the cart and updates the badge on HomeActivity.
 */
package com.alvara.zhenhuan.category;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.library.base.BaseFragment;
import com.alvara.library.utils.DensityUtil;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.bean.CarBean;
import com.alvara.zhenhuan.bean.CategoryIndexBean;
import com.alvara.zhenhuan.bean.GoodsBean;
import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryFragment extends BaseFragment {
    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    /**
     * Views of the quantity panel. They are found in assignBuyViews, and their listeners are
     * rebound on each showBuyView call.
     */
    public View layoutBuyCountBlank;
    public ImageView layoutBuyCountSingle;
    public ImageView layoutBuyCountComplete;
    public ImageView layoutBuyCountPlus;
    public TextView layoutBuyCountNum;
    public ImageView layoutBuyCountMinus;
    public Button layoutBuyCountSure;
    public LinearLayout layout_buy_count_layout;
    private LoadingAlertDialog loadingAlertDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_category, container, false);
        loadingAlertDialog = new LoadingAlertDialog(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // assignViews must run before getCategory1, because that method's callback sets the
        // adapter on fragmentCategoryList.
        assignViews(view);
        assignBuyViews(view);
        getCategory1();
        initPlusHeader(view);
    }

    @Override
    protected void initPlusHeader(View view) {
        super.initPlusHeader(view);
        l_iv.setImageResource(R.mipmap.icon_fenlei_location);
        // Sizes the location icon at 13 by 16 dp, converted to pixels for the current screen.
        l_iv.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 13), DensityUtil.dip2px(getActivity(), 16)));
        l_tv.setText("辽中区");
        r_iv.setImageResource(R.mipmap.icon_search);
        // The right side of the header opens SearchActivity.
        plus_right.setOnClickListener(view1 -> startActivity(new Intent(getActivity(), SearchActivity.class)));
    }

    private ListView fragmentCategoryList;
    private FrameLayout frameLayout;

    private void assignViews(View view) {
        fragmentCategoryList = view.findViewById(R.id.fragment_category_list);
        frameLayout = view.findViewById(R.id.frameLayout);
        this.fragmentCategoryList.setOnItemClickListener((parent, view1, position, id) -> {
            // Recording the position and notifying the adapter moves the white highlight to the
            // tapped row.
            clickPosition = position;
            adapter.notifyDataSetChanged();
            fragmentManager = getChildFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            CategoryChildFragment categoryChildFragment = new CategoryChildFragment();
            Bundle bundle = new Bundle();
            // position indexes getData(), which already holds the local entry at index 0, so rows
            // and data line up.
            bundle.putSerializable("list", (Serializable) categoryBean.getData().get(position).getChild());
            categoryChildFragment.setArguments(bundle);
            // replace drops whatever child fragment was in frameLayout, so each tap starts a fresh
            // child with the default sort and its first sub-category.
            fragmentTransaction.replace(R.id.frameLayout, categoryChildFragment);
            fragmentTransaction.commit();
        });
    }

    private void assignBuyViews(View view) {
        // Resets the selection to row 0, matching the child fragment that getCategory1 opens
        // first.
        clickPosition = 0;
        layout_buy_count_layout = view.findViewById(R.id.layout_buy_count_layout);
        layoutBuyCountBlank = view.findViewById(R.id.layout_buy_count_blank);
        layoutBuyCountSingle = view.findViewById(R.id.layout_buy_count_single);
        layoutBuyCountComplete = view.findViewById(R.id.layout_buy_count_complete);
        layoutBuyCountMinus = view.findViewById(R.id.layout_buy_count_minus);
        layoutBuyCountNum = view.findViewById(R.id.layout_buy_count_num);
        layoutBuyCountPlus = view.findViewById(R.id.layout_buy_count_plus);
        layoutBuyCountSure = view.findViewById(R.id.layout_buy_count_sure);
    }

    /**
     * Null until getCategory1 succeeds. The list adapter reads it, which is why the adapter is
     * attached only in that callback.
     */
    private CategoryIndexBean categoryBean;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private int clickPosition = 0;

    /**
     * Each call starts the panel at count 1 with the first ext price. It rebinds every listener,
     * so only the latest goods is affected. num and unit are one-element arrays so the lambdas can
     * change them. Goods without a price entry can't be bought, so the panel stays closed.
     */
    public void showBuyView(GoodsBean goodsBean) {
        if (goodsBean.getExt_price().size() == 0) return;
        layout_buy_count_layout.setVisibility(View.VISIBLE);
        int[] num = {1};
        GoodsBean.ExtPriceBean[] unit = {goodsBean.getExt_price().get(0)};
        // Shows the count and unit together: for example, num 3 with unit "kg" gives "3kg".
        layoutBuyCountNum.setText(num[0] + unit[0].getUnit());

        layoutBuyCountBlank.setOnClickListener(view -> {
            layout_buy_count_layout.setVisibility(View.GONE);
        });

        layoutBuyCountMinus.setOnClickListener(view -> {
            if (num[0] == 1) {
                Toast.makeText(getActivity(), "商品数量至少为1", Toast.LENGTH_SHORT).show();
            } else {
                num[0]--;
                layoutBuyCountNum.setText(num[0] + unit[0].getUnit());
            }
        });

        layoutBuyCountPlus.setOnClickListener(view -> {
            num[0]++;
            layoutBuyCountNum.setText(num[0] + unit[0].getUnit());
        });

        layoutBuyCountSure.setOnClickListener(view -> {
            // Sends the count, a fixed type of "1", the chosen price entry's code and the goods
            // id, all as strings.
            addCar(num[0] + "", "1", unit[0].getCode(), goodsBean.getId() + "");
        });

        switch (goodsBean.getExt_price().size()) {
            case 1:
                layoutBuyCountComplete.setVisibility(View.GONE);
                layoutBuyCountSingle.setVisibility(View.VISIBLE);
                layoutBuyCountSingle.setImageResource(R.mipmap.btn_goumai_danjian_o);
                // The only option is already chosen: drop a listener left by earlier goods.
                layoutBuyCountSingle.setOnClickListener(null);
                break;
            // With two entries, index 0 is preselected to match unit[0]. Each button swaps both
            // icons and switches unit to its own entry while keeping the count.
            case 2:
                layoutBuyCountComplete.setVisibility(View.VISIBLE);
                layoutBuyCountSingle.setVisibility(View.VISIBLE);
                layoutBuyCountSingle.setImageResource(R.mipmap.btn_goumai_danjian_o);
                layoutBuyCountComplete.setImageResource(R.mipmap.btn_goumai_zhengjian);
                layoutBuyCountSingle.setOnClickListener(view -> {
                    layoutBuyCountSingle.setImageResource(R.mipmap.btn_goumai_danjian_o);
                    layoutBuyCountComplete.setImageResource(R.mipmap.btn_goumai_zhengjian);
                    unit[0] = goodsBean.getExt_price().get(0);
                    layoutBuyCountNum.setText(num[0] + unit[0].getUnit());
                });
                layoutBuyCountComplete.setOnClickListener(view -> {
                    layoutBuyCountSingle.setImageResource(R.mipmap.btn_goumai_danjian);
                    layoutBuyCountComplete.setImageResource(R.mipmap.btn_goumai_zhengjian_o);
                    unit[0] = goodsBean.getExt_price().get(1);
                    layoutBuyCountNum.setText(num[0] + unit[0].getUnit());
                });
                break;
        }
    }

    private void addCar(String number, String type, String code, String goods_id) {
        // The dialog is dismissed in the success handler, or handed to dealError on failure.
        loadingAlertDialog.show();
        AppObservable.bindFragment(this, ApiHttp.http.addCar(PublicInfoBean.token, number, type, code, goods_id))
                .subscribe(addCarBean -> {
                    loadingAlertDialog.dismiss();

                    // On success the panel closes and the cart is refetched, so the footer badge
                    // includes the new items.
                    layout_buy_count_layout.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "加入购物车成功", Toast.LENGTH_SHORT).show();
                    getCars();
                }, throwable -> dealError(throwable, loadingAlertDialog));
    }

    private void getCars() {
        loadingAlertDialog.show();
        AppObservable.bindFragment(this, ApiHttp.http.getCars(PublicInfoBean.token))
                .subscribe(carsIndexBean -> {
                    loadingAlertDialog.dismiss();
                    // Sums the quantity of every cart row: rows of 2 and 3 give 5, and an empty
                    // cart gives 0.
                    int carNumber = 0;
                    for (CarBean carBean : carsIndexBean.getData()) {
                        carNumber = carNumber + carBean.getNumber();
                    }
                    PublicInfoBean.CAR_NUMBER = carNumber;
                    // The total is stored in the static PublicInfoBean.CAR_NUMBER first. Zero
                    // hides the footer badge; any other total is shown as its number. The casts
                    // require the host activity to be HomeActivity.
                    if (PublicInfoBean.CAR_NUMBER == 0) {
                        ((HomeActivity) getActivity()).home_footer_car_number.setVisibility(View.GONE);
                    } else {
                        ((HomeActivity) getActivity()).home_footer_car_number.setVisibility(View.VISIBLE);
                        ((HomeActivity) getActivity()).home_footer_car_number.setText(PublicInfoBean.CAR_NUMBER + "");
                    }

                }, throwable -> dealError(throwable, loadingAlertDialog));
    }

    private void getCategory1() {
        loadingAlertDialog.show();
        AppObservable.bindFragment(this, ApiHttp.http.getCategoryIndex())
                .subscribe(categoryIndexBean -> {
                    loadingAlertDialog.dismiss();
                    categoryBean = categoryIndexBean;
                    // The local entry at index 0 has id 0 and an empty child list, so its child
                    // fragment shows no sub-category grid and requests with an empty categoryId.
                    categoryIndexBean.getData().add(0, new CategoryIndexBean.DataBean(0, "热销新品", new ArrayList<>()));
                    // The adapter is attached only now, after categoryBean is set, because
                    // getCount reads it.
                    fragmentCategoryList.setAdapter(adapter);
                    fragmentManager = getChildFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    CategoryChildFragment categoryChildFragment = new CategoryChildFragment();
                    Bundle bundle = new Bundle();
                    // Opens the child fragment for index 0, matching the clickPosition of 0 set in
                    // assignBuyViews.
                    bundle.putSerializable("list", (Serializable) categoryIndexBean.getData().get(0).getChild());
                    categoryChildFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.frameLayout, categoryChildFragment);
                    fragmentTransaction.commit();
                }, throwable -> dealError(throwable, loadingAlertDialog));
    }

    /**
     * Left-column adapter over categoryBean's entries, with the inserted entry first.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return categoryBean.getData().size();
        }

        @Override
        public Object getItem(int i) {
            return categoryBean.getData().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // Recycled rows reuse the Holder stored in their tag.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_category1, null);
                holder = new Holder();
                holder.tv = view.findViewById(R.id.item_category1_tv);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            holder.tv.setText(categoryBean.getData().get(i).getTitle());
            // The selected row gets a white background and highlight text; other rows get a gray
            // background and dark text. Both colors are set every time, so recycled rows never
            // keep stale colors.
            if (clickPosition == i) {
                holder.tv.setBackgroundColor(Color.WHITE);
                holder.tv.setTextColor(Color.parseColor("#ff353d"));
            } else {
                holder.tv.setTextColor(Color.parseColor("#4d4d4d"));

                holder.tv.setBackgroundColor(Color.parseColor("#f1f1f1"));
            }
            return view;
        }
    };

    class Holder {
        private TextView tv;
    }
}
