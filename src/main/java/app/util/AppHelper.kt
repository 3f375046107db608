/*
 * Gathers app-wide Android helpers for toasts, guarded activity launches, feedback mail, store
 * links, ViewModels, Wi-Fi, country detection, duration text, hashing and theme colours. Most
 * failures are passed to ExceptionReporter, and sometimes to AppLogger, instead of being thrown.
 * The mail senders build a mailto URI through buildMailIntent and add a device-info footer.
 * openAppInStore builds two URLs with buildStoreUrl and hands each to tryOpenStoreIntent in turn.
 * Each theme-colour getter falls back to a colour resource when its attribute is unset.
 */
package app.util

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.TypedValue
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.util.ExceptionReporter.recordException
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.lock.AppContextHolder
import com.google.android.gms.ads.AdRequest
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The extension functions are members of this object, so callers need AppHelper in scope, e.g.
 * with(AppHelper) { ... }, to call them on an Activity, Context, DialogFragment, AdView or
 * Calendar.
 */
object AppHelper {

/**
 * A null context means no toast and no error. showToast below behaves the same way.
 */
fun showToastResId(context: Context?, resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    context?.let {
        Toast.makeText(context, resId, duration).show()
    }
}

fun showToast(context: Context?, message: String, duration: Int = Toast.LENGTH_SHORT) {
    context?.let {
        Toast.makeText(context, message, duration).show()
    }
}

/**
 * A missing handler is reported and logged instead of thrown. Because the activity never starts,
 * no result arrives for requestCode.
 */
fun Activity.startActivityForResultSafely(intent: Intent, requestCode: Int) {
    try {
        startActivityForResult(intent, requestCode)
    } catch (e: ActivityNotFoundException) {
        recordException(e)
        AppLogger.logErrorWithThrowable(message = "Failed to start activity", throwable = e)
    }
}

/**
 * The default onError reports and logs the exception. Callers can pass their own handler to react
 * differently.
 */
fun Context.startActivitySafely(
    intent: Intent,
    onError: (e: ActivityNotFoundException) -> Unit = {
        recordException(it)
        AppLogger.logErrorWithThrowable(message = "Failed to start activity", throwable = it)
    }
) {
    try {
        // Starting an activity from a non-Activity context, such as an Application, requires
        // FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's own Intent object.
        if (this !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        onError(e)
    }
}

/**
 * Builds an HTML footer with the OS release joined to the model by '@', the default locale as
 * language_country, and a fixed app name and version. The leading line breaks keep it below
 * whatever the user types.
 */
private fun buildDeviceInfoHtml(): String {
    return "<br/><br/><br/><br/><br/><br/>********************<br/>" +
            "Platform: ${Build.VERSION.RELEASE}@${Build.MODEL}<br/>" +
            "Language: ${Locale.getDefault().language}_${Locale.getDefault().country}<br/>" +
            "App: Brain Focus<br/>" +
            "Version: 2.6.1<br/>" +
            "********************"
}

/**
 * Subject and body are URI-encoded so that spaces, '&' or '?' can't break the mailto query.
 * ACTION_SENDTO with a mailto URI is only handled by mail apps.
 */
private fun buildMailIntent(address: String, subject: String, content: String?): Intent {
    var mailUrl = "mailto:$address?subject=${Uri.encode(subject)}"
    // Add body in case of not empty
    if (!content.isNullOrEmpty()) {
        mailUrl += "&body=${Uri.encode(content)}"
    }
    return Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse(mailUrl)
    }
}

/**
 * Send an email asking to join the translators, with device info included
 *
 * @param context to trigger intent
 */
fun sendTranslatorEmail(context: Context) {
    val content = context.getString(R.string.email_content_join_translators)
    // Locale.US keeps the timestamp digits ASCII whatever the device locale is.
    val subject = "I want to contribute to localization (" +
            SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US).format(Date()) + ")"
    val intent = buildMailIntent(
        "feedback@studio.example",
        subject,
        content + buildDeviceInfoHtml()
    )
    // A missing mail app is reported to ExceptionReporter and otherwise ignored.
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        recordException(e)
    }
}

/**
 * Send a feedback email to the developers with device info included
 *
 * @param context to trigger intent
 */
