/*
 * Shows the instructions screen before a reset and changes the step-4 text for some device models.
 * showActionDescription picks a description from substrings of deviceInfo.address and shows it in
 * a spinner HUD. onCreateView calls it again when resetTask is still running, so the HUD comes
 * back when the view is created again during a reset. deviceInfo must be set before onCreateView,
 * which reads its address.
 */
package app.settings.factoryreset;

import app.ui.MultiTask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import app.device.IntercomInfo;
import app.device.DeviceListItem;

import app.dialog.HudManager;

import app.admin.BaseFragment2;

import app.util.FenbevikUtils;

import fenbevik.transponder.TransponderClickListener;

public class FactoryResetProceedFragment
  extends BaseFragment2
{
  public DeviceListItem deviceInfo;
  /**
   * Stays null until a reset task is assigned, and is read only to see whether that task is still
   * running.
   */
  public MultiTask resetTask = null;
  
  public FactoryResetProceedFragment() {}
  
  /**
   * The first matching check decides the text, so order matters. An address containing both "D410"
   * and "D31" gets the set text, because "D410" is tested first.
   */
  public final void showActionDescription() {
    int i = 0;
    // Addresses containing "Chime", "Controller" or "IndoorStation", or passing the D30 check,
    // skip the chain and get the set text. The address must be non-null, because this line already
    // calls contains on it.
    if ((!deviceInfo.address.contains("Chime")) && (!deviceInfo.address.contains("Controller")) && (!deviceInfo.address.contains("IndoorStation")) && (!IntercomInfo.isFenbeVikD30(deviceInfo.address)))
    {
      // The A1121/A1122, D410, A1051 and A1041 branches all give the same set text.
      if ((deviceInfo.address != null) && ((deviceInfo.address.contains("A1121")) || (deviceInfo.address.contains("A1122"))))
      {
        i = R.string.reset_factory_action_description_set;
      } else if ((deviceInfo.address != null) && (deviceInfo.address.contains("D410")))
      {
        i = R.string.reset_factory_action_description_set;
      } else if ((deviceInfo.address != null) && (deviceInfo.address.contains("A1051")))
      {
        i = R.string.reset_factory_action_description_set;
      } else if ((deviceInfo.address != null) && (deviceInfo.address.contains("A1041")))
      {
        i = R.string.reset_factory_action_description_set;
      } else if (deviceInfo.address.contains("BirdGuard"))
      {
        // "BirdGuard" is tested before "D31" and the A1131 check, so it wins over both.
        i = R.string.reset_factory_action_description_birdguard;
      } else if (deviceInfo.address.contains("D31"))
      {
        i = R.string.reset_factory_action_description_touch_display;
      } else if (IntercomInfo.isA1131(deviceInfo.address))
      {
        i = R.string.reset_factory_action_description_set_inside;
      } else
      {
        // Used when no substring or model check matches, for example an address with none of the
        // listed names.
        i = R.string.reset_factory_action_description_default;
      }
    }
    else {
      i = R.string.reset_factory_action_description_set;
    }
    
    // The chosen resource id is turned into text and shown as a spinner HUD over the activity.
    HudManager.showSpinnerHud(getActivity(), FenbevikUtils.getAppString(i));
  }
  
  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    layoutId = R.layout.fragment_settings_factory_reset_proceed;
    
    super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    
    Button localButton = (Button)findViewById2(R.id.fragment_settings_factory_reset_prceed_continue_btn);
    
    localButton.setOnClickListener(new TransponderClickListener(this, 5));
    
    // A1131 devices get their own step-4 text. Other models that fail isSupportedModel get the
    // no-sound text. Supported models keep the layout's text.
    if (IntercomInfo.isA1131(deviceInfo.address)) {
      ((TextView)findViewById2(R.id.fragment_settings_factory_reset_prceed_step_4_tv)).setText(R.string.reset_factory_steps_4_no_sound_led_goes_off);
    }
    else if (!IntercomInfo.isSupportedModel(deviceInfo.address)) {
      ((TextView)findViewById2(R.id.fragment_settings_factory_reset_prceed_step_4_tv)).setText(R.string.reset_factory_steps_4_no_sound);
    }
    
    // A reset still in progress: show its description again
    if ((resetTask != null) && (resetTask.getStatus() == AsyncTask.Status.RUNNING)) {
      // The HUD is shown again only while the task reports RUNNING; a finished or pending task
      // leaves the screen without it.
      showActionDescription();
    }
    
    return rootView;
  }
}
