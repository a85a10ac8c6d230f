/*
 * Defines fixed sample data for the app's models as top-level read-only lists of categories,
 * regular products, discounted products and addresses. Every value is a literal, built once when
 * the file's properties are first initialized, and nothing here reads input or changes a list
 * afterward. The two product lists share one id space: a product id never appears in both, and
 * every ProductImage id is unique across both lists. Each ProductImage names its owner through
 * productId, which always equals the id of the Product whose productImagesList holds it.
 */
package com.drarador.ir.models

/**
 * Eleven categories with ids 1 through 11 in order, each given positionally as an id, a name, an
 * Int and an image URL. No argument is named, so values bind purely by position. Reordering
 * Category's constructor parameters of matching type would silently swap data instead of failing
 * to compile. No Product in this file is given a category, so nothing links these entries to the
 * products below. Some category images only reuse the same URL as a product image, as category 3
 * does with product 8.
 */
val categories = listOf<Category>(
    Category(1, "مردانه", 120, "https://images.unsplash.com/photo-1516259762381-22954d7d3ad2?w=500&q=80"),
    Category(2, "زنانه", 150, "https://images.unsplash.com/photo-1567401893414-76b7b1e5a7a5?w=500&q=80"),
    Category(3, "کفش", 90, "https://images.unsplash.com/photo-1542291026-7eec264c27ff?w=500&q=80"),
    Category(4, "کیف", 60, "https://images.unsplash.com/photo-1584917865442-de89df76afd3?w=500&q=80"),
    Category(5, "ساعت", 80, "https://images.unsplash.com/photo-1524592091214-8c97af1c0db1?w=500&q=80"),
    Category(6, "اکسسوری", 70, "https://images.unsplash.com/photo-1523275335684-37898b6baf30?w=500&q=80"),
    Category(7, "بچه‌گانه", 45, "https://images.unsplash.com/photo-1519706347447-f15b6ed80ae5?w=500&q=80"),
    Category(8, "ورزشی", 110, "https://images.unsplash.com/photo-1517836357463-d25dfeac3438?w=500&q=80"),
    Category(9, "لوازم آرایشی", 200, "https://images.unsplash.com/photo-1522335789203-aabd1fc54bc9?w=500&q=80"),
    Category(10, "دیجیتال", 30, "https://images.unsplash.com/photo-1525547719571-a2d4ac8945e2?w=500&q=80"),
    Category(11, "خانه و آشپزخانه", 85, "https://images.unsplash.com/photo-1556911220-e15b29be8c8f?w=500&q=80"),
)
/**
 * Nine regular products with ids 1, 2, 3 and 7 to 12. Ids 4 to 6 live only in discountedProducts,
 * so a lookup by id in just one list misses the other range. Each product carries two ProductImage
 * entries, and the first url repeats the product's images value. Their ids run from 1 to 18 across
 * the list; for example, product 7 owns images 7 and 8, both with productId 7. No discount is
 * passed here, so each product takes the constructor's default for that parameter. New entries
 * need unique image ids and a productId that matches their owner.
 */
