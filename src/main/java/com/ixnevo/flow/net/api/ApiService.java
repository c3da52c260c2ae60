/*
 * Declares the server's endpoints as Retrofit methods, with paths relative to the base URL that
 * ApiFactory sets. The token and new-user calls return Call objects, to be executed or enqueued.
 * The rest return RxJava Observables that send their request only when subscribed.
 */
package com.ixnevo.flow.net.api;

import com.ixnevo.flow.net.entities.BaseEntity;
import com.ixnevo.flow.net.entities.NewSDKBean;
import com.ixnevo.flow.net.entities.NewUser;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The SDK server's calls.
 */
public interface ApiService {

    @GET("api/token/get")
    Call<BaseEntity<String>> fetchAccessToken();

    @GET("api/user/new")
    Call<BaseEntity<NewUser>> fetchNewUser(@Query("did") String did);

    @GET("api/user/get")
    Observable<BaseEntity<NewUser>> getUser(@Query("did") String did);

    /**
     * All four query values are strings, page included. Retrofit leaves out any query parameter
     * whose value is null.
     */
    @GET("api/sdk/list")
    Observable<BaseEntity<List<NewSDKBean>>> getSdkList(@Query("type") String type, @Query("channel") String channel,
                                                        @Query("version") String version, @Query("page") String page);

    /**
     * Fields are sent as a form-encoded body, and p is written as decimal text. A Void response
     * means the body is discarded.
     */
    @FormUrlEncoded
    @POST("api/event/report")
    Observable<Void> reportEvent(@Field("event") String event, @Field("index") String index,
                                 @Field("timestamp") String timestamp, @Field("p") int p);

    /**
     * Eight form fields in one POST, also with the body discarded.
     */
    @FormUrlEncoded
    @POST("api/app/report")
    Observable<Void> uploadAppInfo(@Field("event") String event, @Field("app_id") String appId,
                                   @Field("app_key") String appKey, @Field("app") String app,
                                   @Field("sdk_version") String sdkVersion, @Field("uid") String uid,
                                   @Field("did") String did, @Field("name") String name);
}
