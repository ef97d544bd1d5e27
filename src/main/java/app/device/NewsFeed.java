/*
 * Holds the state of one news feed of a NewsType: its items, the sets of read and shown dates, and
 * an unread count, plus static helpers. isAppAnnouncement decides from a tag list whether an item
 * is meant for this app. saveDates stores a date set in the app's private SharedPreferences under
 * the type name followed by '_dates'.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class NewsFeed {
    /**
     * Day and month names are parsed and printed in English whatever the device locale.
     */
    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss Z").withLocale(Locale.ENGLISH);
    public final ArrayList items;
    public final String name;
    public Set readDates;
    public Set shownDates;

    public final NewsType type;
    public final String feedTitle;
    public int unread;

    public NewsFeed(NewsType type, String name, String feedTitle) {
        this.readDates = new HashSet();
        this.shownDates = new HashSet();
        this.items = new ArrayList();
        this.unread = 0;
        this.type = type;
        this.name = name;
        this.feedTitle = feedTitle;
    }

    public static boolean isAppAnnouncement(ArrayList arrayList) {
    	
        // the tags are lower-cased in place
        ListIterator listIterator = arrayList.listIterator();
        while (listIterator.hasNext()) {
            listIterator.set(((String) listIterator.next()).toLowerCase());
        }
        
		// True for 'app announcement' unless the tags name iOS without Android. ['App
		// Announcement'] and ['app announcement','iOS','Android'] give true; ['App
		// Announcement','iOS'] gives false.
		return (arrayList.contains("app announcement") && (arrayList.contains("android") || !arrayList.contains("ios")));
    }

    public static void saveDates(NewsType type, HashSet hashSet, Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), 0).edit();
        edit.putStringSet(type.name() + "_dates", hashSet);
        // apply writes in the background; a second call for the same type replaces the whole set.
        edit.apply();
    }
}
