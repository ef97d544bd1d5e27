package app.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import app.adapter.RingtoneAdapter2;
import app.admin.ListPickerDialogFragment;
import app.dialog.HudManager;
import app.installation.StatusAction;
import app.ui.ActionClickListener3;
import app.ui.DialogClickListener2;
import app.ui.DialogClickListener3;
import app.ui.DialogClickListener6;
import app.dialog.ListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Utility class providing helper methods for creating and manipulating dialogs
 * and UI elements.
 *
 * Key features include:
 * - Creating and showing various types of dialogs (confirm, input, list, etc.).
 * - Dark mode detection and color animations.
 * - View manipulations (recursive enabling/disabling, etc.).
 * - Image-chooser intent creation.
 */
public abstract class DialogUtils {
    @SuppressWarnings("unused")
    public static final int defaultFlag = 0;

    /**
     * Creates a new EditText with specified input type and hint text, adds it to
     * the parent ViewGroup, and returns the created EditText.
     *
     * @param context   The current context
     * @param parent    The parent ViewGroup
     * @param inputType The input type for the EditText
     * @param hintId    The hint text
     * @return The newly created EditText
     */
    public static EditText createEditText(Context context, ViewGroup parent, int inputType, String hintId) {
        EditText editText;
        // Input types 129 (text|password), 130 (number|password) and 18 (number|password) all
        // receive the password style and visibility toggle.
        if (inputType == 129
                || inputType == 130
                || inputType == 18) {
            // For password-type inputs, apply a custom style and handle visibility toggling
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.PasswordEditTextEditable);
            editText = new EditText(wrapper);
            editText.setOnTouchListener(new PasswordVisibilityTouchListener(editText, true));
            // Dim the right-hand drawable
            Drawable[] drawables = editText.getCompoundDrawables();
            // Assumes the PasswordEditTextEditable style defines a right drawable. Without one
            // this index is null and throws.
            drawables[2].setAlpha(100); // Index 2 → RightDrawable
            editText.setInputType(inputType);
            // Resets the typeface after setInputType, because password input types switch the font
            // to monospace.
            editText.setTypeface(Typeface.DEFAULT);
        } else {
            editText = new EditText(context);
            editText.setInputType(inputType);
        }
        editText.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        editText.setHint(hintId);
        // Sets only left, top and right padding in raw pixels and keeps the existing bottom
        // padding. These are not dp, so the spacing varies with screen density.
        editText.setPadding(55, 50, 55, editText.getPaddingBottom());
        parent.addView(editText);
        return editText;
    }

    /**
     * Animates the color of a given view from a start color to an end
     * color, unless an animation is still running on the view.
     *
     * @param context The current context
     * @param view    The view to animate
     * @param startColor The initial color
     * @param endColor The final color
     * @param revert  Passed on to the animation end listener
     */
    public static void animateColor(Context context, View view, int startColor, int endColor, boolean revert) {
        if (view == null) return;
        Animation animation = view.getAnimation();
        // A call is ignored while an earlier animation is still running on the view, so rapid
        // calls do not restart it.
        if (animation == null || animation.hasEnded()) {
            ArgbEvaluator colorEvaluator = new ArgbEvaluator();
            ValueAnimator animator = ValueAnimator.ofObject(colorEvaluator, startColor, endColor);
            animator.setDuration(150);
            animator.addUpdateListener(new AnimatorUpdateHandler(view, 0));
            // The start and end colours are passed in swapped order, so the end listener can run
            // the reverse transition when revert is set.
            animator.addListener(new HideOnAnimationEnd(context, view, endColor, startColor, revert));
            animator.start();
        }
    }

    /**
     * Shows a dialog asking the user to enable location services (GPS).
     * If the user agrees, directs them to the device's Location Settings screen.
     *
     * @param context The current context
     */
    public static void showLocationServicesDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.admin_configure_doorcom_ble_enable_location_services_question))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common_yes),
                        new ActionClickListener(context, 2))
                .setNegativeButton(context.getString(R.string.common_no),
                        new DismissDialogListener(0));
        builder.create().show();
    }

    /**
     * Converts density-independent pixels (dp) to pixels (px) based on the screen density.
     *
     * @param dp      The dp value to convert
     * @param context The context (used to access display metrics)
     * @return The equivalent pixel value
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel instead of truncating. For example, 10 dp at
        // density 1.5 gives 15 px, and 3 dp at 2.75 gives 8.25 + 0.5, which becomes 8.
        return (int) ((dp * density) + 0.5f);
    }

    /**
     * Recursively enables or disables a ViewGroup and all its children.
     * Also applies alpha/color adjustments based on the enabled state.
     *
     * @param viewGroup The parent ViewGroup
     * @param enabled   Whether the views should be enabled
     */
    public static void setEnabledRecursive(ViewGroup viewGroup, boolean enabled) {
        if (viewGroup == null) return;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // Every child is enabled or disabled first. The later branches only adjust its
            // appearance.
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                // A nested ViewGroup recurses and gets no colour or alpha change of its own.
                setEnabledRecursive((ViewGroup) child, enabled);
            } else if (child instanceof Switch) {
                child.setEnabled(enabled);
            } else if (child instanceof TextView) {
                int actualColor = (enabled)
                        ? IntercomApp.appContext.getResources().getColor(R.color.text_color)
                        : Color.GRAY;
                ((TextView) child).setTextColor(actualColor);
            } else if (child instanceof ImageView) {
                float alpha = (enabled) ? 1.0f : 0.5f;
                child.setAlpha(alpha);
            }
        }
        // Also set the parent ViewGroup's own enabled state
        viewGroup.setEnabled(enabled);
    }

    /**
     * Creates an intent for capturing an image from the camera or selecting one from the gallery.
     *
     * @param activity The FragmentActivity that is launching the intent
     * @return The Intent with camera/gallery options, or null without external storage
     */
    public static Intent createImageChooserIntent(FragmentActivity activity) {
        Intent galleryIntent;
        Intent cameraIntent;
        Intent intent = null;

        // Get external storage images directory
        File externalPicturesDir =
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // Returns null when external storage is unavailable, and callers must handle that.
        if (externalPicturesDir != null) {
            String strFilePath = externalPicturesDir.toString() + "/"
                    + activity.getString(R.string.app_name_doorstation);
            File file = new File(strFilePath);
            // The result of mkdirs is ignored, since the folder may already exist.
            file.mkdirs();

            File newFile = new File(file + "/camera.jpeg");
            // The authority must match the FileProvider declared in the manifest, or this throws
            // IllegalArgumentException.
            Uri fileUri = FileProvider.getUriForFile(
                    activity,
                    "com.fenbevik.fenbevik.provider",
                    newFile);

            // Create camera intent
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            // Create gallery intent
            galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");

            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");

            // The gallery intent is the chooser's main target, with the pick and camera intents
            // offered as extra options.
            intent = Intent.createChooser(
                    galleryIntent,
                    AppUtils.getAppString(R.string.common_select_image)
            );
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent, cameraIntent});
        }
        return intent;
    }

    /**
     * Creates an AlertDialog with multiple EditText fields (input1, optional input2,
     * optional input3) and configurable input types. Displays an error message
     * if provided.
     *
     * @param alertMessage The dialog message
     * @param title1       The dialog title
     * @param hint1        Hint string for the first field
     * @param hint2        Hint string for the optional second field
     * @param hint3        Hint string for the optional third field
     * @param inputType1   Input type for the first field
     * @param inputType2   Input type for the second field
     * @param inputType3   Input type for the third field
     * @param minLength    Passed to the show listener
     * @param maxLength    Maximum length for each field (0 for unlimited)
     * @param dialogType   Passed to the show listener
     * @param negBtn       Passed to the show listener
     * @param errorMessage Optional error message to display
     * @param context      The current context
     * @param listener     A callback for processing the inputs
     * @param hostActivity The parent Activity
     * @return The created AlertDialog
     */
    public static AlertDialog createInputDialog(
            String alertMessage, String title1, String hint1, String hint2, String hint3,
            int inputType1, int inputType2, int inputType3, int minLength, int maxLength,
            String dialogType, String negBtn, String errorMessage, Context context,
            PasswordDialogListener listener, Activity hostActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // The first field is always created. The second and third appear only when their hint is
        // non-null.
        EditText editText1 = createEditText(context, layout, inputType1, hint1);
        EditText editText2 = null;
        EditText editText3 = null;

        if (hint2 != null) {
            editText2 = createEditText(context, layout, inputType2, hint2);
        }
        if (hint3 != null) {
            editText3 = createEditText(context, layout, inputType3, hint3);
        }

        // Set max length filters if needed
        if (maxLength > 0) {
            // One filter array is shared by all fields, which works because LengthFilter holds no
            // per-field state.
            InputFilter[] filterArray = { new InputFilter.LengthFilter(maxLength) };
            editText1.setFilters(filterArray);
            if (editText2 != null) {
                editText2.setFilters(filterArray);
            }
            if (editText3 != null) {
                editText3.setFilters(filterArray);
            }
        }

        // Optional error TextView
        if (errorMessage != null) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            textView.setPadding(55, 50, 55, textView.getPaddingBottom());
            textView.setText(errorMessage);
            textView.setTextColor(ContextCompat.getColor(IntercomApp.appContext, R.color.red));
            layout.addView(textView);
        }

        builder.setView(layout);
        builder.setCancelable(false);
        builder.setMessage(alertMessage)
                .setTitle(title1)
                .setNegativeButton(R.string.common_cancel,
                        new DialogClickListener3(listener, 9))
                .setPositiveButton(R.string.common_continue,
                        new SubmitClickListener(editText1, editText3, listener));

        AlertDialog dialog = builder.create();
        // Validation values and all three fields go to the show listener, which runs once the
        // dialog's buttons exist.
        dialog.setOnShowListener(new ShowKeyboardOnShowListener(
                context, editText1, editText2, editText3, hostActivity,
                minLength, negBtn, listener, dialogType, alertMessage));

        return dialog;
    }

    /**
     * Checks if the app is currently using dark mode, by inspecting
     * the Configuration's UI mode bits.
     *
     * @param context The current context
     * @return true if dark mode is enabled, false otherwise
     */
    public static boolean isDarkMode(Context context) {
        // Masking keeps only the night bits of uiMode, so other mode flags do not affect the
        // result.
        switch (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            case Configuration.UI_MODE_NIGHT_NO:
                // Fall through
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                // Fall through
            default:
                return false;
        }
    }

    /**
     * Shows a simple long-duration Toast using a string resource ID.
     *
     * @param messageResId The string resource ID for the message
     * @param activity     The FragmentActivity (or Activity) to show the Toast on
     * @return The Toast instance, if activity is not null
     */
    public static Toast showToastRes(int messageResId, FragmentActivity activity) {
        Toast toast = null;
        if (activity != null) {
            String message = activity.getString(messageResId);
            toast = makeToast(activity, message, Toast.LENGTH_LONG);
        }
        return toast;
    }

    /**
     * Creates and shows a custom Toast with specified text and duration.
     *
     * @param activity The Activity for the Toast
     * @param text     The Toast message text
     * @param lengthMs The Toast duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG)
     * @return The created Toast instance, or null on failure
     */
    public static Toast makeToast(Activity activity, String text, int lengthMs) {
        Toast toast = null;
        try {
            // The null check sits inside the try, so an inflate or lookup failure also returns
            // null rather than crashing.
            if (activity == null) return null;
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(
                    R.layout.toast,
                    (ViewGroup) activity.findViewById(R.id.toast_layout_root)
            );
            TextView textView = layout.findViewById(androidx.media.R.id.text);
            textView.setText(text);

            toast = new Toast(activity.getApplicationContext());
            // A custom bottom offset of 400 px places the toast well above the default position.
            toast.setGravity(Gravity.BOTTOM, 0, 400);
            toast.setDuration(lengthMs);
            // A custom view toast set with setView may not appear when the app is in the
            // background on newer Android versions.
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            toast = null;
        }
        return toast;
    }

    /**
     * Binds a single-choice list picker to a provided button (or displays it
     * immediately if the button is null).
     *
     * @param selectButton The button to trigger the picker, or null
     * @param config       The ListDialog config for single-choice display
     * @param fm           The FragmentManager to show the dialog
     */
    public static void bindSingleChoicePicker(View selectButton, ListDialog config, FragmentManager fm) {
        attachSingleChoicePicker(selectButton, config, fm, true, null);
    }

    /**
     * Constructs a ListPickerDialogFragment, optionally
     * attaching it to a button's click, or showing it immediately if null.
     *
     * @param selectButton   The button that will open the picker, or null
     * @param config         The ListDialog config for single-choice display
     * @param fm             The FragmentManager to show the dialog
     * @param cancelable     Stored on the picker
     * @param negativeClick  Optional listener stored on the picker
     */
    public static void attachSingleChoicePicker(View selectButton, ListDialog config,
                                                FragmentManager fm, boolean cancelable,
                                                DialogClickListener2 negativeClick) {
        HashMap<String, Integer> ids = new HashMap<>();
        ids.put("loId", R.layout.single_choice_item_pre_lollipop);
        ids.put("tvId", R.id.tvSingleChoiceItemLabel);
        ids.put("rbId", R.id.singleChoiceItem);

        ListPickerDialogFragment pickerDialog = new ListPickerDialogFragment();
        if (negativeClick != null) {
            // A null listener leaves the picker's existing negative listener in place.
            pickerDialog.negativeListener = negativeClick;
        }
        pickerDialog.cancelable = cancelable;
        pickerDialog.config = config;
        pickerDialog.arguments = ids;

        if (selectButton != null) {
            selectButton.setOnClickListener(new ActionClickListener3(pickerDialog, fm));
        } else if (!pickerDialog.shown) {
            pickerDialog.show(fm, null);
        }
    }

    /**
     * Runs a window update for the given Activity on the UI thread.
     *
     * @param activity         The Activity hosting the window
     * @param hasRoomSelection The flag passed to the window update
     */
    public static void updateWindowFlag(Activity activity, boolean hasRoomSelection) {
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                // Posted to the UI thread because window changes must happen on the thread that
                // owns the window.
                activity.runOnUiThread(new StatusAction(window, hasRoomSelection));
            }
        }
    }

    /**
     * Shows a simple "OK" alert dialog with the given message.
     *
     * @param context        The current context
     * @param messageTextRes The message text
     * @return The created AlertDialog, or null if an error occurred
     */
    public static AlertDialog showOkDialog(Context context, String messageTextRes) {
        AlertDialog alert = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(messageTextRes)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_ok,
                            new OkClickListener(1));
            alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
            alert = null;
        }
        return alert;
    }

    /**
     * Shows a Yes/No confirm dialog with the provided message and title.
     *
     * @param context                The current context
     * @param messageText            The dialog message
     * @param titleId                The dialog title
     * @param positiveClickListener  Listener for the positive button
     * @param negativeClickListener  Listener for the negative button
     * @return The created AlertDialog
     */
    public static AlertDialog showConfirmDialog(Context context, String messageText, String titleId,
                                                DialogInterface.OnClickListener positiveClickListener,
                                                DialogInterface.OnClickListener negativeClickListener) {
        // Passes isConfirmDialog false with null labels, so the positive label falls back to "Yes"
        // when there is a negative listener, and to "OK" otherwise.
        return showDialog(
                context,
                messageText,
                titleId,
                null,
                null,
                false,
                positiveClickListener,
                negativeClickListener
        );
    }

    /**
     * Shows a dialog with Yes/Ok + (optional) No button, given the provided
     * message text, title, button labels, and listeners.
     *
     * @param context                The current context
     * @param messageText            The dialog message
     * @param title                  The dialog title
     * @param positiveBtnLabel       The label of the positive button
     * @param negativeBtnText        The label of the negative button
     * @param isConfirmDialog        If true, no default positive label or listener is set
     * @param positiveClickListener  Listener for the positive button
     * @param negativeClickListener  Listener for the negative button
     * @return The created AlertDialog, or null if an error occurred
     */
    public static AlertDialog showDialog(
            Context context, String messageText, String title, String positiveBtnLabel,
            String negativeBtnText, boolean isConfirmDialog,
            DialogInterface.OnClickListener positiveClickListener,
            DialogInterface.OnClickListener negativeClickListener) {

        // Dismiss any existing HUD
        HudManager.dismissHud();

        // If no positive label is specified, default to "OK" or "Yes"
        if (positiveBtnLabel == null && !isConfirmDialog) {
            int btnLabelId = (negativeClickListener == null)
                    ? R.string.common_ok
                    : R.string.common_yes;
            positiveBtnLabel = context.getString(btnLabelId);
        }

        // A confirm dialog with a null listener or label keeps that null. When both are null, the
        // positive button is not added.
        if (positiveClickListener == null && !isConfirmDialog) {
            positiveClickListener = new OkClickListener(2);
        }

        AlertDialog alert = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(messageText).setTitle(title)
                    .setCancelable(false)
                    .setPositiveButton(positiveBtnLabel, positiveClickListener);

            // The negative button is added only when there is a listener, and its label falls back
            // to "No".
            if (negativeClickListener != null) {
                if (negativeBtnText == null) {
                    negativeBtnText = context.getString(R.string.common_no);
                }
                builder.setNegativeButton(negativeBtnText, negativeClickListener);
            }

            alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
            alert = null;
        }
        return alert;
    }

    /**
     * Shows a simple "OK" dialog given a string resource ID for the message.
     *
     * @param messageTextRes The string resource ID for the dialog message
     * @param context        The current context
     */
    public static void showOkDialogRes(int messageTextRes, Context context) {
        String message = context.getString(messageTextRes);
        showOkDialog(context, message);
    }

    /** Same as {@link #showOkDialogRes}: an "OK" dialog with the given message. */
    public static void showInfo(int messageTextRes, Context context) {
        showOkDialogRes(messageTextRes, context);
    }

    /** Same as {@link #showConfirmDialog}: a dialog with the message, the title and the listeners. */
    public static AlertDialog showMessage(Context context, String messageText, String title,
                                          DialogInterface.OnClickListener positiveClickListener,
                                          DialogInterface.OnClickListener negativeClickListener) {
        return showConfirmDialog(context, messageText, title, positiveClickListener, negativeClickListener);
    }

    /**
     * Shows a dialog (AlertDialog) that lists available ringtones, allowing
     * the user to select one. The adapter and callback are handed to the OK listener.
     *
     * @param context          The current context
     * @param selectedRingtoneDb  The currently selected ringtone database string
     * @param listener         Callback for the chosen ringtone
     */
    public static void showRingtonePicker(Context context, String selectedRingtoneDb, StringCallback listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.ringtone));

        ListView list = new ListView(context);

        // Load ringtone database arrays
        String[] ringtoneItemsName = context.getResources().getStringArray(R.array.ringtone_names);
        // The first entry is dropped from both arrays so the names and database values stay
        // aligned by index.
        ringtoneItemsName = Arrays.copyOfRange(ringtoneItemsName, 1, ringtoneItemsName.length);

        String[] ringtoneHelpItems = context.getResources().getStringArray(R.array.ringtone_db);
        ArrayList<String> ringtoneItemsDb = new ArrayList<>(Arrays.asList(ringtoneHelpItems));
        ringtoneItemsDb.remove(0);

        RingtoneAdapter2 adapter = new RingtoneAdapter2(context, ringtoneItemsName, null, true);
        // indexOf returns -1 when the current value is not in the list, so no row is preselected.
        adapter.defaultIndex = ringtoneItemsDb.indexOf(selectedRingtoneDb);
        adapter.notifyDataSetChanged();
        list.setAdapter(adapter);

        builder.setView(list);
        builder.setPositiveButton(android.R.string.yes, new DialogClickListener2(adapter, listener));
        builder.setNegativeButton(android.R.string.no, new DialogClickListener6(adapter, 1));
        builder.create().show();
    }

    /**
     * Shows a dialog to display and optionally copy a password. Provides
     * options to share via email or generate a PDF. Does not allow direct
     * copy/paste from the EditText.
     *
     * @param username   The user's name
     * @param password   The password to display
     * @param dialogView The context for the dialog
     * @param onUserInput The callback for user actions (share, done, etc.)
     */
    public static void showPasswordShareDialog(String username, String password, Context dialogView,
                                               TextCallback onUserInput) {
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogView);
        RelativeLayout item = new RelativeLayout(dialogView);
        item.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Input type 129 makes this field a password field with the visibility toggle.
        EditText editText = createEditText(dialogView, item, 129, null);
        editText.setText(password);

        // Make it read-only / focusable but no copy or paste
        editText.setCursorVisible(false);
        editText.setFocusable(true);
        // The multi-line flag is added to the password type so long passwords wrap.
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setTypeface(Typeface.DEFAULT);
        editText.setShowSoftInputOnFocus(false);
        // Blocks the copy and paste action mode. The copy icon is the only way to copy.
        editText.setCustomSelectionActionModeCallback(new NoCopyPasteActionModeCallback());

        builder.setView(item);
        builder.setCancelable(false);
        builder.setMessage(dialogView.getResources().getString(R.string.common_password_share_or_note))
                .setTitle(dialogView.getResources().getString(R.string.cfg_field_share))
                .setPositiveButton(
                        dialogView.getResources().getString(R.string.cfg_field_share_mail),
                        new ConfirmDialogListener(onUserInput, username, password, 0))
                .setNeutralButton(
                        dialogView.getResources().getString(R.string.done),
                        new ActionClickListener(onUserInput, 1))
                .setNegativeButton(
                        dialogView.getResources().getString(R.string.cfg_field_share_pdf),
                        new ConfirmDialogListener(onUserInput, username, password, 1));

        Dialog popup = builder.create();

        // Add a copy "button" at the right side
        ImageView imageViewCopy = new ImageView(dialogView);
        imageViewCopy.setId(View.generateViewId());
        imageViewCopy.setOnClickListener(
                new ShareOrMenuClickListener(dialogView, password, 0));
        imageViewCopy.setImageResource(R.drawable.ic_copy24px);
        item.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams layoutParamsImg =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsImg.addRule(RelativeLayout.CENTER_VERTICAL);
        imageViewCopy.setLayoutParams(layoutParamsImg);
        item.addView(imageViewCopy);

        RelativeLayout.LayoutParams layoutParamsPass =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // The field is anchored to the left of the icon, which needs the id generated above before
        // layout.
        layoutParamsPass.addRule(RelativeLayout.LEFT_OF, imageViewCopy.getId());
        editText.setLayoutParams(layoutParamsPass);

        popup.show();
    }

    /**
     * Shows a single-choice list dialog with a custom title and list of items.
     * The OK button is handled by a listener wrapping the callback.
     *
     * @param context      The current context
     * @param title        The title for the dialog
     * @param items        An array of items to list
     * @param defaultIndex The index of the initially selected item
     * @param listener     Callback receiving the selected index
     */
    public static void showSingleChoiceList(Context context, String title, String[] items,
                                            int defaultIndex, IndexCallback listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton(
                R.string.common_ok,
                new ListItemSelectListener(listener, 2));
        builder.setNegativeButton(
                R.string.common_cancel,
                new DismissDialogListener(1));

        // Provide a single-choice list of items
        builder.setSingleChoiceItems(items, defaultIndex, null);

        AlertDialog dialog = builder.create();
        // Remove the divider lines in the list
        dialog.getListView().setDividerHeight(0);
        dialog.show();
    }

    /**
     * Shows a short-duration Toast with the specified string resource.
     *
     * @param activity The Activity for the Toast
     * @param textId   The string resource ID for the Toast message
     */
    public static void showShortToastRes(Activity activity, int textId) {
        if (activity != null) {
            String text = activity.getString(textId);
            makeToast(activity, text, Toast.LENGTH_SHORT);
        }
    }

    /** Same as {@link #showShortToastRes}: a short toast with the string resource. */
    public static void showMessage(Activity activity, int textId) {
        showShortToastRes(activity, textId);
    }
}
