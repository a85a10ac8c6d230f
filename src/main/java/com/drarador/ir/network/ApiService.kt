/*
 * Declares the backend's HTTP API for Retrofit, which generates the implementation. Each annotated
 * suspend method sends one request, with its path resolved against the base URL the Retrofit
 * instance was built with, and converts the reply into the declared model type. The calls cover
 * accounts, catalog and home content, the basket and discounts, orders, addresses, two separate
 * ticket systems, notifications and update checks. Methods that return a model directly throw from
 * the suspend call on a non-2xx reply, while those returning retrofit2.Response give the status
 * back for the caller to check. Nullable query and field arguments left null are dropped from the
 * request rather than sent empty.
 */
package com.drarador.ir.network

import com.drarador.ir.models.AddAddressRequest
import com.drarador.ir.models.AddMessageRequest
import com.drarador.ir.models.AddReviewRequest
import com.drarador.ir.models.AddTicketRequest
import com.drarador.ir.models.AddToCartResponse
import com.drarador.ir.models.AppNotificationDto
import com.drarador.ir.models.AppUpdateRequestDto
import com.drarador.ir.models.AppUpdateResponseDto
import com.drarador.ir.models.CreateTicketRequest
import com.drarador.ir.models.DeleteMessageRequest
import com.drarador.ir.models.DeleteTicketRequest
import com.drarador.ir.models.EditMessageRequest
import com.drarador.ir.models.HomePageDataResponse
import com.drarador.ir.models.MainImageCategory
import com.drarador.ir.models.MarkNotificationReadBody
import com.drarador.ir.models.ProductSearchResponse
import com.drarador.ir.models.SendMessageRequest
import com.drarador.ir.models.SupportResponse
import com.drarador.ir.models.SupportTicketDto
import com.drarador.ir.models.Address
import com.drarador.ir.models.ApplyDiscountRequest
import com.drarador.ir.models.ApplyDiscountToInvoiceRequest
import com.drarador.ir.models.BacklitMagazineResponse
import com.drarador.ir.models.BasketResponse
import com.drarador.ir.models.CartResponse
import com.drarador.ir.models.Category
import com.drarador.ir.models.CategoryInfoResponse
import com.drarador.ir.models.CommentsResponse
import com.drarador.ir.models.CustomizationResponse
import com.drarador.ir.models.EditUserRequest
import com.drarador.ir.models.Factor
import com.drarador.ir.models.FavoriteCreateDto
import com.drarador.ir.models.FavoriteResponse
import com.drarador.ir.models.Frame
import com.drarador.ir.models.FrameOptionsResponse
import com.drarador.ir.models.GalleryResponse
import com.drarador.ir.models.HashtagWithProducts
import com.drarador.ir.models.HomeCategoryProductsResponse
import com.drarador.ir.models.LoginRequest
import com.drarador.ir.models.LoginResponse
import com.drarador.ir.models.Message
import com.drarador.ir.models.NotificationDto
import com.drarador.ir.models.Order
import com.drarador.ir.models.OrderCreateDto
import com.drarador.ir.models.OrderResponse
import com.drarador.ir.models.PortfolioItem
import com.drarador.ir.models.Product
import com.drarador.ir.models.ProductDetailsResponse
import com.drarador.ir.models.PromoCodeDto
import com.drarador.ir.models.ProvinceDto
import com.drarador.ir.models.RegisterRequest
import com.drarador.ir.models.SiteInfoDto
import com.drarador.ir.models.SliderItem
import com.drarador.ir.models.SupportTicket
import com.drarador.ir.models.UpdateQuantityResponse
import com.drarador.ir.models.UserEditDto
import com.drarador.ir.models.VerifyResponse
import com.drarador.ir.models.WsTokenResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit reads these annotations at runtime, so renaming a path, verb or parameter key here
 * changes the request on the wire. Kotlin default argument values are filled in at the call site
 * before Retrofit receives them.
 */
interface ApiService {
    
    // Users
    @POST("WebApi/Users/Login")
    suspend fun login(@Body request: LoginRequest): LoginResponse
    
