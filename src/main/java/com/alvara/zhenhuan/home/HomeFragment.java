/*
 * Builds the home screen. It creates the loading dialog, finds the views, then requests the home
 * data. Once the data arrives it stores it in the shared PublicInfoBean.homeBean and fills every
 * section from that field. updateUI reads only that static field, so it has to run after the
 * response is stored. The banner, goods grid, flash-sale tile and the A1 to D2 promotion tiles
 * each take their content and click targets from that data. The grid uses MyeAdapter with MyHolder
 * rows, and the banner builds a NetworkImageHolderView for each page.
 */
package com.alvara.zhenhuan.home;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.alvara.library.base.BaseFragment;
import com.alvara.library.utils.AppClient;
import com.alvara.library.utils.DensityUtil;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.library.view.GridViewForScrollView;
import com.alvara.library.view.ZoominPagerTransFormer;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.bean.ADBean;
import com.alvara.zhenhuan.bean.HomeBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.mine.WebActivity;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：  首页 是个fragment
 * 项目名：     ZhenHuan
 */
public class HomeFragment extends BaseFragment {
    /**
     * Tag for the full response logged in getHomeBean.
     */
    private static final String TAG = "HomeFragment";
    private View statusBar;
    private RoundedImageView fragment_home_ranking;
    private ImageView fragmentHomeQiandao;
    private ConvenientBanner convenientBanner;
    private RoundedImageView fragmentHomeMiaosha;
    private RoundedImageView fragmentHomeA1;
    private RoundedImageView fragmentHomeA2;
    private RoundedImageView fragmentHomeA3;
    private TextView fragmentHomeMidTittle;
    private RoundedImageView fragmentHomeB;
    private RoundedImageView fragmentHomeC;
    private RoundedImageView fragmentHomeD1;
    private RoundedImageView fragmentHomeD2;
    private GridViewForScrollView fragmentHomeGrid;
    /**
     * Created in onCreateView and shared by getHomeBean and checkin. Each shows it before its
     * request, dismisses it on success, or passes it to dealError on failure.
     */
    private LoadingAlertDialog loadingAlertDialog;
    /**
     * Started only in the flash-sale branch of updateUI, with the milliseconds left until the sale
     * ends.
     */
    private CountdownView countdownView;
   /**
    * Set to GONE in updateUI when no flash sale is running.
    */
   private LinearLayout fragment_home_miaosha_bg;

