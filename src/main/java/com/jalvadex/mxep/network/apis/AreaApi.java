/*
 * Retrofit lookups for regions: all areas, all provinces, the cities of one province and the
 * counties of one city. Each returns a Call that runs only through execute or enqueue; for
 * example, province id 11 requests areas/provinces/11/cities.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.AreaModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AreaApi {
    // 获取所有地区信息
    @GET("areas")
    Call<ApiModel<AreaModel>> getAreas();

    // 获取省份
    @GET("areas/provinces")
    Call<ApiModel<List<AreaModel>>> getProvinces();

    // 获取城市
    @GET("areas/provinces/{province_id}/cities")
    Call<ApiModel<List<AreaModel>>> getCities(@Path("province_id") int provinceId);

    // 获取区/县
    @GET("areas/cities/{city_id}/counties")
    Call<ApiModel<List<AreaModel>>> getCounties(@Path("city_id") int cityId);
}
