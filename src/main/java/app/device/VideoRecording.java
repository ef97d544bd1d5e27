/*
 * Serializable description of one recording, with id, name, size, timestamp, URL and an events
 * list. Equality, hashing and the text form are all based on these fields.
 */
package app.device;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;

public final class VideoRecording implements Serializable
{
    public ArrayList events;
    public String id;
    public String name;
    public Long size;
    public Date timestamp;
    public URI url;

    /**
     * Compares id, timestamp, size, name and url null-safely; events plays no part, so recordings
     * that differ only in their events are equal.
     */
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || VideoRecording.class != object.getClass()) {
            return false;
        }

        VideoRecording videoRecording = (VideoRecording) object;

        if (this.id == null ? videoRecording.id != null : !this.id.equals(videoRecording.id)) {
            return false;
        }
        if (this.timestamp == null ? videoRecording.timestamp != null : !this.timestamp.equals(videoRecording.timestamp)) {
            return false;
        }
        if (this.size == null ? videoRecording.size != null : !this.size.equals(videoRecording.size)) {
            return false;
        }
        if (this.name == null ? videoRecording.name != null : !this.name.equals(videoRecording.name)) {
            return false;
        }
        return this.url == null ? videoRecording.url == null : this.url.equals(videoRecording.url);
    }

    /**
     * Combines the same five fields that equals compares, in the same order, with multiplier 31,
     * so equal recordings hash alike. With every field null the result is 0.
     */
    public final int hashCode() {
        String str = this.id;
        int hashCode =  (str != null ? str.hashCode() : 0) * 31;
        Date date = timestamp;
        int hashCode2 = (hashCode + (date != null ? date.hashCode() : 0)) * 31;
        Long l = size;
        int hashCode3 = (hashCode2 + (l != null ? l.hashCode() : 0)) * 31;
        String str2 = name;
        int hashCode4 = (hashCode3 + (str2 != null ? str2.hashCode() : 0)) * 31;
        URI uri = url;
        return hashCode4 + (uri != null ? uri.hashCode() : 0);
    }

    /**
     * Includes events but leaves out id.
     */
    public final String toString() {
        return String.format("VideoRecording: timestamp=%s size=%s name=%s events=%s url=%s", new Object[]{this.timestamp, this.size, this.name, this.events, this.url});
    }
}
