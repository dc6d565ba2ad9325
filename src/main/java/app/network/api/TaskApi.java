/*
 * Declares Retrofit POST endpoints for tasks: a status query sent to a caller-given URL, plus
 * fixed-path detail, history and delete calls.
 */
package app.network.api;

import io.reactivex.Observable;

import app.api.model.ApiResponse;
import app.api.model.DeleteResult;
import app.api.model.TaskIdRequest;
import app.api.model.TaskInfo;
import app.api.model.TaskPage;
import app.api.model.TaskQuery;
import app.api.model.TaskStatusResult;
import app.api.model.TemplateQuery;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface TaskApi {
    // POST to a dynamic URL
    @POST
    Observable<ApiResponse<TaskStatusResult>> postToUrl(@Url String url, @Body TaskQuery body);

    /**
     * Detail and delete both take a TaskIdRequest body, so the same id object can serve both
     * calls.
     */
    @POST("v1/api/common/task_detail")
    Observable<ApiResponse<TaskInfo>> fetchTaskDetail(@Body TaskIdRequest body);

    @POST("v1/api/common/task_history")
    Observable<ApiResponse<TaskPage>> fetchTaskHistory(@Body TemplateQuery body);

    @POST("v1/api/common/task_delete")
    Observable<ApiResponse<DeleteResult>> deleteTask(@Body TaskIdRequest body);
}