fun sendFeedbackEmail(context: Context) {
    // The subject holds the app name, version and timestamp in brackets. The body holds only the
    // device footer.
    val subject = "[ Brain Focus  ]" +
            "[ 2.6.1 ] " +
            "[ " + SimpleDateFormat(
        "yyyy/MM/dd-HH:mm:ss",
        Locale.US
    ).format(Date()) + "  ]"
    val intent = buildMailIntent(
        "feedback@studio.example",
        subject,
        buildDeviceInfoHtml()
    )
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        recordException(e)
    }
}

fun isAtLeastMarshmallow(): Boolean {
    // True on API 23 and above.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}

/**
 * Opens url with ACTION_VIEW and returns whether any activity started. The intent is pinned to a
 * store package when one applies. If the pinned launch fails, the same URL is retried without a
 * package. With no pin, any handler may take it.
 */
private fun tryOpenStoreIntent(context: Context, url: String, isGooglePlay: Boolean): Boolean {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // Google Play is pinned only when isGooglePlay is true and its package is installed. The other
    // market package is pinned only when isGooglePlay is false and the DeviceUtils device check
    // passes. For example, isGooglePlay=true without com.android.vending gives null and an
    // unpinned launch.
    val storePackage: String? = when {
        isGooglePlay && DeviceUtils.isPackageInstalled(context, "com.android.vending") ->
            "com.android.vending"
        !isGooglePlay && DeviceUtils.isHuaweiDevice(context) ->
            "com.huawei.appmarket"
        else ->
            null
    }
    return storePackage?.let {
        intent.setPackage(it)
        try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            try {
                // Try again without restricting the intent to the store package
                val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (context !is Activity) {
                    fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(fallbackIntent)
                true
            } catch (ignored: ActivityNotFoundException) {
                e.printStackTrace()
                false
            }
        }
    } ?: try {
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        false
    }
}

/**
 * The referrer's '=' and '&' are pre-encoded as %3D and %26, so the whole utm string stays a
 * single referrer parameter. Null utm values become empty. For example, pkg "a.b" and source "x"
 * give ...?id=a.b&referrer=utm_source%3Dx%26utm_medium%3D%26utm_campaign%3D.
 */
private fun buildStoreUrl(
    type: StoreType,
    pkg: String,
    utmSource: String?,
    utmMedium: String?,
    utmCampaign: String?
): String {
    val prefix: String = if (type == StoreType.GooglePlay) {
        "https://play.google.com/store/apps/details?id="
    } else {
        "market://details?id="
    }
    return "$prefix$pkg" +
            "&referrer=" +
            "utm_source%3D${utmSource.orEmpty()}" +
            "%26utm_medium%3D${utmMedium.orEmpty()}" +
            "%26utm_campaign%3D${utmCampaign.orEmpty()}"
}

/**
 * Open the store or Google Play to rate this app
 *
 * @param context     current context
 * @param packageName package of  the app
 * @param isGooglePlay whether the open in Google Play, otherwise open in application market
 */
fun openAppInStore(
    context: Context,
    packageName: String,
    isGooglePlay: Boolean,
    utmSource: String? = null,
    utmMedium: String? = null,
    utmCampaign: String? = null
) {
    // Both URLs carry the same package and utm values and differ only in scheme.
    val marketUrl = buildStoreUrl(
        type = StoreType.Market,
        pkg = packageName,
        utmSource = utmSource,
        utmMedium = utmMedium,
        utmCampaign = utmCampaign
    )

    val googlePlayUrl = buildStoreUrl(
        type = StoreType.GooglePlay,
        pkg = packageName,
        utmSource = utmSource,
        utmMedium = utmMedium,
        utmCampaign = utmCampaign
    )
    if (tryOpenStoreIntent(context, marketUrl, isGooglePlay) || tryOpenStoreIntent(
            context,
            googlePlayUrl,
            isGooglePlay
        )
    ) {
    } else {
        Toast.makeText(
            context,
            context.getString(R.string.toast_open_android_market_failed),
            Toast.LENGTH_LONG
        ).show()
    }
}

fun <T : ViewModel> createViewModel(application: Application, modelClass: Class<T>): T {
    // Creates a new instance through the application factory with no ViewModelStore owner. It is
    // therefore not retained across configuration changes and is not cleared automatically.
    return ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(modelClass)
}

/**
 * Extension function: Obtain a [T] instance scoped to this activity
 */
fun <T : ViewModel> AppCompatActivity.obtainViewModel(modelClass: Class<T>): T {
    // Unlike createViewModel, this provider is bound to the activity's ViewModelStore. Repeated
    // calls return the same instance until the activity finishes.
    val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
    return ViewModelProvider(this, factory).get(modelClass)
}

fun DialogFragment.showIfNotExist(supportFragmentManager: FragmentManager, tag: String) {
    // A second call with the same tag does nothing while a fragment with that tag is still
    // attached.
    if (supportFragmentManager.findFragmentByTag(tag) == null) {
        show(supportFragmentManager, tag)
    }
}

fun disableWifi(context: Context) {
    // Any exception, such as a SecurityException when the Wi-Fi permission is missing, is reported
    // rather than thrown.
    try {
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).apply {
            // Disable Wifi
            isWifiEnabled = false
        }
    } catch (e: Exception) {
        recordException(e)
    }
}