val products: List<Product> = listOf(
    Product(
        id = 1,
        title = "کوله پشتی راحتی",
        images = "https://images.unsplash.com/photo-1553062407-98eeb64c6a62?w=500&q=80",
        shortDescription = "بسیار سبک و بادوام",
        description = "یک کوله پشتی راحت و شیک برای استفاده روزمره.",
        price = 40,
        productImagesList = listOf(
            ProductImage(
                id = 1,
                productId = 1,
                url = "https://images.unsplash.com/photo-1553062407-98eeb64c6a62?w=500&q=80"
            ),
            ProductImage(
                id = 2,
                productId = 1,
                url = "https://images.unsplash.com/photo-1575844029762-58339726a979?w=500&q=80"
            ),
        ),
        sizes = 4
    ),
    Product(
        id = 2,
        title = "ساعت کلاسیک",
        images = "https://images.unsplash.com/photo-1522312346375-d1a52e2b99b3?w=500&q=80",
        shortDescription = "طراحی مینیمال و شیک",
        description = "ساعت کلاسیک زیبا با بند چرمی.",
        price = 130,
        productImagesList = listOf(
            ProductImage(
                id = 3,
                productId = 2,
                url = "https://images.unsplash.com/photo-1522312346375-d1a52e2b99b3?w=500&q=80"
            ),
            ProductImage(
                id = 4,
                productId = 2,
                url = "https://images.unsplash.com/photo-1523170335258-f5ed11844a49?w=500&q=80"
            ),
        ),
        sizes = 5
    ),

    Product(
        id = 3,
        title = "کتانی سفید مینیمال",
        images = "https://images.unsplash.com/photo-1549298916-b41d501d3772?w=500&q=80",
        shortDescription = "راحت برای استفاده روزانه",
        description = "کتانی‌های سفید مینیمال ساخته شده با مواد اولیه درجه یک برای راحتی و استایل در تمام روز.",
        price = 60,
        productImagesList = listOf(
            ProductImage(
                id = 5,
                productId = 3,
                url = "https://images.unsplash.com/photo-1549298916-b41d501d3772?w=500&q=80"
            ),
            ProductImage(
                id = 6,
                productId = 3,
                url = "https://images.unsplash.com/photo-1525966222134-fcfa99b8ae77?w=500&q=80"
            ),
        ),
        sizes = 3
    ),
    Product(
        id = 7,
        title = "پیراهن مردانه مجلسی",
        images = "https://images.unsplash.com/photo-1596755094514-f87034a2612d?w=500&q=80",
        shortDescription = "مناسب برای مراسم‌های رسمی",
        description = "پیراهن نخی با کیفیت عالی برای مراسم‌های رسمی.",
        price = 45,
        productImagesList = listOf(
            ProductImage(
                id = 7,
                productId = 7,
                url = "https://images.unsplash.com/photo-1596755094514-f87034a2612d?w=500&q=80"
            ),
            ProductImage(
                id = 8,
                productId = 7,
                url = "https://images.unsplash.com/photo-1621072156002-e2fcc103e869?w=500&q=80"
            ),
        ),
        sizes = 1
    ),

    Product(
        id = 8,
        title = "کفش ورزشی نایک",
        images = "https://images.unsplash.com/photo-1542291026-7eec264c27ff?w=500&q=80",
        shortDescription = "مخصوص دویدن و ورزش",
        description = "کفش ورزشی با تکنولوژی جدید برای دویدن بهتر.",
        price = 89,
        productImagesList = listOf(
            ProductImage(
                id = 9,
                productId = 8,
                url = "https://images.unsplash.com/photo-1542291026-7eec264c27ff?w=500&q=80"
            ),
            ProductImage(
                id = 10,
                productId = 8,
                url = "https://images.unsplash.com/photo-1549174149-d35fe821cc66?w=500&q=80"
            ),
        ),
        sizes = 3
    ),
    Product(
        id = 9,
        title = "ساعت هوشمند",
        images = "https://images.unsplash.com/photo-1544117518-3b21648a0426?w=500&q=80",
        shortDescription = "پایش ضربان قلب و خواب",
        description = "ساعت هوشمند با قابلیت پایش ضربان قلب.",
        price = 199,
        productImagesList = listOf(
            ProductImage(
                id = 11,
                productId = 9,
                url = "https://images.unsplash.com/photo-1544117518-3b21648a0426?w=500&q=80"
            ),
            ProductImage(
                id = 12,
                productId = 9,
                url = "https://images.unsplash.com/photo-1508685096489-7a689bd20892?w=500&q=80"
            ),
        ),
        sizes = 5
    ),

    Product(
        id = 10,
        title = "کیف چرمی زنانه",
        images = "https://images.unsplash.com/photo-1548036328-c9fa89d128fa?w=500&q=80",
        shortDescription = "چرم طبیعی و درجه یک",
        description = "کیف dوشی چرمی با طراحی مدرن.",
        price = 75,
        productImagesList = listOf(
            ProductImage(
                id = 13,
                productId = 10,
                url = "https://images.unsplash.com/photo-1548036328-c9fa89d128fa?w=500&q=80"
            ),
            ProductImage(
                id = 14,
                productId = 10,
                url = "https://images.unsplash.com/photo-1584917865442-de89df76afd3?w=500&q=80"
            ),
        ),
        sizes = 4
    ),
    Product(
        id = 11,
        title = "تی‌شرت ورزشی",
        images = "https://images.unsplash.com/photo-1581655353564-df123a1eb820?w=500&q=80",
        shortDescription = "پارچه نخی و ضد تعریق",
        description = "مناسب برای فعالیت‌های ورزشی سنگین.",
        price = 22,
        productImagesList = listOf(
            ProductImage(
                id = 15,
                productId = 11,
                url = "https://images.unsplash.com/photo-1581655353564-df123a1eb820?w=500&q=80"
            ),
            ProductImage(
                id = 16,
                productId = 11,
                url = "https://images.unsplash.com/photo-1556906781-9a412961c28c?w=500&q=80"
            ),
        ),
        sizes = 8
    ),

    Product(
        id = 12,
        title = "شلوار جین زنانه",
        images = "https://images.unsplash.com/photo-1541099649105-f69ad21f3246?w=500&q=80",
        shortDescription = "برش مدرن و خوش‌دوخت",
        description = "شلوار جین با دوام و راحت.",
        price = 35,
        productImagesList = listOf(
            ProductImage(
                id = 17,
                productId = 12,
                url = "https://images.unsplash.com/photo-1541099649105-f69ad21f3246?w=500&q=80"
            ),
            ProductImage(
                id = 18,
                productId = 12,
                url = "https://images.unsplash.com/photo-1542272454315-4c01d7afdf4a?w=500&q=80"
            ),
        ),
        sizes = 2
    ),
)

