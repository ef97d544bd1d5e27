/*
 * Base class for admin screens that holds the device controller, client model, editor and device
 * manager handed in through init. It applies a read-only lock whenever the controller's current
 * device reports supported. The lock is reapplied on every resume and title refresh by walking the
 * view tree, and key actions are swallowed while it holds. Confirming a selection either finishes
 * the screen or forwards the selected index to the controller. The fragment removes itself from
 * the controller's item list when its view is destroyed.
 */
package app.admin2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.admin.BaseFragment2;
import app.adapter.SwipeDeleteAdapter;
import app.device.IntercomDevice;
import app.ui.DialogOkListener;
import app.fenbevik.core.TimetableEditor;
import app.model.DoorcomClient;
import app.ui.BaseDeviceFragment;
import app.ui.DeviceManager;

import com.fenbevik.fenbevik.R;

import java.util.List;

public abstract class AdminBaseFragment extends BaseFragment2 {

    public BaseDeviceFragment controller;
    public DoorcomClient model;
    public DeviceManager listener;
    public TimetableEditor navigator;

    @Override
    public void refreshTitleBar() {
        super.refreshTitleBar();
        if (getActivity() != null) {
            getActivity().setTitle(getTitleText());
        }
        applyLockState();
    }

    @Override
    public final void setActionBarIcon(int actionBarIconResId) {
        // backPending is copied to the controller only when true, so this never clears a flag the
        // controller already holds.
        if (backPending && controller != null) {
            controller.backPending = backPending;
        }
        super.setActionBarIcon(actionBarIconResId);
    }

    @Override
    public void confirmSelection() {
        // A negative index means nothing was chosen, so the screen finishes; otherwise the index
        // is written to the controller before delegating to it.
        if (selectedIndex < 0) {
            onFinishRequested();
        } else {
            controller.selectedIndex = selectedIndex;
            controller.confirmSelection();
        }
    }

    public static void disableViews(Context context, View view, View actionBox) {

        if (context == null || view == null) {
            return;
        }

        try {

            if (actionBox != null) {
                actionBox.setOnClickListener(new PermissionDeniedClickListener(context));
            }

            // Only views whose class is exactly Button are greyed out; subclasses fail this
            // equality test and fall through to the later checks.
            if (view.getClass().equals(Button.class)) {
                view.setEnabled(false);
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
            } else if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof SwipeDeleteAdapter) {
                    SwipeDeleteAdapter.editable = false;
                }
            } else if (view instanceof EditText) {
                EditText editText = (EditText) view;
                Drawable[] drawables = editText.getCompoundDrawables();
                // An EditText loses its touch listener only if it has at least one compound
                // drawable, and the return ends the work for this view at the first one found.
                for (Drawable drawable : drawables) {
                    if (drawable != null) {
                        editText.setOnTouchListener(null);
                        return;
                    }
                }
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                // Recursion reaches nested layouts, and an exception in one child is caught inside
                // that child's own call, so its siblings are still processed.
                for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                    View nextChild = viewGroup.getChildAt(i);
                    disableViews(context, nextChild, actionBox);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void applyLockState() {
        if (controller != null) {
            IntercomDevice selectedDevice = controller.device;
            // getView() is null before the view exists or after it is gone, which disableViews
            // treats as nothing to do.
            if (selectedDevice != null && selectedDevice.supported) {
                disableViews(context, getView(), actionBox);
            }
        }
    }

    public final void showAlert(String message, DialogOkListener l) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                setPositiveButton(R.string.common_ok, l).create();
        dialog.setMessage(message);
        dialog.show();
    }

    public String getTitleText() {
        return getActivity().getString(R.string.admin);
    }

    public void onListLoaded(List items) {

    }

    public void init(BaseDeviceFragment controller, DoorcomClient model, TimetableEditor navHandler, DeviceManager listener) {
        this.controller = controller;
        this.model = model;

        // A freshly initialised screen starts with no pending changes.
        setChanges(false);
        navigator = navHandler;
        this.listener = listener;

    }

    @Override
    public boolean onKeyAction(int keyCode) {
        if (controller != null) {
            IntercomDevice selectedDevice = controller.device;
            // While the lock applies, the key is reported as handled and the base class never sees
            // it.
            if (selectedDevice != null && selectedDevice.supported) {
                return true;
            }
        }
        return super.onKeyAction(keyCode);
    }

    @Override
    public void onDestroyView() {
        if (controller != null) {
            System.currentTimeMillis();
            // Removes this screen from the controller's items list so the controller stops holding
            // a screen whose view is gone.
            controller.items.remove(this);
            System.currentTimeMillis();
            toString();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyLockState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getTitleText());
    }
}
