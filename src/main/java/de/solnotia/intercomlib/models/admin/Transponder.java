/*
 * Represents one credential, identified by its id and carrying a type, a date, a user-given name
 * and a context used for link text. The badge, active state and link label come from the shared
 * static TimetableEditor, keyed by the type's label and the id. copyNames carries names from one
 * list into matching entries of another, and filterWithoutName picks the entries that are still
 * unnamed. Equality and the hash code depend only on the id.
 */
package de.solnotia.intercomlib.models.admin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import app.adapter.DeviceItem;

import de.solnotia.intercomlib.app.IntercomApp;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.fenbevik.core.TimetableEditor;

public final class Transponder implements DeviceItem {

  public CredentialType type;
  public String id;
  public Date date;
  public String name;
  /**
   * Used only by getLink; while it is null, getLink returns null.
   */
  public Context context;
  public boolean nameIsRightToLeft;
  public static TimetableEditor editor;

  public Transponder() {}

  public Transponder(CredentialType type, String id, Date date,
      Context context) {
    this.type = type;
    this.id = id;
    this.date = date;
    this.context = context;
    this.nameIsRightToLeft = false;
  }

  @Override
  public String getHeader() {
    return this.name;
  }

  @Override
  public String getSubtitle() {
    return "ID: " + id;
  }

  @Override
  public List getItems() {
    return null; // no nested items
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isSelected() {
    return true;
  }

  @Override
  public Drawable getBadge() {
    if (editor != null) {
      // type must be set before this is called, because the no-argument constructor leaves it null
      // and type.label would then throw.
      final int iconId = editor.iconId(type.label, id, -1, null);
      final Drawable ic =
          ContextCompat.getDrawable(IntercomApp.appContext, iconId);
      if (ic != null && DialogUtils.isDarkMode(IntercomApp.appContext)) {
        DrawableCompat.setTint(ic, IntercomApp.appContext.getResources()
            .getColor(R.color.black_icon_tint_color));
      }
      return ic;
    }
    return null;
  }

  @Override
  public boolean isActive() {
    if (editor != null) {
      // Reports active when the editor's isScheduleActive returns false for this credential, and
      // reports inactive when no editor is set.
      return !editor.isScheduleActive(type.label, id, null);
    }
    return false;
  }

  @Override
  public String getLink() {
    // A named credential gets the editor's label, or null without an editor; an unnamed one gets
    // the "add" text.
    if (this.context != null) {
      if (this.name != null) {
        if (editor != null) {
          return editor.labelFor(type.label, id);
        }
      } else {
        return this.context.getString(R.string.add);
      }
    }
    return null;
  }

  @Override
  public Drawable getIcon() {
    return null;
  }

  @Override
  public int getType() {
    return 0;
  }

  @Override
  public String toString() {
    return "Transponder{" + "id='" + id + '\'' + ", date=" + date + ", name='"
        + name + '\'' + ", context=" + context + ", nameIsRightToLeft="
        + nameIsRightToLeft + '}';
  }

  public String getFormattedDate() {
    if (date != null) {
      // Style 3 is DateFormat.SHORT for both the date and the time, in the default locale.
      java.text.DateFormat format = DateFormat.getDateTimeInstance(3, 3);
      return format.format(date.getTime());
    }
    return null;
  }

  /**
   * For every pair with equal ids, the entry in list1 takes the name from list2, including a null
   * name; if list2 has duplicates, the last one wins, and elements that are not Transponders throw
   * ClassCastException.
   */
  public static void copyNames(ArrayList list1,
      List list2) {
    if (list1 != null && list2 != null) {
      for (Transponder item2 : (List<Transponder>) list2) {
        for (Transponder item1 : (ArrayList<Transponder>) list1) {
          if (item2.equals(item1)) {
            item1.name = item2.name;
          }
        }
      }
    }
  }

  /**
   * Keeps only entries whose name is null and never returns null, giving an empty list when the
   * input is null.
   */
  public static ArrayList filterWithoutName(
      List full) {
    final ArrayList filtered = new ArrayList();
    if (full != null) {
      for (Transponder item : (List<Transponder>) full) {
        if (item.name != null) {
          continue;
        }
        filtered.add(item);
      }
    }
    return filtered;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Transponder that = (Transponder) o;
    // Type is ignored, so the same id under different credential types counts as equal, and two
    // null ids are equal.
    return (id != null) ? id.equals(that.id) : that.id == null;
  }

  @Override
  public int hashCode() {
    return id == null ? 0 : id.hashCode();
  }

}
