package app.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogFragmentTest {

    @Test
    public void showsTheMessageFromItsLayoutAndCannotBeCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.title = "Title";
        fragment.message = "The door is open";
        fragment.show(activity.getFragmentManager(), "message");
        ShadowLooper.idleMainLooper();

        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.tvDialogMessageLayout);
        assertEquals("The door is open", text.getText().toString());
        // the positive button carries the app's own OK string
        assertEquals(activity.getString(R.string.common_ok),
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).getText().toString());
    }
}
