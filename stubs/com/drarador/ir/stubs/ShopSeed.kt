// Stand-in for the shop's server (its seed data: catalog, user, codes), for tests and the start; not the real server.
package com.drarador.ir.stubs

/** A GetSizes entry: a size's price on a panel (1 shassi, 4 photo print) for a printing type and thickness. */
class SizePriceRec(val id: Int, val sizeId: Int, val price: Long, val pasparto: Long, val printing: Int, val thickness: Int)

object ShopSeed {
    /** Panel base prices by size id. */
    val panelBase = mapOf(1 to mapOf(2 to 350_000L, 3 to 520_000L, 4 to 760_000L, 5 to 1_150_000L, 6 to 1_650_000L),
        4 to mapOf(8 to 15_000L, 1 to 25_000L, 2 to 60_000L, 3 to 120_000L))
    /** Percent factors: printing type (5 matte, 6 glossy, 7 shine, 2 silk, 3 metallic) and thickness (1 8mm, 2 16mm, 3 30mm). */
    val printingFactor = mapOf(5 to 100, 6 to 100, 7 to 110, 2 to 120, 3 to 135)
    val thicknessFactor = mapOf(1 to 85, 2 to 100, 3 to 130)

    /**
     * A missing printing type means glossy (6), a missing thickness 16mm (2); photo prints have no
     * thickness. Unknown values give no sizes. Passepartout price: 130 %, rounded down to 1000.
     */
    fun sizePrices(s: ShopStore, panel: Int, printing: Int?, thickness: Int?): List<SizePriceRec> {
        val p = printing ?: 6
        val t = if (panel == 4) 0 else thickness ?: 2
        val f = (printingFactor[p] ?: return emptyList()) * (if (t == 0) 100 else thicknessFactor[t] ?: return emptyList())
        return (panelBase[panel] ?: return emptyList()).filterKeys { it in s.sizes }.map { (size, base) ->
            val price = base * f / 10_000 / 1000 * 1000
            SizePriceRec(panel * 10_000 + p * 100 + t * 10 + size, size, price, price * 13 / 10 / 1000 * 1000, p, t)
        }
    }

    fun fill(s: ShopStore) {
        s.users += UserRec(1, "علی", "رضایی", "09120000000", "ali@example.com", "123456").apply {
            profile += mapOf("Address" to "تهران، خیابان ولیعصر", "city" to "تهران", "postalCode" to "1234567890", "State_ID" to 1)
        }
        s.siteInfo = mapOf("siteName" to "استودیو چاپ و قاب", "introduction" to "چاپ عکس، تابلو شاسی و قاب عکس",
            "aboutUs" to "<p>از سال ۱۳۹۰ در کنار شما هستیم.</p>", "phone" to "021-88000000", "address" to "تهران، خیابان انقلاب، پلاک ۱۰۰",
            "workingTime" to "شنبه تا پنجشنبه ۹ تا ۲۰", "email" to "info@example.com", "mapAddress" to "35.70,51.40", "logoUrl" to "logo.png")
        s.categories += listOf(CatRec(1, "تابلو دکوراتیو"), CatRec(2, "قاب عکس"), CatRec(3, "ملزومات قاب عکس"), CatRec(11, "تابلو کودک", 1, true),
            CatRec(12, "تابلو مدرن", 1, true), CatRec(21, "قاب رومیزی", 2, true), CatRec(22, "قاب دیواری", 2))
        // id, name, category, price in thousands, sold; cheapest, dearest and best-selling differ from the newest.
        """1 خرس مهربان 11 320 12|2 فیل کوچک 11 180 40|3 زرافه 11 450 5|4 روباه 11 275 33|5 پاندا 11 390 8|6 خرگوش 11 210 27
            |7 شیر جنگل 11 505 3|8 دلفین 11 150 51|9 جغد 11 360 19|10 ماهی رنگی 11 240 22|11 بالن 11 430 10|12 قطار 11 195 45
            |13 ستاره‌ها 11 285 16|14 رنگین‌کمان 11 470 7|15 مدرن هندسی 12 620 14|16 آبستره آبی 12 540 9|17 مینیمال خط 12 410 30
            |18 مدرن طلایی 12 780 2|19 قاب رومیزی چوبی 21 145 60|20 قاب رومیزی فلزی 21 168 25|21 قاب رومیزی سفید 21 125 38
            |22 قاب دیواری کلاسیک 22 265 11|23 قاب دیواری مشکی 22 230 20|24 پایه قاب عکس 3 35 70|25 آویز تابلو 3 18 90|26 شیشه قاب 3 42 15"""
            .split('|').forEach { row ->
                val w = row.trim().split(' ')
                val n = w.subList(1, w.size - 3).joinToString(" ")
                val cat = w[w.size - 3].toInt()
                s.products += ProductRec(w[0].toInt(), if (cat < 20 && cat != 3) "تابلو $n" else n, cat, w[w.size - 2].toLong() * 1000,
                    w.last().toInt(), if (w[0] == "3" || w[0] == "15") 10 else 0)
            }
        listOf("تهران", "البرز", "اصفهان", "فارس", "خراسان رضوی", "آذربایجان شرقی").forEachIndexed { i, n ->
            s.provinces += ProvinceRec(i + 1, n, 50_000L + i * 10_000, if (i < 5) 1 else 0)
        }
        listOf("چاپ عکس با کیفیت بالا", "تابلو شاسی سفارشی", "تخفیف ویژه قاب عکس").forEachIndexed { i, n -> s.sliders += SliderRec(i + 1, n, 0) }
        s.sliders += SliderRec(4, "ارسال رایگان", 1)
        listOf(2149 to "تابلو سفارشی", 2140 to "تابلو دکوراتیو", 2141 to "تابلو شاسی", 2144 to "قاب عکس", 2168 to "چاپ عکس",
            2142 to "تابلو اصناف", 2143 to "تابلو مدرن", 2146 to "تابلو کودک", 2148 to "ملزومات قاب عکس")
            .forEachIndexed { i, (id, n) -> s.sliders += SliderRec(id, n, listOf(23, 24, 270)[i % 3]) }
        s.imageCategories += listOf(ImageCatRec(101, "طبیعت"), ImageCatRec(102, "شهر"), ImageCatRec(103, "کودک"),
            ImageCatRec(111, "جنگل", 101), ImageCatRec(112, "دریا", 101))
        listOf(111 to 30, 112 to 8, 102 to 6, 103 to 4).forEach { (cat, n) ->
            repeat(n) { s.images += ImageRec(2001 + s.images.size, "${s.imageCategories.first { c -> c.id == cat }.name} ${it + 1}", cat) }
        }
        repeat(5) { s.magazine += SliderRec(it + 1, "نمونه کار بکلایت ${it + 1}", 4) }
        listOf(8 to "10x15", 1 to "13x18", 2 to "20x30", 3 to "30x40", 4 to "40x50", 5 to "50x70", 6 to "60x90").forEach { s.sizes += it }
        fillFrames(s)
        s.promos += listOf(PromoRec("OFF10", 10), PromoRec("WELCOME", 0, 50_000), PromoRec("OLD20", 20, active = false))
        s.versions += listOf(VersionRec(1, 40, "2.4.0", showAsPopup = false), VersionRec(2, 41, "2.5.0"))
        s.notices += listOf(NoticeRec(1, "به فروشگاه ما خوش آمدید", "all"), NoticeRec(2, "سفارش شما ارسال شد", "1"),
            NoticeRec(3, "به تیکت شما پاسخ داده شد", "1", mutableSetOf("1")))
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        fun at(days: Int) = stamp("yyyy-MM-dd'T'HH:mm:ss", now + days * day)
        s.popups += listOf(PopupRec(1, "جشنواره تابستانه: تخفیف همه تابلوها", at(-1), at(30)), PopupRec(2, "چاپ عکس فوری در یک ساعت", at(-1), at(30)),
            PopupRec(3, "جشنواره گذشته", at(-10), at(-1)), PopupRec(4, "اطلاعیه غیرفعال", null, null, isActive = false),
            PopupRec(5, "یک کد تخفیف برای شما فعال شد", at(-1), at(30), 1))
        listOf("خانه" to "تهران", "محل کار" to "اصفهان").forEachIndexed { i, (title, city) ->
            s.addresses += AddressRec(i + 1, 1).apply {
                this.title = title; firstName = "علی"; lastName = "رضایی"; phone = "09120000000"; province = city; this.city = city
                fullAddress = "خیابان اصلی، پلاک ${i + 12}"; postalCode = "${i + 1}234567890"; isDefault = i == 0; lat = 35.7 - i; lng = 51.4
            }
        }
        s.favorites[1] = mutableSetOf(2, 19)
        s.tickets += TicketRec(1, 1, "پیگیری سفارش", 0, null, "علی رضایی", "09120000000").apply {
            msgs += MsgRec(1, 1, 1, "سلام، سفارش من کی ارسال می‌شود؟", false, name, "rest")
            msgs += MsgRec(2, 1, 0, "سلام، سفارش شما فردا ارسال می‌شود.", true, "پشتیبان", "admin")
            status = 2
        }
    }

