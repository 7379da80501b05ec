/*
 * Declares the backend HTTP endpoints as a Retrofit interface. RetrofitT.create builds the
 * implementation, and every request goes through the signing client from OkHttpClientHelper. Each
 * method returns a Call, which the caller must execute or enqueue.
 */
package com.taotao.doubanzhaofang.api;

import com.taotao.doubanzhaofang.data.Device;
import com.taotao.doubanzhaofang.data.House;
import com.taotao.doubanzhaofang.data.VersionUpdate;

import io.reactivex.annotations.NonNull;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Api {

    @POST("devices")
    Call<String> registerDevice(@Body Device device);

    /**
     * Retrofit leaves query parameters passed as null out of the URL. The NonNull marker on
     * cityCode is only an annotation and checks nothing at runtime.
     */
    @GET("houses")
    Call<List<House>> getHouses(@Query("line") String line,
                                @Query("station") String station,
                                @Query("max_time") long maxTime,
                                @Query("city_code") @NonNull String cityCode,
                                @Query("size") int pageSize);

    @PUT("houses/{id}")
    Call<String> updateHouse(@Path("id") String id, @Query("city_code") String cityCode, @Body House house);

    @GET("version")
    Call<VersionUpdate> versionUpdate(@Header("OS") String os);
}
