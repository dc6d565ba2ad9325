package app.network.api;

import com.ai.photoart.fx.billing.beans.ProductBase;
import com.ai.photoart.fx.users.UserInfo;

import io.reactivex.Observable;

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

import okhttp3.RequestBody;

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
    Observable<ApiResponse<Void>> verifyCode(@Body RequestBody body);

    /**
     * 获取用户信息
     */
    @POST("user/userinfo")
    Observable<ApiResponse<UserInfo>> getUserInfo();

    /**
     * 查询是否已支付
     */
    @POST("payment/has_paid")
    Observable<ApiResponse<PaidStatus>> checkPaid(@Body ProductRef body);

    /**
     * 用户登录
     */
    @POST("user/login")
    Observable<ApiResponse<AuthResult>> login();

    /**
     * 刷新令牌
     */
    @POST("user/refresh_token")
    Observable<ApiResponse<AuthResult>> refreshToken(@Body PaymentReceipt body);

    /**
     * 验证支付
     */
    @POST("payment/verify")
    Observable<ApiResponse<PaymentStatusInfo>> verifyPayment(@Body TypedIdentifier body);

    /**
     * Google Play 购买
     */
    @POST("googlepay/buy")
    Observable<ApiResponse<PaymentCallback>> buyGoogle(@Body ProductOffer body);

    /**
     * 获取商品列表
     */
    @POST("payment/products")
    Observable<ApiResponse<List<ProductBase>>> listProducts(@Body ResourceVersion body);

    /**
     * 提交用户反馈
     */
    @POST("v1/api/feedback/submit")
    Observable<ApiResponse<FeedbackMessage>> submitFeedback(@Body FeedbackRequest body);

}
