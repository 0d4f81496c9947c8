/*
 * Declares the Retrofit endpoints for members: a paged listing, creation from a JSON body,
 * deletion by numeric id, and a paged comment listing in the same interface. Each call yields an
 * Observable of a BaseEntity wrapper, so no request is sent until a caller subscribes.
 */
package com.selrivio.seller.api.wechat;

import com.selrivio.seller.base.BaseEntity;
import com.selrivio.seller.entity.CommentEntity;
import com.selrivio.seller.entity.MemberEntity;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MemberApi {

    @GET("v1/member")
    Observable<BaseEntity<List<MemberEntity>>> getMembers(@Query("pageIndex") int pageIndex,
                                                   @Query("pageSize") int pageSize);

    @POST("v1/member")
    Observable<BaseEntity<MemberEntity>> createMember(@Body RequestBody body);

    /**
     * The id is placed in the path, so deleting member 12 sends DELETE v1/member/12. The response
     * data is typed as Object.
     */
    @DELETE("v1/member/{id}")
    Observable<BaseEntity<Object>> deleteMember(@Path("id") int id);

    /**
     * The parameter order here is pageSize then pageIndex, the reverse of getMembers, so
     * positional arguments must be swapped to match.
     */
    @GET("v1/comments")
    Observable<BaseEntity<List<CommentEntity>>> getComments(@Query("pageSize") int pageSize,
                                                     @Query("pageIndex") int pageIndex);
}
