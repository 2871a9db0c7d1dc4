/*
 * Declares the app's server API as a Retrofit interface, and keeps one shared proxy of it that
 * callers use for every request. Each method maps to one endpoint. Relative paths resolve against
 * the base URL of AppClient.BaseRetrofit, while the two WeChat calls pass a full address through
 * @Url. Most calls carry the session token as a query parameter. List endpoints take page and row
 * strings and return ListResponse of the item type. Every method returns an rx Observable, so
 * nothing is sent until a caller subscribes.
 */
package com.alvara.zhenhuan.utils;

import com.alvara.library.base.ListResponse;
import com.alvara.library.base.SuccessBean;
import com.alvara.library.utils.AppClient;
import com.alvara.zhenhuan.bean.AddAddressBean;
import com.alvara.zhenhuan.bean.AddCarBean;
import com.alvara.zhenhuan.bean.AddressListBean;
import com.alvara.zhenhuan.bean.AliPayBean;
import com.alvara.zhenhuan.bean.AuthUserBean;
import com.alvara.zhenhuan.bean.CarsIndexBean;
import com.alvara.zhenhuan.bean.CategoryIndexBean;
import com.alvara.zhenhuan.bean.CollectionBean;
import com.alvara.zhenhuan.bean.CollectionListBean;
import com.alvara.zhenhuan.bean.GoodsBean;
import com.alvara.zhenhuan.bean.GoodsDetailsBean;
import com.alvara.zhenhuan.bean.HomeBean;
import com.alvara.zhenhuan.bean.IntegralRecordBean;
import com.alvara.zhenhuan.bean.IntegralShopBean;
import com.alvara.zhenhuan.bean.LoginBean;
import com.alvara.zhenhuan.bean.MessageBean;
import com.alvara.zhenhuan.bean.OrderCreateBean;
import com.alvara.zhenhuan.bean.OrderDetailsBean;
import com.alvara.zhenhuan.bean.OrderListBean;
import com.alvara.zhenhuan.bean.OrderServiceResultBean;
import com.alvara.zhenhuan.bean.PreviewBean;
import com.alvara.zhenhuan.bean.PromotionBean;
import com.alvara.zhenhuan.bean.RankingBean;
import com.alvara.zhenhuan.bean.SeckillGoodsBean;
import com.alvara.zhenhuan.bean.SeckillIndexBean;
import com.alvara.zhenhuan.bean.SendCodeBean;
import com.alvara.zhenhuan.bean.VersionBean;
import com.alvara.zhenhuan.bean.WXInfo2Bean;
import com.alvara.zhenhuan.bean.WXInfoBean;
import com.alvara.zhenhuan.bean.WXPayBean;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * The class carries no instance state; callers reach endpoints through the static proxy, as
 * ApiHttp.http.getCars(token).
 */
public class ApiHttp {

       /**
        * Built once, when ApiHttp is first initialized, from whatever AppClient.BaseRetrofit holds
        * at that moment, and then shared for the life of the process. The field is public and
        * non-final, so any reassignment redirects all later calls. Each returned Observable is
        * cold: every subscription issues a fresh HTTP call, so subscribing twice sends the request
        * twice.
        */
       public static Http http = AppClient.BaseRetrofit.create(Http.class);

    public interface Http {

        /**
         * 手机号登录
         */
        @FormUrlEncoded
        @POST("api/auth/signin")
        Observable<LoginBean> login(@Field("email") String email,
                                    @Field("password") String password,
                                    @Field("push_id") String push_id);

        /**
         * 第三方登录
         */
        @FormUrlEncoded
        @POST("api/auth/social")
        Observable<LoginBean> loginSocial(@Field("udid") String udid,
                                          @Field("icon") String icon,
                                          @Field("nickname") String nickname,
                                          @Field("type") String type);

        /**
         * 微信登录 获取微信token
         */
        @GET
        Observable<WXInfoBean> getWXInfo(@Url String url,
                                         @Query("appid") String appid,
                                         @Query("secret") String secret,
                                         @Query("code") String code,
                                         @Query("grant_type") String grant_type);

        /**
         * 微信登录 获取微信用户信息
         */
        @GET
        Observable<WXInfo2Bean> getWXInfo2(@Url String url,
                                           @Query("access_token") String access_token,
                                           @Query("openid") String openid);

        /**
         * 发送验证码
         */
        @FormUrlEncoded
        @POST("api/auth/code")
        Observable<SendCodeBean> postCode(@Field("email") String email,
                                          @Field("is_register") String is_register);

        /**
         * 获取默认地址
         */
        @GET("api/address/default/{id}")
        Observable<SuccessBean> getDefaultAddress(@Path("id") String id,
                                                  @Query("token") String token);

