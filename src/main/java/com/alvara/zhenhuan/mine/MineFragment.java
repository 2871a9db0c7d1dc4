/*
 * Builds the account tab from the shared PublicInfoBean state: a header with avatar, name and
 * points, order badges, shortcut rows and a footer banner. Each onResume calls updateUI, which
 * fetches the newest message to decide the red dot and then switches between the logged-out and
 * logged-in panels. The header click later reads the visibility of fragment_mine_in, set in
 * updateUI, to choose between editing info and logging in. All rows share one click listener that
 * routes by view id to other screens. assignViews runs in onViewCreated, before onResume, so the
 * fields are bound before updateUI or the listener use them.
 */
package com.alvara.zhenhuan.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.alvara.library.base.BaseFragment;
import com.alvara.library.utils.AppClient;
import com.alvara.library.utils.Utils;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.address.AddressListActivity;
import com.alvara.zhenhuan.bean.HomeBean;
import com.alvara.zhenhuan.bean.MessageBean;
import com.alvara.zhenhuan.feedback.FeedbackActivity;
import com.alvara.zhenhuan.integralShop.IntegralShopActivity;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.login.UpdateInfoActivity;
import com.alvara.zhenhuan.order.OrderListActivity;
import com.alvara.zhenhuan.setting.SettingActivity;
import com.alvara.zhenhuan.share.InviteFriendActivity;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 我的
 */
public class MineFragment extends BaseFragment {


