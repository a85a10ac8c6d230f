/*
 * Defines every navigation destination as a singleton subclass of one sealed class. Each one holds
 * a route pattern with brace placeholders, a display title and a composable icon. Destinations
 * that take arguments have a createRoute helper that fills those placeholders to build the
 * concrete route string used when navigating. The pattern and the helper of one object must use
 * the same path segments and query keys, or built routes will not match their destination.
 */
package com.drarador.ir

import android.net.Uri
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.CropFree
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.HelpCenter
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationSearching
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.MiscellaneousServices
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The route is a template in which {name} marks an argument. The icon is a lambda so it is only
 * composed where a caller invokes it. Objects that pass an empty lambda draw nothing when their
 * icon is invoked.
 */
sealed class Screen(val route: String, val title: String, val icon: @Composable () -> Unit) {
    object Home : Screen("home", "خانه", { Icon(Icons.Default.Home, contentDescription = "خانه") })
    object Search : Screen("search", "جستجو", { Icon(Icons.Default.Search, contentDescription = "جستجو") })

    /**
     * Both query arguments are optional, so the plain "categories" route is also valid for this
     * pattern.
     */
    object Categories : Screen(
        "categories?parentId={parentId}&title={title}",
        "فروشگاه",
        { Icon(Icons.Default.Apps, contentDescription = "فروشگاه") }
    ) {
        // A title without a parentId is discarded, because only a non-null parentId produces the
        // query string. For example, createRoute(3, "Frames") yields
        // "categories?parentId=3&title=Frames".
        fun createRoute(parentId: Int? = null, title: String? = null): String {
            return if (parentId != null) "categories?parentId=$parentId&title=${Uri.encode(title)}" else "categories"
        }
    }

    object ProductList : Screen("productList?categoryName={categoryName}&categoryId={categoryId}", "لیست محصولات", {}) {
        // Each argument that is given becomes its own query pair and each null one is left out.
        // For example, createRoute("A B", 7) yields "productList?categoryName=A%20B&categoryId=7",
        // and createRoute(categoryId = 7) yields "productList?categoryId=7".
        fun createRoute(categoryName: String? = null, categoryId: Int? = null): String {
            return when {
                categoryName != null && categoryId != null -> "productList?categoryName=${Uri.encode(categoryName)}&categoryId=$categoryId"
                categoryName != null -> "productList?categoryName=${Uri.encode(categoryName)}"
                categoryId != null -> "productList?categoryId=$categoryId"
                else -> "productList"
            }
        }
    }

    object Profile : Screen("profile", "پروفایل", { Icon(Icons.Default.Person, contentDescription = "پروفایل") })
    object Register : Screen("register", "ثبت‌نام", {})
    object Login : Screen("login", "ورود", {})
    object ForgotPassword : Screen("forgotPassword", "بازیابی رمز", {})
    object Favorites : Screen("favorites", "علاقه‌مندی‌ها", { Icon(Icons.Default.Favorite, contentDescription = "علاقه‌مندی‌ها") })
    object ArchiveSelection : Screen("archiveSelection", "انتخاب از آرشیو", {})
    object Notifications : Screen("notifications", "پیام‌ها", {})
    object ContactUs : Screen("contactUs", "تماس با ما", {})
    object Addresses : Screen("addresses?selectionMode={selectionMode}", "آدرس‌ها", {}) {
        // The flag is always written, so the no-argument call still produces
        // "addresses?selectionMode=false".
        fun createRoute(selectionMode: Boolean = false): String = "addresses?selectionMode=$selectionMode"
    }
    object AddAddress : Screen("addAddress?addressId={addressId}", "آدرس", {}) {
        // A null id leaves the query off entirely, producing "addAddress", while createRoute(12)
        // gives "addAddress?addressId=12".
        fun createRoute(addressId: Int? = null): String = if (addressId != null) "addAddress?addressId=$addressId" else "addAddress"
    }
    object Cart : Screen("cart", "سبد خرید", { Icon(Icons.Default.ShoppingCart, contentDescription = "سبد خرید") })
    object EditProfile : Screen("editProfile", "ویرایش پروفایل", { Icon(Icons.Default.Edit, contentDescription = "ویرایش پروفایل") })

    object SizeSelection : Screen("sizeSelection", "اندازه", { Icon(Icons.Default.AspectRatio, contentDescription = "انتخاب اندازه") })
    object FrameSelection : Screen("frameSelection", "انتخاب قاب", { Icon(Icons.Default.CropFree, contentDescription = "انتخاب قاب") })
     object PassepartoutSelection : Screen("passepartoutSelection", "پاسپارتو", {})
    object ImageUpload : Screen("imageUpload", "بارگذاری تصاویر", {})
    object FrameCustomization : Screen("frameCustomization", "سفارشی‌سازی", {})