    /**
     * Registration uses LoginResponse as its reply model, so sign-up and sign-in results are
     * handled as the same type.
     */
    @POST("WebApi/Users/Register")
    suspend fun register(@Body request: RegisterRequest): LoginResponse
    
    /**
     * Sends the edit as a JSON body under WebApi/Users. It is separate from updateUser, which PUTs
     * a UserEditDto to auth/user and returns VerifyResponse.
     */
    @POST("WebApi/Users/EditUser")
    suspend fun editUser(@Body request: EditUserRequest): LoginResponse

    /**
     * The email is sent as the Email query parameter of a POST that has no body, so the address
     * appears in the request URL.
     */
    @POST("WebApi/Users/Forget")
    suspend fun forgetPassword(@Query("Email") email: String): LoginResponse
    
    // Categories
    @GET("WebApi/Categories")
    suspend fun getCategories(
        @Query("parentId") parentId: Int? = null
    ): List<Category>
    
    // Products
    @GET("WebApi/Products")
    suspend fun getProducts(
        @Query("categoryId") categoryId: Int? = null,
        @Query("userId") userId: String? = null
    ): List<Product>
    
    /**
     * page defaults to 1, so a call that omits it sends page=1, while passing null explicitly
     * drops the parameter. The product key here is upper-case ID, unlike productId in
     * getProductReviews.
     */
    @GET("WebApi/Info/ProductDetails")
    suspend fun getProductDetails(
        @Query("ID") id: Int,
        @Query("page") page: Int? = 1,
        @Query("userId") userId: String? = null
    ): ProductDetailsResponse

    /**
     * Review submission also answers with LoginResponse, the same envelope used by the account
     * calls.
     */
    @POST("WebApi/Info/AddComment")
    suspend fun addProductReview(
        @Body request: AddReviewRequest
    ): LoginResponse

    /**
     * With both defaults, getProductReviews(5) requests productId=5&page=1&pageSize=10.
     */
    @GET("WebApi/Info/GetComments")
    suspend fun getProductReviews(
        @Query("productId") productId: Int,
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 10,
    ): CommentsResponse
    
    // Hashtags
    @GET("WebApi/Hashtags/WithProducts")
    suspend fun getHashtagsWithProducts(
        @Query("userId") userId: String? = null
    ): List<HashtagWithProducts>
    
    // Cart
    @GET("WebApi/Basket")
    suspend fun getCart(
        @Query("userId") userId: String? = null,
        @Query("tempId") tempId: String? = null,
        @Query("promoCode") promoCode: String? = null
    ): CartResponse

    /**
     * The request is form-encoded, so each argument becomes a name=value pair and Booleans are
     * written as true or false. For example, quantity 2 and isGift false become Quantity=2 and
     * IsGift=false. ImageUpload, RndCode and TempID are left out of the body when they are null.
     */
    @FormUrlEncoded
    @POST("WebApi/Basket/Add")
    suspend fun addToCart(
        @Field("PrintType") printType: Int,
        @Field("Thickness") thickness: Int,
        @Field("Quantity") quantity: Int,
        @Field("SizeID") sizeId: Int,
        @Field("FrameID") frameId: Int,
        @Field("Panel") panel: Int,
        @Field("ImageID") imageId: Int,
        @Field("IsRetouching") isRetouching: Boolean,
        @Field("UserID") userId: Int,
        @Field("ImageUpload") imageUpload: String?,
        @Field("isAdd") isAdd: Boolean,
        @Field("HavePrint") havePrint: Boolean,
        @Field("ProductID") productId: Int,
        @Field("ColorID") colorId: Int,
        @Field("pColorID") pColorId: Int,
        @Field("IsGift") isGift: Boolean,
        @Field("RndCode") rndCode: Int?,
        @Field("TempID") tempId: String? = null
    ): AddToCartResponse

    /**
     * UserID defaults to 0 and is still sent as UserID=0, whereas RndCode defaults to null and is
     * omitted. For example, updateCartQuantity(7, 3) posts BasketID=7&Quantity=3&UserID=0.
     */
    @FormUrlEncoded
    @POST("WebApi/Basket/UpdateQuantity")
    suspend fun updateCartQuantity(
        @Field("BasketID") basketId: Int,
        @Field("Quantity") quantity: Int,
        @Field("UserID") userId: Int = 0,
        @Field("RndCode") rndCode: Int? = null
    ): UpdateQuantityResponse