        /**
         * 获取积分记录
         */
        @GET("api/integral/history")
        Observable<ListResponse<IntegralRecordBean>> getIntegralRecord(@Query("token") String token,
                                                                       @Query("page") String page,
                                                                       @Query("row") String row);

        /**
         * 获取积分商城商品
         */
        @GET("api/integral/goods")
        Observable<ListResponse<IntegralShopBean>> getIntegralShop(@Query("token") String token,
                                                             @Query("page") String page,
                                                             @Query("row") String row);

        /**
         * 积分兑换
         */
        @FormUrlEncoded
        @POST("api/integral/exchange")
        Observable<SuccessBean> postIntegralExchange(@Query("token") String token,
                                                          @Field("distribution_type") String distribution_type,
                                                          @Field("goods_id") String goods_id,
                                                          @Field("address_id") String address_id);

        /**
         * 获取推广列表
         */
        @GET("api/home/topic")
        Observable<ListResponse<PromotionBean>> getPromotionIndex(@Query("token") String token,
                                                                       @Query("id") String id,
                                                                       @Query("page") String page,
                                                                       @Query("row") String row);

        /**
         * 提交建议
         */
        @Multipart
        @POST("api/home/feedback")
        Observable<SuccessBean> postFeedBack(@Query("token") String token,
                                             @Part("content") RequestBody content,
                                             @Part("type") RequestBody visit,
                                             @PartMap Map<String, RequestBody> params);

        /**
         * 确认收货
         */
        @GET("api/order/receive/{id}")
        Observable<SuccessBean> getOrderReceive(@Path("id") String id,
                                                @Query("token") String token);

        /**
         * 取消订单
         */
        @GET("api/order/cancel/{id}")
        Observable<SuccessBean> getOrderCancel(@Path("id") String id,
                                               @Query("token") String token);

        /**
         * 获取排行榜
         */
        @GET("api/home/rank")
        Observable<RankingBean> getRanking(@Query("token") String token);

        /**
         * 生成支付宝订单
         */
        @GET("api/alipay/pay")
        Observable<AliPayBean> getAlipay(@Query("token") String token,
                                         @Query("id") String id);

        /**
         * 生成微信订单
         */
        @GET("api/wxpay/pay")
        Observable<WXPayBean> getWXPay(@Query("token") String token,
                                       @Query("id") String id);

        /**
         * 获取站内信息
         */
        @GET("api/message")
        Observable<ListResponse<MessageBean>> getMessage(@Query("token") String token,
                                                         @Query("page") String page,
                                                         @Query("row") String row);

        /**
         * 今日签到
         */
        @GET("api/integral/checkin")
        Observable<SuccessBean> checkin(@Query("token") String token);

        /**
         * 获取更新
         */
        @GET("api/home/version/android")
        Observable<VersionBean> getVersion();

        /**
         * 获取凑单商品
         */
        @GET("api/goods/between")
        Observable<ListResponse<GoodsBean>> getCouDan(@Query("type") String type);

        /**
         * 更新用户信息
         */
        @FormUrlEncoded
        @POST("api/user/update")
        Observable<AuthUserBean> postUpdateUserInfo(@Field("shop") String shop,
                                                    @Field("name") String name,
                                                    @Field("telephone") String telephone,
                                                    @Field("code") String code,
                                                    @Field("type") String type,
                                                    @Query("token") String token);

        /**
         * 秒杀商品
         */
        @GET("api/home/seckill/goods")
        Observable<ListResponse<SeckillGoodsBean>> getSeckillGoods(@Query("token") String token,
                                                                   @Query("id") String id,
                                                                   @Query("page") String page,
                                                                   @Query("row") String row);

        /**
         * 秒杀首页
         */
        @GET("api/home/seckill")
        Observable<ListResponse<SeckillIndexBean>> getSeckillIndex(@Query("token") String token,
                                                                   @Query("page") String page,
                                                                   @Query("row") String row);

        /**
         * 获取收藏列表
         */
        @GET("api/collection")
        Observable<ListResponse<CollectionListBean>> getCollectionList(@Query("token") String token,
                                                                       @Query("page") String page,
                                                                       @Query("row") String row);

        /**
         * 获取首页数据
         */
        @GET("api/home/index")
        Observable<HomeBean> getHomeBean();

        /**
         * 添加收藏
         */
        @FormUrlEncoded
        @POST("api/collection")
        Observable<CollectionBean> postCollection(@Query("token") String token,
                                                  @Field("goods_id") String goods_id);

