/*
 * Reacts to a module's on/off switch in DisplayTilesFragment. It marks the fragment as changed,
 * shows or hides the module's menu element, stores the new state in the module and then refreshes
 * the tile layout.
 */
package app.admin.display;

import android.view.View;
import android.widget.CompoundButton;

import app.device2.ModuleInfo;
import de.solnotia.intercomlib.view.element.MenuListElement;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener
{
  public final DisplayTilesFragment activity;
  public final MenuListElement element;
  public final ModuleInfo item;

  public ToggleListener(DisplayTilesFragment fragment, MenuListElement fieldElement, ModuleInfo module)
  {
    activity = fragment;
    element = fieldElement;
    item = module;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    DisplayTilesFragment displayTiles = activity;
    displayTiles.setChanges(true);
    int visibility = isChecked ? View.VISIBLE : View.GONE;
    element.setVisibility(visibility);
    // The module's state is updated before updateTileLayout, so the relayout sees the new value.
    item.enabled = isChecked;
    displayTiles.updateTileLayout();
  }
}