    /**
     * Login screen class handed to BaseFragment.
     */
    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created here because onCreateView runs before onViewCreated, where getHomeBean shows
        // this dialog.
        loadingAlertDialog = new LoadingAlertDialog(getActivity());

        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found before getHomeBean, because its success handler writes into them
        // through updateUI.
        assignViews(view);
        getHomeBean();
    }

    /**
     * Binds every view field and attaches the two click handlers that do not depend on the home
     * data, so they work before the response arrives.
     */
    private void assignViews(View view) {
        fragment_home_miaosha_bg = view.findViewById(R.id.fragment_home_miaosha_bg);

        statusBar = view.findViewById(R.id.status_bar);
        fragment_home_ranking = view.findViewById(R.id.fragment_home_ranking);
        fragmentHomeQiandao = view.findViewById(R.id.fragment_home_qiandao);
        convenientBanner = view.findViewById(R.id.convenientBanner);
        fragmentHomeMiaosha = view.findViewById(R.id.fragment_home_miaosha);
        fragmentHomeA1 = view.findViewById(R.id.fragment_home_a1);
        fragmentHomeA2 = view.findViewById(R.id.fragment_home_a2);
        fragmentHomeA3 = view.findViewById(R.id.fragment_home_a3);
        fragmentHomeMidTittle = view.findViewById(R.id.fragment_home_midTittle);
        fragmentHomeB = view.findViewById(R.id.fragment_home_b);
        fragmentHomeC = view.findViewById(R.id.fragment_home_c);
        fragmentHomeD1 = view.findViewById(R.id.fragment_home_d1);
        fragmentHomeD2 = view.findViewById(R.id.fragment_home_d2);
        fragmentHomeGrid = view.findViewById(R.id.fragment_home_grid);

        countdownView = view.findViewById(R.id.cv_countdownViewTest1);

        // Check-in sends the token saved in PublicInfoBean; see checkin.
        fragmentHomeQiandao.setOnClickListener(view1 -> checkin());
        // Opens the weekly ranking page in WebActivity, with a URL built from AppClient.HOST plus
        // a fixed path.
        fragment_home_ranking.setOnClickListener(view1 ->
                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("url", AppClient.HOST + "api/home/rank/html").putExtra("tittle", "每周消费排行榜"))
        );
    }

    /**
     * Fills the screen from PublicInfoBean.homeBean. Every value, including those read inside
     * click handlers, comes from that static field, so a later response that replaces it changes
     * what those handlers open.
     */
    private void updateUI() {
        Glide.with(getActivity()).load(PublicInfoBean.homeBean.getData().getImg_rank()).asBitmap().centerCrop().into(fragment_home_ranking);
        fragmentHomeMidTittle.setText(PublicInfoBean.homeBean.getData().getMid_title());
        initConvenientBannerChild();

        // The grid shows the goods list from the home data through MyeAdapter.
        fragmentHomeGrid.setAdapter(new MyeAdapter(PublicInfoBean.homeBean.getData().getGoods()));

        // The tapped position is looked up again in PublicInfoBean.homeBean at click time, and the
        // goods id is sent as a string extra.
        fragmentHomeGrid.setOnItemClickListener((adapterView, view, i, l) ->
                startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("id", "" + PublicInfoBean.homeBean.getData().getGoods().get(i).getId()))
        );


        // 秒杀只在活动时间内显示
        if (PublicInfoBean.homeBean.getData().getSeckill().size() == 0 ||
                (System.currentTimeMillis() <= PublicInfoBean.homeBean.getData().getSeckill().get(0).getTime_start_utc() * 1000L ||
                        System.currentTimeMillis() >= PublicInfoBean.homeBean.getData().getSeckill().get(0).getTime_end_utc() * 1000L)) {
            // Reached when the seckill list is empty or the clock lies outside the first entry's
            // window. The empty check comes first, which keeps get(0) from running on an empty
            // list. The times are in seconds, so a start of 1,700 becomes 1,700,000 ms before
            // comparing. A time exactly equal to either end also counts as outside.
            fragment_home_miaosha_bg.setVisibility(View.GONE);
            // A default image and an empty listener replace any earlier icon and click target.
            fragmentHomeMiaosha.setImageResource(R.mipmap.img_miaosha_morentu);
            fragmentHomeMiaosha.setOnClickListener(view1 -> {
            });
        } else {
            // Only the first seckill entry is used.
            Glide.with(this).load(PublicInfoBean.homeBean.getData().getSeckill().get(0).getIcon()).asBitmap().centerCrop().into(fragmentHomeMiaosha);
            // Remaining time in ms. For example, an end of 5,000 s and a current time of 4,400,000
            // ms starts the countdown at 600,000 ms, which is ten minutes.
            countdownView.start(PublicInfoBean.homeBean.getData().getSeckill().get(0).getTime_end_utc() * 1000L - System.currentTimeMillis());
            fragmentHomeMiaosha.setOnClickListener(view1 ->
                    startActivity(new Intent(getActivity(), SeckillIndexActivity.class))
            );
            countdownView.setVisibility(View.VISIBLE);
        }


        // Slots A1 to D2 all follow the same pattern. A slot is shown with its first item's icon
        // when its list is non-empty and set to GONE otherwise. A click opens PromotionActivity
        // with that item's title as "tittle", its slide image as "icon" and its id as a string.
        if (PublicInfoBean.homeBean.getData().getA1().size() != 0) {
            fragmentHomeA1.setVisibility(View.VISIBLE);

            Glide.with(this).load(PublicInfoBean.homeBean.getData().getA1().get(0).getIcon()).asBitmap().centerCrop().into(fragmentHomeA1);
            fragmentHomeA1.setOnClickListener(view -> startActivity(new Intent(getActivity(), PromotionActivity.class)
                    .putExtra("tittle", PublicInfoBean.homeBean.getData().getA1().get(0).getTitle())
                    .putExtra("icon", PublicInfoBean.homeBean.getData().getA1().get(0).getSlide())
                    .putExtra("id", "" + PublicInfoBean.homeBean.getData().getA1().get(0).getId())));
        } else {
            fragmentHomeA1.setVisibility(View.GONE);
        }
        if (PublicInfoBean.homeBean.getData().getA2().size() != 0) {
            fragmentHomeA2.setVisibility(View.VISIBLE);
            Glide.with(this).load(PublicInfoBean.homeBean.getData().getA2().get(0).getIcon()).asBitmap().centerCrop().into(fragmentHomeA2);
            fragmentHomeA2.setOnClickListener(view -> startActivity(new Intent(getActivity(), PromotionActivity.class)
                    .putExtra("tittle", PublicInfoBean.homeBean.getData().getA2().get(0).getTitle())
                    .putExtra("icon", PublicInfoBean.homeBean.getData().getA2().get(0).getSlide())
                    .putExtra("id", "" + PublicInfoBean.homeBean.getData().getA2().get(0).getId())));
        } else {
            fragmentHomeA2.setVisibility(View.GONE);
        }
        if (PublicInfoBean.homeBean.getData().getA3().size() != 0) {
            fragmentHomeA3.setVisibility(View.VISIBLE);
            Glide.with(this).load(PublicInfoBean.homeBean.getData().getA3().get(0).getIcon()).asBitmap().centerCrop().into(fragmentHomeA3);
            fragmentHomeA3.setOnClickListener(view -> startActivity(new Intent(getActivity(), PromotionActivity.class)
                    .putExtra("tittle", PublicInfoBean.homeBean.getData().getA3().get(0).getTitle())
                    .putExtra("icon", PublicInfoBean.homeBean.getData().getA3().get(0).getSlide())
                    .putExtra("id", "" + PublicInfoBean.homeBean.getData().getA3().get(0).getId())));
        } else {
            fragmentHomeA3.setVisibility(View.GONE);
        }
        if (PublicInfoBean.homeBean.getData().getB().size() != 0) {
            fragmentHomeB.setVisibility(View.VISIBLE);
            Glide.with(this).load(PublicInfoBean.homeBean.getData().getB().get(0).getIcon()).asBitmap().centerCrop().into(fragmentHomeB);
            fragmentHomeB.setOnClickListener(view -> startActivity(new Intent(getActivity(), PromotionActivity.class)
                    .putExtra("tittle", PublicInfoBean.homeBean.getData().getB().get(0).getTitle())
                    .putExtra("icon", PublicInfoBean.homeBean.getData().getB().get(0).getSlide())
                    .putExtra("id", "" + PublicInfoBean.homeBean.getData().getB().get(0).getId())));
        } else {
            fragmentHomeB.setVisibility(View.GONE);
        }
        if (PublicInfoBean.homeBean.getData().getC().size() != 0) {
            fragmentHomeC.setVisibility(View.VISIBLE);
            Glide.with(this).load(PublicInfoBean.homeBean.getData().getC().get(0).getIcon()).asBitmap().centerCrop().into(fragmentHomeC);
            fragmentHomeC.setOnClickListener(view -> startActivity(new Intent(getActivity(), PromotionActivity.class)
                    .putExtra("tittle", PublicInfoBean.homeBean.getData().getC().get(0).getTitle())
                    .putExtra("icon", PublicInfoBean.homeBean.getData().getC().get(0).getSlide())
                    .putExtra("id", "" + PublicInfoBean.homeBean.getData().getC().get(0).getId())));
        } else {
            fragmentHomeC.setVisibility(View.GONE);
        }
        if (PublicInfoBean.homeBean.getData().getD1().size() != 0) {
            fragmentHomeD1.setVisibility(View.VISIBLE);
            Glide.with(this).load(PublicInfoBean.homeBean.getData().getD1().get(0).getIcon()).asBitmap().centerCrop().into(fragmentHomeD1);
            fragmentHomeD1.setOnClickListener(view -> startActivity(new Intent(getActivity(), PromotionActivity.class)
                    .putExtra("tittle", PublicInfoBean.homeBean.getData().getD1().get(0).getTitle())
                    .putExtra("icon", PublicInfoBean.homeBean.getData().getD1().get(0).getSlide())
                    .putExtra("id", "" + PublicInfoBean.homeBean.getData().getD1().get(0).getId())));
        } else {
            fragmentHomeD1.setVisibility(View.GONE);
        }
        if (PublicInfoBean.homeBean.getData().getD2().size() != 0) {
            fragmentHomeD2.setVisibility(View.VISIBLE);
            Glide.with(this).load(PublicInfoBean.homeBean.getData().getD2().get(0).getIcon()).asBitmap().centerCrop().into(fragmentHomeD2);
            fragmentHomeD2.setOnClickListener(view -> startActivity(new Intent(getActivity(), PromotionActivity.class)
                    .putExtra("tittle", PublicInfoBean.homeBean.getData().getD2().get(0).getTitle())
                    .putExtra("icon", PublicInfoBean.homeBean.getData().getD2().get(0).getSlide())
                    .putExtra("id", "" + PublicInfoBean.homeBean.getData().getD2().get(0).getId())));
        } else {
            fragmentHomeD2.setVisibility(View.GONE);
        }

    }

    /**
     * Configures the banner from the home slides: one NetworkImageHolderView per page, two
     * indicator images, a click action per slide type, and automatic turning every 5000 ms.
     */
    private void initConvenientBannerChild() {
        List<HomeBean.DataBean.SlideBean> slideBeans = PublicInfoBean.homeBean.getData().getSlide();
        convenientBanner.setPages(
                () -> new NetworkImageHolderView(),
                slideBeans
        )
                .setPointViewVisible(true)
                .setPageIndicator(new int[]{R.mipmap.icon_home_lunbo_wei_xuanzhong_dian, R.mipmap.icon_home_lunbo_xuanzhong_dian})
                .setOnItemClickListener(
                        position -> {
                            // Type 2 treats ext as a goods id and type 1 treats it as a web URL
                            // with the slide title. Any other type does nothing on click.
                            if (slideBeans.get(position).getType() == 2) {
                                startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("id", slideBeans.get(position).getExt()));
                            } else if (slideBeans.get(position).getType() == 1) {
                                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("tittle", slideBeans.get(position).getTitle()).putExtra("url", slideBeans.get(position).getExt()));
                            }
                        }
                ).startTurning(5000);
        // 左右留边，让相邻页露出一部分
        int magin = 30;
        // Insets the pager by 30 dp on the left and right, converted to pixels with
        // DensityUtil.dip2px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(DensityUtil.dip2px(getActivity(), magin), 0, DensityUtil.dip2px(getActivity(), magin), 0);
        // The pager is narrowed, and on the next line its parent stops clipping children, so
        // neighbouring pages draw into the side margins.
        convenientBanner.getViewPager().setLayoutParams(layoutParams);
        ((ViewGroup) convenientBanner.getViewPager().getParent()).setClipChildren(false);
        // ZoominPagerTransFormer is applied as pages scroll. The true flag is ViewPager's reverse
        // drawing order.
        convenientBanner.getViewPager().setPageTransformer(true, new ZoominPagerTransFormer());
        // With zero or one slide, manual swiping is turned off; two or more slides allow it.
        if (PublicInfoBean.homeBean.getData().getSlide().size() <= 1) {
            convenientBanner.setManualPageable(false);
        } else {
            convenientBanner.setManualPageable(true);
        }
    }

    /**
     * Loads the home data behind the loading dialog. On success it must store homeBean before
     * calling updateUI, which reads only the static copy.
     */
    private void getHomeBean() {
        loadingAlertDialog.show();
        AppObservable.bindFragment(this, ApiHttp.http.getHomeBean()).subscribe(
                homeBean -> {
                    loadingAlertDialog.dismiss();
                    // Kept in PublicInfoBean rather than in a field of this fragment.
                    PublicInfoBean.homeBean = homeBean;
                    Log.e(TAG, "getHomeBean: " + homeBean.toString());
                    updateUI();
                },
                throwable -> dealError(throwable, loadingAlertDialog)
        );
    }

    /**
     * Sends the check-in with PublicInfoBean.token and shows the server's message as a short
     * toast. Failures go to dealError together with the dialog.
     */
    private void checkin() {
        loadingAlertDialog.show();
        AppObservable.bindFragment(this, ApiHttp.http.checkin(PublicInfoBean.token)).subscribe(
                successBean -> {
                    loadingAlertDialog.dismiss();
                    Toast.makeText(getActivity(), successBean.getMessage(), Toast.LENGTH_SHORT).show();
                },
                throwable ->
                        dealError(throwable, loadingAlertDialog)
        );
    }


    /**
     * Grid adapter over the list passed in. It holds that list by reference, so getCount, getItem
     * and getView all read the same list.
     */
    class MyeAdapter extends BaseAdapter {

        List<HomeBean.DataBean.GoodsBeanX> goodsBeanXList = new ArrayList<>();

        public MyeAdapter(List<HomeBean.DataBean.GoodsBeanX> goodsBeanXList) {
            // The initial empty ArrayList is replaced by the given list.
            this.goodsBeanXList = goodsBeanXList;
        }

        @Override
        public int getCount() {
            return goodsBeanXList.size();
        }

        @Override
        public Object getItem(int i) {
            return goodsBeanXList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {


            // Rows are reused. A row is inflated, and its children stored in a MyHolder tag, only
            // when view is null; a recycled row gets its holder back from the tag.
            MyHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_home, null);
                holder = new MyHolder();
                holder.itemCoudanLayout = view.findViewById(R.id.item_coudan_layout);
                holder.itemGoodsIv = view.findViewById(R.id.item_goods_iv);
                holder.itemGoodsTittle = view.findViewById(R.id.item_goods_tittle);
                holder.itemGoodsMoney = view.findViewById(R.id.item_goods_money);
                view.setTag(holder);
            } else {
                holder = (MyHolder) view.getTag();
            }

            // Every call rebinds the image, title and price, since a recycled row still shows its
            // previous item.
            Glide.with(getActivity()).load(goodsBeanXList.get(i).getIcon()).asBitmap().centerCrop().into(holder.itemGoodsIv);
            holder.itemGoodsTittle.setText(goodsBeanXList.get(i).getTitle());
            // The price is shown with a yuan sign in front, so a price of 99 shows as ￥99.
            holder.itemGoodsMoney.setText("￥" + goodsBeanXList.get(i).getPrice_current());

            return view;
        }
    }

    /**
     * Child views of one grid row, kept as that row's tag.
     */
    class MyHolder {
        public LinearLayout itemCoudanLayout;
        public ImageView itemGoodsIv;
        public TextView itemGoodsTittle;
        public TextView itemGoodsMoney;
    }


    /**
     * Banner page holder. createView keeps the ImageView, and UpdateUI later loads each slide's
     * icon into it.
     */
    public class NetworkImageHolderView implements Holder<HomeBean.DataBean.SlideBean> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_banner, null);
            imageView = view.findViewById(R.id.item_home_banner_iv);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, HomeBean.DataBean.SlideBean photo) {
            Glide.with(context).load(photo.getIcon()).centerCrop().into(imageView);
        }
    }
}