fun enableWifi(context: Context) {
    // Mirrors disableWifi: any failure is reported, not thrown.
    try {
        // Enable Wifi
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).apply {
            this.isWifiEnabled = true
        }
    } catch (e: Exception) {
        recordException(e)
    }
}

/**
 * Check if the device is in China, mainly based on country-code
 *
 * @param context application context
 */
fun isInChina(context: Context): Boolean {
    val countryCode = getCountryCode(context)
    // The match ignores case, and a null country code gives false.
    return "CN".equals(countryCode, true)
}

/**
 * Uses only telephony data, not the device locale. The result is upper case, e.g. "us" becomes
 * "US".
 */
private fun getCountryCode(context: Context): String? {
    val tm =
        context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    val simCountryCode = tm.simCountryIso
    // Without a SIM country there is no country code
    if (TextUtils.isEmpty(simCountryCode)) {
        return null
    }
    // The network's country when it has one, else the SIM's
    val networkCountryCode = tm.networkCountryIso
    return if (!TextUtils.isEmpty(networkCountryCode)) {
        return networkCountryCode.uppercase()
    } else simCountryCode.uppercase()
}

fun com.google.android.gms.ads.AdView.loadSafely(adRequest: AdRequest) {
    // Any exception from loadAd is reported instead of reaching the caller.
    try {
        this.loadAd(adRequest)
    } catch (e: Exception) {
        recordException(e)
    }
}

fun dpToPx(dp: Int): Float {
    // Uses the system display metrics rather than a context's. For example, 16 dp at density 2.0
    // gives 32.0 px.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        Resources.getSystem().displayMetrics
    )
}

fun formatMinutes(context: Context, milliseconds: Long): String {
    // Integer division truncates, so 119999 ms gives "1" followed by the minute unit string.
    return (milliseconds / DateUtils.MINUTE_IN_MILLIS).toString() + context.getString(R.string.minute_unit)
}

/**
 * Hours with one decimal when at least an hour, otherwise whole minutes
 */
fun formatShortDuration(milliseconds: Long): String {
    // For example, 5400000 ms gives "1.5h" and 3599999 ms gives "59m". Exactly 3600000 gives "1h",
    // because "#.#" drops a zero fraction.
    return if (milliseconds >= DateUtils.HOUR_IN_MILLIS) {
        formatHours(milliseconds) + "h"
    } else {
        "${milliseconds / DateUtils.MINUTE_IN_MILLIS}m"
    }
}

fun formatHours(milliseconds: Long): String {
    // "#.#" keeps at most one decimal, rounds half-even by DecimalFormat default, and uses the
    // default locale's decimal separator. Float division keeps the fraction, so 9000000 ms becomes
    // 2.5.
    val df = DecimalFormat("#.#")
    return df.format(milliseconds * 1.0f / DateUtils.HOUR_IN_MILLIS)
}

/**
 * Extension function: a new [Calendar] holding the same time as this one
 */
fun Calendar.newInstance(): Calendar {
    // Calendar.getInstance uses the default time zone and locale, so only the instant is copied,
    // not this calendar's zone or settings.
    return Calendar.getInstance().apply {
        timeInMillis = this@newInstance.timeInMillis
    }
}

