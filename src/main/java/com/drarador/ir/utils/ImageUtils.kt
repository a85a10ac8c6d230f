/*
 * Gathers image helpers: turning relative or loosely formed links into absolute URLs, downloading
 * a remote image into the shared Pictures collection, downscaling content URIs to JPEG bytes or
 * base64 data URIs, and composing a framed preview. compressImage is the shared core.
 * getImageBytesForUpload falls back to it for large or unsized files, and getBase64DataUri calls
 * it with a 600-pixel limit. downloadImage hands its decoded bitmap to saveBitmapToGallery, which
 * chooses MediaStore or a direct file by API level. createFinalPreview loads frame and photo with
 * Coil, measures the frame's transparent opening, then paints mat, photo and frame onto an
 * 800-pixel-wide canvas; the object keeps no state between calls.
 */
package com.drarador.ir.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageUtils {

    /**
     * Null or blank input yields an empty string. Relative forms are first anchored to a fixed
     * host, then the URL is rebuilt from its parsed parts so that every path segment ends up
     * percent-encoded.
     */
    fun getSafeUrl(inputUrl: String?): String {
        if (inputUrl.isNullOrBlank()) return ""

        var url = inputUrl.trim()

        url = when {
            // A root-relative path such as /img/a b.jpg is appended straight to the host, before
            // any encoding.
            url.startsWith("/") -> "https://www.photostudio.example$url"

            url.startsWith("../") -> {
                // Any run of leading ../ segments is replaced by the host root, so ../../img/x.jpg
                // becomes the host root plus img/x.jpg.
                val regex = Regex("^(\\.\\./)+") // پاک کردن تمام ../ ابتدای لینک
                url.replace(regex, "https://www.photostudio.example/")
            }

            // A bare relative path with no scheme goes under the host root; strings that start
            // with http or contain :// pass through unchanged.
            !url.startsWith("http") && !url.contains("://") -> "https://www.photostudio.example/$url"
            else -> url
        }

        return try {
            val uri = Uri.parse(url)
            val scheme = uri.scheme ?: "https"
            val host = uri.host ?: "www.photostudio.example"
            val port = if (uri.port != -1) ":${uri.port}" else ""
            val path = uri.path ?: ""
            // The query is taken in its encoded form so existing escapes are not encoded a second
            // time.
            val query = uri.encodedQuery

            // Uri.path returns the decoded path, so re-encoding is needed; splitting on / keeps
            // the separators unescaped, e.g. /a b/c.jpg becomes /a%20b/c.jpg.
            val encodedPath = path.split("/").joinToString("/") { segment ->
                if (segment.isEmpty()) "" else Uri.encode(segment) // هر بخش مسیر جداگانه انکُد می‌شه
            }

            var finalUrl = "$scheme://$host$port$encodedPath"
            if (!query.isNullOrEmpty()) finalUrl += "?$query"

            // حذف اسلش‌های تکراری، بدون دست زدن به https://
            finalUrl.replace(Regex("(?<!:)/{2,}"), "/")

        } catch (e: Exception) {
            // If parsing or rebuilding throws, only spaces in the anchored URL are escaped.
            url.replace(" ", "%20")
        }
    }

    /**
     * Runs on the IO dispatcher and decodes the response body straight into a bitmap; any
     * exception is caught here and nothing is saved.
     */
    suspend fun downloadImage(context: android.content.Context, imageUrl: String, fileName: String? = null) {

        withContext(Dispatchers.IO) {
            try {
                val url = URL(imageUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val bitmap = try {
                    val input = connection.inputStream
                    input.use { BitmapFactory.decodeStream(it) }
                } finally {
                    // Disconnecting in finally releases the connection whether decodeStream
                    // returned or threw.
                    connection.disconnect()
                }

                // A null bitmap, meaning undecodable data, skips saving. When no name is given, a
                // timestamp-based .jpg name is used.
                bitmap?.let {
                    // قرار دادن نام فایل اگر ارسال شده باشد، یا ساخت نام خودکار
                    val finalFileName = fileName ?: "PhotoStudio_${System.currentTimeMillis()}.jpg"
                    saveBitmapToGallery(context, it, finalFileName)
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Writes JPEG at quality 100 on both paths, whatever extension the file name carries.
     */
    private suspend fun saveBitmapToGallery(
        context: android.content.Context,
        bitmap: android.graphics.Bitmap,
        fileName: String
    ) {
        // From Android Q the image goes through MediaStore under Pictures/PhotoStudio. Older
        // versions write the file directly, and the media scanner indexes it once it is written.
        var scannedFile: java.io.File? = null
        val outputStream: OutputStream? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentResolver = context.contentResolver
            val contentValues = android.content.ContentValues().apply {
                put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/PhotoStudio")
            }
            // insert returns null if the provider refuses the row; then no stream is opened and
            // nothing is written.
            val imageUri = contentResolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            imageUri?.let { contentResolver.openOutputStream(it) }
        } else {
            // برای نسخه‌های قدیمی‌تر اندروید
            val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/PhotoStudio"
            val dir = java.io.File(imagesDir)
            // Creates the folder tree when missing; if opening the file still fails,
            // FileOutputStream throws to the caller.
            if (!dir.exists()) dir.mkdirs()
            val image = java.io.File(dir, fileName)
            val fos = java.io.FileOutputStream(image)
            // Keeping the file reference limits the media scan below to this pre-Q branch.
            scannedFile = image
            fos
        }

        outputStream?.use {
            // تبدیل نهایی به فرمت JPEG و ذخیره در حافظه
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        // The scan runs after use has closed the stream, so the indexer sees the complete file.
        scannedFile?.let { android.media.MediaScannerConnection.scanFile(context, arrayOf(it.toString()), null, null) }
    }

    /**
     * Returns null if the URI cannot be opened, the image does not decode, or anything throws. The
     * URI is opened twice because the bounds-only pass consumes the first stream.
     */
    fun compressImage(
        context: Context,
        uri: Uri,
        maxWidth: Int = 1200,
        maxHeight: Int = 1200,
        quality: Int = 80
    ): ByteArray? {
        return try {
            val inputStream: InputStream = context.contentResolver.openInputStream(uri) ?: return null

            // مرحله ۱: فقط ابعاد واقعی تصویر رو بخون — بدون لود کردن پیکسل‌ها
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeStream(inputStream, null, options)
            inputStream.close()

            // مرحله ۲: محاسبه سایز نمونه‌گیری
            var inSampleSize = 1
            // Sampling only halves, and it keeps doubling while both half-dimensions stay at or
            // above the limits. For a 4000x3000 image with 1200 limits, the halves are 2000x1500;
            // at 1 both pass, giving 2; at 2, 1500/2=750 fails, so it decodes about 2000x1500.
            // With no later scaling step, the output can exceed the limits.
            if (options.outHeight > maxHeight || options.outWidth > maxWidth) {
                val halfH = options.outHeight / 2
                val halfW = options.outWidth / 2
                while (halfH / inSampleSize >= maxHeight && halfW / inSampleSize >= maxWidth) {
                    inSampleSize *= 2
                }
            }

            // مرحله ۳: حالا فقط نسخه کوچک‌شده رو لود کن
            val decodeOptions = BitmapFactory.Options().apply {
                this.inSampleSize = inSampleSize
            }
            val inputStream2 = context.contentResolver.openInputStream(uri) ?: return null
            val bitmap = BitmapFactory.decodeStream(inputStream2, null, decodeOptions)
            inputStream2.close()
            if (bitmap == null) return null

            val outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)

            val result = outputStream.toByteArray()
            // The bitmap is recycled only after its bytes have been copied out.
            bitmap.recycle()

            result
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the original bytes when the size is known and lies between 1 byte and 100 MiB.
     * Otherwise it returns a JPEG at quality 92, downsampled against a 6000-pixel limit.
     */
    fun getImageBytesForUpload(context: Context, uri: Uri): ByteArray? {
        val contentResolver = context.contentResolver
        var size = -1L

        // بررسی حجم
        try {
            // The asset descriptor's length comes first; an unknown length of -1, or 0, leads to
            // the compression branch.
            val assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r")
            assetFileDescriptor?.use { descriptor -> size = descriptor.length }
        } catch (e: Exception) {
            try {
                // If the descriptor cannot be opened, available() on a fresh stream serves as the
                // size; if that also fails, the method returns null.
                contentResolver.openInputStream(uri)?.use { stream -> size = stream.available().toLong() }
            } catch (e2: Exception) { return null }
        }

        // 100 MiB, that is 104,857,600 bytes.
        val maxSizeBytes = 100 * 1024 * 1024L

        return if (size in 1..maxSizeBytes) {
            try {
                contentResolver.openInputStream(uri)?.use { it.readBytes() }
            } catch (e: Exception) { null }
        } else {
            // تصویر بزرگ یا با حجم نامعلوم — فشرده‌سازی می‌کنیم
            try {
                compressImage(context, uri, maxWidth = 6000, maxHeight = 6000, quality = 92)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Uses a copy downsampled against a 600-pixel limit at the default quality of 80, and returns
     * null when compressImage yields nothing.
     */
    fun getBase64DataUri(context: Context, uri: Uri): String? {
        return try {
            val byteArray = compressImage(context, uri, maxWidth = 600, maxHeight = 600) ?: return null
            val base64String = Base64.encodeToString(byteArray, Base64.NO_WRAP)
            "data:image/jpeg;base64,$base64String"
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Encodes the bitmap as given, without downscaling, and does not recycle it, so the caller
     * keeps ownership.
     */
    fun bitmapToBase64(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()

        // تبدیل بیت‌مپ به بایت با کیفیت 70 درصد
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)

        val byteArray = outputStream.toByteArray()

        // رمزگذاری بایت‌ها به رشته Base64 و اضافه کردن فرمت نهایی
        val base64String = Base64.encodeToString(byteArray, Base64.NO_WRAP)

        return "data:image/jpeg;base64,$base64String"
    }


    /**
     * Returns null on any exception. Art size falls back to 30x40 cm when non-positive, the canvas
     * is fixed at 800 pixels wide, and its height follows the ratio of the art plus two mat
     * widths.
     */
    suspend fun createFinalPreview(
        context: Context,
        photoUri: Uri?,
        frameUrl: String?,
        passepartoutColor: Int,
        passepartoutWidthCm: Float,
        artWidthCm: Int,
        artHeightCm: Int,
        cropRect: android.graphics.RectF? // موقعیت کراپ کاربر (نسبت به ابعاد عکس)
    ): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                val imageLoader = coil.ImageLoader(context)

            // لود تصویر قاب
            val frameBitmap = if (!frameUrl.isNullOrEmpty()) {
                val request = coil.request.ImageRequest.Builder(context).data(frameUrl).allowHardware(false).build()
                val result = imageLoader.execute(request)
                (result as? coil.request.SuccessResult)?.drawable?.let {
                    // Only bitmap-backed drawables are used; any other drawable type leaves the
                    // frame out.
                    if (it is android.graphics.drawable.BitmapDrawable) it.bitmap else null
                }
            } else null

            // ابعاد اثر؛ اگر نامعتبر باشد ۳۰ در ۴۰ سانت در نظر گرفته می‌شود
            val artW = if (artWidthCm > 0) artWidthCm.toFloat() else 30f
            val artH = if (artHeightCm > 0) artHeightCm.toFloat() else 40f

            // اگر جهت قاب با جهت اثر یکی نباشد، قاب ۹۰ درجه چرخانده می‌شود
            var processedFrameBitmap = frameBitmap
            if (frameBitmap != null) {
                 // Rotates when the art is landscape and the frame portrait, or the reverse;
                 // square art or a square frame never rotates.
                 if ((artW > artH && frameBitmap.height > frameBitmap.width) ||
                     (artH > artW && frameBitmap.width > frameBitmap.height)) {
                        val matrix = android.graphics.Matrix().apply { postRotate(90f) }
                        processedFrameBitmap = android.graphics.Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.width, frameBitmap.height, matrix, true)
                 }
            }

            // موقعیت پیش‌فرض حفره قاب بر اساس ضخامت ۵ سانتی قاب
            val passepartoutWidth = if (passepartoutWidthCm > 0) passepartoutWidthCm else 0f
            // Without a frame URL the border is zero, so the opening covers the whole canvas.
            val frameBorderRatio = if (frameUrl.isNullOrEmpty()) 0f else 5f

            val minTotalWidth = passepartoutWidth * 2f + artW + frameBorderRatio * 2f
            val minTotalHeight = passepartoutWidth * 2f + artH + frameBorderRatio * 2f

            // Default border fractions assume a 5 cm frame edge. For 30x40 art with a 5 cm mat,
            // the total width is 5*2+30+5*2 = 50, so brdL = 0.1, and the total height of 60 gives
            // brdT ≈ 0.083.
            var brdL = if (minTotalWidth > 0) frameBorderRatio / minTotalWidth else 0.12f
            var brdT = if (minTotalHeight > 0) frameBorderRatio / minTotalHeight else 0.12f
            var brdR = brdL
            var brdB = brdT

            if (processedFrameBitmap != null) {
                val w = processedFrameBitmap.width
                val h = processedFrameBitmap.height
                val halfW = w / 2
                val halfH = h / 2

                // پیدا کردن لبه‌های شفاف قاب (فاصله مجاز تا 45% بوم)
                val xLines = listOf(w / 4, halfW, w * 3 / 4)
                // Each edge is probed along three lines at 1/4, 1/2 and 3/4 of the other axis,
                // walking inward only to the midpoint. The first pixel with alpha below 128 marks
                // the opening, and the smallest fraction across the lines wins.
                var topHole = Float.MAX_VALUE
                for (x in xLines) {
                    for (y in 0 until halfH) {
                        if (android.graphics.Color.alpha(processedFrameBitmap.getPixel(x, y)) < 128) {
                            topHole = minOf(topHole, y.toFloat() / h)
                            break
                        }
                    }
                }

                val yLines = listOf(h / 4, halfH, h * 3 / 4)
                var leftHole = Float.MAX_VALUE
                for (y in yLines) {
                    for (x in 0 until halfW) {
                        if (android.graphics.Color.alpha(processedFrameBitmap.getPixel(x, y)) < 128) {
                            leftHole = minOf(leftHole, x.toFloat() / w)
                            break
                        }
                    }
                }

                var bottomHole = Float.MAX_VALUE
                for (x in xLines) {
                    for (y in h - 1 downTo halfH) {
                        if (android.graphics.Color.alpha(processedFrameBitmap.getPixel(x, y)) < 128) {
                            // Bottom and right distances are measured from the far edge, so a
                            // transparent pixel at y = h-1 gives 0.
                            bottomHole = minOf(bottomHole, (h - 1 - y).toFloat() / h)
                            break
                        }
                    }
                }

                var rightHole = Float.MAX_VALUE
                for (y in yLines) {
                    for (x in w - 1 downTo halfW) {
                        if (android.graphics.Color.alpha(processedFrameBitmap.getPixel(x, y)) < 128) {
                            rightHole = minOf(rightHole, (w - 1 - x).toFloat() / w)
                            break
                        }
                    }
                }

                // A side keeps its default when no transparent pixel was found (still MAX_VALUE)
                // or when the opening lies 45% or more in from that edge.
                if (topHole < 0.45f) { brdT = topHole }
                if (leftHole < 0.45f) { brdL = leftHole }
                if (bottomHole < 0.45f) { brdB = bottomHole }
                if (rightHole < 0.45f) { brdR = rightHole }
            }

                // ۱. لود تصویر اصلی
                val photoBitmap = if (photoUri != null) {
                    val request = coil.request.ImageRequest.Builder(context).data(photoUri).allowHardware(false).build()
                    (imageLoader.execute(request) as? coil.request.SuccessResult)?.drawable?.let {
                        if (it is android.graphics.drawable.BitmapDrawable) it.bitmap else null
                    }
                } else null

                // ۲. محاسبه ابعاد نهایی بوم با عرض ثابت ۸۰۰ پیکسل و نسبت ابعاد اثر به‌همراه پاسپارتو
                val holeW = artW + 2f * passepartoutWidth
                val holeH = artH + 2f * passepartoutWidth

                val canvasWidth = 800
                // Example: 30x40 art with a 5 cm mat gives a 40x50 hole and an 800x1000 canvas.
                val canvasHeight = (canvasWidth * (holeH / holeW)).toInt()

                val output = android.graphics.Bitmap.createBitmap(canvasWidth, canvasHeight, android.graphics.Bitmap.Config.ARGB_8888)
                val canvas = android.graphics.Canvas(output)

                // ۳. رسم background پاسپارتو (کل بوم)
                if (passepartoutWidthCm > 0) {
                    // With no mat, the canvas stays transparent outside the photo and frame.
                    canvas.drawColor(passepartoutColor)
                }

                // ۴. رسم عکس داخل پاسپارتو
                if (photoBitmap != null) {
                    // لبه‌های حفره قاب روی بوم
                    val l = brdL * output.width
                    val t = brdT * output.height
                    val r = (1f - brdR) * output.width
                    val b = (1f - brdB) * output.height

                    // پهنای پاسپارتو به نسبت ابعاد حفره
                    val padX = if (holeW > 0) passepartoutWidth / holeW * (r - l) else 0f
                    val padY = if (holeH > 0) passepartoutWidth / holeH * (b - t) else 0f

                    val destRect = android.graphics.RectF(l + padX, t + padY, r - padX, b - padY)

                    // اگر کاربر کراپ انجام داده، فقط ناحیهٔ کراپ شده رو رسم کن
                    val srcRect = if (cropRect != null) {
                        // cropRect holds fractions of the photo size, so 0.5 on a 2000-pixel-wide
                        // photo maps to pixel 1000.
                        android.graphics.Rect(
                            (cropRect.left * photoBitmap.width).toInt(),
                            (cropRect.top * photoBitmap.height).toInt(),
                            (cropRect.right * photoBitmap.width).toInt(),
                            (cropRect.bottom * photoBitmap.height).toInt()
                        )
                    } else {
                        android.graphics.Rect(0, 0, photoBitmap.width, photoBitmap.height)
                    }

                    // The source region is stretched into destRect with no aspect correction, and
                    // the filter flag smooths the scaling.
                    canvas.drawBitmap(
                        photoBitmap,
                        srcRect,
                        destRect,
                        android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG)
                    )
                }

                // ۵. رسم قاب روی کل بوم
                if (processedFrameBitmap != null) {
                    // The frame is drawn last and stretched to the full canvas whatever its own
                    // aspect, so its opaque border covers the photo edges and the mat.
                    val destRect = android.graphics.Rect(0, 0, canvasWidth, canvasHeight)
                    canvas.drawBitmap(
                        processedFrameBitmap,
                        null,
                        destRect,
                        android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG)
                    )
                }

                output
            } catch (e: Exception) {
                null
            }
        }
    }
}
