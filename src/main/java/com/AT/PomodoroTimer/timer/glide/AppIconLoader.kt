/*
 * Lets Glide load an installed application's icon, given an AppIconModel, as a PNG byte stream.
 * Glide builds the loader through Factory and calls buildLoadData for each request. The
 * AppIconFetcher it returns looks up the icon by package name, turns it into a Bitmap, compresses
 * it to PNG in memory and hands the stream to the callback. The fetcher keeps that stream in a
 * field so cleanup can close it after the load. A package that is not installed is reported
 * through onLoadFailed instead.
 */
package com.AT.PomodoroTimer.timer.glide

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.util.AppLogger
import com.AT.PomodoroTimer.timer.lock.AppContextHolder
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.google.android.gms.common.util.IOUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * This class helps Glide to load application icon.
 *
 * @see AppIconModel
 */
class AppIconLoader : ModelLoader<AppIconModel, InputStream> {

    class Factory : ModelLoaderFactory<AppIconModel, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<AppIconModel, InputStream> {
            return AppIconLoader()
        }

        override fun teardown() {
            // No-op
        }
    }

    /**
     * Every AppIconModel is accepted; a package that is not installed only shows up later, as a
     * failure in loadData.
     */
    override fun handles(model: AppIconModel) = true

    override fun buildLoadData(
        model: AppIconModel, width: Int, height: Int, options: Options
    ): ModelLoader.LoadData<InputStream> {
        // The model itself serves as the cache key, which works because AppIconModel extends
        // Glide's Key.
        return ModelLoader.LoadData(model, AppIconFetcher(model))
    }

    class AppIconFetcher(private val iconModel: AppIconModel) : DataFetcher<InputStream> {

        private lateinit var inputStream: InputStream

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            try {
                val context = AppContextHolder.getContext()
                val drawable = context.packageManager.getApplicationIcon(iconModel.packageName)

                // A BitmapDrawable already holds pixels, so its bitmap is used directly; any other
                // drawable type is drawn onto a new bitmap first.
                val bitmap = if (drawable is BitmapDrawable) {
                    drawable.bitmap
                } else {
                    drawableToBitmap(drawable)
                }

                inputStream = toPngStream(bitmap)

                callback.onDataReady(inputStream)
            } catch (e: PackageManager.NameNotFoundException) {
                AppLogger.logErrorWithThrowable("IconModelLoader", "Failed to get app icon", e)
                callback.onLoadFailed(e)
            }
        }

        private fun toPngStream(bitmap: Bitmap): InputStream {
            val stream = ByteArrayOutputStream()
            // PNG is lossless, so Android ignores the quality value of 100; the whole image is
            // buffered in memory before being wrapped as an input stream.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            return ByteArrayInputStream(stream.toByteArray())
        }

        private fun drawableToBitmap(drawable: Drawable): Bitmap {
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // The bounds cover the whole canvas, so the drawable fills the bitmap at its intrinsic
            // size.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }

        override fun cleanup() {
            // Nothing was opened when loading failed
            if (::inputStream.isInitialized) {
                IOUtils.closeQuietly(inputStream)
            }
        }

        override fun cancel() {
            // No-op
        }

        override fun getDataClass(): Class<InputStream> {
            return InputStream::class.java
        }

        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }
    }
}