/**
 * SHA1 + MD5 hash
 *
 * @param src raw string
 * @return hex of the SHA-1 digest followed by hex of the MD5 digest
 */
fun hashSha1Md5(src: String?): String? {
    // Null input or a missing algorithm gives null. Otherwise the result is 40 SHA-1 hex digits
    // followed by 32 MD5 digits: 72 uppercase characters.
    var result: String? = null
    if (src != null) {
        // Tracks which digest is being created, so the log names the algorithm that failed.
        var algorithm = "SHA-1"
        try {
            // Kotlin's toByteArray encodes as UTF-8 by default.
            val srcBytes = src.toByteArray()
            val sha1Bytes = MessageDigest.getInstance("SHA-1").digest(srcBytes)
            algorithm = "MD5"
            val md5Bytes = MessageDigest.getInstance("MD5").digest(srcBytes)
            result = sha1Bytes.toHexString() + md5Bytes.toHexString()
        } catch (e: NoSuchAlgorithmException) {
            AppLogger.logError("BFUtil", "Failed to encode string because of missing algorithm: $algorithm")
        }
    }
    return result
}

fun getTextMainColor(context: Context): Int {
    // Each colour getter reads one attribute from the current theme and uses this resource colour
    // when the attribute is unset. A fresh TypedValue has data 0, so no extra style resource is
    // applied.
    val defaultValue = ContextCompat.getColor(context, R.color.text_main)
    val typedValue = TypedValue()
    val typedArray = context.obtainStyledAttributes(
        typedValue.data, intArrayOf(R.attr.textMainColor)
    )
    val mainColor = typedArray.getColor(0, defaultValue)
    // recycle returns the array to the pool, so it must come after getColor and the array can't be
    // read afterwards.
    typedArray.recycle()
    return mainColor
}

fun getTextSecondaryColor(context: Context): Int {
    val defaultValue = ContextCompat.getColor(context, R.color.text_value)
    val typedValue = TypedValue()
    val typedArray = context.obtainStyledAttributes(
        typedValue.data, intArrayOf(R.attr.textSecondColor)
    )
    val color = typedArray.getColor(0, defaultValue)
    typedArray.recycle()
    return color
}

fun getSurfaceColor(context: Context): Int {
    val defaultValue = ContextCompat.getColor(context, R.color.white)
    val typedValue = TypedValue()
    val typedArray = context.obtainStyledAttributes(
        typedValue.data, intArrayOf(R.attr.viewSurfaceColor)
    )
    val color = typedArray.getColor(0, defaultValue)
    typedArray.recycle()
    return color
}

fun getColorPrimary(context: Context): Int {
    val defaultValue = ContextCompat.getColor(context, R.color.redPrimary)
    val typedValue = TypedValue()

    val typedArray = context.obtainStyledAttributes(
        typedValue.data, intArrayOf(R.attr.colorPrimary)
    )
    val color = typedArray.getColor(0, defaultValue)
    typedArray.recycle()
    return color
}

fun getColorAccent(context: Context): Int {
    val defaultValue = ContextCompat.getColor(context, R.color.redColorAccent)
    val typedValue = TypedValue()
    val typedArray = context.obtainStyledAttributes(
        typedValue.data, intArrayOf(R.attr.colorAccent)
    )
    val color = typedArray.getColor(0, defaultValue)
    typedArray.recycle()
    return color
}

/**
 * SHA1 + MD5 hash of the signing certificate of the installed package [packageName], in the form
 * [hashSha1Md5] gives; null when the package or its signature can't be read.
 */
@Suppress("DEPRECATION")
fun getSignatureHash(packageName: String): String? {
    // Only the first signing certificate is hashed, in its toCharsString hex form. A null or empty
    // signatures array makes hashSha1Md5 return null. An unknown package also gives null.
    return try {
        val packageInfo = AppContextHolder.getContext().packageManager
            .getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        hashSha1Md5(packageInfo.signatures?.firstOrNull()?.toCharsString())
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}

/**
 * Chooses the URL scheme in buildStoreUrl. openAppInStore builds one URL of each type.
 */
enum class StoreType {
    GooglePlay, Market
}
}