    /**
     * These are the order filter values passed as the "type" extra to OrderListActivity, each
     * paired with the title its row sends. ALL opens the full order list.
     */
    public static final int ALL = 0;
    public static final int DAIFUKUAN = 1;
    public static final int DAISHOUHUO = 2;
    public static final int TUIHUANHUO = 3;
    public static final int FINISH = 4;
    private LinearLayout fragment_mine_out, fragment_mine_in;
    private ImageView fragment_mine_red;
    private LinearLayout fragmentMineHeader;
    private CircleImageView fragmentMineIcon;
    private TextView fragmentMineUserName;
    private TextView fragmentMineIntegral;
    private LinearLayout fragmentMineOutput;
    private TextView fragmentMineOutputCount;
    private LinearLayout fragmentMineInput;
    private TextView fragmentMineInputCount;
    private LinearLayout fragmentMineFinish;
    private TextView fragmentMineFinishCount;
    private LinearLayout fragmentMineReturn;
    private TextView fragmentMineReturnCount;
    private LinearLayout fragmentMineOrder;
    private LinearLayout fragmentMineAddress;
    private LinearLayout fragmentMineCollection;
    private LinearLayout fragmentMineIntegralShop;
    private LinearLayout fragmentMineYaoqing;
    private LinearLayout fragmentMineIdea;
    private LinearLayout fragmentMineAD;
    private LinearLayout fragmentMinePhone;
    private TextView fragmentMinePhoneTv;
    private ConvenientBanner convenientBanner;
    /**
     * This pattern must match the create_time strings returned with messages. A mismatch leaves
     * point with a zero creation time.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Holds the newest message from the last fetch; point reads it.
     */
    private MessageBean bean;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null root, so its root layout_* attributes are not
        // resolved against container.
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound and listeners set before the header is configured; updateUI in onResume
        // relies on these fields.
        assignViews(view);
        initHeader(view);
    }


    private void assignViews(View view) {
        fragment_mine_red = view.findViewById(R.id.fragment_mine_red);
        fragment_mine_out = view.findViewById(R.id.fragment_mine_out);
        fragment_mine_in = view.findViewById(R.id.fragment_mine_in);
        fragmentMineHeader = view.findViewById(R.id.fragment_mine_header);
        fragmentMineIcon = view.findViewById(R.id.fragment_mine_icon);
        fragmentMineUserName = view.findViewById(R.id.fragment_mine_userName);
        fragmentMineIntegral = view.findViewById(R.id.fragment_mine_integral);
        fragmentMineOutput = view.findViewById(R.id.fragment_mine_output);
        fragmentMineOutputCount = view.findViewById(R.id.fragment_mine_output_count);
        fragmentMineInput = view.findViewById(R.id.fragment_mine_input);
        fragmentMineInputCount = view.findViewById(R.id.fragment_mine_input_count);
        fragmentMineFinish = view.findViewById(R.id.fragment_mine_finish);
        fragmentMineFinishCount = view.findViewById(R.id.fragment_mine_finish_count);
        fragmentMineReturn = view.findViewById(R.id.fragment_mine_return);
        fragmentMineReturnCount = view.findViewById(R.id.fragment_mine_return_count);
        fragmentMineOrder = view.findViewById(R.id.fragment_mine_order);
        fragmentMineAddress = view.findViewById(R.id.fragment_mine_address);
        fragmentMineCollection = view.findViewById(R.id.fragment_mine_collection);
        fragmentMineIntegralShop = view.findViewById(R.id.fragment_mine_integralShop);
        fragmentMineYaoqing = view.findViewById(R.id.fragment_mine_yaoqing);
        fragmentMineIdea = view.findViewById(R.id.fragment_mine_idea);
        fragmentMineAD = view.findViewById(R.id.fragment_mine_AD);
        fragmentMinePhone = view.findViewById(R.id.fragment_mine_phone);
        fragmentMinePhoneTv = view.findViewById(R.id.fragment_mine_phone_tv);
        convenientBanner = view.findViewById(R.id.convenientBanner);

        // The same listener serves every row and tells the rows apart by view id.
        fragmentMineHeader.setOnClickListener(onClickListener);
        fragmentMineOutput.setOnClickListener(onClickListener);
        fragmentMineInput.setOnClickListener(onClickListener);
        fragmentMineFinish.setOnClickListener(onClickListener);
        fragmentMineReturn.setOnClickListener(onClickListener);
        fragmentMineOrder.setOnClickListener(onClickListener);
        fragmentMineAddress.setOnClickListener(onClickListener);
        fragmentMineCollection.setOnClickListener(onClickListener);
        fragmentMineIntegralShop.setOnClickListener(onClickListener);
        fragmentMineYaoqing.setOnClickListener(onClickListener);
        fragmentMineIdea.setOnClickListener(onClickListener);
        fragmentMineAD.setOnClickListener(onClickListener);
        fragmentMinePhone.setOnClickListener(onClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateUI runs on every resume, so changes made to PublicInfoBean on other screens appear
        // when the user returns to this tab.
        updateUI();
    }

    private void updateUI() {
        // The message request is sent before the login check, so it runs in both states with
        // whatever token PublicInfoBean holds.
        getMessageBean();
        // A null user bean counts as logged out: the outer panel shows and the avatar resets to
        // the default image. Name, points and counts are left as they were.
        if (PublicInfoBean.getUserBean() == null) {
            fragment_mine_out.setVisibility(View.VISIBLE);
            fragment_mine_in.setVisibility(View.GONE);
            fragmentMineIcon.setImageResource(R.mipmap.icon_wode_touxiang_morentu);
        } else {
            // The support phone comes from the user's zt_info. The phone row later dials whatever
            // text ends up here.
            fragmentMinePhoneTv.setText(PublicInfoBean.getUserBean().getZt_info().getKf_tel());
            // When the icon is empty, Glide is skipped and the image view keeps its previous
            // picture.
            if (!TextUtils.isEmpty(PublicInfoBean.getUserBean().getIcon())) {
                Glide.with(this).load(PublicInfoBean.getUserBean().getIcon()).asBitmap().centerCrop().into(fragmentMineIcon);
            }
            fragmentMineUserName.setText(PublicInfoBean.getUserBean().getName() + "    " + PublicInfoBean.getUserBean().getTelephone());
            fragmentMineIntegral.setText("积分：" + PublicInfoBean.getUserBean().getIntegral());
            fragment_mine_out.setVisibility(View.GONE);
            fragment_mine_in.setVisibility(View.VISIBLE);

            // The banner is built only in the logged-in branch. It reads PublicInfoBean.homeBean,
            // which must already be loaded.
            initConvenientBannerChild();

            // A badge with a zero count is hidden with INVISIBLE, which keeps its space in the
            // layout. For example, count_pay 3 shows "3" on the pending-payment row, while
            // count_pay 0 hides that badge.
            if (PublicInfoBean.getUserBean().getCount_pay() == 0) {
                fragmentMineOutputCount.setVisibility(View.INVISIBLE);
            } else {
                fragmentMineOutputCount.setVisibility(View.VISIBLE);
                fragmentMineOutputCount.setText(PublicInfoBean.getUserBean().getCount_pay() + "");
            }
            if (PublicInfoBean.getUserBean().getCount_receiver() == 0) {
                fragmentMineInputCount.setVisibility(View.INVISIBLE);
            } else {
                fragmentMineInputCount.setVisibility(View.VISIBLE);
                fragmentMineInputCount.setText(PublicInfoBean.getUserBean().getCount_receiver() + "");
            }
            if (PublicInfoBean.getUserBean().getCount_service() == 0) {
                fragmentMineReturnCount.setVisibility(View.INVISIBLE);
            } else {
                fragmentMineReturnCount.setVisibility(View.VISIBLE);
                fragmentMineReturnCount.setText(PublicInfoBean.getUserBean().getCount_service() + "");
            }
        }
    }


    @Override
    protected void initHeader(View view) {
        super.initHeader(view);
        // The right icon opens messages and the left one, wired to back, opens settings. The
        // header is made transparent and its bottom line hidden.
        r_iv.setImageResource(R.mipmap.icon_xiaoxi);
        right.setVisibility(View.VISIBLE);
        l_iv.setImageResource(R.mipmap.icon_shezzhi);
        header_bottom_line.setVisibility(View.INVISIBLE);
        header.setBackgroundColor(Color.TRANSPARENT);
        right.setOnClickListener(view1 -> startActivity(new Intent(getActivity(), MessageActivity.class)));
        back.setOnClickListener(view1 -> startActivity(new Intent(getActivity(), SettingActivity.class)));

    }

    private void initConvenientBannerChild() {
        // The slides come from the home data's footer list. The click listener captures this same
        // list, so a click position always refers to it.
        List<HomeBean.DataBean.SlideBean> slideBeans = PublicInfoBean.homeBean.getData().getFooter();
        convenientBanner.setPages(
                () -> new NetworkImageHolderView(), slideBeans)
                .setPointViewVisible(true)
                .setPageIndicator(new int[]{R.mipmap.icon_home_lunbo_wei_xuanzhong_dian, R.mipmap.icon_home_lunbo_xuanzhong_dian})
                .setOnItemClickListener(position -> {
                    // A type 2 slide opens goods details with ext as the id. A type 1 slide opens
                    // a web page titled by the slide, with ext as the URL. Any other type does
                    // nothing.
                    if (slideBeans.get(position).getType() == 2) {
                        startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("id", slideBeans.get(position).getExt()));
                    } else if (slideBeans.get(position).getType() == 1) {
                        startActivity(new Intent(getActivity(), WebActivity.class).putExtra("tittle", slideBeans.get(position).getTitle()).putExtra("url", slideBeans.get(position).getExt()));
                    }
                })
                .startTurning(5000);
    }

    /**
     * The header row opens info editing when the logged-in panel is visible, and login otherwise;
     * that visibility reflects the last updateUI.
     */
    View.OnClickListener onClickListener = (view) -> {
        switch (view.getId()) {
            case R.id.fragment_mine_header:
                if (fragment_mine_in.getVisibility() == View.VISIBLE) {
                    startActivity(new Intent(getActivity(), UpdateInfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.fragment_mine_output:
                startActivity(new Intent(getActivity(), OrderListActivity.class).putExtra("tittleStr", "待付款").putExtra("type", DAIFUKUAN));
                break;
            case R.id.fragment_mine_input:
                startActivity(new Intent(getActivity(), OrderListActivity.class).putExtra("tittleStr", "待收货").putExtra("type", DAISHOUHUO));
                break;
            case R.id.fragment_mine_finish:
                startActivity(new Intent(getActivity(), OrderListActivity.class).putExtra("tittleStr", "已完成").putExtra("type", FINISH));
                break;
            case R.id.fragment_mine_return:
                startActivity(new Intent(getActivity(), OrderListActivity.class).putExtra("tittleStr", "退换货").putExtra("type", TUIHUANHUO));
                break;
            case R.id.fragment_mine_order:
                startActivity(new Intent(getActivity(), OrderListActivity.class).putExtra("tittleStr", "全部订单").putExtra("type", ALL));
                break;
            case R.id.fragment_mine_address:
                startActivity(new Intent(getActivity(), AddressListActivity.class));
                break;
            case R.id.fragment_mine_collection:
                startActivity(new Intent(getActivity(), CollectionListActivity.class));
                break;
            case R.id.fragment_mine_integralShop:
                // Unlike the header row, this check reads the user bean directly.
                if (PublicInfoBean.getUserBean() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), IntegralShopActivity.class));
                }
                break;
            case R.id.fragment_mine_yaoqing://邀请好友
                startActivity(new Intent(getActivity(), InviteFriendActivity.class));
                break;
            case R.id.fragment_mine_idea://意见反馈
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.fragment_mine_AD://购物须知 广告
                // The page URL is AppClient.HOST followed by the path api/html/buy.
                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("tittle", "购物须知").putExtra("url", AppClient.HOST + "api/html/buy"));
                break;
            case R.id.fragment_mine_phone://问题答疑
                // Dials the number currently shown in the phone text view.
                callPhone(fragmentMinePhoneTv.getText().toString());
                break;
        }
    };

    //图片轮播
    public class NetworkImageHolderView implements Holder<HomeBean.DataBean.SlideBean> {
        /**
         * Each holder keeps the image view from its own createView call, and UpdateUI fills it, so
         * createView must run first.
         */
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_mine_banner, null);
            imageView = view.findViewById(R.id.item_home_banner_iv);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, HomeBean.DataBean.SlideBean photo) {
            // Loads the slide's icon, center-cropped, into the view made by createView.
            Glide.with(context).load(photo.getIcon()).centerCrop().into(imageView);
        }
    }


    private void getMessageBean() {
        // Requests page "1" with a page size of "1", so at most one message comes back: the first
        // one the server returns.
        AppObservable.bindFragment(this, ApiHttp.http.getMessage(PublicInfoBean.token, "1", "1")).subscribe(
                messageBeanListResponse -> {
                    // An empty list leaves bean and the dot as they were before.
                    if (messageBeanListResponse.getData().size() != 0) {
                        bean = messageBeanListResponse.getData().get(0);
                        if (bean != null) {
                            point();
                        }
                    }
                }, throwable -> dealError(throwable));
    }

    private void point() {
        // create stays 0 when create_time fails to parse. Against the stored default of 0L, the
        // check 0 < 0 is false and the dot hides.
        long create = 0;
        try {
            create = simpleDateFormat.parse(bean.getCreate_time()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The stored "time" is the moment in milliseconds when MessageActivity last stopped. The
        // dot shows only for a message created after it: stored 1000 with create 2000 shows the
        // dot, while stored 2000 with create 2000 hides it.
        if ((long) Utils.ShareUtil.getParam(getActivity(), "time", 0L) < create) {
            fragment_mine_red.setVisibility(View.VISIBLE);
        } else {
            fragment_mine_red.setVisibility(View.GONE);
        }
    }

    /**
     * 拨打电话
     *
     * @param phoneNum 电话号码
     */
    public void callPhone(String phoneNum) {
        // ACTION_CALL places the call directly, without opening the dialer first. The number is
        // put into a tel: URI as given.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }
}
