/*
 * Shows the shopping cart and handles row selection, quantity changes, deletion and checkout.
 * getCar runs on every resume: it loads the cart, stores the response in carBean, prunes checkedId
 * to rows that still exist, updates the cart-count badge and refreshes the list. Each quantity
 * change or delete sends its request and then calls getCar again, so the screen always redraws
 * from a fresh server response rather than from local edits. The adapter reads carBean and
 * checkedId each time a row binds, and the total is recomputed whenever the list asks for its
 * count. The pay button joins the selected ids in list order and opens the order preview with
 * them.
 */
package com.alvara.zhenhuan.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvara.library.base.BaseFragment;
import com.alvara.library.utils.DensityUtil;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.library.view.SlideListView;
import com.alvara.library.view.SlideView;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.bean.CarBean;
import com.alvara.zhenhuan.bean.CarsIndexBean;
import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.order.OrderPreviewActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Cart screen. The selection is kept as cart row ids, so it follows the rows across reloads.
 */
public class CarFragment extends BaseFragment {
    private static final String TAG = "CarFragment";

    /**
     * Ids are stored as strings, e.g. id 12 is "12". contains and remove must use the same string
     * form, because remove(int) would remove by index instead of by value.
     */
    private List<String> checkedId = new ArrayList<>();
    private LoadingAlertDialog loadingAlertDialog;
    private SlideListView fragmentCarList;
    private ImageView fragmentCarCheck;
    private TextView fragmentCarMoney;
    private TextView fragment_car_pay;
    private LinearLayout fragmentCarMoneyLayout;
    private LinearLayout fragment_car_fucker;
    private LinearLayout fragment_car_coudan;
    /**
     * The latest cart response, replaced on each reload, and it may be null. Every row position
     * used by the adapter and the buttons indexes into its data list.
     */
    private CarsIndexBean carBean;
    /**
     * Mirrors the header check icon. It is set by select-all, by single-row toggles and by each
     * reload.
     */
    private boolean allCheck = false;


    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_car, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, before onResume runs, because getCar shows this dialog.
        loadingAlertDialog = new LoadingAlertDialog(getActivity());

