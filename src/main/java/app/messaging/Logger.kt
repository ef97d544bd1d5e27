package app.messaging

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity

import app.action.LibraryVersion
import app.async.ExceptionLogger
import app.async.FailureResult
import app.async.PairingState
import app.async.ResultCallback
import app.async.SipSettingsCheckedListener
import app.auth.Credentials
import app.http.FromToScheduleEntry
import app.continuation.CoroutineUtils
import app.coroutine.CoroutineRunner
import app.coroutine.CoroutineState
import app.function.SuspendFunction
import app.reader.LineProcessor
import app.reader.LineSplitter
import reveal.RevealInfoProperty as CircularRevealProperty
import reveal.RevealableView as CircularRevealWidget
import reveal.RevealEvaluator
import reveal.CircularRevealInfo as RevealInfo
import app.sodium.Sodium
import java.io.InputStream as SourceStream
import app.text.MessageOfTheDay
import app.util.DialogOrNotificationTask
import app.util.FenbevikUtils
import net.digest.CipherType
import net.digest.DigestAuth
import net.digest.Encoding
import messaging.MessageEnvelope
import messaging.MessageType
import messaging.PushMessage

import com.fenbevik.fenbevik.R
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.util.PlatformVersion
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import com.google.android.datatransport.Encoding as ProtoEncoding
import com.google.android.datatransport.Event
import com.google.android.datatransport.Transformer
import com.google.firebase.FirebaseApp as AppInstance
import com.google.firebase.analytics.connector.AnalyticsConnector as AnalyticsProvider
import com.google.firebase.components.Component
import com.google.firebase.components.Dependency
import com.google.firebase.installations.FirebaseInstallations as InstallationIdService
import com.google.firebase.installations.FirebaseInstallationsApi as InstallationsApi
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.NotificationParams
import com.google.firebase.platforminfo.LibraryVersionComponent

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.Objects
import java.util.Random
import java.util.concurrent.ExecutionException
import java.util.logging.Level
import java.util.logging.Logger as JavaLogger
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

import org.libsodium.jni.SodiumJNI

abstract class Logger {

    /**
     * Empty by default; a subclass overrides it to receive the button from whoever invokes the
     * hook.
     */
    open fun onFabBound(floatingActionButton: FloatingActionButton) {}

    /**
     * Also empty, so a subclass with no reset work can leave it alone.
     */
    open fun onReset() {}

    companion object {
        /**
         * The presence marker used by the Parcel helpers below: the write helpers emit 0 for null
         * and 1 before a real object, and the readers call the creator for any int other than this
         * one.
         */
        const val DEFAULT_VALUE = 0

        @JvmField
        var sslSocketFactory: SSLSocketFactory? = null

        /** Describes the caller [offset] frames up as "Class.method:line # ". */
        @JvmStatic
        fun describeCaller(offset: Int): String {
            // The builder starts empty, so the result is just the description followed by " # ";
            // if the stack walk throws, the fallback text is used and the result is "Can not get
            // stacktrace! # ".
            val p: StringBuilder = StringBuilder()
            var callDD: String = "Can not get stacktrace!"
            try {
                val trace = Thread.currentThread().getStackTrace()
                if (trace.isNotEmpty()) {
                    // The offset is shifted three frames from the top of the trace; an index past
                    // the last frame is clamped to it, so offset 100 on a 20-frame stack describes
                    // frame 19 instead of throwing.
                    val callStackIndex = offset + 3
                    val e = trace[if (callStackIndex >= trace.size) trace.size - 1 else callStackIndex]
                    val callStack = e.className
                    val className =
                        callStack.substring(callStack.lastIndexOf(".") + 1)
                    val methodName = e.methodName
                    val callerStackLineNumber = e.lineNumber
                    callDD = "$className.$methodName:$callerStackLineNumber"
                }
            } catch (t: Throwable) {
            }
            return utilString(p, callDD, " # ").toString()
        }

        /** Throws IllegalStateException when the app was deleted (as its public getters do). */
        private fun AppInstance.checkNotDeleted() {
            // The getter's value is discarded; only the check it performs matters, which is why
            // callers run this before get() or applicationContext.
            name
        }

        private fun utilString(builder: StringBuilder, element: String, content: String): StringBuilder {
            return builder.append(element).append(content)
        }

        /** A date format for the skeleton (e.g. "MMMd") in the locale's order, in UTC (API 24+). */
        private fun utcSkeletonFormat(skeleton: String, locale: Locale): android.icu.text.DateFormat {
            // A skeleton fixes only which fields appear, and the locale decides their order and
            // punctuation, so "MMMd" can come out as "Mar 5" in one locale and "5 Mar" in another.
            val format = android.icu.text.DateFormat.getInstanceForSkeleton(skeleton, locale)
            // UTC makes millis that hold a UTC midnight, like those from utcCalendar, format as
            // that same calendar day whatever the device's zone.
            format.timeZone = android.icu.util.TimeZone.getTimeZone("UTC")
            return format
        }

        /** The locale's date format of the given style, in UTC. */
        private fun utcDateFormat(style: Int, locale: Locale): DateFormat {
            // Only DateFormat.MEDIUM is passed in this class; formatShortDate casts the result to
            // SimpleDateFormat because it needs the pattern text.
            val format = DateFormat.getDateInstance(style, locale)
            format.timeZone = java.util.TimeZone.getTimeZone("UTC")
            return format
        }

        /**
         * Steps through the date pattern from start by increment (1 or -1), skipping quoted text, up to
         * the first of the characters; gives a position outside the pattern when there is none.
         */
        private fun findInDatePattern(increment: Int, pattern: String, characters: String, start: Int): Int {
            // For "MMM d, y", a forward search for "yY" from 0 returns 7 and a backward search for
            // "EMd" from 7 returns 4. A quote makes the inner loop run to the matching quote, so
            // literal text such as 'de' never counts as a field. When nothing matches, the result
            // is -1 or pattern.length.
            var position = start
            while (position >= 0 && position < pattern.length && characters.indexOf(pattern[position]) == -1) {
                if (pattern[position] == '\'') {
                    position += increment
                    while (position >= 0 && position < pattern.length && pattern[position] != '\'') {
                        position += increment
                    }
                }
                position += increment
            }
            return position
        }

        /** An empty (cleared) calendar in UTC. */
        private fun utcCalendar(): Calendar {
            // clear() zeroes every field, the time of day included, so a later set(year, month,
            // day) gives exactly midnight with zero milliseconds.
            val calendar = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
            calendar.clear()
            return calendar
        }

        /** Today's local date at midnight, as a UTC calendar. */
        private fun utcToday(): Calendar {
            val now = Calendar.getInstance()
            val today = utcCalendar()
            // The local date's fields are copied into a UTC calendar, so "today" compares by year
            // with the other UTC calendars as the user sees the date, not as UTC would shift it
            // near midnight.
            today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
            return today
        }

        /**
         * Formats a date as month and day.
         * If using API 24+ use standardized formatter.
         */
        @JvmStatic
        fun formatShortDate(
            millis: Long,
            locale: Locale
        ): String {
            // From API 24 the ICU skeleton does all the work; older versions instead strip the
            // year out of the locale's medium pattern.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val formatter = utcSkeletonFormat("MMMd", locale)
                return formatter.format(Date(millis))
            }
            val format = utcDateFormat(DateFormat.MEDIUM, locale) as SimpleDateFormat
            var pattern: String = format.toPattern()
            // Trace for "MMM d, y": yearPosition is 7, no month or day follows, so
            // monthDayPosition is the length 8 and the comma stays out of the stop set. The
            // backward scan from 7 stops at 'd' (4), startEnd is 5, the slice ", y" becomes a
            // space, and trimming leaves "MMM d".
            val yearPosition = findInDatePattern(1, pattern, "yY", 0)
            // A pattern with no year field has yearPosition equal to its length and is applied
            // unchanged.
            if (yearPosition < pattern.length) {
                val monthDayPosition = findInDatePattern(1, pattern, "EMd", yearPosition)
                // strip the year part out of the pattern
                val symbol = if (monthDayPosition < pattern.length) "EMd," else "EMd"
                val startEnd = findInDatePattern(-1, pattern, symbol, yearPosition) + 1
                val str: String = pattern.substring(startEnd, monthDayPosition)
                // replace swaps every occurrence of the slice, not only the one found, and the
                // trim removes the spaces and control characters left at either end by the cut.
                pattern = pattern.replace(str, " ").trim { it <= ' ' }
            }
            format.applyPattern(pattern)
            return format.format(Date(millis))
        }

        @JvmStatic
        fun getFcmPreferences(context: Context): SharedPreferences {
            // Both branches open the same private (mode 0) preferences file; the passed context is
            // used only when getApplicationContext returns null.
            val appContext: Context? = context.getApplicationContext()
            return appContext?.getSharedPreferences(
                "com.google.firebase.messaging",
                0
            ) ?: context.getSharedPreferences("com.google.firebase.messaging", 0)
        }

        /**
         * Creates an RC4 cipher in decrypt mode for the given key.
         */
        @JvmStatic
        fun createRc4Cipher(key: ByteArray?): Cipher? {
            // Returns null for a null key, and also when the key is rejected or RC4 is
            // unavailable, after printing the stack trace, so callers must handle null in both
            // cases. Because RC4 XORs a keystream, a cipher set up to decrypt transforms data
            // exactly as encryption would.
            return try {
                if (key == null)
                    return null as Cipher?

                val secretKey = SecretKeySpec(key, "RC4")
                Cipher.getInstance("RC4/ECB/NoPadding").apply {
                    init(Cipher.DECRYPT_MODE, secretKey)
                }

            } catch (e: Exception)
            { e.printStackTrace(); null }
        }