    /**
     * Removal is issued as a GET with the item id in the Id query parameter. The reply uses the
     * same BasketResponse model as getBasketList.
     */
    @GET("WebApi/Basket/Delete")
    suspend fun deleteCartItem(
        @Query("Id") id: Int
    ): BasketResponse

    /**
     * FactorID is a Long that defaults to 0 and is always sent. For example, getBasketList(12)
     * posts UserID=12&FactorID=0, and RndCode is added only when it is non-null.
     */
    @FormUrlEncoded
    @POST("WebApi/Basket/List")
    suspend fun getBasketList(
        @Field("UserID") userId: Int,
        @Field("FactorID") factorId: Long = 0,
        @Field("RndCode") rndCode: Int? = null
    ): BasketResponse

    /**
     * Applying and removing a code share the ApplyDiscountRequest body and both return a full
     * CartResponse.
     */
    @POST("WebApi/Discount/Apply")
    suspend fun applyPromoCode(@Body request: ApplyDiscountRequest): CartResponse

    /**
     * Discounts applied to an invoice use their own request model but return the same CartResponse
     * as basket discounts.
     */
    @POST("WebApi/Discount/ApplyToInvoice")
    suspend fun applyDiscountToInvoice(@Body request: ApplyDiscountToInvoiceRequest): CartResponse

    /**
     * Uses the same body type as applyPromoCode, so one request object can be used for both apply
     * and remove.
     */
    @POST("WebApi/Discount/Remove")
    suspend fun removeDiscount(@Body request: ApplyDiscountRequest): CartResponse

    /**
     * Both filters are optional; when both are null, the request carries no query string.
     */
    @GET("WebApi/Discounts")
    suspend fun getSuggestedPromoCodes(
        @Query("productPriceId") productPriceId: Int? = null,
        @Query("productId") productId: Int? = null
    ): List<PromoCodeDto>
    
    // Orders
    @GET("WebApi/Orders")
    suspend fun getOrders(
        @Query("userId") userId: String? = null
    ): List<Order>
    
    /**
     * Posts to the same path that getOrders reads from; only the HTTP verb tells the two apart.
     */
    @POST("WebApi/Orders")
    suspend fun createOrder(@Body request: OrderCreateDto): OrderResponse
    
    // Addresses
    @GET("WebApi/Addresses")
    suspend fun getAddresses(
        @Query("userId") userId: String? = null
    ): List<Address>
    
    /**
     * Returns Response<Unit>, so an error status does not throw. The caller has to check
     * isSuccessful, and any reply body is ignored.
     */
    @POST("WebApi/Addresses")
    suspend fun addAddress(@Body request: AddAddressRequest): retrofit2.Response<Unit>
    
    /**
     * The id is substituted into the {id} path segment and URL-encoded by Retrofit.
     */
    @DELETE("WebApi/Addresses/{id}")
    suspend fun deleteAddress(@Path("id") id: Int): retrofit2.Response<Unit>
    
    /**
     * The LoginResponse is wrapped in Response, so both the status and the parsed body are
     * available. body() is null when the status is not successful.
     */
    @POST("WebApi/Addresses/{id}/setDefault")
    suspend fun setDefaultAddress(@Path("id") id: Int): retrofit2.Response<LoginResponse>

    /**
     * The record is chosen by the path id, and the body reuses AddAddressRequest, the same model
     * used by addAddress.
     */
    @PUT("WebApi/Addresses/{id}")
    suspend fun updateAddress(
        @Path("id") id: Int,
        @Body request: AddAddressRequest
    ): retrofit2.Response<Unit>
    
    /**
     * Unlike the other paths, this one sits outside the WebApi prefix, yet it is still resolved
     * relative to the same base URL.
     */
    @PUT("auth/user")
    suspend fun updateUser(@Body request: UserEditDto): VerifyResponse
    
    // Info
    @GET("WebApi/Info/GetStates")
    suspend fun getStates(
        @Query("userID") userId: Int? = null
    ): List<ProvinceDto>

