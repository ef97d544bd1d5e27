/*
 * Edits two custom display tiles and the main background scaling for a device's display settings.
 * loadSettings copies the saved tiles into tileEntries and derives scaleDown. bindViews then fills
 * the views from that state and wires listeners through setupTile. On confirmation,
 * confirmSelection checks that each enabled tile has a keycode, flags whether anything differs
 * from the saved settings, and starts an image upload for each tile whose icon changed, seeding
 * pendingResults before handing over to the superclass. saveTexts writes fresh copies of the tiles
 * and the scale flag back into the settings.
 */
package app.admin.display;

import app.admin.ImageItem;
import app.admin2.ClickHandler;
import app.device2.DisplayModule;
import app.device2.ModuleGroup;
import app.device2.ModuleInfo;
import app.device2.SaveImageTask;
import app.dialog.HudManager;
import app.enroll.TaskRunner;
import app.ui.BaseDeviceFragment;
import app.ui.MultiCallbackHandler;
import app.ui.TextChangeWatcher;
import app.ui.TileCallback;
import app.util.FenbevikUtils;
import app.messaging.Logger;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;

import com.fenbevik.fenbevik.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.solnotia.intercomlib.view.element.MenuListElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class DisplayTilesFragment extends AdminDisplayFragment {
	/**
	 * Editable tile state keyed by tile number as a string, "1" and "2"; entries are copies made
	 * in loadSettings, so edits here leave the saved settings untouched until saveTexts.
	 */
	public final HashMap tileEntries = new HashMap();
	public ViewGroup customTilesContainer;
	public ViewGroup customTile1Container;
	public ViewGroup customTile2Container;
	public ImageView customTile1Image;
	public ImageView customTile2Image;
	public View backgroundTop;
	public View backgroundBottom;
	public View backgroundLeft;
	public View backgroundRight;
	/**
	 * Edited counterpart of the settings' mainBackgroundFullscreen; when true the four background
	 * border views are hidden.
	 */
	public boolean scaleDown;
	/**
	 * Default tile icons shared by every instance, loaded once in onCreateView and indexed by a
	 * tile's position when it has no custom icon.
	 */
	public static ArrayList tileIcons;
	
	/**
	 * Reports whether the icon under key differs between the two maps; a missing key or null entry
	 * counts as no icon. Both null gives false and exactly one null gives true. Two bitmaps are
	 * compared with sameAs, so bitmaps with the same size, config and pixels count as unchanged.
	 */
	public static boolean bitmapChanged(Map currentTiles, HashMap editedTiles, String key) {
		Bitmap editedIcon = null;
		Bitmap currentIcon;
		if(currentTiles.containsKey(key)) {
			ModuleInfo currentTile = (ModuleInfo)currentTiles.get(key);
			if(currentTile != null) {
				currentIcon = currentTile.icon;
			} else {
				currentIcon = null;
			}
		} else {
			currentIcon = null;
		}

		if(editedTiles.containsKey(key)) {
			ModuleInfo editedTile = (ModuleInfo)editedTiles.get(key);
			if(editedTile != null) {
				editedIcon = editedTile.icon;
			}
		}

		return editedIcon != null && currentIcon == null || editedIcon == null && currentIcon != null || editedIcon != null && !editedIcon.sameAs(currentIcon);
	}
	
	@Override
	public final void bindViews() {
		super.bindViews();
		this.customTile1Image = (ImageView)this.findViewById2(R.id.admin_display_custom_tile_1_iv);
		this.customTile2Image = (ImageView)this.findViewById2(R.id.admin_display_custom_tile_2_iv);
		MenuListElement tile1Toggle = (MenuListElement)this.findViewById2(R.id.admin_display_tiles_1_mle);
		MenuListElement tile2Toggle = (MenuListElement)this.findViewById2(R.id.admin_display_tiles_2_mle);
		MenuListElement tile1Keycode = (MenuListElement)this.findViewById2(R.id.admin_display_tiles_1_default_keycode_mle);
		MenuListElement tile2Keycode = (MenuListElement)this.findViewById2(R.id.admin_display_tiles_2_default_keycode_mle);
		EditText tile1TitleInput = (EditText)this.findViewById2(R.id.admin_display_custom_tile_1_et);
		EditText tile2TitleInput = (EditText)this.findViewById2(R.id.admin_display_custom_tile_2_et);
		EditText nameDirectoryInput = (EditText)this.findViewById2(R.id.admin_display_name_directory_et);
		EditText fixedTile3Input = (EditText)this.findViewById2(R.id.admin_display_fixed_tile_3_et);
		EditText fixedTile4Input = (EditText)this.findViewById2(R.id.admin_display_fixed_tile_4_et);
		this.customTile1Container = (ViewGroup)this.findViewById2(R.id.admin_display_custom_tile_1_cl);
		this.customTile2Container = (ViewGroup)this.findViewById2(R.id.admin_display_custom_tile_2_cl);
		this.customTilesContainer = (ViewGroup)this.findViewById2(R.id.admin_display_custom_tiles_container_ll);
		this.backgroundTop = this.findViewById2(R.id.admin_display_background_top_v);
		this.backgroundBottom = this.findViewById2(R.id.admin_display_background_bottom_v);
		this.backgroundLeft = this.findViewById2(R.id.admin_display_background_left_v);
		this.backgroundRight = this.findViewById2(R.id.admin_display_background_right_v);
		FloatingActionButton tile2Button = (FloatingActionButton)this.findViewById2(R.id.admin_display_custom_tile_2_ib);
		FloatingActionButton tile1Button = (FloatingActionButton)this.findViewById2(R.id.admin_display_custom_tile_1ib);
		// The fixed tile labels come from the customStrings groups in the current language; a
		// missing group leaves its field as the layout set it. The qr-code text goes to the fourth
		// fixed tile and the keypad text to the third.
		ModuleGroup group = (ModuleGroup)this.settings.customStrings.get("qr-code");
		if(group != null) {
			String qrCodeLanguage = this.settings.language;
			fixedTile4Input.setText(resolveGroupText(group, qrCodeLanguage));
		}

		group = (ModuleGroup)this.settings.customStrings.get("keypad");
		if(group != null) {
			String keypadLanguage = this.settings.language;
			fixedTile3Input.setText(resolveGroupText(group, keypadLanguage));
		}

		group = (ModuleGroup)this.settings.customStrings.get("name-directory");
		if(group != null) {
			String directoryLanguage = this.settings.language;
			nameDirectoryInput.setText(resolveGroupText(group, directoryLanguage));
		}

		// Only tiles present in tileEntries get their views bound and listeners attached; a
		// missing tile leaves its views unwired.
		ModuleInfo tile1 = (ModuleInfo)this.tileEntries.get("1");
		ModuleInfo tile2 = (ModuleInfo)this.tileEntries.get("2");
		if(tile1 != null) {
			this.setupTile(tile1, this.customTile1Image, tile1Toggle, tile1Keycode, tile1TitleInput, tile1Button, "1");
		}

		if(tile2 != null) {
			this.setupTile(tile2, this.customTile2Image, tile2Toggle, tile2Keycode, tile2TitleInput, tile2Button, "2");
		}

		// Layout and background visibility are applied after the tiles are bound, so they reflect
		// the loaded state.
		this.updateTileLayout();
		this.updateBackgroundVisibility();
	}

	@Override
	public final void confirmSelection() {
		ModuleInfo tile1 = (ModuleInfo)this.tileEntries.get("1");
		ModuleInfo tile2 = (ModuleInfo)this.tileEntries.get("2");
		// An enabled tile needs a non-empty keycode stored in path; the first failure shows an
		// error and returns before any state is reset or any upload is started.
		if(tile1 != null && tile1.enabled) {
			String keycode1 = tile1.path;
			if(keycode1 == null || keycode1.isEmpty()) {
				HudManager.showErrorHud(this.context, this.getString(R.string.admin_display_tiles_keycode_title_error));
				return;
			}
		}

		if(tile2 != null && tile2.enabled) {
			String keycode2 = tile2.path;
			if(keycode2 == null || keycode2.isEmpty()) {
				HudManager.showErrorHud(this.context, this.getString(R.string.admin_display_tiles_keycode_title_error));
				return;
			}
		}

		// pendingResults starts with -1 for both tiles; a tile whose icon is unchanged is set to
		// 200 at once, while a changed one keeps -1 here and starts an upload instead.
		this.settingsChanged = false;
		ConcurrentHashMap results = this.pendingResults;
		results.clear();
		results.put("tile1", -1);
		results.put("tile2", -1);
		if(this.scaleDown != this.settings.mainBackgroundFullscreen) {
			this.settingsChanged = true;
		}

		// Only keys present in the saved tiles are compared, and the loop stops at the first entry
		// whose edited value is not equal by Objects.equals.
		Iterator iterator = this.settings.tiles.entrySet().iterator();

		while(iterator.hasNext()) {
			Entry entry = (Entry)iterator.next();
			if(!Objects.equals(this.tileEntries.get(entry.getKey()), entry.getValue())) {
				this.settingsChanged = true;
				break;
			}
		}

		// Example: a tile that had no saved icon and now has one makes bitmapChanged true, so its
		// image is sent; otherwise its result is set to 200 without any upload.
		if(bitmapChanged(this.settings.tiles, this.tileEntries, "1")) {
			this.requestTileImage("1");
		} else {
			results.put("tile1", 200);
		}

		if(bitmapChanged(this.settings.tiles, this.tileEntries, "2")) {
			this.requestTileImage("2");
		} else {
			results.put("tile2", 200);
		}

		// The superclass runs last, after pendingResults and settingsChanged are set.
		super.confirmSelection();
	}

	@Override
	public final DisplayModule buildSettingsCopy() {
		DisplayModule copy = super.buildSettingsCopy();
		// Unlike saveTexts, the copy receives the tileEntries map itself rather than copies of its
		// entries.
		copy.tiles = this.tileEntries;
		copy.mainBackgroundFullscreen = this.scaleDown;
		return copy;
	}

	@Override
	public final PopupMenu createBackgroundMenu(View anchor) {
		String title = this.getString(R.string.admin_display_main_background_image);
		Bitmap background = this.backgroundBitmap;
		String fullscreenTitle;
		// The fullscreen entry title is only supplied when a background bitmap is loaded, and the
		// same check is passed as the boolean argument to createImageMenu.
		if(background != null) {
			fullscreenTitle = this.getString(R.string.admin_display_image_menu_fullscreen);
		} else {
			fullscreenTitle = null;
		}

		int icon;
		// The menu icon reflects the current scaleDown state.
		if(this.scaleDown) {
			icon = R.drawable.scale_down;
		} else {
			icon = R.drawable.scale_up;
		}

		PopupMenu menu = Logger.createImageMenu(anchor, title, fullscreenTitle, icon, background != null, this.context);
		menu.setOnMenuItemClickListener(new MultiCallbackHandler(this, 25));
		return menu;
	}

	@Override
	public final boolean applyPickedBitmap(Bitmap picked) {
		// The superclass gets the first chance to consume the picked bitmap; only when it declines
		// is pendingTarget checked for "tile1" or "tile2", and any other target returns false.
		if(super.applyPickedBitmap(picked)) {
			return true;
		} else {
			String target = this.pendingTarget;
			ImageView image;
			ModuleInfo tile;
			Bitmap scaled;
			if(!target.equals("tile1")) {
				if(!target.equals("tile2")) {
					return false;
				}

				tile = (ModuleInfo)this.tileEntries.get("2");
				// The picked image is fitted through fitBitmap with fixed arguments before it
				// replaces the tile icon; the preview is updated even when the tile entry is
				// missing.
				scaled = DisplayModule.fitBitmap(picked, 80, 450, false, -16777216);
				if(tile != null) {
					tile.icon = scaled;
				}

				image = this.customTile2Image;
			} else {
				tile = (ModuleInfo)this.tileEntries.get("1");
				scaled = DisplayModule.fitBitmap(picked, 80, 450, false, -16777216);
				if(tile != null) {
					tile.icon = scaled;
				}

				image = this.customTile1Image;
			}

			image.setImageBitmap(scaled);
			return true;
		}
	}

	@Override
	public final void loadSettings(DisplayModule module) {
		super.loadSettings(module);
		Map tiles = module.tiles;
		if(tiles != null) {
			Iterator iterator = tiles.entrySet().iterator();

			while(iterator.hasNext()) {
				Entry entry = (Entry)iterator.next();
				// Each tile is copied so edits don't write through to the module; existing entries
				// are overwritten per key, but keys absent from the module stay in tileEntries.
				this.tileEntries.put((String)entry.getKey(), ((ModuleInfo)entry.getValue()).copy());
			}
		}

		// scaleDown is true whenever the saved flag is set; otherwise it is true exactly when
		// isTdspModule returns false.
		if(module.mainBackgroundFullscreen) {
			this.scaleDown = true;
		} else {
			this.scaleDown = !module.isTdspModule();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// layoutId is assigned before super.onCreateView runs, so the superclass call sees this
		// layout.
		this.layoutId = R.layout.fragment_admin_display_touch;
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Loaded only on the first view creation in the process, since tileIcons is static.
		if(tileIcons == null) {
			tileIcons = FenbevikUtils.loadDrawableSeries(this.context, "his_icon_dynamic_tile_");
		}

		return this.rootView;
	}

	@Override
	public final void saveTexts() {
		super.saveTexts();
		// Fresh copies are written so the settings object and tileEntries don't share ModuleInfo
		// instances after saving.
		HashMap copies = new HashMap();
		Iterator iterator = this.tileEntries.entrySet().iterator();

		while(iterator.hasNext()) {
			Entry entry = (Entry)iterator.next();
			copies.put((String)entry.getKey(), ((ModuleInfo)entry.getValue()).copy());
		}

		this.settings.tiles = copies;
		this.settings.mainBackgroundFullscreen = this.scaleDown;
	}

	/**
	 * Binds one tile's views to its ModuleInfo; each listener is given the tile object held in
	 * tileEntries, not a copy of it.
	 */
	public final void setupTile(ModuleInfo tile, ImageView image, MenuListElement toggle, MenuListElement keycodeElement, EditText titleInput, FloatingActionButton button, String number) {
		LibraryClickListener imageClickListener = new LibraryClickListener(this, button, tile, number, image);
		Bitmap icon = tile.icon;
		if(icon != null) {
			image.setImageBitmap(icon);
		} else {
			// Without a custom icon the default is tileIcons at tile.position, so position must be
			// a valid index into that list and tileIcons must already be loaded.
			image.setImageDrawable(((ImageItem)tileIcons.get(tile.position)).icon);
		}

		toggle.setTitle(this.getString(R.string.admin_display_enable_tiles_title) + " " + number);
		toggle.setChecked(tile.enabled);
		byte visibility;
		// The keycode row is shown (VISIBLE, 0) only for an enabled tile and removed from layout
		// (GONE, 8) otherwise.
		if(tile.enabled) {
			visibility = 0;
		} else {
			visibility = 8;
		}

		keycodeElement.setVisibility(visibility);
		keycodeElement.setText(tile.path);
		keycodeElement.setOnClickListener(new ClickHandler(this, tile, keycodeElement, 1));
		titleInput.setText(tile.title);
		titleInput.addTextChangedListener(DisplayModule.createTextInput(this.getActivity()));
		titleInput.addTextChangedListener(new TextChangeWatcher(this, tile, 5));
		toggle.setOnCheckedChangeListener(new ToggleListener(this, keycodeElement, tile));
		// Image and button share one listener instance, so tapping either triggers the same
		// handling.
		image.setOnClickListener(imageClickListener);
		button.setOnClickListener(imageClickListener);
	}
	
	public final void requestTileImage(String number) {
		ModuleInfo tile = (ModuleInfo)this.tileEntries.get(number);
		BaseDeviceFragment controller = this.controller;
		// The name is "tile1" or "tile2", matching the pendingResults keys used in
		// confirmSelection.
		String name = "tile".concat(number);
		Bitmap icon;
		if(tile != null) {
			icon = tile.icon;
		} else {
			icon = null;
		}

		// A missing tile or a tile without an icon passes a null bitmap to the task.
		SaveImageTask task = new SaveImageTask(controller.device, controller.info, name, icon, this.context, new TileCallback(this, number, tile, 7));
		TaskRunner.execute(task);
	}

	public final void updateBackgroundVisibility() {
		int visibility;
		// The four border views are hidden when scaleDown is true and shown otherwise.
		if(this.scaleDown) {
			visibility = 8;
		} else {
			visibility = 0;
		}

		this.backgroundTop.setVisibility(visibility);
		this.backgroundBottom.setVisibility(visibility);
		this.backgroundLeft.setVisibility(visibility);
		this.backgroundRight.setVisibility(visibility);
	}
	
	public final void updateTileLayout() {
		ModuleInfo tile1 = (ModuleInfo)this.tileEntries.get("1");
		ModuleInfo tile2 = (ModuleInfo)this.tileEntries.get("2");
		// Margins are given in dp and converted with the display density; at density 2.0 the outer
		// margin is 40 px and the inner margin in the two-tile case is 5 px.
		int outerMargin = Math.round(this.context.getResources().getDisplayMetrics().density * 20.0F);
		// The default params fill the height with weight 100 and outer margins on both sides, used
		// when only one tile shows.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 100.0F);
		params.setMargins(outerMargin, 0, outerMargin, 0);
		// Nothing changes unless both tile entries exist.
		if(tile1 != null) {
			if(tile2 != null) {
				boolean tile1Enabled = tile1.enabled;
				ViewGroup target;
				// Both enabled: each container gets weight 50, with the outer margin on its
				// outside edge and the small inner margin between them.
				if(tile1Enabled && tile2.enabled) {
					int innerMargin = Math.round(this.context.getResources().getDisplayMetrics().density * 2.5F);
					LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(0, -1, 50.0F);
					firstParams.setMargins(outerMargin, 0, innerMargin, 0);
					params = new LinearLayout.LayoutParams(0, -1, 50.0F);
					params.setMargins(innerMargin, 0, outerMargin, 0);
					this.customTilesContainer.setVisibility(View.VISIBLE);
					this.customTile1Container.setVisibility(View.VISIBLE);
					this.customTile2Container.setVisibility(View.VISIBLE);
					this.customTile1Container.setLayoutParams(firstParams);
					target = this.customTile2Container;
				} else if(!tile1.enabled && tile2.enabled) {
					this.customTilesContainer.setVisibility(View.VISIBLE);
					this.customTile1Container.setVisibility(View.GONE);
					this.customTile2Container.setVisibility(View.VISIBLE);
					target = this.customTile2Container;
				} else {
					// Reaching here leaves two cases: only tile 1 enabled, handled below with
					// full-width params, or neither enabled, which hides the whole tile row.
					if(!tile1.enabled || tile2.enabled) {
						if(tile1.enabled || tile2.enabled) {
							return;
						}

						this.customTilesContainer.setVisibility(View.GONE);
						return;
					}

					this.customTile1Container.setVisibility(View.VISIBLE);
					this.customTile2Container.setVisibility(View.GONE);
					this.customTilesContainer.setVisibility(View.VISIBLE);
					target = this.customTile1Container;
				}

				target.setLayoutParams(params);
			}
		}
	}
}