    private fun fillFrames(s: ShopStore) {
        val base = mapOf(1 to 90L, 2 to 150L, 3 to 240L, 4 to 330L, 5 to 480L)
        val print = mapOf(1 to 20L, 2 to 45L, 3 to 80L, 4 to 110L, 5 to 160L)
        // Photo frames (3) are priced without the print (frame only) and with it; the others only with it.
        fun frame(id: Int, name: String, type: Int, percent: Int, sizes: List<Int>, vararg colors: ColorRec) =
            FrameRec(id, name, type, sizes.flatMap { sz ->
                listOf(false, true).filter { type == 3 || it }.map { img ->
                    val p = (base.getValue(sz) * percent / 100 + if (img) print.getValue(sz) else 0) * 1000
                    FramePriceRec(id * 100 + sz + if (img) 50 else 0, sz, p, p * 5 / 4 / 1000 * 1000, img)
                }
            }, colors.toList())
        val all = listOf(1, 2, 3, 4, 5)
        s.frames += listOf(
            frame(1, "قاب چوبی کلاسیک", 3, 100, all, ColorRec(11, "قهوه‌ای", 0), ColorRec(12, "طلایی", 0), ColorRec(13, "سفید", 1), ColorRec(14, "کرم", 1)),
            frame(2, "قاب آلومینیومی مشکی", 3, 120, all, ColorRec(21, "مشکی", 0), ColorRec(22, "نقره‌ای", 0)),
            frame(3, "قاب سفید مدرن", 3, 90, listOf(1, 2, 3), ColorRec(31, "سفید", 0), ColorRec(32, "سفید", 1), ColorRec(33, "مشکی", 1)),
            frame(4, "تابلو بکلایت نوری", 0, 200, listOf(3, 4, 5)),
            frame(5, "لایت باکس تبلیغاتی", 2, 250, listOf(3, 4, 5)),
            frame(6, "تابلو شاسی معلق", 6, 150, listOf(2, 3, 4), ColorRec(61, "شفاف", 0)),
            frame(7, "قاب بی‌قیمت", 3, 100, emptyList(), ColorRec(71, "قهوه‌ای", 0)),
            frame(8, "قاب بی‌رنگ", 3, 100, listOf(2, 3))
        )
    }
}