    object PortfolioArchive : Screen(
        "portfolioArchive?type={type}",
        "نمونه کار ها",
        { Icon(Icons.Default.Photo, contentDescription = "نمونه کار ها") }
    ) {
        // A null type drops the query, so the route is the bare "portfolioArchive".
        fun createRoute(type: Int? = null): String {
            return if (type != null) "portfolioArchive?type=$type" else "portfolioArchive"
        }
    }

    object MagazineArchive : Screen(
        "magazineArchive",
        "مجله بکلیت",
        { Icon(Icons.Default.MenuBook, contentDescription = "مجله بکلیت") }
    )

    object SpecialServices : Screen(
        "specialServices",
        "خدمات ویژه",
        { Icon(Icons.Default.MiscellaneousServices, contentDescription = "خدمات ویژه") }
    )

    object SupportTickets : Screen(
        "supportTickets",
        "پشتیبانی",
        { Icon(Icons.Default.HelpCenter, contentDescription = "پشتیبانی") }
    )

    object CreateTicket : Screen(
        "createTicket?orderId={orderId}",
        "تیکت جدید",
        { Icon(Icons.Default.Add, contentDescription = "تیکت جدید") }
    ) {
        // The orderId is inserted as given, without the Uri.encode used for the titles in other
        // routes.
        fun createRoute(orderId: String? = null): String {
            return if (orderId != null) "createTicket?orderId=$orderId" else "createTicket"
        }
    }

    object ChatTicket : Screen(
        "chatTicket/{id}",
        "گفتگو با پشتیبان",
        { Icon(Icons.Default.Chat, contentDescription = "گفتگو با پشتیبان") }
    ) {
        // The id fills a required path segment, so there is no variant without it.
        fun createRoute(id: String) = "chatTicket/$id"
    }

    object ProductDetail : Screen(
        "productDetail/{productId}",
        "جزئیات محصول",
        {}
    ) {
        // The productId is a required path segment, so createRoute(42) yields "productDetail/42".
        fun createRoute(productId: Int) = "productDetail/$productId"
    }

    object Checkout : Screen("checkout", "اطلاعات ارسال", {})

    object SubCategory : Screen("subCategory/{id}/{title}", "انتخاب مدل", {}) {
        // Both values are path segments. The title is encoded so that a slash inside it cannot
        // split into an extra segment: "A/B" becomes "A%2FB".
        fun createRoute(id: Int, title: String) = "subCategory/$id/${Uri.encode(title)}"
    }

    object SelectLocation : Screen("selectLocation?lat={lat}&lng={lng}", "انتخاب روی نقشه", { Icon(Icons.Default.LocationSearching, contentDescription = "انتخاب روی نقشه") }) {
        fun createRoute(lat: Double? = null, lng: Double? = null): String {
            // The coordinates are written only as a pair. If either one is null both are left out,
            // so the route is "selectLocation". For example, createRoute(35.7, 51.4) yields
            // "selectLocation?lat=35.7&lng=51.4" using Double's default text form.
            return if (lat != null && lng != null) "selectLocation?lat=$lat&lng=$lng" else "selectLocation"
        }
    }

    object Orders : Screen("orders", "سفارش‌ها", { Icon(Icons.Default.Receipt, contentDescription = "سفارش‌ها") })

    object OrderDetail : Screen(
        route = "orderDetail/{orderId}?justCreated={justCreated}",
        title = "جزئیات سفارش",
        icon = { Icon(Icons.Default.ArrowBack, contentDescription = "جزئیات سفارش") }
    ) {
        // The id is a path segment and justCreated is always appended as a query flag. For
        // example, createRoute("A1") yields "orderDetail/A1?justCreated=false".
        fun createRoute(orderId: String, justCreated: Boolean = false) = "orderDetail/$orderId?justCreated=$justCreated"
    }

    object SearchResults : Screen(
        "searchResults/{query}",
        "نتایج جستجو",
        { Icon(Icons.Default.Search, contentDescription = "جستجو") }
    ) {
        // The query is encoded, like the titles of the routes above, so a slash, question mark or
        // percent sign in it reaches the destination as typed.
        fun createRoute(query: String) = "searchResults/${Uri.encode(query)}"
    }

    object MagazineDetail : Screen(
        "magazineDetail/{id}?isMagazine={isMagazine}",
        "جزئیات",
        { Icon(Icons.Default.ArrowBack, contentDescription = "جزئیات") }
    ) {
        // The flag defaults to true, so createRoute(5) gives "magazineDetail/5?isMagazine=true".
        // Callers must pass false explicitly for the other kind of entry.
        fun createRoute(id: Int, isMagazine: Boolean = true) = "magazineDetail/$id?isMagazine=$isMagazine"
    }


    object NotificationDetail : Screen(
        route = "notificationDetail/{id}",
        title = "جزئیات پیام",
        icon = { Icon(Icons.Default.ArrowBack, contentDescription = "جزئیات پیام") }
    ) {
        // The id is a required Int path segment, so createRoute(9) produces
        // "notificationDetail/9".
        fun createRoute(id: Int): String = "notificationDetail/$id"
    }
}