/**
 * Three products, ids 4, 5 and 6, that differ from the regular list by passing discount
 * explicitly; for example, id 6 has price 13 and discount 20. Each has a single ProductImage whose
 * url equals the product's images value, so code that reads productImagesList gets one entry here
 * and two for items in products. Their image ids, 19 to 21, continue after the regular list's 1 to
 * 18, so the two lists never collide.
 */
val discountedProducts = listOf<Product>(
    // محصولات با تخفیف
    Product(
        id = 4,
        title = "تی‌شرت نخی",
        images = "https://images.unsplash.com/photo-1521572163474-6864f9cf17ab?w=500&q=80",
        shortDescription = "بسیار خنک و تابستانی",
        description = "تی‌شرت نخی خنک برای تابستان.",
        price = 16,
        productImagesList = listOf(
            ProductImage(
                id = 19,
                productId = 4,
                url = "https://images.unsplash.com/photo-1521572163474-6864f9cf17ab?w=500&q=80"
            ),
        ),
        sizes = 1,
        discount = 10
    ),
    Product(
        id = 5,
        title = "عینک آفتابی",
        images = "https://images.unsplash.com/photo-1511499767390-a73359580ae8?w=500&q=80",
        shortDescription = "محافظت کامل UV400",
        description = "عینک آفتابی با محافظت کامل UV.",
        price = 25,
        productImagesList = listOf(
            ProductImage(
                id = 20,
                productId = 5,
                url = "https://images.unsplash.com/photo-1511499767390-a73359580ae8?w=500&q=80"
            ),
        ),
        sizes = 6,
        discount = 5
    ),
    Product(
        id = 6,
        title = "کیف پول چرمی",
        images = "https://images.unsplash.com/photo-1627123424574-724758594e93?w=500&q=80",
        shortDescription = "چرم دست‌دوز و اصیل",
        description = "کیف پول با چرم طبیعی.",
        price = 13,
        productImagesList = listOf(
            ProductImage(
                id = 21,
                productId = 6,
                url = "https://images.unsplash.com/photo-1627123424574-724758594e93?w=500&q=80"
            ),
        ),
        sizes = 6,
        discount = 20
    ),
)
/**
 * Two sample Address entries built with named arguments, so the parameter order in Address does
 * not matter here. Only the first has isDefault set to true, so a search for the default among
 * these finds exactly one. Post codes and mobile numbers are Strings, which keeps a leading zero
 * that a numeric type would drop, as in the second post code. Each entry has its own lat and lon
 * pair as Doubles. Both share the same recipient fields and differ in id, title, location,
 * postCode and coordinates.
 */
val sampleAddresses = listOf(
    Address(
        id = 1,
        title = "خانه",
        providence = "تهران",
        city = "تهران",
        location = "خیابان ولیعصر، نرسیده به میدان ونک، کوچه ۱، پلاک ۱۰",
        postCode = "1234567890",
        recipientName = "فرزاد",
        recipientFamilyName = "رضایی",
        recipientMobileNumber = "09123456789",
        isDefault = true,
        lat = 35.7006,
        lon = 51.4013,
    ),
    Address(
        id = 2,
        title = "محل کار",
        providence = "تهران",
        city = "تهران",
        location = "بزرگراه ستاری، خروجی فردوس شرق، ساختمان آفتاب",
        postCode = "0987654321",
        recipientName = "فرزاد",
        recipientFamilyName = "رضایی",
        recipientMobileNumber = "09123456789",
        isDefault = false,
        lat = 35.7265,
        lon = 51.3289,
    )
)
