package app.network.api;

import com.ai.photoart.fx.billing.beans.ProductBase;
import com.ai.photoart.fx.users.UserInfo;

import io.reactivex.b0_2;

import java.util.List;

import app.api.model.ApiResponse;
import app.api.model.AuthResult;
import app.api.model.FeedbackMessage;
import app.api.model.FeedbackRequest;
import app.api.model.PaidStatus;
import app.api.model.PaymentCallback;
import app.api.model.PaymentReceipt;
import app.api.model.PaymentStatusInfo;
import app.api.model.ProductOffer;
import app.api.model.ProductRef;
import app.api.model.ResourceVersion;
import app.api.model.TypedIdentifier;

import okhttp3.e0;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 用户相关 API 接口
 */
public interface UserApi {

    /**
     * 验证码请求
     */
    @POST("v1/api/common/verify_code")
    b0_2<ApiResponse<Void>> verifyCode(@Body e0 body);

    /**
     * 获取用户信息
     */
    @POST("user/userinfo")
    b0_2<ApiResponse<UserInfo>> getUserInfo();

    /**
     * 查询是否已支付
     */
    @POST("payment/has_paid")
    b0_2<ApiResponse<PaidStatus>> checkPaid(@Body ProductRef body);

    /**
     * 用户登录
     */
    @POST("user/login")
    b0_2<ApiResponse<AuthResult>> login();

    /**
     * 刷新令牌
     */
    @POST("user/refresh_token")
    b0_2<ApiResponse<AuthResult>> refreshToken(@Body PaymentReceipt body);

    /**
     * 验证支付
     */
    @POST("payment/verify")
    b0_2<ApiResponse<PaymentStatusInfo>> verifyPayment(@Body TypedIdentifier body);

    /**
     * Google Play 购买
     */
    @POST("googlepay/buy")
    b0_2<ApiResponse<PaymentCallback>> buyGoogle(@Body ProductOffer body);

    /**
     * 获取商品列表
     */
    @POST("payment/products")
    b0_2<ApiResponse<List<ProductBase>>> listProducts(@Body ResourceVersion body);

    /**
     * 提交用户反馈
     */
    @POST("v1/api/feedback/submit")
    b0_2<ApiResponse<FeedbackMessage>> submitFeedback(@Body FeedbackRequest body);

}
