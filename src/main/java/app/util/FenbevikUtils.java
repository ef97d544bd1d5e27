/*
 * Static helpers used across the app. They convert between short letter names and twelve-hex-digit
 * MACs, build QR-code PDFs and share emails, and store admin logins and object fields in
 * SharedPreferences. They also map device mode codes to localized labels and back, and cover small
 * bitmap, file and system-info tasks. The helpers keep no state of their own. Several mode helpers
 * first pass the raw code through IntArrays.minusOne, and the alias methods only forward to them.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.fenbevik.fenbevik.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import app.admin.ImageItem;
import app.device.EventType;
import app.device.NewsItem;
import app.device.Version;
import app.messaging.Logger;
import app.transport.IntArrays;
import de.solnotia.intercomlib.app.IntercomApp;

import net.digest.Encoding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public abstract class FenbevikUtils {
    public static final int NONE = 0;

    public static final Version profileA = new Version(0,0,131);
    public static final Version profileB = new Version(0,0,135);
    public static final Version profileC = new Version(0,0,131);
    public static final Version profileD = new Version(0,0,145);

    public static final Version profileE = new Version(0,0,145);

    /**
     * Makes the field accessible only for this write, then resets it. An IllegalAccessException is
     * swallowed and leaves the field unchanged. Other exceptions, such as IllegalArgumentException
     * for a value of the wrong type, reach the caller.
     */
    public static void setFieldValue(Field field, Object obj, Object value) {
        field.setAccessible(true);
        try {
            field.set(obj, value);
        } catch (IllegalAccessException e) {
            field.getName();
        }
        field.setAccessible(false);
    }

    /**
     * Fix the rotation of the bitmap based on the rotation code we extracted from the exif data.
     * Does not remove any exif data
     * @param bitmap
     * @param exifFileName
     * @return
     */
    public static Bitmap fixExifRotation(Bitmap bitmap,String exifFileName)
    {
        // check it the image returned by the OS has been modified ...
        try {
            ExifInterface exif = new ExifInterface(exifFileName);
            // A missing tag reads as ORIENTATION_UNDEFINED and falls to default. Only the three
            // pure rotations are corrected, so mirrored orientations come back unchanged. On
            // IOException the input is returned as is, and the input bitmap is never recycled
            // here.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateBitmap(bitmap, 270);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateBitmap(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateBitmap(bitmap, 90);
                    break;
                default:
                    //no transformation will be applied
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * Reads the lowercased name as a base-26 number, with a=0 through z=25 and the first letter
     * most significant. Bits 24 and up select one of eight fixed prefixes, and
     * Encoding.toHexPadded of the number follows it. A null name returns null.
     */
    public static String nameToMac(String name) {
        if (name != null) {
            name = name.toLowerCase();
            int current = 0;
            int[] decodeTable = null;
            decodeTable = Encoding.decodeTable;
            // Example: "aaaaab" and "b" both give 1. Six letters reach at most 26^6 - 1 =
            // 308915775, whose value above bit 24 is 18.
            for (int x = 0; x < name.length(); x++) {
                current *= 26;
                current += "abcdefghijklmnopqrstuvwxyz".indexOf(name.charAt(x));
            }
            // Only values 0 to 7 above bit 24 have a prefix, so any number of 8 × 16777216 =
            // 134217728 or more returns null.
            if (current >> 24 == 0)
                return "00408C" + Encoding.toHexPadded(current, 6);
            else if (current >> 24 == 1)
                return "ACCC8E" + Encoding.toHexPadded(current, 6);
            else if (current >> 24 == 2)
                return "020003" + Encoding.toHexPadded(current, 6);
            else if (current >> 24 == 3)
                return "A81211" + Encoding.toHexPadded(current, 6);
            else if (current >> 24 == 4)
                return "1CCAE3" + Encoding.toHexPadded(current, 6);
            else if (current >> 24 == 5)
                return "F81CE5" + Encoding.toHexPadded(current, 6);
            else if (current >> 24 == 6)
                return "B8A44F" + Encoding.toHexPadded(current, 6);
            else if (current >> 24 == 7)
                return "58D8A7" + Encoding.toHexPadded(current, 6);
            else
                return null;
        }
        return null;
    }

    /**
     * Inverse of nameToMac. The prefix's position in the same table, times 16777216, is added to
     * the value of hex digits 6 to 11, and the sum is written as exactly six base-26 letters. An
     * unknown prefix returns null. A null MAC throws, and so does a short or non-hex tail, through
     * substring or parseInt. Example: "00408C000001" gives 0 + 1 = 1, written "aaaaab", so a
     * shorter name comes back padded with leading a's. The largest sum, 7 × 16777216 + 16777215 =
     * 134217727, is below 26^6, so six letters always suffice.
     */
    public static String macToName(String mac) {
        String s;
        long power6 = (long) Math.pow(16, 6); // 16777216
        long offset = 0;
        if (mac.toUpperCase().startsWith("00408C"))
            offset = 0 * power6;
        else if (mac.toUpperCase().startsWith("ACCC8E"))
            offset = 1 * power6;
        else if (mac.toUpperCase().startsWith("020003"))
            offset = 2 * power6;
        else if (mac.toUpperCase().startsWith("A81211"))
            offset = 3 * power6;
        else if (mac.toUpperCase().startsWith("1CCAE3"))
            offset = 4 * power6;
        else if (mac.toUpperCase().startsWith("F81CE5"))
            offset = 5 * power6;
        else if (mac.toUpperCase().startsWith("B8A44F"))
            offset = 6 * power6;
        else if (mac.toUpperCase().startsWith("58D8A7"))
            offset = 7 * power6;
        else
            return null;

        long a = Integer.parseInt(mac.substring(6, 12), 16);
        long c = a + offset;
        char result[] = new char[6];
        for (int x = 6; x > 0; x--) {
            result[x - 1] = ("abcdefghijklmnopqrstuvwxyz").charAt((int) (c % 26));
            c /= 26;
        }
        s = new String(result);
        return s;
    }


    /**
     * Exports a PDF of a QR Code image
     * @param doorIDEntry
     * @param doorName
     * @param bitmap
     * @param context
     * @return The PDF File or null if there was an error
     */
    public static File exportDoorPdf(String doorIDEntry, String doorName, Bitmap bitmap, Context context){

        // Draws one A4 page: the logo centred at the top, the id and name as text at x 170, and
        // the QR bitmap centred below at y 185. The page is written to <documents
        // dir>/<doorstation app name>/<doorIDEntry>.pdf, and an earlier PDF for the same id is
        // overwritten.
        bitmap.prepareToDraw();

        // create a black paint to draw within the borders
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        PrintAttributes attributes =  new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMinMargins(new PrintAttributes.Margins(10,500,10,10))
                .build();

        PrintedPdfDocument pdfDocument = new PrintedPdfDocument(context,attributes);

        // start a page
        PdfDocument.Page page = pdfDocument.startPage(0);
        // draw something on the page
        android.graphics.Canvas canvase = page.getCanvas();

        // Logo
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.fenbevik_logo_single_resource);
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        int pageWidth = pdfDocument.getPageWidth();

        // scale the image to fit the page
        int scaledWidth = logoWidth;
        int scaledHeight = logoHeight;
        int scale = 1;
        // Divides the logo's size by 1, 2, 3 and so on until it fits, and a logo that already fits
        // is drawn at full size. Example: a 1200-wide logo on a 595-wide page gives 1200 (too
        // wide), then 600 (too wide), then 400, which fits, so the height is divided by 3 as well.
        while (scaledWidth > pageWidth) {
            scaledWidth = logoWidth/scale;
            scaledHeight = logoHeight/scale;
            scale++;
        }
        // Equal side margins centre the logo. With 400 on 595 the padding is 97 and the box spans
        // x 97 to 498, one unit wider than 400, because the division rounds down.
        int padding = (pageWidth - scaledWidth)/2;
        canvase.drawBitmap(logo, null, new Rect(padding, 0, pageWidth - padding, scaledHeight), null);

        // Text
        canvase.drawText(doorIDEntry, 170, 160, black);
        canvase.drawText(doorName, 170, 175, black);

        canvase.drawBitmap(bitmap, page.getInfo().getPageWidth()/2 - bitmap.getWidth()/2, 185, null);
        // finish the page
        pdfDocument.finishPage(page);

        // The caller's bitmap is recycled here too and must not be used after this call.
        logo.recycle();
        bitmap.recycle();


        try {
        	// getExternalFilesDir can return null when external storage is unavailable, and
        	// toString then throws. That case, like any write failure, is caught: the document is
        	// closed and null is returned.
        	String path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
            String folderName = context.getString(R.string.app_name_doorstation);
            File dir = new File(path + "/" + folderName);
            dir.mkdirs();
            File file = new File(dir + "/" + doorIDEntry + ".pdf");
            pdfDocument.writeTo(new FileOutputStream(file));
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        pdfDocument.close();
        return null;
    }

    /**
     * Reads keys multiple_admin_login_0, _1 and so on, and stops at the first missing index, which
     * is why saveAdminLogins writes them without gaps. A list passed in is updated in place and
     * returned, and a null one is replaced by a new list. An entry the list already contains, by
     * NewsItem's equals, only gets its time and title overwritten and keeps its old extra. A
     * non-numeric time makes Long.parseLong throw out of the whole load.
     */
    public static List loadAdminLogins(Context context, List list) {
        SharedPreferences prefs = context.getSharedPreferences("MultipleAdminLogins", Context.MODE_PRIVATE);
        if (list == null)
            list = new ArrayList();

        int count = 0;
        while (prefs.getString("multiple_admin_login_" + count, null) != null) {
            String[] loginS = prefs.getString("multiple_admin_login_" + count, null).split(":");
            // Each entry needs at least three colon-separated fields; the time is the last field,
            // or the one before it when the Base64 extra (never all digits) follows. Colons inside
            // the title are joined back into it.
            int timeIndex = loginS.length - 1;
            if (loginS.length > 3 && !StringUtils.isNumeric(loginS[loginS.length - 1]))
                timeIndex = loginS.length - 2;
            // Example: "12:Door:A:345" has a numeric last part, so the time is 345 and the title
            // "Door:A". In "12:Door:345:XYZ" the last part is not numeric, so the time is 345, the
            // title "Door", and "XYZ" is decoded as the extra.
            StringBuilder title = new StringBuilder(loginS[1]);
            for (int i = 2; i < timeIndex; i++)
                title.append(":").append(loginS[i]);
            NewsItem item = new NewsItem(loginS[0], title.toString(), Long.parseLong(loginS[timeIndex]));
            if (timeIndex + 1 < loginS.length && loginS[timeIndex + 1].length() > 0) {
                item.extra = Encoding.decodeBase64Utf16(loginS[timeIndex + 1]);
            }
            if (!list.contains(item))
                list.add(item);
            else {
                int index = list.indexOf(item);
                ((NewsItem) list.get(index)).time = item.time;
                ((NewsItem) list.get(index)).title = item.title;
            }
            count++;
        }
        return list;
    }

    public static void saveAdminLogins(Context context, List list) {
        SharedPreferences prefs = context.getSharedPreferences("MultipleAdminLogins", Context.MODE_PRIVATE);
        // commit() clears synchronously, so every old key is gone before the new ones are written,
        // including higher indexes left by a longer earlier list. Each entry is then stored under
        // its list position.
        prefs.edit().clear().commit();
        for (int x = 0; x < list.size(); x++) {
            StringBuilder s = new StringBuilder();
            // Writes timestamp:title:time, plus :Base64 extra only when the extra is non-empty,
            // which is the layout loadAdminLogins splits. A title containing colons survives
            // because the loader joins the middle parts back together.
            s.append(((NewsItem) list.get(x)).timestamp);
            s.append(":");
            s.append(((NewsItem) list.get(x)).title);
            s.append(":");
            s.append(String.valueOf(((NewsItem) list.get(x)).time));
            String extra = ((NewsItem) list.get(x)).extra;
            if (extra != null && extra.length() > 0) {
                s.append(":");
                s.append(Encoding.base64EncodeUtf16(extra));
            }
            prefs.edit().putString("multiple_admin_login_" + x, s.toString()).apply();
        }
    }

    /**
     * Encodes a 500 × 500 QR code from useremail:password when both are given and qrenCoded is
     * null, and otherwise from qrenCoded. The image is stored in the shared images collection
     * under a random "qrcode…" title. A chooser then opens a send intent with that image, an empty
     * recipient, the subject or else the doorstation app name, and the body from buildEmailBody.
     * Exceptions are only printed, so callers get no failure signal.
     */
    public static void shareQrCodeByEmail(String useremail, String password, String userEmailHint, String passwordHint, String qrenCoded, String subject, Context context) {

        try {
            Bitmap bitmap = null;
            try {
                // encode the credentials unless a ready-made code text is given
                if (useremail != null && password != null && qrenCoded == null)
                     bitmap = AppUtils.encodeBarcode(useremail + ":" + password, BarcodeFormat.QR_CODE, 500, 500);
                else if (qrenCoded != null)
                    bitmap = AppUtils.encodeBarcode(qrenCoded, BarcodeFormat.QR_CODE, 500, 500);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            String imageUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "qrcode" + UUID.randomUUID().toString(), null);
            // uri to share with email
            Uri emailUri = Uri.parse(imageUri);
            // prep email
            Intent mail = new Intent(android.content.Intent.ACTION_SEND);
            mail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {""});
            mail.putExtra(android.content.Intent.EXTRA_SUBJECT, subject == null ? context.getResources().getString(R.string.app_name_doorstation) : subject);
            String body = buildEmailBody(useremail, password, userEmailHint, passwordHint, context);
            mail.putExtra(android.content.Intent.EXTRA_TEXT, body);
            mail.setType("image/png");
            mail.putExtra(android.content.Intent.EXTRA_STREAM, emailUri);
            context.startActivity(Intent.createChooser(mail, "Feedback email"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareCredentials(Context context, String username, String password) {
        shareQrCodeByEmail(username, password, null, null, null, null, context);
    }

    public static Date getInstallDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
        // A missing key defaults to 0, so an unrecorded install date reads as the current time.
        long longDate = prefs.getLong("rta_install_date", 0);
        if (longDate == 0) {
            return new Date();
        } else {
            return new Date(longDate);
        }
    }

    /**
     * Get the maximum frequency for the first CPU core.
     * This value can be different from the current frequency, depending on the (adaptive) clocking rate and/or sleep mode
     *
     * @return
     */
    public static long getMaxCpuFreq() {
        try {
            // The file holds the value as text. Its lines are joined and parsed as a long, and any
            // failure, such as a missing file or non-numeric text, returns 0.
            RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            String result = "";
            String line = "";
            while ((line = reader.readLine()) != null) {
                result += line;
            }
            return Long.valueOf(result);
        }
        catch (Exception e){
             e.printStackTrace();
             return 0;
        }
    }

    /**
     * Get the number of CPU cores
     *
     * @return
     */
    public static long getCpuCoreCount(){

        // get all CPU cores
        try{
            // listFiles returns null when the directory can't be listed; the resulting
            // NullPointerException, like any other, is caught and reported as 0. CpuFileFilter
            // decides which entries count.
            return new File("/sys/devices/system/cpu/").listFiles(new CpuFileFilter()).length;
        }
        catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isSpecialMacPrefix(String mac) {
        if (mac == null)
            return false;
        mac = mac.toLowerCase();
        // The two prefixes nameToMac picks for values 0 and 1 above bit 24; the check ignores
        // case.
        return mac.startsWith("00408c") || mac.startsWith("accc8e");
    }

    public static String getMacPrefix(String mac) {
        // Only the first six characters are returned, lowercased; null or shorter input gives
        // null.
        if (mac != null && mac.length() >= 6)
            return mac.substring(0, 6).toLowerCase();
        return null;
    }

    /** The MAC (bare hex digits) of the device whose user or device id starts with its name. */
    public static String userToMac(String user) {
        // The six-character prefix is read as a name, so a user starting "aaaaab" maps to the
        // first prefix and the value 1. Null or short input gives null through both calls.
        return nameToMac(getMacPrefix(user));
    }

    /** A MAC of bare hex digits written as colon-separated pairs, e.g. "00:40:8C:12:34:56". */
    public static String macToString(String mac) {
        return StringUtils.toMac(mac);
    }

    /**
     * A mode of 0 returns -1 without calling IntArrays.minusOne. Otherwise the converted code
     * follows getLedModeName (0 off, 1 on, 3 auto), and the result is a position in
     * getLedModeLabels. With the flag true, for labels on, auto, off, code 0 gives 2, 1 gives 0
     * and 3 gives 1. With it false, code 0 gives 1. Any other code gives -1.
     */
    public static int toPlatformMode(int radioMode, boolean h264Enabled) {
        if (radioMode != 0) {
            int realind = IntArrays.minusOne(radioMode);
            switch (realind) {
                case 0:
                    return h264Enabled ? 2 : 1;
                case 1:
                    return 0;
                case 3:
                    return 1;
                default:
                    break;
            }
        }
        return -1;
    }

    public static int mapSensitivityToLevel(int profileIndex) {
        // Only indexes 1 and 2 change the default: 1 gives 2, 2 gives 4, and 0 or anything else
        // gives 1.
        int motionSensitivityLevel = 1;
        switch (profileIndex) {
            case 0:
                motionSensitivityLevel = 1;
                break;
            case 1:
                motionSensitivityLevel = 2;
                break;
            case 2:
                motionSensitivityLevel = 4;
                break;
            default:
                break;
        }
        return motionSensitivityLevel;
    }

    public static String getMotionSensitivityLabel(int level) {
        String motionSensitivityLabel = "";
        switch (level) {
            case 0:
                // Labels come through the app-wide IntercomApp.appContext, so no Context is passed
                // in, but that field has to be set. Unknown levels fall back to the medium label.
                motionSensitivityLabel = IntercomApp.appContext.getResources().getString(R.string.motion3d_sensitivity_low);
                break;
            case 1:
                motionSensitivityLabel = IntercomApp.appContext.getResources().getString(R.string.motion3d_sensitivity_medium);
                break;
            case 2:
                motionSensitivityLabel = IntercomApp.appContext.getResources().getString(R.string.motion3d_sensitivity_high);
                break;
            default:
                motionSensitivityLabel = IntercomApp.appContext.getResources().getString(R.string.motion3d_sensitivity_medium);
                break;
        }
        return motionSensitivityLabel;
    }

    public static String getNotificationModeLabel(int notificationMode, Context context) {
        String returning = null;

        // 0 gives null without conversion. Converted codes 0 and 1 share the first label, 2 gives
        // the second, and anything else gives null.
        if (notificationMode != 0) {
            int ind = IntArrays.minusOne(notificationMode);
            switch (ind) {
                case 0:
                case 1:
                    returning = context.getResources().getString(R.string.admin_connect_notification_mode_new_and_deprecated);
                    break;
                case 2:
                    returning = context.getResources().getString(R.string.admin_connect_notification_mode_only_new);
                    break;
                default:
                    returning = null;
                    break;
            }
        }
        return returning;
    }

    public static String getSubstreamLabel(int substreamId, Context context) {
        String returning = null;

        // 0 gives null without conversion. Converted 0, 1 and 2 give off, MJPG and H.264, and
        // anything else gives null.
        if (substreamId != 0) {
            int ind = IntArrays.minusOne(substreamId);
            switch (ind) {
                case 0:
                    returning = context.getString(R.string.common_off);
                    break;
                case 1:
                    returning = context.getString(R.string.admin_connect_nvr_substream_mjpg);
                    break;
                case 2:
                    returning = context.getString(R.string.admin_connect_nvr_substream_h264);
                    break;
                default:
                    returning = null;
                    break;
            }
        }
        return returning;
    }

    public static String getSoundModeLabel(int soundMode, Context context) {
        String returning = null;
        // There is no zero check here: every code, 0 included, is converted, and only a converted
        // 1 gives the silent label; all others give standard.
        int ind = IntArrays.minusOne(soundMode);
        switch (ind) {
            case 0:
                returning = context.getResources().getString(R.string.diagnostic_sound_mode_standard);
                break;
            case 1:
                returning = context.getResources().getString(R.string.diagnostic_sound_mode_silent);
                break;
            default:
                returning = context.getResources().getString(R.string.diagnostic_sound_mode_standard);
                break;
        }
        return returning;
    }

    public static Integer mapModeToInteger(int mode) {
        // Never null: converted 0, 1 and 3 give 0, 1 and 2, and anything else gives -1. Unlike
        // toPlatformMode there is no zero check and no flag.
        Integer returning = null;
        int ind = IntArrays.minusOne(mode);
        switch (ind) {
            case 0:
                returning = 0;
                break;
            case 1:
                returning = 1;
                break;
            case 3:
                returning = 2;
                break;
            default:
                returning = -1;
                break;
        }
        return returning;
    }

    public static String getLedModeName(Context context, int mode) {
        String returning = null;
        // 0 gives null. The converted codes 0, 1 and 3 are the same ones toPlatformMode turns into
        // label positions.
        if (mode != 0) {
            int ind = IntArrays.minusOne(mode);
            switch (ind) {
                case 0:
                    returning = context.getResources().getString(R.string.ledmode_always_off);
                    break;
                case 1:
                    returning = context.getResources().getString(R.string.ledmode_always_on);
                    break;
                case 3:
                    returning = context.getResources().getString(R.string.ledmode_auto);
                    break;
                default:
                    returning = null;
                    break;
            }
        }
        return returning;
    }

    /** Same as {@link #getNotificationModeLabel}. */
    public static String notificationModeName(int notificationMode, Context context) {
        return getNotificationModeLabel(notificationMode, context);
    }

    /** Same as {@link #getSubstreamLabel}. */
    public static String substreamModeName(int substreamId, Context context) {
        return getSubstreamLabel(substreamId, context);
    }

    /** Same as {@link #getSoundModeLabel}. */
    public static String soundModeName(int soundMode, Context context) {
        return getSoundModeLabel(soundMode, context);
    }

    /** Same as {@link #getLedModeLabels}. */
    public static String[] ledModeNames(Context context, boolean tripple) {
        return getLedModeLabels(context, tripple);
    }

    /** Same as {@link #getLedModeName}. */
    public static String ledModeName(Context context, int mode) {
        return getLedModeName(context, mode);
    }

    /** The index of a LED mode in {@link #getLedModeLabels}: same as {@link #toPlatformMode}. */
    public static int ledModeIndex(int mode, boolean tripple) {
        return toPlatformMode(mode, tripple);
    }

    /** The IR light mode of its label: same as {@link #ledModeToInt}. */
    public static int irLightMode(Context context, String label) {
        return ledModeToInt(context, label);
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false both when nothing exists at the path and when the delete fails. A null
        // path throws from the File constructor.
        return file.exists() && file.delete();
    }

    public static String getAppString(int resId) {
        return IntercomApp.appContext.getResources().getString(resId);
    }

    /**
     * Looks up identifier + 0, identifier + 1 and so on as drawables of this package, and stops at
     * the first one getIdentifier can't find. With icon0 and icon1 present and icon2 absent, two
     * items tagged 0 and 1 come back. With icon0 absent the list is empty, whatever follows.
     */
    public static ArrayList loadDrawableSeries(Context context, String identifier) {
        int i = 0;
        int resId;
        ArrayList imageItems = new ArrayList();
        do {
            resId = context.getResources().getIdentifier(identifier + i, "drawable", context.getPackageName());
            if (resId > 0) {
                Drawable drawable = context.getResources().getDrawable(resId);
                ImageItem item = new ImageItem();
                item.icon = drawable;
                item.tag = i;
                imageItems.add(item);
            }
            i++;
        } while (resId > 0);
        return imageItems;
    }

    /**
     * Swaps from both ends toward the middle, in place. The middle byte of an odd length stays
     * put, and null, empty or one-byte arrays are left unchanged.
     */
    public static void reverseBytes(byte[] bytes) {
        if (bytes == null) return;

        int left = 0;
        int right = bytes.length - 1;

        while (right > left) {
            byte temp = bytes[right];
            bytes[right] = bytes[left];
            bytes[left] = temp;
            left++;
            right--;
        }
    }

    public static Integer getIconForType(EventType eventType) {
        // Only ordinals 1 to 4 have a fixed resource id; any other ordinal returns null, and a
        // null eventType throws.
        switch (eventType.ordinal()) {
            case 1:
                return 2131231085;
            case 2:
                return 2131231098;
            case 3:
                return 2131231097;
            case 4:
                return 2131231074;
        }

        return null;
    }

    public static String[] getLedModeLabels(Context context, boolean tripple) {
        String[] arrayReturn = null;
        // The order matters because toPlatformMode's results index into these arrays.
        if (tripple)
            arrayReturn = new String[] { context.getResources().getString(R.string.ledmode_always_on), context.getResources().getString(R.string.ledmode_auto),context.getResources().getString(R.string.ledmode_always_off) };
        else
            arrayReturn = new String[] { context.getResources().getString(R.string.ledmode_always_on), context.getResources().getString(R.string.ledmode_always_off) };
        return arrayReturn;
    }

    public static String buildEmailBody(String username, String password, String usernameHint, String passwordHint, Context context){
        Resources res = context.getResources();
        StringBuilder builder = new StringBuilder();
        builder.append("\n\n");
        builder.append(usernameHint == null ? res.getString(R.string.username) + ": " + username : usernameHint + ": " + username);
        // The password part is added only when password is non-null, after either its hint or the
        // localized label.
        if (passwordHint == null && password != null) {
            builder.append("\n" + res.getString(R.string.password)+ ": " + password);
        } else if (password != null) {
            builder.append(passwordHint + ": " + password);
        }

        return builder.toString();
    }

    /**
     * Matches the localized labels exactly: always on gives 2, auto 4 and always off 1. Any other
     * non-null text also gives 1, and null gives 0. Each call also sets the Logger level to 2.
     */
    public static int ledModeToInt(Context c,String mode){
        Logger.setLevel(2);
        int r = 0;
        if (mode == null)
            return 0;
        r = 1;
        if (mode.equals(c.getResources().getString(R.string.ledmode_always_on)))
            r = 2;
        if (mode.equals(c.getResources().getString(R.string.ledmode_auto)))
            r = 4;
        if (mode.equals(c.getResources().getString(R.string.ledmode_always_off)))
            r = 1;
        return r;
    }

    /**
     * Covers the fields declared on the target's own class, not its superclasses, and reads each
     * from the preference named after the field. Only boolean, String, int, float and long fields
     * are set, and a missing key still overwrites the field with false, "" or 0. A failure on one
     * field, such as a ClassCastException from a value stored under another type, is printed and
     * the remaining fields still load.
     */
    public static void loadFieldsFromPrefs(Object target, SharedPreferences prefs) {
        Field[] fields = target.getClass().getDeclaredFields();
        for (Field f : fields) {
            try {
                String key = f.getName();
                String type = f.getType().getName();
                Object defaultValue = null;
                if (type.equals("boolean")) {
                    defaultValue = prefs.getBoolean(key, false);
                } else if (type.equals("java.lang.String")) {
                    defaultValue = prefs.getString(key, "");
                } else if (type.equals("int")) {
                    defaultValue = prefs.getInt(key, 0);
                } else if (type.equals("float")) {
                    defaultValue = prefs.getFloat(key, 0);
                } else if (type.equals("long")) {
                    defaultValue = prefs.getLong(key, 0);
                } else {
                    continue;
                }
                setFieldValue(f, target, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rotates about the origin and lets createBitmap size the result to the rotated bounds, so 90
     * and 270 swap width and height. Filtering is on.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

}
