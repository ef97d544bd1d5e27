/*
 * Gathers many unrelated roles in one class: each instance is built for one role, named by kind
 * and by the constructor used, and its methods cast first and second to the collaborators that
 * role expects, so a method called on an instance built for another role can fail with
 * ClassCastException. One group stores an installation entry as JSON in the app's files directory.
 * It uses a lazily built file path, writes through a temp file that is then renamed, and guards
 * the work with a lock file taken by acquireFidLock and freed by releaseFileLock. Other roles
 * choose object constructors by type, discover transport backends from service metadata, size an
 * extended floating action button from its parent, and drive admin screens for BLE fob modules,
 * favorites and timetable edits. Lazy caches live in the fields: the persisted File in first, and
 * the backend or caller map in second.
 */
package app.installation;

import app.access.AccessibilityHelper;
import app.action.TypedHolder;
import app.adapter.DeviceItem;
import app.admin2.ItemProvider;
import app.adapter.SwipeDeleteAdapter;
import app.admin2.AdminFavoriteDetailFragment;
import app.admin2.CallbackHandler;
import app.adapter.ItemActions;
import app.admin2.Refreshable2;
import app.admin2.RelaysFragment;
import app.device.IntercomInfo;
import app.device.ListEntry;
import app.device.Version;
import app.dialog.HudManager;
import app.fab.FabSize;
import app.factory.ContainerFactory;
import admin.ble.fob.BleFobDetailFragment;
import admin.ble.fob.BleFobDialogClickListener;
import app.admin.ListenerFragment;
import app.device2.KeypadModule;
import app.device2.ModuleDescriptor;
import app.range.Endpoint;
import app.storage.InstallationEntry;
import app.enroll.BaseDeleteTask;
import app.fenbevik.core.DeviceTask;
import app.fenbevik.core.TimetableEditor;
import app.transport.IntArrays;
import reflect.TypeKey;
import app.ui.ActionRunnable;
import app.ui.AdminSettingsFragment;
import app.ui.FavoriteDetailHelper;
import app.ui.MultiEventListener;
import app.ui.DeviceManager;
import app.ui.SettleRunnable;
import app.ui.TaskCallback;
import app.util.BleFobController;
import app.util.DialogUtils;
import app.util.DismissDialogListener;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Preconditions;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.fenbevik.fenbevik.R;
import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.internal.ViewUtils;
import com.google.firebase.FirebaseApp;
import com.google.gson.internal.GsonTypes;
import com.google.gson.internal.ObjectConstructor;

import de.solnotia.intercomlib.models.admin.EnumHelpers;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;