    /**
     * A form-encoded alternative to getStates that posts to the lower-case path users/getstates.
     * When userId is null, the form is sent with no fields.
     */
    @FormUrlEncoded
    @POST("WebApi/users/getstates")
    suspend fun getStatesPost(
        @Field("userID") userId: Int? = null
    ): List<ProvinceDto>
    
    // Customization
    @Multipart
    @POST("WebApi/Orders/Custom")
    suspend fun createCustomOrder(
        @Part parts: List<MultipartBody.Part>
    ): CustomizationResponse
    
    // Tickets
    @GET("WebApi/Tickets")
    suspend fun getTickets(
        @Query("userId") userId: String? = null
    ): List<SupportTicket>
    
    /**
     * On success, the created ticket is parsed into the body. On an error status, the body is null
     * and the call does not throw.
     */
    @POST("WebApi/Tickets")
    suspend fun createTicket(@Body request: AddTicketRequest): retrofit2.Response<SupportTicket>
    
    /**
     * These ticket calls take String ids and are separate from the WebApi/Support calls further
     * down, which use Int ids.
     */
    @GET("WebApi/Tickets/{id}/messages")
    suspend fun getTicketMessages(
        @Path("id") ticketId: String
    ): List<Message>

    /**
     * Fetches a WsTokenResponse for one ticket, identified by the {id} path segment.
     */
    @GET("WebApi/Tickets/{id}/ws-token")
    suspend fun getWebSocketToken(
        @Path("id") ticketId: String
    ): WsTokenResponse

    /**
     * The message is posted as a JSON body to the ticket's messages collection; the result is only
     * the HTTP status.
     */
    @POST("WebApi/Tickets/{id}/messages")
    suspend fun sendTicketMessage(
        @Path("id") ticketId: String,
        @Body request: AddMessageRequest
    ): retrofit2.Response<Unit>

    /**
     * Deletes a single message, addressed by both the ticket id and the message id in the path.
     */
    @DELETE("WebApi/Tickets/{id}/messages/{messageId}")
    suspend fun deleteMessage(
        @Path("id") ticketId: String,
        @Path("messageId") messageId: String
    ): retrofit2.Response<Unit>

    /**
     * Sends a DELETE to the whole messages collection of a ticket, without a message id, unlike
     * deleteMessage.
     */
    @DELETE("WebApi/Tickets/{id}/messages")
    suspend fun deleteTicketMessages(
        @Path("id") ticketId: String
    ): retrofit2.Response<Unit>

    /**
     * Sends a DELETE to the ticket itself rather than to its messages.
     */
    @DELETE("WebApi/Tickets/{id}")
    suspend fun deleteTicket(
        @Path("id") ticketId: String
    ): retrofit2.Response<Unit>

    // Notifications
    @GET("WebApi/Notifications")
    suspend fun getNotifications(
        @Query("audience") audience: String? = null
    ): List<NotificationDto>

    /**
     * Notifications are addressed by Int ids, unlike the String ids of the ticket calls above.
     */
    @GET("WebApi/Notifications/{id}")
    suspend fun getNotification(
        @Path("id") id: Int
    ): NotificationDto

    // Info (SiteInfo)
    @GET("WebApi/Info/SiteInfo")
    suspend fun getSiteInfo(): SiteInfoDto

    // Home
    @GET("WebApi/Info/HomeCategories")
    suspend fun getHomeCategories(): List<Category>

    /**
     * Shares its path with getHomeCategories. Only the Cat query and the
     * HomeCategoryProductsResponse reply model tell the two apart. userId is an Int here, while
     * getProducts takes a String.
     */
    @GET("WebApi/Info/HomeCategories")
    suspend fun getHomeCategoryProducts(
        @Query("Cat") categoryId: Int,
        @Query("page") page: Int? = null,
        @Query("sortBy") sortBy: String? = null,
        @Query("userId") userId: Int? = null
    ): HomeCategoryProductsResponse

    /**
     * ids is one String sent as a single query value, so any joining of several ids has to be done
     * by the caller.
     */
    @GET("WebApi/Info/Sliders")
    suspend fun getSliders(
        @Query("type") type: Int? = null,
        @Query("id") id: Int? = null,
        @Query("ids") ids: String? = null
    ): List<SliderItem>

