/*
 * Declares one Retrofit POST endpoint that fetches a page of credit history, with the paging
 * values carried in the PageRequest body.
 */
package app.network.api;

import io.reactivex.Observable;

import app.api.model.ApiResponse;
import app.api.model.CreditHistoryPage;
import app.api.model.PageRequest;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CreditApi {
    @POST("v1/api/common/credit_history")
    Observable<ApiResponse<CreditHistoryPage>> getCreditHistory(@Body PageRequest body);
}