        // 初始化头部
        initHeader(view);
        // 关联组件
        assignViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart reloads on every resume, so quantities and the selection are current after
        // returning from another screen, such as the order preview.
        getCar();

    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A reload may answer no cart at all: then there are no rows.
            if (carBean == null) return 0;
            // The total refreshes as a side effect of the count query, so every
            // notifyDataSetChanged also updates the price label.
            fragmentCarMoney.setText("￥" + String.format("%.2f", getMoney()));
            return carBean.getData().size();
        }

        @Override
        public Object getItem(int i) {
            return carBean.getData().get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id. Rows are told apart by their cart id only through
            // checkedId, not through this value.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final Holder holder;
            // A recycled row reuses its Holder from the tag. The listeners below are set again on
            // each bind so they capture the current position i.
            if (view == null) {
                holder = new Holder();
                SlideView slideView = (SlideView) LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_car_slide, null);
                // Each row is a fixed 90dp high. The content is screen-wide and the delete menu is
                // a 90dp square revealed beside it.
                slideView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 90)));


                View car_view = LayoutInflater.from(getActivity()).inflate(R.layout.item_car, null);
                View menu_view = LayoutInflater.from(getActivity()).inflate(R.layout.item_car_menu, null);

                LinearLayout.LayoutParams menu_params = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(getActivity(), 90), DensityUtil.dip2px(getActivity(), 90));

                LinearLayout.LayoutParams view_params = new LinearLayout.LayoutParams(
                        DensityUtil.getWidth(getActivity()), DensityUtil.dip2px(getActivity(), 90));


                menu_view.setLayoutParams(menu_params);
                car_view.setLayoutParams(view_params);
                slideView.setContentView(car_view);
                slideView.setMergeView(menu_view);

                holder.activityCarAdd = slideView.getContentView().findViewById(R.id.activity_car_add);
                holder.activityCarNum = slideView.getContentView().findViewById(R.id.activity_car_num);
                holder.activityCarMoney = slideView.getContentView().findViewById(R.id.activity_car_money);
                holder.activityCarSubract = slideView.getContentView().findViewById(R.id.activity_car_subract);
                holder.itemCarChoose = slideView.getContentView().findViewById(R.id.item_car_choose);
                holder.itemCarImage = slideView.getContentView().findViewById(R.id.item_car_iv);
                holder.itemCarTittle = slideView.getContentView().findViewById(R.id.item_car_tittle);
                holder.delete = slideView.getMergeView().findViewById(R.id.item_car_menu);
                view = slideView;
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            // The delete request uses the row's cart id, not its position, and on success the
            // whole cart reloads.
            holder.delete.setOnClickListener(v -> {
                delete(carBean.getData().get(i).getId() + "");
            });

            holder.itemCarChoose.setImageResource(checkedId.contains(carBean.getData().get(i).getId() + "") ? R.mipmap.icon_xuanzhong_kuang : R.mipmap.icon_unchecked);
            holder.itemCarTittle.setText(carBean.getData().get(i).getGoods_title());
            holder.activityCarMoney.setText("￥" + carBean.getData().get(i).getGoods_price_current() + "/" + carBean.getData().get(i).getGoods_unit());
            Glide.with(getActivity()).load(carBean.getData().get(i).getGoods_icon()).asBitmap().into(holder.itemCarImage);
            holder.activityCarNum.setText(carBean.getData().get(i).getNumber() + "" + carBean.getData().get(i).getGoods_unit());

            // The lowest allowed quantity. Minus stops here, while plus has no upper bound in this
            // code.
            final int mini_buy = 1;

            holder.activityCarSubract.setOnClickListener(v -> {
                int num = carBean.getData().get(i).getNumber();
                // For example, quantity 1 sends nothing, and quantity 3 sends upNum(id, "2"). The
                // label only changes after the reload that follows.
                if (num == mini_buy) return;
                num--;
                upNum(carBean.getData().get(i).getId() + "", num + "");

            });

            holder.activityCarAdd.setOnClickListener(v -> {
                int num = carBean.getData().get(i).getNumber();
                num++;
                upNum(carBean.getData().get(i).getId() + "", num + "");

            });

            holder.itemCarChoose.setOnClickListener(v -> {
                // The id is the string form, so remove(Object) removes by value. A repeated tap on
                // the same row toggles it back off.
                if (checkedId.contains(carBean.getData().get(i).getId() + "")) {
                    checkedId.remove(carBean.getData().get(i).getId() + "");
                }else {
                    checkedId.add(carBean.getData().get(i).getId() + "");
                }
                notifyDataSetChanged();
                // The header icon is recomputed by count. For example, 3 rows with 3 ids checked
                // turns select-all on, and 2 of 3 turns it off.
                if (checkedId.size() == carBean.getData().size()){
                    fragmentCarCheck.setImageResource(R.mipmap.icon_xuanzhong_kuang);
                    allCheck = true;
                }else {
                    fragmentCarCheck.setImageResource(R.mipmap.icon_unchecked);
                    allCheck = false;
                }
            });

            return view;
        }
    };

    private void assignViews(View view) {
        // A container whose visibility getCar switches along with the list when the cart is empty.
        fragment_car_fucker = view.findViewById(R.id.fragment_car_fucker);

        fragmentCarList = view.findViewById(R.id.fragment_car_list);

        fragmentCarCheck = view.findViewById(R.id.fragment_car_check);
        fragmentCarMoneyLayout = view.findViewById(R.id.fragment_car_money_layout);
        fragmentCarMoney = view.findViewById(R.id.fragment_car_money);
        fragment_car_pay = view.findViewById(R.id.fragment_car_pay);
        fragment_car_coudan = view.findViewById(R.id.fragment_car_coudan);

        // Opens the activity that lists add-on goods.
        fragment_car_coudan.setOnClickListener((view1 -> {
            startActivity(new Intent(getActivity(), CouDanActivity.class));
        }));


        // Select-all fills the ids of all rows, e.g. rows 12, 40 and 7 give "12", "40", "7".
        // Deselecting clears them all.
        fragmentCarCheck.setOnClickListener(v -> {
            allCheck = !allCheck;
            if (allCheck) {
                fragmentCarCheck.setImageResource(R.mipmap.icon_xuanzhong_kuang);
                checkedId.clear();
                for (int i = 0; i < carBean.getData().size(); i ++){
                    checkedId.add(carBean.getData().get(i).getId() + "");
                }
            } else {
                fragmentCarCheck.setImageResource(R.mipmap.icon_unchecked);
                checkedId.clear();
            }
            adapter.notifyDataSetChanged();
        });

        // Only selected rows are joined, in the order the list shows them. For example, rows 12,
        // 40 and 7 with 12 and 7 selected give "12,7".
        fragment_car_pay.setOnClickListener(v -> {
            String ids = "";
            for (int i = 0; i < carBean.getData().size(); i++){
                if (checkedId.contains("" + carBean.getData().get(i).getId())){
                    if (ids.equals("")){
                        ids = "" + carBean.getData().get(i).getId();
                    } else {
                        ids += "," + carBean.getData().get(i).getId();
                    }

                }
            }
            // With nothing selected, the tap does nothing.
            if (ids.equals("")) return;
            Log.e(TAG, "assignViews: " + ids );
            // The joined ids go to the order preview as the "car_id" extra.
            startActivity(new Intent(getActivity(), OrderPreviewActivity.class).putExtra("car_id", ids));
        });
        
    }

    /**
     * 获取购物车列表
     */
    private void getCar() {
        // The dialog is dismissed only in the success branch here, and the error branch passes it
        // to dealError.
        loadingAlertDialog.show();
        AppObservable.bindFragment(this, ApiHttp.http.getCars(PublicInfoBean.token))
                .subscribe(carBean -> {
                    loadingAlertDialog.dismiss();
                    this.carBean = carBean;
                    // A null or empty cart hides both the list and the companion container. The
                    // adapter is attached only once, on the first non-empty response.
                    if (carBean == null || carBean.getData().size() == 0) {
                        fragment_car_fucker.setVisibility(View.GONE);
                        fragmentCarList.setVisibility(View.GONE);
                    } else {
                        fragment_car_fucker.setVisibility(View.VISIBLE);
                        fragmentCarList.setVisibility(View.VISIBLE);
                        if (fragmentCarList.getAdapter() == null) {
                            fragmentCarList.setAdapter(adapter);
                        }
                    }
                    // The selection keeps only rows still in the cart, and the header check
                    // follows it.
                    List<String> ids = new ArrayList<>();
                    if (carBean != null) {
                        for (CarBean dataBean : carBean.getData()) {
                            ids.add(dataBean.getId() + "");
                        }
                    }
                    // Ids that were deleted drop out of the selection. For example, a checked set
                    // {"12","40"} against a reloaded cart {12,7} keeps {"12"}.
                    checkedId.retainAll(ids);
                    // An empty cart never counts as all selected, even though both sizes would
                    // then be zero.
                    allCheck = !ids.isEmpty() && checkedId.size() == ids.size();
                    fragmentCarCheck.setImageResource(allCheck ? R.mipmap.icon_xuanzhong_kuang : R.mipmap.icon_unchecked);

                    try {
                        // The badge shows the sum of the quantities, not the number of rows. For
                        // example, quantities 2 and 3 give 5.
                        PublicInfoBean.CAR_NUMBER = 0;
                        for (CarBean dataBean : carBean.getData()){
                            PublicInfoBean.CAR_NUMBER += dataBean.getNumber();
                        }
                        // The cast works only when the host is a HomeActivity. Under another host,
                        // or with a null response, the exception lands in the empty catch, and
                        // only the badge update is skipped.
                        if (PublicInfoBean.CAR_NUMBER == 0){
                            ((HomeActivity)getActivity()).home_footer_car_number.setVisibility(View.GONE);
                        }else {
                            ((HomeActivity)getActivity()).home_footer_car_number.setVisibility(View.VISIBLE);
                            ((HomeActivity)getActivity()).home_footer_car_number.setText(""+ PublicInfoBean.CAR_NUMBER);
                        }
                    }catch (Exception e){

                    }
                    // This notify also recomputes the total through getCount after the selection
                    // was pruned.
                    adapter.notifyDataSetChanged();

                }, throwable -> {
                    dealError(throwable, loadingAlertDialog);
                });
    }

    // 获取所选钱
    private double getMoney(){
        // Sums price times quantity over selected rows, e.g. "12.5" x 2 plus "3" x 1 gives 28.0, shown as ￥28.00.
        double money = 0;
        // Only ids still in checkedId count toward the total. The price string must parse as a
        // double.
        for (int i = 0; i < carBean.getData().size(); i++){
            if (checkedId.contains("" + carBean.getData().get(i).getId())){
                money += Double.parseDouble(carBean.getData().get(i).getGoods_price_current()) * carBean.getData().get(i).getNumber();
            }
        }
        Log.e(TAG, "getMoney: " + money );
        return money;
    }

    private void delete(String id){

        // No loading dialog is shown here. A successful delete reloads the cart through getCar,
        // which shows its own dialog.
        AppObservable.bindFragment(this, ApiHttp.http.deleteCar(id, PublicInfoBean.token))
                .subscribe(successBean -> {
                    getCar();
                }, throwable -> dealError(throwable));

    }


    @Override
    protected void initHeader(View view) {
        super.initHeader(view);
        tittle.setText("购物车");
        tittle.setVisibility(View.VISIBLE);
        r_tv.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        // getArguments() is read directly, so arguments must be set before the view is created.
        // CarActivity passes back=true, and a missing key falls back to false, which hides the
        // back button.
        boolean isback = getArguments().getBoolean("back", false);
        back.setVisibility(isback ? View.VISIBLE : View.GONE);
        back.setOnClickListener(view1 -> {
            getActivity().finish();
        });
    }

    /**
     * 设置购物车数量
     * @param id
     * @param number
     */
    private void upNum(String id, String number){
        // The server takes the new quantity as a string. On success the cart reloads, and that
        // reload redraws the row and the total.
        AppObservable.bindFragment(this, ApiHttp.http.upCar(id, PublicInfoBean.token, number)).subscribe(successBean -> {
            getCar();
        }, throwable -> dealError(throwable));
    }

    /**
     * Caches each row's child views so a recycled row skips its lookups. delete lives in the menu
     * view, and all the others live in the content view.
     */
    class Holder {
        private TextView itemCarTittle;
        private TextView activityCarNum;
        private TextView activityCarMoney;
        private ImageView itemCarChoose;
        private ImageView itemCarImage;
        private ImageView activityCarSubract;
        private ImageView activityCarAdd;
        private TextView delete;
    }
}
