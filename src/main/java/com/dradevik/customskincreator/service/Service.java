package com.dradevik.customskincreator.service;

import com.dradevik.customskincreator.result.UploadImageResult;
import com.dradevik.customskincreator.result.VerificationResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The skin server's API under AppConfig.baseUrl; the action names the operation.
 */
public interface Service {

    @GET("service.php")
    Call<VerificationResult> repoVerificationvcode(@Query("action") String action, @Query("vcode") String vcode);

    @Multipart
    @POST("service.php")
    Call<UploadImageResult> repoImageUploadContributors(@Part("action") RequestBody action,
                                                        @Part("endpage") RequestBody endpage,
                                                        @Part MultipartBody.Part image);
}