import javax.inject.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Action implements FabSize, Provider, Refreshable2, ItemActions, TaskCallback, ItemProvider, OnApplyWindowInsetsListener {
   // selects which role this instance plays; first and second hold the role's collaborators
   public final int kind;
   public Object first;
   public Object second;

   /**
    * Sets only kind; first and second stay null until assigned directly through the public fields.
    */
   public Action(final int kind) {
      this.kind = kind;
   }

   /**
    * Note the argument order: the second argument goes to second and the third to first, the
    * reverse of the (first, second, kind) constructor; the boolean is ignored.
    */
   public Action(int kind, Object secondValue, Object firstValue, final boolean unused) {
      this.kind = kind;
      this.second = secondValue;
      this.first = firstValue;
   }

   /**
    * getBackendFactory builds its backend map only while second is null, so kind 22 leaves it null
    * for that role; every other kind gets an empty HashMap that getCallerList fills as its cache.
    */
   public Action(Context context, int kind) {
      this.kind = kind;
      switch (kind) {
         case 22:
            this.second = null;
            this.first = context;
            return;
         default:
            this.first = context;
            this.second = new HashMap<>();
            return;
      }
   }

   /**
    * Kind 8 starts with two empty Rect objects in first and second.
    */
   public Action() {
      this.kind = 8;
      this.first = new Rect();
      this.second = new Rect();
   }

   /**
    * Kind 12 holds an ordered pair; the check throws IllegalArgumentException when lower.value
    * exceeds upper.value, so equal values are accepted.
    */
   public Action(Endpoint lower, Endpoint upper) {
      this.kind = 12;
      Preconditions.checkArgument(lower.value <= upper.value);
      this.first = lower;
      this.second = upper;
   }

   public Action(Object firstValue, Object secondValue, int kind) {
      this.kind = kind;
      this.first = firstValue;
      this.second = secondValue;
   }

   /**
    * Kind 16 pairs the registered instance creators with the shared AccessibilityHelper that
    * createInstanceCreator uses on non-accessible constructors; toString prints the map for this
    * kind.
    */
   public Action(final Map instanceCreators) {
      this.kind = 16;
      this.second = AccessibilityHelper.instance;
      this.first = instanceCreators;
   }

   /**
    * Kind 5 keeps the app in second and leaves first null so getPersistedFile can fill it on first
    * use.
    */
   public Action(final FirebaseApp app) {
      this.kind = 5;
      this.second = app;
   }

   /**
    * Reparses the whole callerList preference on every call, an object whose names map to arrays
    * of {name, number}, and puts each name's new list into the cached map, replacing any older
    * one. For example {"home":[{"name":"A","number":"1"}]} with key "home" returns a list holding
    * one map. Any exception, including the empty default string or an object with no names, is
    * printed and stops the merge, so the result is whatever the cache already held for the key, or
    * null.
    */
   public ArrayList getCallerList(String key) {
      HashMap callers = (HashMap) this.second;
      Context context = (Context) this.first;
      String stored = context.getSharedPreferences(context.getPackageName(), 0).getString("callerList", "");
      try {
         JSONObject object = new JSONObject(stored);
         JSONArray names = object.names();
         for (int i = 0; i < names.length(); i++) {
            ArrayList list = new ArrayList<>();
            JSONArray entries = object.getJSONArray(names.getString(i));
            for (int j = 0; j < entries.length(); j++) {
               HashMap entry = new HashMap<>();
               entry.put("name", entries.getJSONObject(j).getString("name"));
               entry.put("number", entries.getJSONObject(j).getString("number"));
               list.add(entry);
            }
            callers.put(names.getString(i), list);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return (ArrayList) callers.get(key);
   }

   /**
    * Opens generatefid.lock in the files directory and blocks in FileChannel.lock() until an
    * exclusive lock is held, returning a kind 0 Action with the channel in first and the lock in
    * second for releaseFileLock. Returns null when the file cannot be opened or locking fails,
    * closing the channel first in the latter case.
    */
   public static Action acquireFidLock(Context context) {
      FileLock lock = null;
      FileChannel channel;
      acquire: {
         try {
            File file = new File(context.getFilesDir(), "generatefid.lock");
            channel = new RandomAccessFile(file, "rw").getChannel();
            lock = null;
         } catch (IOException | Error | OverlappingFileLockException e) {
            channel = null;
            break acquire;
         }
         try {
            lock = channel.lock();
            return new Action(channel, lock, 0);
         } catch (IOException | Error | OverlappingFileLockException e) {
         }
      }
      if (lock != null) {
         try {
            lock.release();
         } catch (IOException e) {
         }
      }
      if (channel != null) {
         try {
            channel.close();
         } catch (IOException e) {
         }
      }
      return null;
   }

   /**
    * Builds the path once with double-checked locking on this instance; the name embeds the app's
    * persistence key, so apps with different keys get separate files in the same directory.
    */
   public File getPersistedFile() {
      if ((File) this.first == null) {
         synchronized (this) {
            if ((File) this.first == null) {
               FirebaseApp app = (FirebaseApp) this.second;
               // getApplicationContext() fails for a deleted app
               File filesDir = app.getApplicationContext().getFilesDir();
               String name = "PersistedInstallation." + ((FirebaseApp) this.second).getPersistenceKey() + ".json";
               this.first = new File(filesDir, name);
            }
         }
      }
      return (File) this.first;
   }

   @Override
   public void deleteItem(int position) {
      // first is the adapter of the fob's connected modules and second the fob detail screen.
      ModuleDescriptor item = (ModuleDescriptor) ((SwipeDeleteAdapter) this.first).getItem(position);
      BleFobDetailFragment fragment = (BleFobDetailFragment) this.second;
      IntercomInfo user = fragment.userCallback;
      // A module whose mac equals the device secret of the fragment's user only gets an
      // informational dialog with no click handlers.
      if (user != null && user.getDeviceSecret() != null && fragment.userCallback.getDeviceSecret().equals(item.mac)) {
         DialogUtils.showConfirmDialog(fragment.context, fragment.getString(R.string.admin_configure_doorcom_ble_module_use_fob_detail_for_deletion),
               fragment.getString(R.string.admin_configure_doorcom_ble_module_title), null, null);
      } else {
         // Any other module gets an OK/Cancel dialog whose OK listener receives this Action and
         // the item.
         DialogUtils.showDialog(fragment.context, fragment.getString(R.string.admin_configure_doorcom_ble_fob_connected_device_remove),
               fragment.getString(R.string.admin_configure_doorcom_ble_module_remove_device_from_fob_title),
               fragment.getString(R.string.common_ok), fragment.getString(R.string.common_cancel), false,
               new BleFobDialogClickListener(this, item, 0), new DismissDialogListener(6));
      }
   }

   @Override
   public ListenerFragment createHolder(final DeviceItem item, final int position) {
      // first holds the settings key the holder is built for and second the settings fragment.
      AdminFavoriteDetailFragment fragment = new AdminFavoriteDetailFragment();
      String key = (String) this.first;
      Date validUntil;
      boolean sipActive;
      // SIP counts as active only for the "sip" key with a license date still in the future: a
      // license that ended yesterday, or none, gives false, and every other key gives false
      // whatever the license says.
      if (key.equals("sip") && (validUntil = ((AdminSettingsFragment) this.second).info.sipServiceLicense) != null
            && validUntil.after(new Date())) {
         sipActive = true;
      } else {
         sipActive = false;
      }
      fragment.model2 = new FavoriteDetailHelper(this, sipActive);
      fragment.currentKey = key;
      // Items that are not ListEntry leave favorite unset on the fragment.
      if (item instanceof ListEntry) {
         fragment.favorite = (ListEntry) item;
      }
      fragment.defaultSelected = sipActive;
      return fragment;
   }

   @Override
   public BaseDeleteTask createTask(DeviceItem item) {
      DeviceTask task;
      // Only ListEntry items get a delete task, built with the fragment's current station and door
      // and the key in first; any other item yields null, which callers must handle.
      if (item instanceof ListEntry) {
         AdminSettingsFragment fragment = (AdminSettingsFragment) this.second;
         task = new DeviceTask(fragment.currentStation, fragment.context, (ListEntry) item, (String) this.first, false, fragment.currentDoor, null);
      } else {
         task = null;
      }
      return task;
   }

   @Override
   public boolean isEnabled() {
      return true;
   }

   @Override
   public boolean isSwipeable(int position) {
      return false;
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      // Passes a new RelativePadding built from the stored one rather than the stored object
      // itself, so changes the listener makes to its argument land on the new object.
      ViewUtils.RelativePadding padding = new ViewUtils.RelativePadding((ViewUtils.RelativePadding) this.second);
      return ((ViewUtils.OnApplyWindowInsetsListener) this.first).onApplyWindowInsets(view, insets, padding);
   }

   @Override
   public void refresh() {
      // Kind 3 reaches the settings fragment through three nested targets to flag changes and adds
      // the current input/param pair as an attribute on the peripheral before saving. Every other
      // kind flags the relays screen and calls adapter.update with that pair only after
      // storeEntry.
      switch (this.kind) {
         case 3: {
            ((AdminSettingsFragment) ((SettleRunnable) ((ActionRunnable) ((TypedHolder) this.second).target).target).target).setChanges(true);
            TimetableEditor editor = (TimetableEditor) this.first;
            editor.peripheral.addAttribute(editor.currentInput, editor.currentParam);
            editor.storeEntry(editor.workingConfig);
            return;
         }
         default: {
            CallbackHandler handler = (CallbackHandler) this.second;
            ((RelaysFragment) handler.target).setChanges(true);
            TimetableEditor editor = (TimetableEditor) this.first;
            editor.storeEntry(editor.workingConfig);
            ((RelaysFragment) handler.target).adapter.update(editor.currentInput, editor.currentParam);
            return;
         }
      }
   }

   @Override
   public void selectItem(int position) {
      // Starts a firmware update on the fob shown by the detail screen for the selected module,
      // identified by serial and variant; a kind 13 MultiEventListener for the fragment and item
      // gets the events.
      ModuleDescriptor item = (ModuleDescriptor) ((SwipeDeleteAdapter) this.first).getItem(position);
      BleFobDetailFragment fragment = (BleFobDetailFragment) this.second;
      BleFobController controller = fragment.firmwareUpdater;
      BleFob fob = fragment.fob;
      String serial = item.serial;
      MultiEventListener listener = new MultiEventListener(fragment, item, 13);
      controller.requestUpdate(fob, serial, item.variant, false, listener);
   }

   @Override
   public void execute() {
      // second is the settings fragment and first the keypad module whose default keycode dialog
      // is shown.
      AdminSettingsFragment.showDefaultKeycodeDialog((AdminSettingsFragment) this.second, (KeypadModule) this.first);
   }

   /**
    * A positive layout height is used as is. Match-parent (-1) becomes the parent's height minus
    * its top and bottom padding and the button's vertical margins, e.g. 200 - (8 + 8) - (4 + 4) =
    * 176. Zero, missing params or wrap-content (-2) defer to the fallback in first, as does
    * match-parent when the parent is not a View or wraps its own height.
    */
   @Override
   public int getHeight() {
      ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) this.second;
      // the height the layout gave the button
      int height = fab.getLayoutParams() != null ? fab.getLayoutParams().height : 0;
      FabSize fallback = (FabSize) this.first;
      if (height == -1) {
         if (!(fab.getParent() instanceof View)) {
            return fallback.getHeight();
         }
         View parent = (View) fab.getParent();
         ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
         if (parentParams != null && parentParams.height == -2) {
            return fallback.getHeight();
         }
         int paddingTop = parent.getPaddingTop();
         int padding = parent.getPaddingBottom() + paddingTop;
         ViewGroup.MarginLayoutParams marginParams;
         int margins;
         if (fab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
               && (marginParams = (ViewGroup.MarginLayoutParams) fab.getLayoutParams()) != null) {
            margins = marginParams.topMargin + marginParams.bottomMargin;
         } else {
            margins = 0;
         }
         return parent.getHeight() - margins - padding;
      }
      if (height != 0 && height != -2) {
         return height;
      }
      return fallback.getHeight();
   }

   @Override
   public String getName() {
      return ((AdminSettingsFragment) this.second).getString(R.string.favorites_title);
   }

   /**
    * Unlike getHeight it never checks the button's own width: the result is the parent's width
    * minus its left and right padding and the button's horizontal margins, e.g. 360 - (16 + 16) -
    * (8 + 8) = 312. Only a non-View parent or a wrap-content parent width defers to the fallback
    * in first.
    */
   @Override
   public int getWidth() {
      View fab = (ExtendedFloatingActionButton) this.second;
      boolean hasViewParent = fab.getParent() instanceof View;
      FabSize fallback = (FabSize) this.first;
      if (!hasViewParent) {
         return fallback.getWidth();
      }
      View parent = (View) fab.getParent();
      ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
      if (parentParams != null && parentParams.width == -2) {
         return fallback.getWidth();
      }
      int paddingLeft = parent.getPaddingLeft();
      int padding = parent.getPaddingRight() + paddingLeft;
      ViewGroup.MarginLayoutParams marginParams;
      int margins;
      if (fab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
            && (marginParams = (ViewGroup.MarginLayoutParams) fab.getLayoutParams()) != null) {
         margins = marginParams.leftMargin + marginParams.rightMargin;
      } else {
         margins = 0;
      }
      return parent.getWidth() - margins - padding;
   }

   /**
    * Reports the button's start padding, resolved for layout direction by ViewCompat; getFabWidth
    * reports the end padding the same way.
    */
   @Override
   public int getFabHeight() {
      return ViewCompat.getPaddingStart((ExtendedFloatingActionButton) this.second);
   }

   @Override
   public int getFabWidth() {
      return ViewCompat.getPaddingEnd((ExtendedFloatingActionButton) this.second);
   }

   /**
    * A no-arg constructor wins over everything else. Otherwise collection and map types get a
    * container factory, and any other type falls through to DeviceManager.
    */
   public ObjectConstructor createInstanceCreator(final TypeKey key) {
      Type type = key.type;
      Map creators = (Map) this.first;
      // Registered creators are looked up for the exact type, then the raw type, and each result
      // goes to EnumHelpers.checkNull before any constructor is tried.
      EnumHelpers.checkNull(creators.get(type));
      Class rawType = key.rawType;
      EnumHelpers.checkNull(creators.get(rawType));
      ObjectConstructor factory = null;
      CallbackHandler defaultFactory = null;
      try {
         // getDeclaredConstructor throws NoSuchMethodException for classes without a no-arg
         // constructor and for interfaces such as List or SortedMap, which is how those types
         // reach the container branches.
         AccessibleObject constructor = rawType.getDeclaredConstructor();
         // A non-accessible constructor is opened through the AccessibilityHelper in second so the
         // creator can call it.
         if (!constructor.isAccessible()) {
            ((AccessibilityHelper) this.second).makeAccessible(constructor);
         }
         defaultFactory = new CallbackHandler(constructor, 9);
      } catch (NoSuchMethodException e) {
      }
      if (defaultFactory != null) {
         return defaultFactory;
      }
      pick: {
         // Order matters: narrower interfaces are tested before broader ones they extend, since a
         // SortedSet is also a Set and a ConcurrentNavigableMap is both a ConcurrentMap and a
         // SortedMap; EnumSet gets a creator that keeps the full type.
         if (Collection.class.isAssignableFrom(rawType)) {
            if (SortedSet.class.isAssignableFrom(rawType)) {
               factory = new ContainerFactory(10);
            } else if (EnumSet.class.isAssignableFrom(rawType)) {
               factory = new CallbackHandler(type, 10);
            } else if (Set.class.isAssignableFrom(rawType)) {
               factory = new ContainerFactory(13);
            } else if (Queue.class.isAssignableFrom(rawType)) {
               factory = new ContainerFactory(11);
            } else {
               factory = new ContainerFactory(14);
            }
         } else if (Map.class.isAssignableFrom(rawType)) {
            if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
               factory = new ContainerFactory(12);
            } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
               factory = new ContainerFactory(8);
            } else if (SortedMap.class.isAssignableFrom(rawType)) {
               factory = new ContainerFactory(15);
            } else {
               // Only a parameterized plain map inspects its key: Map<Integer, String> resolves
               // key class Integer and gets ContainerFactory(9), while Map<String, X> or a raw Map
               // gets ContainerFactory(16).
               if (type instanceof ParameterizedType) {
                  Type keyType = ((ParameterizedType) type).getActualTypeArguments()[0];
                  Type canonicalKeyType = GsonTypes.canonicalize(keyType);
                  Class keyClass = GsonTypes.getRawType(canonicalKeyType);
                  canonicalKeyType.hashCode();
                  // maps whose keys are not strings get a different factory
                  if (!String.class.isAssignableFrom(keyClass)) {
                     factory = new ContainerFactory(9);
                     break pick;
                  }
               }
               factory = new ContainerFactory(16);
            }
         }
      }
      if (factory != null) {
         return factory;
      }
      return new DeviceManager(rawType, type);
   }

   /**
    * Builds the backend-name to class-name map once from the TransportBackendDiscovery service's
    * metadata, caches it in second, then loads and constructs the named class on each call. A
    * missing package manager, service, metadata or component caches an empty map, so later calls
    * return null without asking again.
    */
   public CctBackendFactory getBackendFactory(String name) {
      if ((Map) this.second == null) {
         Context context = (Context) this.first;
         BaseBundle metaData;
         try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
               ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context,
                     TransportBackendDiscovery.class), 128);
               if (serviceInfo != null) {
                  metaData = serviceInfo.metaData;
               } else {
                  metaData = null;
               }
            } else {
               metaData = null;
            }
         } catch (PackageManager.NameNotFoundException e) {
            metaData = null;
         }
         Map backends;
         if (metaData == null) {
            backends = Collections.emptyMap();
         } else {
            HashMap found = new HashMap<>();
            for (String metaKey : metaData.keySet()) {
               Object value = metaData.get(metaKey);
               // entries look like "backend:<class name>" -> comma separated backend names
               if (value instanceof String && metaKey.startsWith("backend:")) {
                  // Splitting with limit -1 keeps empty pieces, which the isEmpty check drops;
                  // substring(8) removes "backend:", so key "backend:a.B" with value "cct, x" maps
                  // both cct and x to a.B.
                  String[] parts = ((String) value).split(",", -1);
                  for (String part : parts) {
                     String backendName = part.trim();
                     if (!backendName.isEmpty()) {
                        found.put(backendName, metaKey.substring(8));
                     }
                  }
               }
            }
            backends = found;
         }
         this.second = backends;
      }
      // An unknown name, or a failure to load or construct the class, yields null; the class needs
      // a no-arg constructor and must extend CctBackendFactory, else asSubclass throws an uncaught
      // ClassCastException.
      String className = (String) ((Map) this.second).get(name);
      if (className == null) {
         return null;
      }
      try {
         return (CctBackendFactory) Class.forName(className).asSubclass(CctBackendFactory.class)
               .getDeclaredConstructor().newInstance();
      } catch (ClassNotFoundException e) {
         new StringBuilder("Class ").append(className).append(" is not found.");
      } catch (IllegalAccessException | InstantiationException e) {
         new StringBuilder("Could not instantiate ").append(className).append(".");
      } catch (NoSuchMethodException | InvocationTargetException e) {
         "Could not instantiate ".concat(className);
      }
      return null;
   }

   /**
    * first holds the Version the update targeted; on success it becomes the fob's connection value
    * and is shown with fob.rssi and a percent sign, while failure leaves both unchanged.
    */
   public void onFirmwareUpdateResult(boolean success) {
      BleFobDetailFragment fragment = (BleFobDetailFragment) this.second;
      if (success) {
         Version version = fragment.fob.connection = (Version) this.first;
         fragment.firmwareView.setText(fragment.getString(R.string.admin_configure_doorcom_ble_fob_firmware_and_battery, version.toString(),
               fragment.fob.rssi + "%"));
         HudManager.showSuccessHud(fragment.context, fragment.getString(R.string.admin_configure_doorcom_ble_fob_firmware_update_successfull));
      } else {
         HudManager.showErrorHud(fragment.context, fragment.getString(R.string.admin_configure_doorcom_ble_fob_firmware_update_failed));
      }
   }

   @Override
   public String toString() {
      switch (this.kind) {
         case 16:
            return ((Map) this.first).toString();
         default:
            return super.toString();
      }
   }

   /**
    * Always fills the parent's width (-1) and keeps the button's own height, using wrap-content
    * (-2) when params are missing or the height is zero: height 0 gives (-1, -2), height 120 gives
    * (-1, 120).
    */
   @Override
   public ViewGroup.LayoutParams createLayoutParams() {
      ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) this.second;
      int height = fab.getLayoutParams() != null ? fab.getLayoutParams().height : 0;
      if (height == 0) {
         height = -2;
      }

      return new ViewGroup.LayoutParams(-1, height);
   }

   /**
    * first supplies the Context and second the components; each call builds a new BackendRegistry
    * instead of reusing one.
    */
   @Override
   public Object get() {
      Context context = (Context) ((Provider) this.first).get();
      Object components = ((Provider) this.second).get();
      BackendRegistry registry = MetadataBackendRegistry_Factory.newInstance(context, components);
      return registry;
   }

   /**
    * Reads the whole file in 16384-byte chunks and parses it as JSON; a missing or unreadable file
    * or invalid JSON becomes an empty object, so every field takes its default: null strings, zero
    * times and status index 0.
    */
   public InstallationEntry readPersistedInstallation() {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[16384];
      JSONObject object;
      try {
         try (FileInputStream input = new FileInputStream(getPersistedFile())) {
            while (true) {
               int read = input.read(buffer, 0, 16384);
               if (read < 0) {
                  object = new JSONObject(output.toString());
                  break;
               }
               output.write(buffer, 0, read);
            }
         }
      } catch (IOException | JSONException e) {
         object = new JSONObject();
      }
      String fid = object.optString("Fid", null);
      int statusIndex = object.optInt("Status", 0);
      String authToken = object.optString("AuthToken", null);
      String refreshToken = object.optString("RefreshToken", null);
      long tokenCreationEpochInSecs = object.optLong("TokenCreationEpochInSecs", 0L);
      long expiresInSecs = object.optLong("ExpiresInSecs", 0L);
      String fisError = object.optString("FisError", null);
      // The stored Status is an index into IntArrays.copyPrefix(5); a zero entry at that index is
      // rejected with NullPointerException before any entry is built.
      int status = IntArrays.copyPrefix(5)[statusIndex];
      if (status == 0) {
         throw new NullPointerException("Null registrationStatus");
      }
      Long creation = tokenCreationEpochInSecs;
      Long expires = expiresInSecs;
      String missing;
      if (status == 0) {
         missing = " registrationStatus";
      } else {
         missing = "";
      }
      if (!missing.isEmpty()) {
         throw new IllegalStateException("Missing required properties:".concat(missing));
      }
      // The constructor takes the expiry before the creation time, the reverse of the order they
      // are read in.
      return new InstallationEntry(fid, status, authToken, refreshToken, expires, creation, fisError);
   }

   /**
    * Releases the lock taken by acquireFidLock before closing its channel; IOExceptions are
    * ignored.
    */
   public void releaseFileLock() {
      try {
         ((FileLock) this.second).release();
         ((FileChannel) this.first).close();
      } catch (IOException e) {
      }
   }

   /**
    * Writes the JSON to a fresh temp file in the files directory and renames it onto the persisted
    * file, so the file is replaced in one step rather than rewritten in place; JSON and IO
    * failures, including a failed rename, are swallowed.
    */
   public void writePersistedInstallation(InstallationEntry entry) {
      try {
         JSONObject object = new JSONObject();
         object.put("Fid", entry.fid);
         // Status is stored as IntArrays.ordinalOf(status) and read back through
         // IntArrays.copyPrefix(5), so the two mappings must stay in step.
         object.put("Status", IntArrays.ordinalOf(entry.status));
         object.put("AuthToken", entry.authToken);
         object.put("RefreshToken", entry.refreshToken);
         object.put("TokenCreationEpochInSecs", entry.tokenCreationEpochInSecs);
         object.put("ExpiresInSecs", entry.expiresInSecs);
         object.put("FisError", entry.fisError);
         FirebaseApp app = (FirebaseApp) this.second;
         File tempFile = File.createTempFile("PersistedInstallation", "tmp", app.getApplicationContext().getFilesDir());
         FileOutputStream stream = new FileOutputStream(tempFile);
         stream.write(object.toString().getBytes("UTF-8"));
         stream.close();
         if (!tempFile.renameTo(getPersistedFile())) {
            throw new IOException("unable to rename the tmpfile to PersistedInstallation");
         }
      } catch (JSONException | IOException e) {
      }
   }

   /**
    * notify() requires holding the monitor of first, hence the synchronized block; it wakes one
    * thread waiting on that object, if any.
    */
   public void notifyWaiters() {
      synchronized (this.first) {
         this.first.notify();
      }
   }
}
