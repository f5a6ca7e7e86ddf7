/*
 * Retrofit endpoint declarations. The four ring GET calls pass loose query maps and return beans
 * directly, while config and feedback POST JSON bodies and return CKSResponse wrappers.
 */
package com.yk.clear.faster.api

import com.yk.clear.faster.bean.FeedCKSbackBean
import com.yk.clear.faster.bean.UpdateCKSConfig
import com.yk.clear.faster.bean.UpdateCKSRequest
import com.yk.clear.faster.bean.base.CKSResponse
import com.yk.clear.faster.ui.ring.CKSColumnListBean
import com.yk.clear.faster.ui.ring.CKSColumnSutBean
import com.yk.clear.faster.ui.ring.CKSRmSearchBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ApiCKService {

    /**
     * JvmSuppressWildcards stops Kotlin from emitting a wildcard value type, which Retrofit
     * rejects on parameter types.
     */
    @GET("ring/column/sub")
    suspend fun getColumnSub(@QueryMap params: Map<String, @JvmSuppressWildcards Any?>): CKSColumnSutBean

    @GET("ring/column/list")
    suspend fun getColumnList(@QueryMap params: Map<String, @JvmSuppressWildcards Any?>): CKSColumnListBean

    @GET("ring/search")
    suspend fun getSearchLbList(@QueryMap params: Map<String, @JvmSuppressWildcards Any?>): CKSColumnListBean

    @GET("ring/hotwords")
    suspend fun getRmSearchList(@QueryMap params: Map<String, @JvmSuppressWildcards Any?>): CKSRmSearchBean

    /**
     * Both POST calls send their body as JSON through the client's Gson converter.
     */
    @POST("config/get")
    suspend fun getUpdate(@Body request: UpdateCKSRequest): CKSResponse<UpdateCKSConfig>

    @POST("feedback")
    suspend fun feedback(@Body bean: FeedCKSbackBean): CKSResponse<String>
}