        /**
         * 确认订单
         */
        @GET("api/order/preview")
        Observable<PreviewBean> getOrderPreview(@Query("token") String token,
                                                @Query("cart_id") String cart_id);

        /**
         * 提交订单
         */
        @FormUrlEncoded
        @POST("api/order/create")
        Observable<OrderCreateBean> postOrderCreate(@Query("token") String token,
                                                    @Field("cart_id") String cart_id,
                                                    @Field("address_id") String address_id,
                                                    @Field("pay_type") String pay_type,
                                                    @Field("remark") String remark);

        /**
         * 订单提交售后
         */
        @FormUrlEncoded
        @POST("api/order/services/create")
        Observable<SuccessBean> postOrderServicesCreate(@Query("token") String token,
                                                        @Field("id") String id,
                                                        @Field("type") String type,
                                                        @Field("result_id") String result_id,
                                                        @Field("desc") String desc);

        /**
         * 获取售后子项
         */
        @GET("api/order/services/result")
        Observable<OrderServiceResultBean> getOrderServicesResult(@Query("token") String token);

        /**
         * 获取收货地址
         */
        @GET("api/address")
        Observable<AddressListBean> getAddress(@Query("token") String token);

        /**
         * 添加收货地址
         */
        @FormUrlEncoded
        @POST("api/address")
        Observable<AddAddressBean> postAddAddress(@Query("token") String token,
                                                  @Field("name") String name,
                                                  @Field("phone") String phone,
                                                  @Field("type") String type,
                                                  @Field("address") String address,
                                                  @Field("default") String defaults);

        /**
         * 修改收货地址
         */
        @PUT("api/address/{id}")
        Observable<AddAddressBean> changeAddress(@Path("id") String id,
                                                 @Query("token") String token,
                                                 @Query("name") String name,
                                                 @Query("phone") String phone,
                                                 @Query("type") String type,
                                                 @Query("address") String address,
                                                 @Query("default") String defaults);

        /**
         * 删除收货地址
         */
        @DELETE("api/address/{ids}")
        Observable<SuccessBean> deleteAddress(@Path("ids") String ids,
                                              @Query("token") String token);

        /**
         * 修改购物车 PUT
         */
        @PUT("api/cart/{id}")
        Observable<SuccessBean> upCar(@Path("id") String id,
                                      @Query("token") String token,
                                      @Query("number") String number);

        /**
         * 删除购物车 DELETE
         */
        @DELETE("api/cart/{ids}")
        Observable<SuccessBean> deleteCar(@Path("ids") String ids,
                                          @Query("token") String token);

        /**
         * 添加购物车
         */
        @FormUrlEncoded
        @POST("api/cart")
        Observable<AddCarBean> addCar(@Query("token") String token,
                                      @Field("number") String number,
                                      @Field("type") String type,
                                      @Field("code") String code,
                                      @Field("goods_id") String goods_id);

        /**
         * 删除收藏
         */
        @DELETE("api/collection/{id}")
        Observable<SuccessBean> deleteCollection(@Path("id") String id,
                                                 @Query("token") String token);

        /**
         * 删除订单
         */
        @DELETE("api/order/delete/{id}")
        Observable<SuccessBean> deleteOrder(@Path("id") String id,
                                            @Query("token") String token);

        /**
         * 购物车列表
         */
        @GET("api/cart")
        Observable<CarsIndexBean> getCars(@Query("token") String token);

        /**
         * 获取用户信息
         */
        @GET("api/auth/user")
        Observable<AuthUserBean> getAuthUser(@Query("token") String token);

        /**
         * 获取分类首页
         */
        @GET("api/category/index")
        Observable<CategoryIndexBean> getCategoryIndex();

        /**
         * 获取商品详情
         */
        @GET("api/goods/{id}")
        Observable<GoodsDetailsBean> getGoodsDetail(@Path("id") String id,
                                                    @Query("token") String token);

        /**
         * 获取商品列表
         */
        @GET("api/goods")
        Observable<ListResponse<GoodsBean>> getGoodsIndex(@Query("keyword") String keyword,
                                                          @Query("sort") String sort,
                                                          @Query("category_id") String category_id,
                                                          @Query("page") String page,
                                                          @Query("row") String row);

        /**
         * 获取订单列表
         */
        @GET("api/order")
        Observable<ListResponse<OrderListBean>> getOrderList(@Query("token") String token,
                                                             @Query("type") String type,
                                                             @Query("page") String page,
                                                             @Query("row") String row);

        /**
         * 获取订单详情
         */
        @GET("api/order/{id}")
        Observable<OrderDetailsBean> getOrderDetails(@Path("id") String id,
                                                     @Query("token") String token);

    }
}
