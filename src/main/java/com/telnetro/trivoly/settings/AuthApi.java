/*
 * Retrofit interface whose two calls POST form-encoded fields to the same script. The action query
 * parameter selects the operation, and the reply is parsed as ApiResponse.
 */
package com.telnetro.trivoly.settings;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * REST api interface for user management
 */
public interface AuthApi {

    @FormUrlEncoded
    @POST("/webservice/trivoly_api.php?action=registerUser")
    Call<ApiResponse> register(@Field("firstName") String firstName,
                          @Field("lastName") String lastName,
                          @Field("email") String email,
                          @Field("password") String password);

    /**
     * Login replies are parsed as the generic ApiResponse, which has no token field.
     */
    @FormUrlEncoded
    @POST("/webservice/trivoly_api.php?action=loginUser")
    Call<ApiResponse> login(@Field("email") String email,
                     @Field("password") String password);

}