    /**
     * With id left null, the request goes out with no parameters.
     */
    @GET("WebApi/Info/Category")
    suspend fun getCategoryInfo(
        @Query("id") id: Int? = null
    ): CategoryInfoResponse

    /**
     * This is one of three methods on the BacklitMagazine path. This one expects a JSON list, so
     * the reply shape for these arguments must match List<PortfolioItem>.
     */
    @GET("WebApi/Info/BacklitMagazine")
    suspend fun getBacklitMagazine(
        @Query("id") id: Int? = null,
        @Query("page") page: Int? = null
    ): List<PortfolioItem>

    /**
     * Same path, but the reply is parsed as a single PortfolioItem, so the id passed here must
     * produce an object rather than a list.
     */
    @GET("WebApi/Info/BacklitMagazine")
    suspend fun getBacklitMagazineDetail(
        @Query("id") id: Int
    ): PortfolioItem

    /**
     * Same path again; sending only page expects the paged BacklitMagazineResponse envelope.
     */
    @GET("WebApi/Info/BacklitMagazine")
    suspend fun getBacklitMagazinePaged(
        @Query("page") page: Int
    ): BacklitMagazineResponse

    /**
     * All three filters are optional, and each one that is null is omitted from the query.
     */
    @GET("WebApi/Info/Gallery")
    suspend fun getGallery(
        @Query("Cat") categoryId: Int? = null,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null
    ): GalleryResponse

    /**
     * Sub-category items for the given category id.
     */
    @GET("WebApi/Info/SubCategory")
    suspend fun getSubCategoryItems(
        @Query("id") id: Int
    ): List<SliderItem>

    // Portfolio (کارهای انتخابی)
    @GET("WebApi/Info/Portfolio")
    suspend fun getPortfolio(
        @Query("ID") id: Int? = null,
        @Query("page") page: Int? = null
    ): List<PortfolioItem>

    /**
     * page is required here and is always sent. The reply reuses BacklitMagazineResponse, so
     * magazine and portfolio pages share one envelope type.
     */
    @GET("WebApi/Info/Portfolio")
    suspend fun getPortfolioPaged(
        @Query("ID") id: Int? = null,
        @Query("page") page: Int
    ): BacklitMagazineResponse

    /**
     * id is required, and each flag is sent as true or false only when it is non-null.
     */
    @GET("WebApi/Info/FrameOptions")
    suspend fun getFrameOptions(
        @Query("id") id: Int,
        @Query("haveImage") haveImage: Boolean? = null,
        @Query("pasparto") pasparto: Boolean? = null
    ): FrameOptionsResponse

    /**
     * Same optional flags as getFrameOptions, but without an item id and with an optional print
     * value.
     */
    @GET("WebApi/Info/Frames")
    suspend fun getFrames(
        @Query("print") print: Int? = null,
        @Query("haveImage") haveImage: Boolean? = null,
        @Query("pasparto") pasparto: Boolean? = null
    ): List<Frame>

    /**
     * panel is required and always sent. The reply is a list of the models' Price type, referenced
     * by its full name.
     */
    @GET("WebApi/Info/GetSizes")
    suspend fun getSizes(
        @Query("panel") panel: Int,
        @Query("printingType") printingType: Int? = null,
        @Query("thicknessType") thicknessType: Int? = null
    ): List<com.drarador.ir.models.Price>

    // Favorites
    @POST("WebApi/Favorites")
    suspend fun addFavorite(@Body request: FavoriteCreateDto): FavoriteResponse

    /**
     * userId has no default, so the caller must pass it; a null value is dropped from the query.
     */
    @DELETE("WebApi/Favorites/{productId}")
    suspend fun removeFavorite(
        @Path("productId") productId: Int,
        @Query("userId") userId: String?
    ): retrofit2.Response<Unit>

    // Factors
    @FormUrlEncoded
    @POST("WebApi/pay/GetFactors")
    suspend fun getFactors(
        @Field("UserID") userId: Int,
        @Field("FactorId") factorId: Int? = null
    ): List<Factor>

