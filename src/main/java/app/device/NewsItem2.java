/*
 * A value holder filled once by the constructor; the fields are final, but the tags list itself
 * can still change.
 */
package app.device;

import java.util.ArrayList;
import java.util.Date;

/**
 * One post of a news feed (RSS item): its HTML content, category tags, publication date and title.
 */
public final class NewsItem2 {
    public final String content;
    public final ArrayList tags;
    public final Date date;
    public final String title;

    public NewsItem2(String content, ArrayList tags, Date date, String title) {
        this.content = content;
        this.tags = tags;
        this.date = date;
        this.title = title;
    }
}
