/*
 * Handles the three image events of the keycode detail screen: the picker's result, the result of
 * fetching the stored image, and the upload/delete popup menu. Each handler writes the fragment's
 * imageBitmap and directory icon. A later save compares imageBitmap with the keycode's qrBitmap,
 * so these writes decide whether an upload happens.
 */
package app.admin.keypad;

import android.view.View;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;

import app.dialog.HudManager;
import app.device2.DisplayModule;
import app.device2.ImageCallback;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.Keycode;
import de.solnotia.intercomlib.view.element.MenuListElement;

import java.io.InputStream;

import app.messaging.Logger;

public final class KeypadImageCallbacks
	implements ActivityResultCallback, ImageCallback, PopupMenu.OnMenuItemClickListener
{
	public final AccessKeycodeDetailFragment fragment;


	public KeypadImageCallbacks(AccessKeycodeDetailFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onActivityResult(Object result)
	{
		AccessKeycodeDetailFragment owner = fragment;
		ActivityResult activityResult = (ActivityResult)result;
		owner.getClass();

		// -1 is Activity.RESULT_OK; a cancelled pick leaves everything unchanged.
		if (activityResult.getResultCode() == -1)
		{
			Intent intent = activityResult.getData();
			if (intent != null)
			{
				try
				{
					Bitmap b = null;
					final Uri selectedImageUri = intent.getData();
					// An image URI is decoded from the content resolver. Without one, or when the
					// fragment has no activity, the captured image from Logger.loadCapturedImage
					// is used.
					if (selectedImageUri != null && owner.getActivity() != null)
					{
						final InputStream imageStream = owner.getActivity().getContentResolver().openInputStream(selectedImageUri);
						b = BitmapFactory.decodeStream(imageStream);
					}
					else
					{
						b = Logger.loadCapturedImage(owner.getActivity());
					}

					if (b != null)
					{
						owner.setChanges(true);
						// The picked image is fitted to 40 by 40 before it is stored and shown,
						// and the change flag makes the screen count as edited.
						owner.imageBitmap = DisplayModule.fitBitmap(b, 40, 40, true, 0);
						owner.directoryIcon.setImage(owner.imageBitmap);
					}
					else
					{
						HudManager.showErrorHud(owner.context, owner.getString(R.string.admin_display_image_not_decoded));
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					HudManager.showErrorHud(owner.context, owner.getString(R.string.admin_display_image_not_decoded));
				}
			}
		}
	}

	@Override
	public final void onImageLoaded(int type, Bitmap bitmap, String filename)
	{
		AccessKeycodeDetailFragment owner = fragment;
		owner.getClass();

		// Only types 200 and 404 are handled; for other types the spinner and icon are left as
		// they are.
		if (type == 200 || type == 404)
		{
			try
			{
				MenuListElement directoryIcon = owner.directoryIcon;
				directoryIcon.spinnerIcon.setVisibility(View.GONE);
				directoryIcon.spinnerIcon.clearAnimation();
				((Keycode) owner.accessItem).qrBitmap = bitmap;

				owner.imageBitmap = bitmap;
				if (bitmap != null)
				{
					owner.directoryIcon.setImage(bitmap);
				}
				else
				{
					owner.directoryIcon.setImageDrawable(ResourcesCompat.getDrawable(owner.getResources(), R.drawable.image_24px, null));
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item)
	{
		AccessKeycodeDetailFragment owner = fragment;
		owner.getClass();

		int itemId = item.getItemId();
		boolean isHandled = true;

		if (itemId == R.id.upload)
		{
			// The chosen image returns through the fragment's imagePickerLauncher to
			// onActivityResult above.
			owner.imagePickerLauncher.launch(DialogUtils.createImageChooserIntent(owner.getActivity()));
		}
		else if (itemId == R.id.delete)
		{
			owner.dirty = true;
			owner.directoryIcon.setImageDrawable(ResourcesCompat.getDrawable(owner.getResources(), R.drawable.image_24px, null));
			// Clearing the bitmap makes save upload the removal when the keycode still holds an
			// image.
			owner.imageBitmap = null;
		}
		else
		{
			// Other menu items are reported as unhandled.
			isHandled = false;
		}

		return isHandled;
	}
}