        /** Formats a date with year, month and day. */
        @JvmStatic
        fun formatFullDate(
            millis: Long,
            locale: Locale
        ): String {
            // Same API split as formatShortDate, but the year is kept: the skeleton "yMMMd" on API
            // 24 and later, and the locale's unchanged medium date format before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val formatter = utcSkeletonFormat("yMMMd", locale)
                return formatter.format(Date(millis))
            }
            return utcDateFormat(
                DateFormat.MEDIUM, locale
            )
                .format(Date(millis))
        }

        /**
         * Method for Derivation + Argon2 Hashing.
         * When [redirected] is set, the last five characters of the password are left out.
         */
        @JvmStatic
        fun deriveArgon2Key(
            password: String?,
            sodiumSaltBytes: ByteArray?,
            sodiumOpsLimit: Int,
            memLimit: Int,
            redirected: Boolean
        ): ByteArray? {
            // result stays -1 unless crypto_pwhash completes, and libsodium reports success as 0,
            // so any thrown error or failed hash returns null rather than a partly filled key.
            var key: ByteArray? = null
            var result = -1
            try {
                key = ByteArray(32)
                // With redirected set, "secret12345" is hashed as "secret". A password shorter
                // than five characters makes substring throw, and a null password fails at !!;
                // both end in the generic catch and return null. The US-ASCII charset turns
                // characters outside ASCII into '?'.
                val passwordBytes = (if (redirected) password!!.substring(0, password.length - 5) else password!!)
                    .toByteArray(charset("US-ASCII"))
                Sodium.loaded
                SodiumJNI.sodium_init()
                val length = passwordBytes.size
                SodiumJNI.sodium_init()
                // Writes a 32-byte key with Argon2i version 1.3. The salt must be libsodium's
                // crypto_pwhash_SALTBYTES (16) long, and the ops and memory limits go in
                // unchanged, so the same inputs always reproduce the same key.
                result = SodiumJNI.crypto_pwhash(
                    key,
                    32,
                    passwordBytes,
                    length,
                    sodiumSaltBytes,
                    sodiumOpsLimit,
                    memLimit,
                    SodiumJNI.crypto_pwhash_alg_argon2i13()
                )
            } catch (error: UnsatisfiedLinkError) {
                error.printStackTrace()
            } catch (t: java.lang.NoClassDefFoundError) {
                t.printStackTrace()
            } catch (t: Exception) {
                t.printStackTrace()
            }
            return if (result == 0) key else null
        }

        @JvmStatic
        fun initProxyFactory(context: Context) {
            val NOTIFICATION_DELEGATION_ENABLED_METADATA_FIELD = "firebase_messaging_notification_delegation_enabled"
            val HAS_BEEN_INITIALIZED_KEY = "proxy_notification_initialized"

            // return early if the proxy notification factory has already been initialized.
            if (getFcmPreferences(context).getBoolean(HAS_BEEN_INITIALIZED_KEY, false)) {
                return
            }
            // Delegation stays enabled unless the manifest meta-data carries the field set to
            // false; a missing package entry keeps the default.
            var notificationDelegationEnabled = true
            try {
                val applicationContext = context.applicationContext
                val packageManager = applicationContext.packageManager

                if (packageManager != null) {
                    val metadata = packageManager
                        .getApplicationInfo(
                            applicationContext.packageName, PackageManager.GET_META_DATA
                        )

                    if (metadata != null) {
                        val metadataBundle = metadata.metaData

                        if (metadataBundle != null) {
                            if (metadataBundle
                                    .containsKey(NOTIFICATION_DELEGATION_ENABLED_METADATA_FIELD)
                            ) {
                                notificationDelegationEnabled =
                                    metadata.metaData.getBoolean(
                                        NOTIFICATION_DELEGATION_ENABLED_METADATA_FIELD
                                    )
                            }
                        }
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {}

            // Below Android Q no work is done; from Q on, DialogOrNotificationTask runs
            // synchronously on the calling thread with the delegation flag and a fresh completion
            // source.
            if (!PlatformVersion.isAtLeastQ()) {
                Tasks.forResult<Any?>(null)
            } else {
                val taskCompletionSource = TaskCompletionSource<Any?>()
                DialogOrNotificationTask(context, notificationDelegationEnabled, taskCompletionSource).run()
                taskCompletionSource.getTask()
            }
        }

        @JvmStatic
        fun isEditable(editText: EditText): Boolean {
            // An input type of 0 is InputType.TYPE_NULL, meaning the view takes no text input; any
            // other class or flag combination counts as editable.
            return editText.inputType != 0
        }

        /** Replaces each "%s" with the next argument; leftover arguments are appended in brackets. */
        @JvmStatic
        fun lenientFormat(template: String, vararg args: Any?): String {
            // Each argument is first turned into a string in place, with null becoming "null", so
            // the loop below only concatenates strings.
            @Suppress("UNCHECKED_CAST")
            val values = args as Array<Any?>
            for (i in values.indices) {
                var value = values[i]
                if (value == null) {
                    value = "null"
                } else {
                    try {
                        value = value.toString()
                    } catch (e: Exception) {
                        // A toString that throws is logged as a warning and shown as
                        // "<ClassName@hexIdentityHash threw ExceptionClass>" instead of aborting
                        // the whole message.
                        val objectToString = value.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(value))
                        JavaLogger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                        value = StringBuilder("<").append(objectToString).append(" threw ")
                            .append(e.javaClass.name).append(">").toString()
                    }
                }
                values[i] = value
            }
            // The builder is sized for the template plus about 16 characters per argument and
            // grows beyond that if needed.
            val builder = StringBuilder(template.length + values.size * 16)
            var templateStart = 0
            var i = 0
            // Each pass copies the template up to the next "%s" and then one argument.
            // lenientFormat("%s of %s", 3) gives "3 of %s" because no argument is left for the
            // second placeholder, while lenientFormat("%s", 1, 2) gives "1 [2]".
            while (i < values.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(values[i])
                templateStart = placeholderStart + 2
                i++
            }
            builder.append(template, templateStart, template.length)
            if (i < values.size) {
                builder.append(" [")
                builder.append(values[i])
                for (j in i + 1 until values.size) {
                    builder.append(", ")
                    builder.append(values[j])
                }
                builder.append(']')
            }
            return builder.toString()
        }

        @JvmStatic
        fun logNotificationReceived(intent: Intent?) {
            // The analytics event "_nr" is logged only when shouldUploadScionMetrics accepts the
            // intent, and that check also guarantees the intent is non-null for the !!.
            if (shouldUploadScionMetrics(intent)) {
                logToScion("_nr", intent!!.extras)
            }
            // The delivery event is built only for intents that are not direct-boot receives, only
            // when isExportToBigQueryEnabled finds the flag in preferences or the manifest, and
            // only if FirebaseMessaging supplies a transport factory.
            if (intent != null && "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT" != intent.action &&
                isExportToBigQueryEnabled()
            ) {
                val factory = FirebaseMessaging.getTransportFactory()
                if (factory != null) {
                    var topic: String? = null
                    var event: PushMessage? = null
                    if (intent != null) {
                        val extras: Bundle = intent.extras ?: Bundle.EMPTY
                        // "google.ttl" may arrive as an Int or a String: "3600" becomes 3600, and
                        // an unparsable string or any other type counts as 0.
                        val ttlValue = extras.get("google.ttl")
                        val ttl: Int = if (ttlValue is Int) {
                            ttlValue
                        } else if (ttlValue is String) {
                            try {
                                Integer.parseInt(ttlValue)
                            } catch (e: NumberFormatException) {
                                Objects.toString(ttlValue)
                                0
                            }
                        } else {
                            0
                        }
                        var to = extras.getString("google.to")
                        // With no recipient in the message, the installation ID is fetched and
                        // waited for with Tasks.await, which blocks this thread and refuses to run
                        // on the main thread. Failure or interruption reaches the caller as a
                        // RuntimeException, unlike failures of the send below.
                        if (TextUtils.isEmpty(to)) {
                            try {
                                val app = AppInstance.getInstance()
                                Preconditions.checkArgument(true, "Null is not a valid value of FirebaseApp.")
                                app.checkNotDeleted()
                                to = Tasks.await(
                                    (app.get(InstallationsApi::class.java) as InstallationIdService).getId()
                                ) as String?
                            } catch (e: ExecutionException) {
                                throw RuntimeException(e)
                            } catch (e: InterruptedException) {
                                throw RuntimeException(e)
                            }
                        }
                        val app = AppInstance.getInstance()
                        app.checkNotDeleted()
                        val packageName = app.applicationContext.packageName
                        val messageType =
                            if (NotificationParams.isNotification(extras)) MessageType.DISPLAY_NOTIFICATION else MessageType.DATA_MESSAGE
                        var priority = extras.getString("google.delivered_priority")
                        val priorityCode: Int
                        // The priority code is chosen in three cases. A missing delivered priority
                        // with "google.priority_reduced" set to "1" gives 2. Otherwise the
                        // delivered priority, or failing that "google.priority", maps "high" to 1,
                        // "normal" to 2 and anything else, null included, to 0.
                        if (priority == null && "1" == extras.getString("google.priority_reduced")) {
                            priorityCode = 2
                        } else {
                            if (priority == null) {
                                priority = extras.getString("google.priority")
                            }
                            priorityCode = if ("high" == priority) 1 else if ("normal" != priority) 0 else 2
                        }
                        // Codes become the logged priority values: 1 to 10, 2 to 5 and 0 to 0, so
                        // a reduced-priority message is reported as 5.
                        val priorityValue = if (priorityCode == 2) 5 else if (priorityCode == 1) 10 else 0
                        // The message id comes from "google.message_id", then from "message_id",
                        // and is otherwise empty.
                        var messageId = extras.getString("google.message_id")
                        if (messageId == null) {
                            messageId = extras.getString("message_id")
                        }
                        val messageIdOrEmpty = messageId ?: ""
                        val from = extras.getString("from")
                        // Only a sender of the form "/topics/name" is recorded as the topic; any
                        // other sender leaves the topic empty.
                        if (from != null && from.startsWith("/topics/")) {
                            topic = from
                        }
                        val topicOrEmpty = topic ?: ""
                        val collapseKey = extras.getString("collapse_key") ?: ""
                        val analyticsLabel = extras.getString("google.c.a.m_l") ?: ""
                        val composerLabel = extras.getString("google.c.a.c_l") ?: ""
                        // The sender id is looked up in three steps, each returning as soon as one
                        // parses: the message's "google.c.sender.id", then the app's gcmSenderId
                        // option, then the number inside the application id.
                        val parsedSenderId: Long = run senderId@{
                            if (extras.containsKey("google.c.sender.id")) {
                                try {
                                    return@senderId java.lang.Long.parseLong(extras.getString("google.c.sender.id"))
                                } catch (e: NumberFormatException) {
                                }
                            }
                            val senderApp = AppInstance.getInstance()
                            senderApp.checkNotDeleted()
                            val options = senderApp.options
                            val gcmSenderId = options.gcmSenderId
                            if (gcmSenderId != null) {
                                try {
                                    return@senderId java.lang.Long.parseLong(gcmSenderId)
                                } catch (e: NumberFormatException) {
                                }
                            }
                            senderApp.checkNotDeleted()
                            var applicationId = options.applicationId
                            // application ids look like "1:<project number>:..."
                            if (applicationId.startsWith("1:")) {
                                // For "1:1234:android:abcd" the second part "1234" is used. An id
                                // such as "1:" or "1::x" has an empty second part and gives 0, and
                                // an id not starting with "1:" is parsed whole.
                                val parts = applicationId.split(":")
                                if (parts.size < 2) {
                                    return@senderId 0L
                                }
                                applicationId = parts[1]
                                if (applicationId.isEmpty()) {
                                    return@senderId 0L
                                }
                            }
                            try {
                                java.lang.Long.parseLong(applicationId)
                            } catch (e: NumberFormatException) {
                                0L
                            }
                        }
                        // A negative id, such as one parsed from "-5", is reported as 0.
                        val senderId = if (parsedSenderId > 0L) parsedSenderId else 0L
                        event = PushMessage(
                            senderId, messageIdOrEmpty, to, messageType, packageName, collapseKey,
                            priorityValue, ttl, topicOrEmpty, analyticsLabel, composerLabel
                        )
                    }
                    if (event != null) {
                        // Send the delivery event through the proto transport.
                        // (the served transport API has no product data, so "google.product_id" is not sent)
                        try {
                            val encoding = ProtoEncoding.of("proto")
                            // The transformer serialises the envelope with its own toByteArray,
                            // and the factory receives it together with the "proto" encoding.
                            val transformer = Transformer<MessageEnvelope, ByteArray> { it.toByteArray() }
                            // the factory refuses an encoding it does not support with IllegalArgumentException
                            val transport = factory.getTransport(
                                "FCM_CLIENT_EVENT_LOGGING", MessageEnvelope::class.java, encoding, transformer
                            )
                            // A RuntimeException from getting the transport or from sending is
                            // dropped, so metric failures never reach the caller.
                            transport.send(Event.ofData(MessageEnvelope(event)))
                        } catch (e: RuntimeException) {
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun logToScion(event: String, extras: Bundle?) {
            // Without an initialised default app, getInstance throws IllegalStateException and the
            // event is silently skipped.
            try {
                AppInstance.getInstance()
            } catch (e: IllegalStateException) {
                return
            }
            // A null extras bundle is treated as empty; then only the "_nmc" type, which is "data"
            // in that case, can still be logged.
            var bundle = extras
            if (bundle == null) {
                bundle = Bundle()
            }
            // Message keys are renamed into analytics parameters: the composer id becomes "_nmid"
            // and the composer label "_nmn". The message label becomes "label" and the channel
            // "message_channel", these last two only when non-empty.
            val params = Bundle()
            val composerId = bundle.getString("google.c.a.c_id")
            if (composerId != null) {
                params.putString("_nmid", composerId)
            }
            val composerLabel = bundle.getString("google.c.a.c_l")
            if (composerLabel != null) {
                params.putString("_nmn", composerLabel)
            }
            val messageLabel = bundle.getString("google.c.a.m_l")
            if (!TextUtils.isEmpty(messageLabel)) {
                params.putString("label", messageLabel)
            }
            val messageChannel = bundle.getString("google.c.a.m_c")
            if (!TextUtils.isEmpty(messageChannel)) {
                params.putString("message_channel", messageChannel)
            }
            var topic = bundle.getString("from")
            var deviceTime: String? = null
            // A sender not under "/topics/" is dropped, so "_nt" appears only for topic messages.
            if (topic == null || !topic.startsWith("/topics/")) {
                topic = null
            }
            if (topic != null) {
                params.putString("_nt", topic)
            }
            // The send timestamp and the device-time field become the int parameters "_nmt" and
            // "_ndt"; a value that is not a plain int, such as "12.5" or one above
            // Integer.MAX_VALUE, is left out rather than failing the event.
            val timestamp = bundle.getString("google.c.a.ts")
            if (timestamp != null) {
                try {
                    params.putInt("_nmt", Integer.parseInt(timestamp))
                } catch (e: NumberFormatException) {
                }
            }
            if (bundle.containsKey("google.c.a.udt")) {
                deviceTime = bundle.getString("google.c.a.udt")
            }
            if (deviceTime != null) {
                try {
                    params.putInt("_ndt", Integer.parseInt(deviceTime))
                } catch (e: NumberFormatException) {
                }
            }
            val messageType = if (NotificationParams.isNotification(bundle)) "display" else "data"
            // The display or data classification is attached only to "_nr" and "_nf" events.
            if ("_nr" == event || "_nf" == event) {
                params.putString("_nmc", messageType)
            }
            if (Log.isLoggable("FirebaseMessaging", 3)) {
                params.toString()
            }
            val app = AppInstance.getInstance()
            app.checkNotDeleted()
            // The analytics connector is optional: when the app has none, get returns null and the
            // event is dropped; otherwise it is logged with origin "fcm".
            val analytics = app.get(AnalyticsProvider::class.java) as AnalyticsProvider?
            if (analytics != null) {
                analytics.logEvent("fcm", event, params)
            }
        }

        /** Interleaves the characters of a and b; a may be at most one character longer. */
        @JvmStatic
        fun interleave(a: String, b: String): String {
            // interleave("abc", "de") gives "adbec". A b longer than a, or an a longer by two or
            // more, is rejected with IllegalArgumentException.
            val delta = a.length - b.length
            if (delta < 0 || delta > 1) {
                throw IllegalArgumentException("Invalid input received")
            }

            val sb = StringBuilder(a.length + b.length)
            for (i in a.indices) {
                sb.append(a[i])
                if (b.length > i) {
                    sb.append(b[i])
                }
            }
            return sb.toString()
        }

        /**
         * parseIntOrDefault("ff", 16, 0) gives 255, while "12x" or a null value gives the
         * fallback, which may itself be null. A radix outside 2..36 also throws
         * NumberFormatException and yields the fallback.
         */
        @JvmStatic
        fun parseIntOrDefault(value: String?, radix: Int, fallback: Int?): Int? {
            return try {
                Integer.parseInt(value, radix)
            } catch (e: NumberFormatException) {
                e.message
                fallback
            } catch (e: NullPointerException) {
                e.message
                fallback
            }
        }

        /**
         * Parses base 10 only; "9000000000" fits a Long and parses, while a value outside the Long
         * range returns the fallback.
         */
        @JvmStatic
        fun parseLongOrDefault(value: String?, fallback: Long?): Long? {
            return try {
                java.lang.Long.parseLong(value)
            } catch (e: NumberFormatException) {
                e.message
                fallback
            } catch (e: NullPointerException) {
                e.message
                fallback
            }
        }

        /**
         * Loads the captured camera image and deletes its file afterwards.
         */
        @JvmStatic
        fun loadCapturedImage(activity: FragmentActivity?): Bitmap? {
            // The image is expected at Pictures/<folder named by an app string>/camera.jpeg under
            // the app's external files directory. A missing activity or unavailable external
            // storage returns null before any file is touched.
            if (activity == null) {
                return null
            }
            val externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
            val fileFolder = File(
                externalFilesDir.toString() + "/" + activity.getString(R.string.app_name_doorstation)
            )
            val someImage = File("$fileFolder/camera.jpeg")
            try {
                // The content URI uses the app's FileProvider authority, whose configured paths
                // must cover this folder, or getUriForFile throws IllegalArgumentException, which
                // this method does not catch; the finally block still deletes the file.
                val uriImage: Uri =
                    FileProvider.getUriForFile(activity, "com.fenbevik.fenbevik.provider", someImage)
                val bitmap =
                    MediaStore.Images.Media.getBitmap(activity.contentResolver, uriImage)
                // The bitmap is rotated according to the file's EXIF data, which needs the file
                // still on disk; that is why deletion waits for the finally block.
                return FenbevikUtils.fixExifRotation(bitmap, someImage.absolutePath) as Bitmap?
            } catch (e: IOException) {
                throw RuntimeException(e)
            } finally {
                // delete file as it is no longer being used.
                if (!someImage.delete()) {
                    someImage.toString()
                }
            }
        }

        /**
         * Masks passwords contained in the given text.
         */
        @JvmStatic
        fun redact(data: String): String {
            return data
                .replace("//([0-9a-zA-Z]+):([0-9a-zA-Z:]+)@".toRegex(), "//$1:xxx@")
                .replace("&p=([0-9a-zA-Z]+)".toRegex(), "&p=xxx")
                .replace("&password=([0-9a-zA-Z]+)".toRegex(), "&password=xxx")
                .replace("password='([0-9a-zA-Z]+)'".toRegex(), "password='xxx'")
                .replace("pass: '([0-9a-zA-Z]+)'".toRegex(), "pass: xxx")
        }

        /**
         * Reads all lines from the reader into the processor's list,
         * treating "\n", "\r" and "\r\n" as line breaks.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readLines(
            reader: Reader,
            processor: LineProcessor
        ): ArrayList<*> {
            // MessageOfTheDay holds this loop's state: a 2048-char buffer and its backing array,
            // the queue of finished lines in out, the LineSplitter in trailingCR, and the source
            // stored both as readable and as r.
            val use = MessageOfTheDay()
            val buffer = CharBuffer.allocate(2048)
            use.buffer = buffer
            use.chars = buffer.array()
            use.out = LinkedList<Any?>()
            use.trailingCR = LineSplitter(use)
            use.readable = reader
            use.r = reader
            // Queued lines go to the processor before more input is read; the buffer is refilled
            // only when out is empty.
            while (true) {
                val lines = use.out as LinkedList<*>
                if (lines.peek() == null) {
                    val charBuffer = use.buffer as CharBuffer
                    (charBuffer as Buffer).clear()
                    val chars = use.chars as CharArray
                    val source = use.r as Reader?
                    val read: Int = if (source != null) {
                        source.read(chars, 0, chars.size)
                    } else {
                        (use.readable as Readable).read(charBuffer)
                    }
                    val splitter = use.trailingCR as LineSplitter
                    if (read != -1) {
                        var i: Int
                        // A '\r' that ended the previous chunk is settled here: if this chunk
                        // starts with '\n', the pair counts as one break and that '\n' is skipped.
                        if (splitter.sawReturn && read > 0) {
                            val newline = chars[0] == '\n'
                            splitter.finishLine(newline)
                            i = if (newline) 1 else 0
                        } else {
                            i = 0
                        }
                        var start = i
                        // Input "a\r" followed by "\nb" yields "a" and "b". The first chunk
                        // appends "a" and keeps sawReturn set because '\r' is its last char. The
                        // second chunk finishes that line on its leading '\n', and "b" is flushed
                        // at end of input.
                        while (i < read) {
                            val c = chars[i]
                            if (c != '\n') {
                                if (c != '\r') {
                                    i++
                                    continue
                                }
                                splitter.line.appendRange(chars, start, i)
                                splitter.sawReturn = true
                                // When the '\r' has a following char in this chunk, the line
                                // finishes at once, and a following '\n' is consumed by moving i
                                // onto it; otherwise sawReturn carries the decision to the next
                                // chunk.
                                val next = i + 1
                                if (next < read) {
                                    val newline = chars[next] == '\n'
                                    splitter.finishLine(newline)
                                    if (newline) {
                                        i = next
                                    }
                                }
                            } else {
                                splitter.line.appendRange(chars, start, i)
                                splitter.finishLine(true)
                            }
                            start = i + 1
                            i++
                        }
                        // Text after the last break stays in the splitter's line until a later
                        // break or the end of input.
                        splitter.line.appendRange(chars, start, read)
                        continue
                    }
                    // At end of input, a pending '\r' or unfinished text becomes the last line, so
                    // "x" without a trailing newline still yields "x", while "x\n" yields just one
                    // line.
                    if (splitter.sawReturn || splitter.line.length > 0) {
                        splitter.finishLine(false)
                    }
                }
                // Once the queue is empty after end of input, poll returns null and the
                // processor's result is returned; the cast requires that result to be an
                // ArrayList.
                val line = lines.poll() as String?
                if (line == null) {
                    return processor.result as ArrayList<*>
                }
                processor.processLine(line)
            }
        }

        /**
         * Tints the icon for the combined drawable state of the layout and the icon.
         */
        @JvmStatic
        fun applyIconTint(
            textInputLayout: TextInputLayout,
            iconView: CheckableImageButton, iconViewColorStateList: ColorStateList?,
        ) {
            // Works only with a stateful color list; a non-stateful list or a missing drawable
            // leaves the icon as it is.
            val icon: Drawable? = iconView.drawable
            if (iconView.drawable != null && iconViewColorStateList != null && iconViewColorStateList.isStateful()) {
                val layoutState = textInputLayout.drawableState
                val iconState = iconView.drawableState
                val length = layoutState.size
                // The combined state puts the layout's states first and the icon's after them, so
                // a layout [focused] with an icon [checked] looks up [focused, checked], falling
                // back to the list's default color.
                val newState: IntArray = Arrays.copyOf(layoutState, layoutState.size + iconState.size)
                System.arraycopy(iconState, 0, newState, length, iconState.size)
                val defaultColor: Int = iconViewColorStateList.defaultColor
                val color = iconViewColorStateList.getColorForState(
                    newState,
                    defaultColor
                )
                // wrap then mutate gives this icon its own drawable state, so the tint does not
                // spread to other views sharing the drawable; the single resolved color replaces
                // any stateful tint.
                val wrappedIcon = DrawableCompat.wrap(icon!!)
                    .mutate()
                DrawableCompat
                    .setTintList(
                        wrappedIcon,
                        ColorStateList.valueOf(color)
                    )
                iconView.setImageDrawable(wrappedIcon)
            }
        }

        /** Updates the clickability of the passed imageButton from its listeners. */
        @JvmStatic
        fun updateClickableState(
            imageButton: CheckableImageButton, onLongClickListener: View.OnLongClickListener?
        ) {
            // Focus follows either listener, click and press feedback follow click listeners only,
            // and long-click follows the long-click listener; with only a long-click listener the
            // button is focusable and long-clickable but not clickable.
            val hasOnClickListeners: Boolean = ViewCompat.hasOnClickListeners(imageButton)
            val isClickable = hasOnClickListeners || onLongClickListener != null
            imageButton.setFocusable(isClickable)
            imageButton.isClickable = hasOnClickListeners
            imageButton.isPressable = hasOnClickListeners
            imageButton.setLongClickable(onLongClickListener != null)
            // Avoid the icon being focused by accessibility services if not clickable.
            ViewCompat.setImportantForAccessibility(
                imageButton,
                if (isClickable) ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES else ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
            )
        }

        @JvmStatic
        fun shouldUploadScionMetrics(intent: Intent?): Boolean {
            // True only for a non-null intent whose action is not the direct-boot receive and
            // whose extras hold "google.c.a.e" equal to "1"; missing extras mean false.
            var upload = false
            if (intent != null && "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT" != intent.action) {
                val extras = intent.extras
                if (extras != null) {
                    upload = "1" == extras.getString("google.c.a.e")
                }
            }
            return upload
        }

        @JvmStatic
        fun startCoroutineCancellable(block: SuspendFunction, receiver: ResultCallback, completion: ResultCallback) {
            // The block becomes a coroutine with receiver and completion, is intercepted, then
            // resumed with Unit. If setup or the first run throws, completion is resumed with the
            // failure before the throwable is rethrown, so completion always learns of the error.
            try {
                CoroutineRunner.resumeCancellableWith(
                    CoroutineUtils.intercepted(CoroutineUtils.createCoroutine(receiver, completion, block)),
                    Unit,
                    null
                )
                return
            } catch (e: Throwable) {
                completion.resumeWith(Result.failure(e))
                throw e
            }
        }

        /**
         * Runs the block without dispatching and returns its result,
         * or the suspended marker when it has not completed.
         */
        @JvmStatic
        fun runSuspendBlock(
            baseContinuationImpl: CoroutineState,
            receiver: CoroutineState,
            block: SuspendFunction
        ): Any? {
            // A throw from the block becomes FailureResult(false, e) and is passed to step like
            // any normal result.
            val result = try {
                block.invoke(receiver, baseContinuationImpl)
            } catch (e: Throwable) {
                FailureResult(false, e)
            }
            var outcome: Any? = COROUTINE_SUSPENDED
            // If the block suspended, the marker is returned as it is; otherwise step decides, and
            // an UNDECIDED state also leaves the suspended marker as the answer.
            if (result != outcome) {
                val state = baseContinuationImpl.step(result)
                if (state != ExceptionLogger.UNDECIDED) {
                    // A failure state is rethrown rather than returned. A
                    // SipSettingsCheckedListener state is unwrapped to its pairingState when that
                    // is non-null, and every other state is returned as it is.
                    if (state is FailureResult) {
                        throw state.exception
                    }
                    val box = if (state is SipSettingsCheckedListener) state else null
                    if (box != null) {
                        val pairingState: PairingState? = box.pairingState
                        if (pairingState != null) {
                            return pairingState
                        }
                    }
                    outcome = state
                }
            }
            return outcome
        }

        @JvmStatic
        fun logDebug(msg: String) {
            // Writes to standard output, not logcat, as "[<epoch millis>] Class.method:line #
            // msg", picking the frame with offset 2 from inside this method.
            println("[" + System.currentTimeMillis() + "] " + describeCaller(2) + msg)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readAllBytes(input: SourceStream): ByteArray {
            // Chunks grow instead of one buffer being copied over and over. highestOneBit(0) is 0,
            // so the first chunk is max(128, 0) = 128 bytes; sizes then go 512, 2048 and 8192,
            // multiplying by four below 4096 and doubling afterwards.
            val bufs = ArrayDeque<ByteArray>(20)
            var bufSize = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2))
            var totalRead = 0
            // The Integer.MAX_VALUE - 8 cap keeps the total within the largest array size that can
            // be requested; each chunk is trimmed so the running total never passes it.
            while (totalRead < Integer.MAX_VALUE - 8) {
                val readAmount = Math.min(bufSize, Integer.MAX_VALUE - 8 - totalRead)
                val d = ByteArray(readAmount)
                bufs.add(d)
                var currentBufferRead = 0
                // A chunk is filled completely before the next is allocated, since read may return
                // fewer bytes than asked; end of input at any point hands the chunks and the exact
                // count to assembleChunks.
                while (currentBufferRead < readAmount) {
                    val lastTimeRead = input.read(d, currentBufferRead, readAmount - currentBufferRead)
                    if (lastTimeRead == -1) {
                        return assembleChunks(bufs, totalRead)
                    }
                    currentBufferRead += lastTimeRead
                    totalRead += lastTimeRead
                }
                // grow by four below 4K, then by two, saturating at the int range
                val grown = bufSize.toLong() * (if (bufSize < 4096) 4 else 2)
                if (grown > Int.MAX_VALUE) {
                    bufSize = Int.MAX_VALUE
                } else {
                    if (grown < Int.MIN_VALUE) {
                        bufSize = Int.MIN_VALUE
                        continue
                    }
                    bufSize = grown.toInt()
                }
            }
            // Hitting the cap with data still unread means the input cannot fit in one array,
            // which is reported as OutOfMemoryError; an input of exactly the cap is accepted.
            if (input.read() != -1) {
                throw OutOfMemoryError("input is too large to fit in a byte array")
            }
            return assembleChunks(bufs, Integer.MAX_VALUE - 8)
        }

        /**
         * Assemble the complete buffer by combining the multiple byte chunks previously read.
         *
         * @param bufs the list of buffers we have read
         * @param totalRead the total amount that was totally read
         */
        @JvmStatic
        fun assembleChunks(bufs: ArrayDeque<ByteArray>, totalRead: Int): ByteArray {
            var result: ByteArray

            var remaining: Int

            // For 700 bytes the chunks are 128, 512 and 2048, with the last holding 60. The first
            // is grown to 700, then 512 and 60 bytes are copied at offsets 128 and 640. Empty
            // input arrives as one unused 128-byte chunk with totalRead 0, and copyOf(0) returns
            // an empty array.
            if (bufs.isEmpty()) {
                // no buffer, empty array
                result = kotlin.ByteArray(0)
            } else {
                result = bufs.remove()

                // we may have a reusable buffer already, use this one to return
                if (result.size == totalRead) {
                    // An input of exactly 128 bytes leaves the first chunk full and the second
                    // empty, so this branch returns the first chunk with no copy.
                    return result
                }

                remaining = totalRead - result.size

                result = result.copyOf(totalRead)

                // copy the remaining chunks in the final buffer
                while (remaining > 0) {
                    val buf = bufs.remove()
                    // Only the bytes actually read are taken from each chunk; the last chunk is
                    // usually only partly filled.
                    val bytesToCopy = Math.min(remaining, buf.size)

                    System.arraycopy(
                        buf, 0, result, totalRead - remaining,
                        bytesToCopy
                    )

                    remaining -= bytesToCopy
                }
            }
            return result
        }

        @JvmStatic
        fun readOptionalParcelable(parcel: Parcel, creator: Parcelable.Creator<*>): Any? =
            when (parcel.readInt()) {
                // Reads the presence int written by the matching write helper: 0 means null, and
                // any other value makes the creator read the object that follows, so both sides
                // must write and read in the same order.
                DEFAULT_VALUE -> null
                else -> creator.createFromParcel(parcel)
            }

        /**
         * Gives four bytes: the first two always zero and the last two the low 16 bits,
         * big-endian. 0x1234 gives [0, 0, 0x12, 0x34], and 70000 (0x11170) keeps only 0x1170.
         */
        @JvmStatic
        fun shortToBytes(value: Int): ByteArray =
            byteArrayOf(0, 0, (value shr 8).toByte(), value.toByte())

        @JvmStatic
        fun readOptionalParcelableSecond(parcelId: Parcel, creator2: Parcelable.Creator<*>): Any? =
            when (parcelId.readInt()) {
                DEFAULT_VALUE -> null
                else -> creator2.createFromParcel(parcelId)
            }

        /** Reads the big-endian int at the given offset. */
        @JvmStatic
        fun readIntAt(index: Int, bytes: ByteArray): Int {
            // ByteBuffer reads big-endian by default, so [0, 0, 1, 0] at index 0 gives 256.
            // copyOfRange pads with zeros past the end, so a short tail reads as zero-filled,
            // while an index beyond the array size throws.
            return ByteBuffer.wrap(Arrays.copyOfRange(bytes, index, index + 4)).int
        }

        @JvmStatic
        fun readOptionalParcelableThird(parcel: Parcel, creator: Parcelable.Creator<*>): Any? =
            when (parcel.readInt()) {
                DEFAULT_VALUE -> null
                else -> creator.createFromParcel(parcel)
            }

        @JvmStatic
        fun writeOptionalParcelable(parcel: Parcel, value: Parcelable?, flags: Int) =
            when {
                // Writes 1 followed by the object, or only 0 for null, matching what
                // readOptionalParcelable expects.
                value != null -> { parcel.writeInt(1); value.writeToParcel(parcel, flags) }
                else -> { parcel.writeInt(0) }
            }

        @JvmStatic
        fun writeOptionalParcelableSecond(parcel: Parcel, value: Parcelable?, flags: Int) =
            when {
                // Same layout as writeOptionalParcelable, so any of the three readers can decode
                // it.
                value != null -> { parcel.writeInt(1); value.writeToParcel(parcel, flags) }
                else -> { parcel.writeInt(0) }
            }

        @JvmStatic
        fun writeOptionalParcelableThird(parcel: Parcel, value: Parcelable?, flags: Int) =
            when {
                // Also the same 1-then-object or 0 layout.
                value != null -> {
                    parcel.writeInt(1); value.writeToParcel(parcel, flags)
                }
                else -> {
                    parcel.writeInt(0)
                }
            }

        /** Tints the icon with the given list and mode, using the combined drawable state. */
        @JvmStatic
        fun applyIconTintWithMode(
            textInputLayout: TextInputLayout,
            iconView: CheckableImageButton,
            tintList: ColorStateList?,
            tintMode: PorterDuff.Mode?
        ) {
            // Unlike applyIconTint, the icon is always wrapped and mutated, and a non-stateful or
            // null list is applied directly; only a stateful list is collapsed to one color for
            // the combined layout and icon state.
            var icon: Drawable? = iconView.drawable
            if (icon != null) {
                icon = DrawableCompat.wrap(icon).mutate()
                if (tintList != null && tintList.isStateful) {
                    val layoutState = textInputLayout.drawableState
                    val iconState = iconView.drawableState
                    val length = layoutState.size
                    val newState = Arrays.copyOf(layoutState, layoutState.size + iconState.size)
                    System.arraycopy(iconState, 0, newState, length, iconState.size)
                    DrawableCompat.setTintList(
                        icon,
                        ColorStateList.valueOf(tintList.getColorForState(newState, tintList.defaultColor))
                    )
                } else {
                    DrawableCompat.setTintList(icon, tintList)
                }
                if (tintMode != null) {
                    DrawableCompat.setTintMode(icon, tintMode)
                }
            }
            // The comparison is by identity: the drawable is set again only when wrapping produced
            // a different object.
            if (iconView.drawable !== icon) {
                iconView.setImageDrawable(icon)
            }
        }

        /**
         * Repeats a POST or a request answered with 401/407 with an Authorization header.
         * Returns the original connection when no header can be built.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun applyAuthentication(connection: HttpURLConnection, credentials: Credentials?): HttpURLConnection {
            // Request properties are read first because HttpURLConnection stops reporting them
            // once connected, and reading responseCode below makes the connection.
            val requestProperties = connection.requestProperties
            // A POST short-circuits this test without reading the response code; any other request
            // is sent here and goes on only after a 401 or 407.
            if (connection.requestMethod != "POST" && connection.responseCode != 401 &&
                connection.responseCode != 407
            ) {
                return connection
            }
            val url: URL? = connection.url
            // For a POST the challenge is forced to "Basic" so credentials go out up front;
            // otherwise the server's WWW-Authenticate header decides, and without that header the
            // original connection is returned.
            val challenge: String? = if (connection.requestMethod != "POST") {
                connection.getHeaderField("WWW-Authenticate")
            } else {
                "Basic"
            }
            val uri: URI? = if (url != null) {
                try {
                    url.toURI()
                } catch (e: URISyntaxException) {
                    null
                }
            } else {
                null
            }
            val requestMethod = connection.requestMethod
            if (challenge != null && uri != null && requestMethod != null) {
                // When no header can be built, for example with no credentials or an unknown
                // scheme, the original connection is returned unchanged.
                val authorization = buildAuthorizationHeader(credentials, challenge, uri, requestMethod)
                if (authorization == null) {
                    describeCaller(2)
                    return connection
                }
                // A fresh connection to the same URL takes over the TLS socket factory and
                // hostname verifier, the method, both timeouts and the request headers captured
                // earlier.
                val retry = url!!.openConnection() as HttpURLConnection
                if (connection is HttpsURLConnection) {
                    val socketFactory: SSLSocketFactory? = connection.sslSocketFactory
                    val hostnameVerifier: HostnameVerifier? = connection.hostnameVerifier
                    if (socketFactory != null) {
                        (retry as HttpsURLConnection).sslSocketFactory = socketFactory
                    }
                    if (hostnameVerifier != null) {
                        (retry as HttpsURLConnection).hostnameVerifier = hostnameVerifier
                    }
                }
                retry.requestMethod = connection.requestMethod
                retry.connectTimeout = connection.connectTimeout
                retry.readTimeout = connection.readTimeout
                for (entry in requestProperties.entries) {
                    val values = entry.value
                    // An entry with a null key cannot be passed to setRequestProperty, so it is
                    // skipped.
                    if (entry.key == null) {
                        continue
                    }
                    for (value in values) {
                        retry.setRequestProperty(entry.key, value)
                    }
                }
                // Set last so it overrides any Authorization value copied from the first request.
                retry.setRequestProperty("Authorization", authorization)
                return retry
            }
            describeCaller(2)
            return connection
        }

        @JvmStatic
        fun badPositionIndex(index: Int, size: Int, desc: String): String {
            // (-1, 5, "start index") gives "start index (-1) must not be negative", and (7, 5,
            // "end index") gives "end index (7) must not be greater than size (5)"; a negative
            // size with a non-negative index is itself an IllegalArgumentException.
            if (index < 0) {
                return lenientFormat("%s (%s) must not be negative", desc, index)
            }
            if (size < 0) {
                throw IllegalArgumentException("negative size: $size")
            }
            return lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size)
        }

        @JvmStatic
        fun createImageMenu(
            anchor: View,
            title: String?,
            extraTitle: String?,
            extraIcon: Int,
            deletable: Boolean,
            context: Context
        ): PopupMenu {
            // The inflated layout must contain the delete, extra_item and header items; findItem
            // returns null for a missing one, and setting its title then throws.
            val menu = PopupMenu(context, anchor)
            if (Build.VERSION.SDK_INT >= 29) {
                // appcompat's PopupMenu (1.3) has no setForceShowIcon: the menu's optional icons are shown instead
                (menu.menu as? MenuBuilder)?.setOptionalIconsVisible(true)
            }
            menu.menuInflater.inflate(R.menu.menu_display_image, menu.menu)
            if (!deletable) {
                menu.menu.removeItem(R.id.delete)
            }
            if (extraTitle == null) {
                menu.menu.removeItem(R.id.extra_item)
            } else {
                val item: MenuItem = menu.menu.findItem(R.id.extra_item)
                item.title = extraTitle
                // -1 means no icon and clears any icon the layout gave the extra item; any other
                // value is used as a drawable resource id.
                if (extraIcon != -1) {
                    item.setIcon(extraIcon)
                } else {
                    item.setIcon(null as Drawable?)
                }
            }
            menu.menu.findItem(R.id.header).title = title
            return menu
        }

        /** Splits a fraction into a falling first half and a rising second half. */
        @JvmStatic
        fun splitFraction(fraction: Float, out: FloatArray) {
            // 0.25 gives [0.5, 0], 0.5 gives [0, 0] and 0.75 gives [0, 0.5]. The first value falls
            // from 1 to 0 over the first half and the second rises from 0 to 1 over the second;
            // out needs at least two slots.
            if (fraction <= 0.5f) {
                out[0] = 1.0f - fraction * 2.0f
                out[1] = 0.0f
            } else {
                out[0] = 0.0f
                out[1] = fraction * 2.0f - 1.0f
            }
        }

        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            // Valid indexes run from 0 until size. Index 3 with size 3 throws
            // IndexOutOfBoundsException with "index (3) must be less than size (3)", while a
            // negative size is reported as IllegalArgumentException instead.
            if (index >= 0 && index < size) {
                return
            }
            val message: String
            if (index >= 0) {
                if (size < 0) {
                    throw IllegalArgumentException("negative size: $size")
                }
                message = lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                message = lenientFormat("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        @JvmStatic
        fun checkPositionIndexes(start: Int, end: Int, size: Int) {
            // Accepts 0 <= start <= end <= size, including an empty range at size. The message
            // names the first bad bound: start, then end against size, and only when both lie in
            // 0..size their order, so (3, 2, 5) gives "end index (2) must not be less than start
            // index (3)".
            if (start < 0 || end < start || end > size) {
                val message = if (start >= 0 && start <= size) {
                    if (end >= 0 && end <= size) {
                        lenientFormat("end index (%s) must not be less than start index (%s)", end, start)
                    } else {
                        badPositionIndex(end, size, "end index")
                    }
                } else {
                    badPositionIndex(start, size, "start index")
                }
                throw IndexOutOfBoundsException(message)
            }
        }

        @JvmStatic
        fun scaleTypeFromIndex(index: Int): ImageView.ScaleType {
            // Index 4 has no case, so it and every other unlisted index fall back to CENTER.
            return when (index) {
                0 -> ImageView.ScaleType.FIT_XY
                1 -> ImageView.ScaleType.FIT_START
                2 -> ImageView.ScaleType.FIT_CENTER
                3 -> ImageView.ScaleType.FIT_END
                5 -> ImageView.ScaleType.CENTER_CROP
                6 -> ImageView.ScaleType.CENTER_INSIDE
                else -> ImageView.ScaleType.CENTER
            }
        }

        @JvmStatic
        fun createLibraryVersionComponent(name: String, version: String): Component<*> {
            val libraryVersion = LibraryVersion(name, version)
            // An into-set component adds this LibraryVersion to the set of all such contributions,
            // and the factory always returns the instance created above.
            val builder: Component.Builder<LibraryVersion> = Component.intoSetBuilder(LibraryVersion::class.java)
            builder.factory { libraryVersion }
            return builder.build()
        }

        @JvmStatic
        fun createCircularReveal(
            widget: CircularRevealWidget,
            centerX: Float,
            centerY: Float,
            endRadius: Float
        ): AnimatorSet {
            // With a single target value, the ObjectAnimator starts from the widget's current
            // reveal info and moves toward the target circle. The platform animator clips the view
            // from the current radius to endRadius, and the set plays both at once.
            val revealAnimator: ObjectAnimator = ObjectAnimator.ofObject(
                widget,
                CircularRevealProperty.CIRCULAR_REVEAL,
                RevealEvaluator.INSTANCE,
                RevealInfo(centerX, centerY, endRadius)
            )
            // The widget must already carry reveal info, whose radius becomes the starting radius;
            // it must also be a View, or the cast below throws ClassCastException.
            val revealInfo: RevealInfo = widget.revealInfo
                ?: throw IllegalStateException("Caller must set a non-null RevealInfo before calling this.")
            val startRadius = revealInfo.radius
            val circularRevealAnimator: Animator = ViewAnimationUtils.createCircularReveal(
                widget as View, centerX.toInt(), centerY.toInt(), startRadius, endRadius
            )
            val set = AnimatorSet()
            set.playTogether(revealAnimator, circularRevealAnimator)
            return set
        }

        /**
         * Tool function for decrypting ChaCha20Poly1305
         * Sodium Library
         */
        @JvmStatic
        fun decryptChaCha20Poly1305(
            cipherType: CipherType?,
            encrypted: ByteArray?,
            nonce: ByteArray?,
            ad: ByteArray?
        ): ByteArray? {
            // status stays -1 unless a libsodium call runs and verifies, and 0 means success. A
            // forged or corrupted ciphertext, a missing argument or an unhandled cipher type all
            // return null.
            var plaintext: ByteArray? = null
            var status = -1
            try {
                val ordinal = cipherType!!.ordinal
                // Ordinal 2 selects the IETF variant; any other ordinal except 3 uses the original
                // ChaCha20-Poly1305 construction.
                if (ordinal != 2) {
                    // the fourth cipher type is not handled here
                    if (ordinal != 3 && encrypted != null && nonce != null && ad != null) {
                        // The output drops the 16-byte Poly1305 tag, so 48 encrypted bytes give 32
                        // of plaintext. Input shorter than 16 bytes makes the size negative, and
                        // the exception ends in the catch with a null result.
                        plaintext = ByteArray(encrypted.size - 16)
                        Sodium.loaded
                        SodiumJNI.sodium_init()
                        // Arguments follow libsodium's order: plaintext out, length out, an empty
                        // nsec, ciphertext and its length, empty associated data of length 0, the
                        // nonce, and finally the parameter named ad in the key slot, where the
                        // decrypt wrapper passes its key.
                        status = SodiumJNI.crypto_aead_chacha20poly1305_decrypt(
                            plaintext,
                            IntArray(0),
                            ByteArray(0),
                            encrypted,
                            encrypted.size,
                            ByteArray(0),
                            0,
                            nonce,
                            ad
                        )
                    }
                } else if (encrypted != null && nonce != null && ad != null) {
                    plaintext = ByteArray(encrypted.size - 16)
                    Sodium.loaded
                    SodiumJNI.sodium_init()
                    // The IETF variant takes a 12-byte nonce, the original construction an 8-byte
                    // one; the slot order is otherwise the same.
                    status = SodiumJNI.crypto_aead_chacha20poly1305_ietf_decrypt(
                        plaintext,
                        IntArray(0),
                        ByteArray(0),
                        encrypted,
                        encrypted.size,
                        ByteArray(0),
                        0,
                        nonce,
                        ad
                    )
                }
            } catch (error: UnsatisfiedLinkError) {
                error.printStackTrace()
            } catch (t: java.lang.NoClassDefFoundError) {
                t.printStackTrace()
            } catch (t: Exception) {
                t.printStackTrace()
            }
            return if (status == 0) plaintext else null
        }

        @JvmStatic
        fun isExportToBigQueryEnabled(): Boolean {
            // With no default app there is nothing to read, so the answer is false.
            try {
                AppInstance.getInstance()
            } catch (e: IllegalStateException) {
                return false // If no default instance initialized, return false.
            }
            val app = AppInstance.getInstance()
            app.checkNotDeleted()
            val applicationContext = app.applicationContext
            val preferences = applicationContext.getSharedPreferences("com.google.firebase.messaging", 0)

            if (preferences.contains("export_to_big_query")) {
                // If the flag is present in SharedPreferences, return that value.
                return preferences.getBoolean("export_to_big_query", false)
            }
            // Otherwise the manifest meta-data decides, with false as the default when the key is
            // absent or the package lookup fails.
            try {
                val packageManager = applicationContext.packageManager

                if (packageManager != null) {
                    val metadata = packageManager
                        .getApplicationInfo(
                            applicationContext.packageName, PackageManager.GET_META_DATA
                        )

                    if (metadata != null) {
                        val metadataBundle = metadata.metaData

                        if (metadataBundle != null &&
                            metadataBundle.containsKey("delivery_metrics_exported_to_big_query_enabled")
                        ) {
                            return metadata.metaData.getBoolean(
                                "delivery_metrics_exported_to_big_query_enabled", false
                            )
                        }
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // If package/ApplicationInfo doesn't exist, return false.
            }
            return false
        }

        /**
         * Tool function for encrypting ChaCha20Poly1305
         * Sodium Library
         */
        @JvmStatic
        fun encryptChaCha20Poly1305(
            cipherType: CipherType?,
            plaintext: ByteArray?,
            size: Int,
            nonce: ByteArray?,
            ad: ByteArray?
        ): ByteArray? {
            // The output is size plus the 16-byte tag, so 32 plaintext bytes give 48; size, not
            // plaintext.size, is passed as the message length.
            var encrypted: ByteArray? = null
            var status = -1
            try {
                val ordinal = cipherType!!.ordinal
                if (ordinal != 2) {
                    // the fourth cipher type is not handled here
                    if (ordinal != 3 && plaintext != null && nonce != null && ad != null) {
                        encrypted = ByteArray(size + 16)
                        Sodium.loaded
                        SodiumJNI.sodium_init()
                        // Follows libsodium's encrypt order: ciphertext out, length out, message
                        // and size, empty associated data of length 0, an empty nsec, the nonce,
                        // and the ad parameter in the key slot.
                        status = SodiumJNI.crypto_aead_chacha20poly1305_encrypt(
                            encrypted,
                            IntArray(0),
                            plaintext,
                            size,
                            ByteArray(0),
                            0,
                            ByteArray(0),
                            nonce,
                            ad
                        )
                    }
                } else if (plaintext != null && nonce != null && ad != null) {
                    encrypted = ByteArray(size + 16)
                    Sodium.loaded
                    SodiumJNI.sodium_init()
                    status = SodiumJNI.crypto_aead_chacha20poly1305_ietf_encrypt(
                        encrypted,
                        IntArray(0),
                        plaintext,
                        size,
                        ByteArray(0),
                        0,
                        ByteArray(0),
                        nonce,
                        ad
                    )
                }
            } catch (e: UnsatisfiedLinkError) {
                e.printStackTrace()
            } catch (e: NoClassDefFoundError) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return if (status == 0) encrypted else null
        }

        @JvmStatic
        fun createLibraryVersionComponentFromContext(
            name: String,
            extractor: LibraryVersionComponent.VersionExtractor<Context>
        ): Component<*> {
            // Declaring Context as required makes the container supply it, and the version is
            // extracted only when the factory runs, not when the component is built.
            val builder: Component.Builder<LibraryVersion> = Component.intoSetBuilder(LibraryVersion::class.java)
            builder.add(Dependency.required(Context::class.java))
            builder.factory { container -> LibraryVersion(name, extractor.extract(container.get(Context::class.java))) }
            return builder.build()
        }

        /** Builds the Basic or Digest Authorization header for the given challenge. */
        @JvmStatic
        fun buildAuthorizationHeader(credentials: Credentials?, challenge: String, uri: URI?, method: String?): String? {
            // The scheme is found by substring, so Basic wins when both names appear. User "u"
            // with password "p" yields "Basic " plus the base64 of "u:p". Without credentials, or
            // for any other scheme, the result is null.
            if (challenge.contains("Basic")) {
                return if (credentials == null) null
                else "Basic " + Encoding.encodeBase64(credentials.user + ":" + credentials.password)
            }
            if (challenge.contains("Digest")) {
                if (credentials == null) return null
                val user = credentials.user
                val password = credentials.password
                val empty = ""
                // 'Digest realm="cam", nonce="n1", qop="auth"' becomes realm=cam, nonce=n1 and
                // qop=auth. Keys are lowercased, each part splits on its first '=' so base64
                // padding in a value survives, and every double and single quote is stripped from
                // values.
                val parts = challenge.replaceFirst("Digest ", "").trim { it <= ' ' }.split(",")
                val params = HashMap<String, String?>()
                for (part in parts) {
                    val pair = part.trim { it <= ' ' }.split("=", limit = 2)
                    if (pair.size >= 2) {
                        val key = pair[0].lowercase(Locale.getDefault())
                        val value: String? = pair[1]
                        Encoding.table
                        params[key] = value?.replace("\"", "")?.replace("'", "")
                    }
                }
                Encoding.table
                // The digest URI is the request path plus "?query" and "#fragment" when present,
                // for example "/cgi/snap?id=1".
                val digestUri = if (uri == null) null
                else (if (uri.path != null) uri.path else "") +
                        (if (uri.rawQuery != null) "?" + uri.rawQuery else "") +
                        (if (uri.fragment != null) "#" + uri.fragment else empty)
                val realm = params["realm"]
                params["domain"]
                val nonce = params["nonce"]
                val opaque = params["opaque"]
                params["stale"]
                val algorithm = params["algorithm"]
                val qop = params["qop"]
                val digest = DigestAuth()
                digest.method = 1
                digest.algorithm = 2
                val random = SecureRandom()
                val cnonce = StringBuilder()
                // The client nonce is 16 characters drawn by SecureRandom from the 62 letters and
                // digits.
                for (i in 0 until 16) {
                    cnonce.append(
                        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
                            .get(random.nextInt(62))
                    )
                }
                digest.cnonce = cnonce.toString()
                digest.username = user
                digest.password = password
                digest.realm = realm
                digest.nonce = nonce
                digest.qop = qop
                digest.opaque = opaque
                // Method code 1 is set for GET and 2 for POST; any other method keeps the default
                // 1.
                if ("get".equals(method, ignoreCase = true)) {
                    digest.method = 1
                } else if ("post".equals(method, ignoreCase = true)) {
                    digest.method = 2
                }
                // The algorithm code is 1 only when the challenge names "sha" in any case; every
                // other value, a missing one included, gives 2.
                if ("md5".equals(algorithm, ignoreCase = true) || !"sha".equals(algorithm, ignoreCase = true)) {
                    digest.algorithm = 2
                } else {
                    digest.algorithm = 1
                }
                digest.uri = digestUri
                // A missing hash algorithm or an invalid argument inside calculateResponse is
                // printed and gives null, the same as a null response.
                try {
                    val response = digest.calculateResponse()
                    if (response != null) {
                        val header = StringBuilder()
                        header.append("Digest username=\"" + digest.username + "\", ")
                        header.append("realm=\"" + digest.realm + "\", ")
                        header.append("nonce=\"" + digest.nonce + "\", ")
                        header.append("uri=\"" + digest.uri + "\", ")
                        // qop, nc and cnonce are added only when the server's qop is exactly
                        // "auth" in any case, and nc is always 00000001.
                        if ("auth".equals(digest.qop, ignoreCase = true)) {
                            header.append("qop=\"" + digest.qop + "\", ")
                            header.append("nc=00000001, ")
                            header.append("cnonce=\"" + digest.cnonce + "\", ")
                        }
                        header.append("response=\"$response\", ")
                        val digestOpaque = digest.opaque
                        if (digestOpaque != null) {
                            header.append("opaque=$digestOpaque, ")
                        }
                        // Codes 1 and 2 are the only ones set above, so the header always ends
                        // with "algorithm=SHA" or "algorithm=MD5".
                        val algorithmName = when (digest.algorithm) {
                            1 -> "SHA"
                            2 -> "MD5"
                            else -> throw NullPointerException()
                        }
                        return header.append("algorithm=$algorithmName").toString()
                    }
                    return null
                } catch (e: NoSuchAlgorithmException) {
                    e.printStackTrace()
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
                return null
            }
            return null
        }

        /** Formats a date range, leaving out years where they are not needed. */
        @JvmStatic
        fun formatDateRange(start: Long?, end: Long?): Pair<String?, String?> {
            val pair: Pair<String?, String?>
            // A range inside the current year gives two short dates, a range inside an earlier
            // year gives a short start and a full end, and a range across years gives both full.
            // When only one end is present, it alone is formatted by formatDate.
            if (start == null && end == null) {
                pair = Pair.create(null, null)
            } else if (start == null) {
                pair = Pair.create(null, formatDate(end!!))
            } else if (end == null) {
                pair = Pair.create(formatDate(start), null)
            } else {
                val today = utcToday()
                val startCalendar = utcCalendar()
                startCalendar.timeInMillis = start
                val endCalendar = utcCalendar()
                endCalendar.timeInMillis = end
                val startText: String
                val endText: String
                if (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR)) {
                    if (startCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                        startText = formatShortDate(start, Locale.getDefault())
                        endText = formatShortDate(end, Locale.getDefault())
                    } else {
                        startText = formatShortDate(start, Locale.getDefault())
                        endText = formatFullDate(end, Locale.getDefault())
                    }
                } else {
                    startText = formatFullDate(start, Locale.getDefault())
                    endText = formatFullDate(end, Locale.getDefault())
                }
                pair = Pair.create(startText, endText)
            }
            return pair
        }

        /** Formats a date, with the year only when it is not the current one. */
        @JvmStatic
        fun formatDate(millis: Long): String {
            // Compares calendar years in UTC against the local today: a date in the current year
            // shows month and day, and any other date includes the year.
            val today = utcToday()
            val calendar = utcCalendar()
            calendar.timeInMillis = millis
            if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                return formatShortDate(millis, Locale.getDefault())
            }
            return formatFullDate(millis, Locale.getDefault())
        }

        /**
         * Builds (once) an SSL socket factory that trusts the bundled root certificate.
         */
        @JvmStatic
        fun getTrustedSocketFactory(context: Context): SSLSocketFactory? {
            // The factory is built only while the cache is null, so the first context passed
            // decides; later calls return the cached factory whatever context they pass.
            if (sslSocketFactory == null) {
                var keyStore: KeyStore? = null
                try {
                    // An X.509 certificate is loaded from the app's assets and placed alone in an
                    // empty key store under alias "ca", so a trust manager built from that store
                    // trusts only chains ending at this certificate.
                    val cf = CertificateFactory.getInstance("X.509")
                    val caInput = context.assets.open("DigiCertGlobalRootG2.crt")
                    val ca: Certificate
                    try {
                        ca = cf.generateCertificate(caInput)
                    } finally {
                        // Closing in finally releases the asset stream even when parsing fails.
                        caInput.close()
                    }
                    keyStore = KeyStore.getInstance(KeyStore.getDefaultType())

                    try {
                        keyStore!!.load(null, null)
                        keyStore!!.setCertificateEntry("ca", ca)
                    } catch (ex: Exception) {
                        // ignore
                    }
                } catch (e: Exception) {
                    // fall back to the default trust store
                }

                val sslContext = try {
                    val instance = SSLContext.getInstance("SSL")
                    val tmf = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    tmf.init(keyStore)
                    instance.init(null, tmf.trustManagers, SecureRandom())
                    instance
                } catch (e: Exception) {
                    // Any failure while building the context is raised as RuntimeException and
                    // leaves the cache empty, so a later call tries again.
                    throw RuntimeException("Cannot load certificate from file")
                }
                sslSocketFactory = sslContext.socketFactory
            }
            return sslSocketFactory
        }

        /** Collects this process' recent logcat lines with passwords masked. */
        @JvmStatic
        fun readLogcatDump(): StringBuilder {
            // logcat -d dumps and exits instead of following, -t 10000 limits output to the last
            // 10000 lines, and "*:D" keeps debug level and above for every tag.
            val s = StringBuilder("Log-Data for Log-Level: D, with 10000 lines")
            try {
                val env = Integer.toString(android.os.Process.myPid())
                val process = Runtime.getRuntime().exec(
                    arrayOf(
                        "logcat",
                        "-d",
                        "-t",
                        10000.toString(),
                        "*:" + "D".uppercase()
                    )
                )
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                reader.readLines().forEach {
                    // A line is kept when it contains this process's id as text anywhere, and each
                    // kept line goes through redact before being appended.
                    if (it.contains(env))
                        s.append(redact(it) + "\n")
                }
            } catch (ex: Exception) {
                // On failure, the header and whatever was gathered so far are returned.
                ex.printStackTrace()
            }
            return s
        }

        /** Describes the method that called the caller. */
        @JvmStatic
        fun describeCurrentCaller(): String {
            return describeCaller(2)
        }

        // The names under which the Java callers use the helpers above (the describeCaller ones count
        // their own frame, so an offset means the same as in describeCaller).

        @JvmStatic fun isLoggable(offset: Int): String = describeCaller(offset + 1)
        @JvmStatic fun tag(offset: Int): String = describeCaller(offset + 1)
        @JvmStatic fun callerTag(offset: Int): String = describeCaller(offset + 1)
        @JvmStatic fun setLevel(offset: Int): String = describeCaller(offset + 1)
        @JvmStatic fun log(offset: Int): String = describeCaller(offset + 1)
        @JvmStatic fun debug(offset: Int): String = describeCaller(offset + 1)
        @JvmStatic fun trace(offset: Int): String = describeCaller(offset + 1)
        @JvmStatic fun track(offset: Int): String = describeCaller(offset + 1)
        /**
         * Takes no offset and, like describeCurrentCaller, passes 2.
         */
        @JvmStatic fun isEnabled(): String = describeCaller(2)
        @JvmStatic fun log(msg: String) = logDebug(msg)
        @JvmStatic fun getHistory(): StringBuilder = readLogcatDump()

        @JvmStatic fun parseInt(value: String?, radix: Int, fallback: Int?): Int? = parseIntOrDefault(value, radix, fallback)
        @JvmStatic fun parseTimestamp(value: String?, fallback: Long?): Long? = parseLongOrDefault(value, fallback)
        @JvmStatic fun readInt(index: Int, bytes: ByteArray): Int = readIntAt(index, bytes)
        /**
         * Only the low 16 bits of value reach the result, as shortToBytes shows.
         */
        @JvmStatic fun intToBytes(value: Int): ByteArray = shortToBytes(value)
        @JvmStatic fun checkIndex(index: Int, size: Int) = checkElementIndex(index, size)
        @JvmStatic fun checkRange(start: Int, end: Int, size: Int) = checkPositionIndexes(start, end, size)
        /**
         * checkRange and checkRangeBounds run the same check under two names.
         */
        @JvmStatic fun checkRangeBounds(start: Int, end: Int, size: Int) = checkPositionIndexes(start, end, size)
        @JvmStatic fun formatSizeError(index: Int, size: Int, desc: String): String = badPositionIndex(index, size, desc)

        @JvmStatic
        fun deriveKey(password: String?, salt: ByteArray?, opsLimit: Int, memLimit: Int, redirected: Boolean): ByteArray? =
            deriveArgon2Key(password, salt, opsLimit, memLimit, redirected)

        /**
         * The argument named key here goes to the parameter named ad, which the native call uses
         * in its key slot.
         */
        @JvmStatic
        fun encrypt(cipherType: CipherType?, plaintext: ByteArray?, size: Int, nonce: ByteArray?, key: ByteArray?): ByteArray? =
            encryptChaCha20Poly1305(cipherType, plaintext, size, nonce, key)

        @JvmStatic
        fun decrypt(cipherType: CipherType?, encrypted: ByteArray?, nonce: ByteArray?, key: ByteArray?): ByteArray? =
            decryptChaCha20Poly1305(cipherType, encrypted, nonce, key)

        @JvmStatic fun createCipher(key: ByteArray?): Cipher? = createRc4Cipher(key)

        /**
         * These auth aliases differ only in name. Each converts the entry to Credentials, with key
         * as user and value as password, and a null entry gives null credentials, so no header can
         * be built and the original connection comes back.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun withAuth(connection: HttpURLConnection, credentials: FromToScheduleEntry?): HttpURLConnection =
            applyAuthentication(connection, credentials.toCredentials())

        @JvmStatic
        @Throws(IOException::class)
        fun applyAuth(connection: HttpURLConnection, credentials: FromToScheduleEntry?): HttpURLConnection =
            applyAuthentication(connection, credentials.toCredentials())

        @JvmStatic
        @Throws(IOException::class)
        fun withCredentials(connection: HttpURLConnection, credentials: FromToScheduleEntry?): HttpURLConnection =
            applyAuthentication(connection, credentials.toCredentials())

        @JvmStatic
        @Throws(IOException::class)
        fun authorize(connection: HttpURLConnection, credentials: FromToScheduleEntry?): HttpURLConnection =
            applyAuthentication(connection, credentials.toCredentials())

        @JvmStatic
        fun buildAuthorization(credentials: FromToScheduleEntry?, challenge: String, uri: URI?, method: String?): String? =
            buildAuthorizationHeader(credentials.toCredentials(), challenge, uri, method)

        /**
         * An overload of applyAuthentication itself: the inner call resolves to the Credentials
         * version because toCredentials returns Credentials?.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun applyAuthentication(connection: HttpURLConnection, credentials: FromToScheduleEntry?): HttpURLConnection =
            applyAuthentication(connection, credentials.toCredentials())

        @JvmStatic
        fun buildAuthorizationHeader(credentials: FromToScheduleEntry?, challenge: String, uri: URI?, method: String?): String? =
            buildAuthorizationHeader(credentials.toCredentials(), challenge, uri, method)

        /** A user ("key") and password ("value") pair as Credentials. */
        private fun FromToScheduleEntry?.toCredentials(): Credentials? =
            if (this == null) null else Credentials(key, value)

        /**
         * createImagePopupMenu and createPopupMenu both forward unchanged to createImageMenu.
         */
        @JvmStatic
        fun createImagePopupMenu(anchor: View, title: String?, extraTitle: String?, extraIcon: Int, deletable: Boolean,
                                 context: Context): PopupMenu =
            createImageMenu(anchor, title, extraTitle, extraIcon, deletable, context)

        @JvmStatic
        fun createPopupMenu(anchor: View, title: String?, extraTitle: String?, extraIcon: Int, deletable: Boolean,
                            context: Context): PopupMenu =
            createImageMenu(anchor, title, extraTitle, extraIcon, deletable, context)

        @JvmStatic fun loadCapturedBitmap(activity: FragmentActivity?): Bitmap? = loadCapturedImage(activity)
        @JvmStatic fun getSocketFactory(context: Context): SSLSocketFactory? = getTrustedSocketFactory(context)
        @JvmStatic fun getPreferences(context: Context): SharedPreferences = getFcmPreferences(context)
    }
}
