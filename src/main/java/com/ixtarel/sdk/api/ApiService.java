/*
 * Declares the Retrofit calls the offer-wall client makes. Each method returns an unexecuted Call
 * that the caller runs. Most calls send the api_key and api_secret query parameters, plus the
 * user_id whose data is read or written. Listing calls deserialize into arrays of entities.
 * sendClaim posts a ClaimForm as the request body, serialized by the configured converter. The two
 * methods that take @Url ignore the base URL and go to the full address the caller passes.
 */
package com.ixtarel.sdk.api;

import com.ixtarel.sdk.entities.ClaimForm;
import com.ixtarel.sdk.entities.ClaimResponse;
import com.ixtarel.sdk.entities.ExternalIpResponse;
import com.ixtarel.sdk.entities.IxtarelClaim;
import com.ixtarel.sdk.entities.IxtarelClick;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.sdk.entities.IxtarelPendingClaim;
import com.ixtarel.sdk.entities.IxtarelSurvey;
import com.ixtarel.sdk.entities.IxtarelSurveysProvider;
import com.ixtarel.sdk.entities.IxtarelUser;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The offer-wall server's calls. Relative paths resolve against IxtarelSdk.apiBaseUrl; the IP
 * service and the panelist answers live on other hosts and take a full URL.
 */
public interface ApiService {

  /**
   * Credentials and user go in the query string and the claim goes in the body; the server's reply
   * is read as a ClaimResponse.
   */
  @POST("claims")
  Call<ClaimResponse> sendClaim(
      @Query("api_key") String apiKey,
      @Query("api_secret") String apiSecret,
      @Query("user_id") String userId,
      @Body ClaimForm claimForm
  );

  /**
   * Each map entry becomes one form field of the POST body, and the url argument replaces the base
   * URL entirely.
   */
  @FormUrlEncoded
  @POST
  Call<String> sendPanelistAnswers(@Url String url, @FieldMap Map<String, String> params);

  @GET("claims")
  Call<IxtarelClaim[]> getClaims(
      @Query("api_key") String apiKey,
      @Query("api_secret") String apiSecret,
      @Query("user_id") String userId
  );

  @GET("clicks")
  Call<IxtarelClick[]> getClicks(
      @Query("api_key") String apiKey,
      @Query("api_secret") String apiSecret,
      @Query("user_id") String userId
  );

  @GET("pending-claims")
  Call<IxtarelPendingClaim[]> getPendingClaims(
      @Query("api_key") String apiKey,
      @Query("api_secret") String apiSecret,
      @Query("user_id") String userId
  );

  @GET("user")
  Call<IxtarelUser> getUser(
      @Query("api_key") String apiKey,
      @Query("api_secret") String apiSecret,
      @Query("user_id") String userId
  );

  /**
   * The caller supplies the complete address, so the base URL plays no part in this request.
   */
  @GET
  Call<ExternalIpResponse> getExternalIp(@Url String url);

  @GET("offers")
  Call<IxtarelOffer[]> getOffers(
      @Query("api_key") String apiKey,
      @Query("api_secret") String apiSecret,
      @Query("user_id") String userId,
      @Query("category") String category,
      @Query("category_id") String categoryId,
      @Query("ip") String ip,
      @Query("platform") String platform,
      @Query("source") String source
  );

  /**
   * mobile is a primitive boolean, so it is always sent as true or false; the String filters
   * follow the null rule of getOffers.
   */
  @GET("surveys")
  Call<IxtarelSurvey[]> getSurveys(
      @Query("api_key") String apiKey,
      @Query("api_secret") String apiSecret,
      @Query("category") String category,
      @Query("user_id") String userId,
      @Query("ip") String ip,
      @Query("mobile") boolean mobile,
      @Query("source") String source
  );

  @GET("surveys/providers")
  Call<IxtarelSurveysProvider[]> getSurveysProviders(
      @Query("api_key") String apiKey,
      @Query("api_secret") String apiSecret
  );
}