    // Home, gallery and search
    @GET("WebApi/Info/MainImageCategories")
    suspend fun getMainImageCategories(
        @Query("parentId") parentId: Int? = null
    ): List<MainImageCategory>

    /**
     * limit has no default and is always sent, while userId is added only when it is non-null.
     */
    @GET("WebApi/Info/HomePage")
    suspend fun getHomePageData(
        @Query("limit") limit: Int,
        @Query("userId") userId: Int? = null
    ): HomePageDataResponse

    /**
     * Retrofit URL-encodes the query text, so spaces and non-Latin characters can be passed as
     * they are.
     */
    @GET("WebApi/Products/Search")
    suspend fun searchProducts(
        @Query("query") query: String,
        @Query("page") page: Int,
        @Query("userId") userId: Int? = null
    ): ProductSearchResponse

    // Support tickets (Int ids, SupportResponse envelope)
    @GET("WebApi/Support/Tickets")
    suspend fun getSupportTickets(
        @Query("userId") userId: Int,
        @Query("adminId") adminId: Int
    ): SupportResponse<List<SupportTicketDto>>

    /**
     * adminId is nullable without a default, so the caller must pass it, and null leaves it out of
     * the query.
     */
    @GET("WebApi/Support/Messages")
    suspend fun getSupportMessages(
        @Query("ticketId") ticketId: Int,
        @Query("userId") userId: Int,
        @Query("adminId") adminId: Int?
    ): SupportResponse<SupportTicketDto>

    /**
     * Each Support write call returns SupportResponse<Any>, so its payload has no typed model and
     * callers read only the envelope.
     */
    @POST("WebApi/Support/CreateTicket")
    suspend fun createSupportTicket(@Body request: CreateTicketRequest): SupportResponse<Any>

    /**
     * Posts a JSON SendMessageRequest; the reply uses the same untyped envelope as
     * createSupportTicket.
     */
    @POST("WebApi/Support/SendMessage")
    suspend fun sendSupportMessage(@Body request: SendMessageRequest): SupportResponse<Any>

    /**
     * Edits are sent as a POST with an EditMessageRequest body rather than as a PUT.
     */
    @POST("WebApi/Support/EditMessage")
    suspend fun editSupportMessage(@Body request: EditMessageRequest): SupportResponse<Any>

    /**
     * Deletion is a POST with a DeleteMessageRequest body rather than an HTTP DELETE.
     */
    @POST("WebApi/Support/DeleteMessage")
    suspend fun deleteSupportMessage(@Body request: DeleteMessageRequest): SupportResponse<Any>

    /**
     * Removes a ticket through a POST body, unlike deleteTicket above, which uses a DELETE with a
     * String path id.
     */
    @POST("WebApi/Support/DeleteTicket")
    suspend fun deleteSupportTicket(@Body request: DeleteTicketRequest): SupportResponse<Any>

    /**
     * A POST that has no body; both ids travel as query parameters.
     */
    @POST("WebApi/Support/MarkRead")
    suspend fun markSupportTicketRead(
        @Query("ticketId") ticketId: Int,
        @Query("userId") userId: Int
    ): SupportResponse<Any>

    // App content: popups and updates
    @GET("WebApi/AppContent/Notifications")
    suspend fun getAppNotifications(
        @Query("userId") userId: Int?
    ): List<AppNotificationDto>

    /**
     * Only the status comes back, so the caller has to check isSuccessful itself.
     */
    @POST("WebApi/AppContent/MarkNotificationRead")
    suspend fun markNotificationRead(@Body body: MarkNotificationReadBody): retrofit2.Response<Unit>

    /**
     * Sends the update check as a JSON body; checkUpdate sends the same kind of check as query
     * parameters and parses the same reply model.
     */
    @POST("WebApi/AppContent/CheckUpdate")
    suspend fun checkUpdatePost(@Body request: AppUpdateRequestDto): AppUpdateResponseDto

    /**
     * Both platform and versionCode are required Ints and always appear in the URL.
     */
    @GET("WebApi/AppContent/CheckUpdate")
    suspend fun checkUpdate(
        @Query("platform") platform: Int,
        @Query("versionCode") versionCode: Int
    ): AppUpdateResponseDto
}
