/*
 * Declares the backend calls as a Retrofit interface: app content and update status, countries,
 * end-user sign-in and profile, a Twitter proxy, ten-day forecasts, and per-gadget calls for
 * events, email lists, stamps and the take-away menu and cart. Methods return parsed objects
 * directly, so each call blocks its thread, which suits the worker threads of ApiSpiceService, the
 * service that registers this interface. Almost every path starts with /native/api/v{api-version},
 * most go on with /apps/{app-uid}, and gadget calls then add /gadgets/{added-widget-id}. Several
 * stamp and cart calls identify the caller by an Authorization header, a session_id query
 * parameter or an api_session_token, and some send both the header and the token.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppContent;
import com.lannoren.appmakerstorenative.data.entity.AppStatusResponse;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.EventsAllAttendsResponse;
import com.lannoren.appmakerstorenative.data.entity.EventsCheckGuestStatusResponse;
import com.lannoren.appmakerstorenative.data.entity.EventsRefuseAttendResponse;
import com.lannoren.appmakerstorenative.data.entity.LoginUserTokenResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartEntity;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayCartItemsResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayUpdateCartEntity;
import com.lannoren.appmakerstorenative.data.network.request.CreateEmailListItemRequest;
import com.lannoren.appmakerstorenative.gadgets.forecast.ForecastItem;
import com.lannoren.appmakerstorenative.gadgets.stamp.Stamp;
import com.lannoren.appmakerstorenative.gadgets.twitter.TwitterItemResponse;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedInput;

public interface AppmakerstoreApi {

    /**
     * Holds only the scheme and host; every endpoint path below starts with a slash and is
     * appended to it by the adapter that ApiSpiceService builds from getServerUrl.
     */
    String BASE_URL = "https://backend.example";
    /**
     * The number for the {api-version} segment; the methods take that segment as a String, so
     * passing "2" resolves to paths such as /native/api/v2/countries.json.
     */
    int API_VERSION = 2;

    /**
     * Get app info
     * @param appUID App UUID
     * @return Info about the app
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}.json")
    AppContent getAppContent(@Path("api-version") String version, @Path("app-uid") String appUID);

    /**
     * Get list of countries
     * @return Countries
     */
    @GET("/native/api/v{api-version}/countries.json")
    DataStore.CountryResponse.CountryResponseList getCountryItems(@Path("api-version") String version);

    /**
     * Get status of app content updates
     * @param appUID App UUID
     * @return Status data about the app
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/status.json")
    AppStatusResponse getAppStatusRequest(@Path("api-version") String version, @Path("app-uid") String appUID);


    /**
     * The credentials go as a raw TypedInput body, so the caller decides both the bytes and their
     * MIME type; the reply is parsed into LoginUserTokenResponse.
     */
    @POST("/native/api/v{api-version}/apps/{app-uid}/end_users/signin.json")
    LoginUserTokenResponse endUserLogin(@Path("api-version") String version, @Path("app-uid") String appUID,
                                        @Body TypedInput typedInput);


    /**
     * The Authorization value is sent exactly as passed, so any scheme prefix must already be part
     * of the string.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/end_users/me.json")
    DataStore.LoginUser getLoginUserItem(
            @Path("api-version") String version,
            @Path("app-uid") String appUID,
            @Header("Authorization") String authHeader
    );

    /**
     * The only path outside /native/api: it carries no version or app UUID, and everything the
     * server needs arrives in the two twitter_api query parameters.
     */
    @GET("/proxy/twitter")
    TwitterItemResponse.TwitterItemResponseList getTwitterItemResponseList(
            @Query("twitter_api[path]") String path,
            @Query("twitter_api[params][screen_name]") String screenName
    );

    /**
     * Coordinates travel as strings, so whatever formatting the caller produced, for example the
     * number of decimal places, reaches the server unchanged.
     */
    @GET("/native/api/v{api-version}/forecast/ten_days.json")
    ForecastItem getForecastItem(
            @Path("api-version") String version,
            @Query("latitude") String latitude,
            @Query("longitude") String longitude
    );

    /**
     * A POST without a body: the gadget is chosen by the path, and the target by the id and uuid
     * query parameters.
     */
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/events/refuse.json")
    EventsRefuseAttendResponse eventsRefusedAttend(
            @Path("api-version") String version,
            @Path("app-uid") String appUID,
            @Path("added-widget-id") long addedWidgetId,
            @Query("id") long id, @Query("uuid") String uuid
    );

    /**
     * Takes the same path and query inputs as eventsRefusedAttend but only reads, answering with a
     * list wrapper of status entries.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/events/check_status.json")
    EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList eventsCheckGuestStatus(
            @Path("api-version") String version,
            @Path("app-uid") String appUID,
            @Path("added-widget-id") long addedWidgetId,
            @Query("id") long id,
            @Query("uuid") String uuid
    );

    /**
     * Unlike the two calls above, the event id is a path segment here instead of the id query
     * parameter, while uuid still goes in the query.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/events/{eventId}/attends.json")
    EventsAllAttendsResponse eventsAllAttends(
            @Path("api-version") String version,
            @Path("app-uid") String appUID,
            @Path("added-widget-id") long addedWidgetId,
            @Path("eventId") long eventId,
            @Query("uuid") String uuid
    );

    /**
     * Shares its URL with the overload below; this one sends no category_id, and both pass the
     * next_level categories and items limits as query parameters.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/datas.json")
    DataStore.TakeAwayGadgetItem.TakeAwayGadgetItemWrapper getTakeAwayGadgetItems(
            @Path("api-version") String version,
            @Path("app-uid") String appUID,
            @Path("added-widget-id") long addedWidgetId,
            @Query("next_level[categories_limit]") int categoriesLimit,
            @Query("next_level[items_limit]") int itemsLimit
    );

    /**
     * Same request plus a category_id query parameter; the answer is parsed into the same wrapper
     * type as the overload above.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/datas.json")
    DataStore.TakeAwayGadgetItem.TakeAwayGadgetItemWrapper getTakeAwayGadgetItems(
            @Path("api-version") String version,
            @Path("app-uid") String appUID,
            @Path("added-widget-id") long addedWidgetId,
            @Query("category_id") long categoryId,
            @Query("next_level[categories_limit]") int categoriesLimit,
            @Query("next_level[items_limit]") int itemsLimit
    );

    @FormUrlEncoded
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/email/datas.json")
    CreateEmailListItemRequest createEmailListItem(@Path("api-version") String version,
                                                   @Path("app-uid") String appUID,
                                                   @Path("added-widget-id") long addedWidgetId,
                                                   @Field("email_data[email]") String email);

    /**
     * The Authorization-header variant of stamp creation; createStampBySessionId hits the same URL
     * with a session_id query parameter instead. The stamp id is a query parameter, and the raw
     * TypedInput body carries the rest of the request.
     */
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/stamp/create.json")
    Stamp.StampCreate createStampByToken(@Header("Authorization") String authHeader,
                                         @Path("api-version") String version,
                                         @Path("app-uid") String appUID,
                                         @Path("added-widget-id") long addedWidgetId,
                                         @Query("stamp_data_id") long stampId,
                                         @Body TypedInput requestBody);

    /**
     * Session-id twin of createStampByToken: identical URL, headers, stamp_data_id and body, with
     * session_id in the query in place of the Authorization header.
     */
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/stamp/create.json")
    Stamp.StampCreate createStampBySessionId(@Path("api-version") String version,
                                             @Path("app-uid") String appUID,
                                             @Path("added-widget-id") long addedWidgetId,
                                             @Query("stamp_data_id") long stampId,
                                             @Query("session_id") String sessionId,
                                             @Body TypedInput requestBody);

    /**
     * Same pairing as stamp creation, aimed at stamp/clear.json: this variant authorizes by header
     * and clearStampBySessionId by session_id, and both replies are read as Stamp.StampCreate.
     */
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/stamp/clear.json")
    Stamp.StampCreate clearStampByToken(@Header("Authorization") String authHeader,
                                        @Path("api-version") String version,
                                        @Path("app-uid") String appUID,
                                        @Path("added-widget-id") long addedWidgetId,
                                        @Query("stamp_data_id") long stampId,
                                        @Body TypedInput requestBody);

    /**
     * Session-id counterpart of clearStampByToken, with the same URL, stamp_data_id and raw body.
     */
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/stamp/clear.json")
    Stamp.StampCreate clearStampBySessionId(@Path("api-version") String version,
                                            @Path("app-uid") String appUID,
                                            @Path("added-widget-id") long addedWidgetId,
                                            @Query("stamp_data_id") long stampId,
                                            @Query("session_id") String sessionId,
                                            @Body TypedInput requestBody);

    /**
     * Lists a stamp gadget's items for a header-authorized user; getStampItemsBySessionId is the
     * session_id form of the same GET.
     */
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/stamp/items.json")
    Stamp getStampItemsByToken(@Header("Authorization") String authHeader,
                               @Path("api-version") String version,
                               @Path("app-uid") String appUID,
                               @Path("added-widget-id") long addedWidgetId);

    /**
     * Session-id counterpart of getStampItemsByToken; it answers with the same Stamp object.
     */
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/stamp/items.json")
    Stamp getStampItemsBySessionId(@Path("api-version") String version,
                                   @Path("app-uid") String appUID,
                                   @Path("added-widget-id") long addedWidgetId,
                                   @Query("session_id") String sessionId);

    /**
     * Reads the cart named by the api_session_token query parameter; takeAwayUpdateCartItems
     * replies with this same TakeAwayCartItemsResponse type.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart.json")
    TakeAwayCartItemsResponse takeAwayShowCartItems(@Path("api-version") String version,
                                                    @Path("app-uid") String appUID,
                                                    @Path("added-widget-id") long addedWidgetId,
                                                    @Query("api_session_token") String token);

    /**
     * Sends the session token as a form field and also an Authorization header; the reply is read
     * as ErrorResponse, the type that this call, item removal, order processing and order
     * confirmation all return.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart/request_invoice.json")
    ErrorResponse takeAwayRequestInvoice(@Path("api-version") String version,
                                         @Path("app-uid") String appUID,
                                         @Path("added-widget-id") long addedWidgetId,
                                         @Field("api_session_token") String token,
                                         @Header("Authorization") String authHeader);

    /**
     * The cart entry is addressed by two path segments, its type string and its id, so id 42 ends
     * the path with /{item-type}/42.json. The session token goes in the query because this call
     * sends no body.
     */
    @DELETE("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart/{item-type}/{item-id}.json")
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    ErrorResponse takeAwayRemoveItemFromCart(@Path("api-version") String version,
                                             @Path("app-uid") String appUID,
                                             @Path("added-widget-id") long addedWidgetId,
                                             @Path("item-type") String type,
                                             @Path("item-id") long id,
                                             @Query("api_session_token") String token);

    /**
     * All order details go as URL-encoded form fields, with the delivery location nested under
     * cart[delivery_location][...]. The coordinates are strings here too, and the Authorization
     * header travels alongside the session token field.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart/process.json")
    ErrorResponse takeAwayProcessOrder(@Path("api-version") String version,
                                       @Path("app-uid") String appUID,
                                       @Path("added-widget-id") long addedWidgetId,
                                       @Field("cart[payment_solution]") String paymentSolution,
                                       @Field("api_session_token") String token,
                                       @Header("Authorization") String authHeader,
                                       @Field("cart[delivery_location][address]") String address,
                                       @Field("cart[delivery_location][city]") String city,
                                       @Field("cart[delivery_location][country]") String country,
                                       @Field("cart[delivery_location][latitude]") String latitude,
                                       @Field("cart[delivery_location][longitude]") String longitude);

    /**
     * The identifier field carries the value passed as paypalId, together with the session token
     * field and the Authorization header, in the same form-encoded style as takeAwayProcessOrder.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart/confirm.json")
    ErrorResponse takeAwayConfirmPaypalOrder(@Path("api-version") String version,
                                             @Path("app-uid") String appUID,
                                             @Path("added-widget-id") long addedWidgetId,
                                             @Field("identifier") String paypalId,
                                             @Field("api_session_token") String token,
                                             @Header("Authorization") String authHeader);

    /**
     * The entity becomes the JSON request body through the GsonConverter built in ApiSpiceService,
     * and the reply is read as TakeAwayAddToCartResponse.
     */
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart/items.json")
    TakeAwayAddToCartResponse takeAwayAddToCart(@Path("api-version") String version,
                                                @Path("app-uid") String appUID,
                                                @Path("added-widget-id") long addedWidgetId,
                                                @Body TakeAwayAddToCartEntity cartEntity);

    /**
     * A PUT whose JSON body is built from TakeAwayUpdateCartEntity by the same converter; unlike
     * takeAwayAddToCart, it declares no Accept or Content-type headers.
     */
    @PUT("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart.json")
    TakeAwayCartItemsResponse takeAwayUpdateCartItems(@Path("api-version") String version,
                                                      @Path("app-uid") String appUID,
                                                      @Path("added-widget-id") long addedWidgetId,
                                                      @Body TakeAwayUpdateCartEntity cartEntity);
}
