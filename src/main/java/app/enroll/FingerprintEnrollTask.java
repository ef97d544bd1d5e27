/*
 * Enrolls a fingerprint on a door device. The access item is posted as JSON to the device's
 * fingerprint sensor endpoint, and the streamed reply is read line by line on the background
 * thread. Status lines go to the UI thread as ProgressUpdate objects: type 2 opens the
 * FingerprintEnrollDialog and type 1 advances its step display. When the reply holds a fingerprint
 * id, the id is stored on the access item and in the TimetableEditor, and the editor's save result
 * becomes the task result. onPostExecute then shows success or an error chosen from responseCode
 * and hasError.
 */
package app.enroll;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.Fingerprint;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.fenbevik.core.TimetableEditor;
import app.fingerprint.FingerprintEnrollDialog;
import app.dialog.HudManager;
import app.installation.Action;
import app.model.DoorcomClient;
import app.util.FenbevikUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class FingerprintEnrollTask extends AsyncTask<Void, ProgressUpdate, Boolean> {

    /**
     * Counts the type-1 updates received on the UI thread; the first step gets no vibration or
     * animation.
     */
    public int stepCount = 0;

    public final IntercomInfo settings;

    /**
     * Declared as FingerprintListener but filled from a FingerprintEnrollDialog, and every use
     * casts it back to that dialog.
     */
    public final FingerprintListener callback;

    public final IntercomDevice device;

    public final Context context;

    public final Fingerprint fingerprint;

    /**
     * Receives the enrolled id as its "fingerprint" input parameter and is saved when enrollment
     * succeeds.
     */
    public final TimetableEditor session;

    /**
     * HTTP status of the enroll request. It stays 0 when no connection was made and is set to -1
     * after an IOException while reading; onPostExecute picks its message from this value.
     */
    public int responseCode;

    /**
     * Set once any streamed line carries a positive errorCode; the UI has then already shown the
     * device's error, so onPostExecute adds nothing for a false result.
     */
    public boolean hasError;


    public FingerprintEnrollTask(IntercomDevice device, IntercomInfo settings, FingerprintEnrollDialog callback, Fingerprint fingerprint, TimetableEditor session, Context context) {
        this.device = device;
        this.settings = settings;
        this.callback = callback;
        this.context = context;
        this.fingerprint = fingerprint;
        this.session = session;
    }


    // pre execute
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final void onPreExecute() {
        String loadingMessage = FenbevikUtils.getAppString(R.string.common_process_load_pending);
        HudManager.showSpinnerHud(context, loadingMessage);
    }


    // background thread
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final Boolean doInBackground(Void[] voids) {
        HttpURLConnection connection = null;
        TimetableEditor requestRegistry = session;
        AccessItem accessItem = fingerprint;

        try {
            final DoorcomClient requestClient = DoorcomClient.instance;
            final IntercomDevice device1 = device;
            final IntercomInfo deviceInfo = settings;
            final Context appContext = context;
            final String requestPath = "/local/Doorcom/fingerprintsensor.cgi";
            final String queryParams = null;
            final int requestCode = 1;

            // A null JSON means no request is sent; connection stays null and the task returns
            // false.
            final String json = DoorcomClient.buildAccessItemJson(fingerprint);
            if (json != null) {
                // The JSON is sent as UTF-8 bytes with the content type application/json.
                final byte[] postBytes = json.getBytes("UTF-8");
                connection = requestClient.connectTo(device1.deviceId, device1.password, requestPath, queryParams, 22000, 22000,
                        appContext, null, requestCode, deviceInfo.isCloudRecordingAllowed(), postBytes, "application/json", false, false, -1);
            }
        } catch (final Exception e) {
            // A failure to connect is only printed; with connection still null, the task returns
            // false and responseCode stays 0.
            e.printStackTrace();
        }

        try {
            if (connection != null) {
                // The status is stored before the body is read so that onPostExecute can react to
                // it; for example, 412 leads to the max-codes message.
                responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // A type-2 update as soon as HTTP 200 arrives lets the UI open the enroll
                    // dialog before any status line is parsed.
                    publishProgress(new ProgressUpdate(2, null));
                    final BufferedReader responseReader = new BufferedReader(new InputStreamReader
                            (connection.getInputStream(), "UTF-8"));

                    boolean isFinished = false;
                    String fingerPrintId = null;

                    // The loop ends on the closing boundary line or when the stream ends.
                    while (!isFinished) {
                        final String line;
                        try {
                            line = responseReader.readLine();
                        } catch (final IOException e) {
                            e.printStackTrace();
                            // A read failure ends the task with false at once.
                            return false;
                        }
                        // A null line means the stream has ended. An empty line means nothing has
                        // arrived yet, so the loop waits 50 ms before reading again.
                        if (line != null && line.length() > 0) {
                            // A line ending in "--ioboundary--" is the closing boundary and stops
                            // the loop. Other boundary lines and the Content-Type header lines are
                            // skipped.
                            if (!line.endsWith("--ioboundary--")) {
                                if (!line.contains("--ioboundary") && !line.contains("Content-Type: application/json")) {
                                    int errorCode;
                                    try {
                                        final JSONObject result = new JSONObject(line);
                                        // errorCode falls back to -1 when the key is absent or the
                                        // line is not JSON, so plain status lines such as one
                                        // holding only enrollStatus count as progress.
                                        errorCode = result.optInt("errorCode", -1);
                                    } catch (final JSONException e) {
                                        e.printStackTrace();
                                        errorCode = -1;
                                    }

                                    // errorCode 0 marks the line that carries the new id, and that
                                    // line is not published. Any other value is forwarded as a
                                    // type-1 update, and only a positive value also sets hasError.
                                    if (errorCode == 0) {
                                        try {
                                            final JSONObject obj = new JSONObject(line);
                                            fingerPrintId = obj.optString("id");
                                        } catch (final JSONException e) {
                                            e.printStackTrace();
                                            fingerPrintId = null;
                                        }

                                    } else {
                                        if (errorCode > 0) {
                                            hasError = true;
                                        }

                                        publishProgress(new ProgressUpdate(1, line));
                                    }
                                }
                            } else {
                                // The id kept is the one from the last errorCode-0 line read
                                // before the stream ends.
                                isFinished = true;
                            }
                        } else if (line == null) {
                            isFinished = true;
                        } else {
                            try {
                                Thread.sleep(50);
                            } catch (final InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The reader and the connection are closed only after a normal end of the
                    // stream.
                    responseReader.close();
                    connection.disconnect();

                    // Only when an id arrived: it becomes the access item's code and the editor's
                    // "fingerprint" input, and the editor's save result is returned. Without an id
                    // the task returns false.
                    if (fingerPrintId != null) {
                        accessItem.code = fingerPrintId;
                        requestRegistry.setInputParam("fingerprint", fingerPrintId);
                        return requestRegistry.save();
                    }
                }
            }

        } catch (final IOException e) {
            e.printStackTrace();
            // Marks a failure while reading the response, so onPostExecute shows the generic error
            // HUD.
            responseCode = -1;
        }

        return false;
    }


    // progress update
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final void onProgressUpdate(ProgressUpdate[] params) {
        super.onProgressUpdate(params);

        // Only the first update of each batch is read; publishProgress here always sends exactly
        // one.
        final ProgressUpdate info = params[0];

        if (callback != null && info != null) {
            // Any type other than 1 (only 2 is sent) shows the dialog through its manager, if one
            // is set, and dismisses the spinner from onPreExecute.
            if (info.type != 1) {
                // show enroll dialog
                final FingerprintEnrollDialog fingerPrintDialog = (FingerprintEnrollDialog) callback;

                if (fingerPrintDialog.manager != null) {
                    fingerPrintDialog.show(fingerPrintDialog.manager, "fingerPrintEnrollDialog");
                }

                HudManager.dismissHud();

            } else {

                stepCount++;
                final String message = info.message;

                final FingerprintEnrollDialog fingerPrintDialog = (FingerprintEnrollDialog) callback;

                // From the second step on, the phone vibrates for 310 ms and the fingerprint image
                // scales to 1.1 and back over one reversed repeat.
                if (stepCount > 1) {
                    try {
                        final Activity activity = fingerPrintDialog.getActivity();
                        if (activity != null) {
                            final Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

                            // API 26 and newer need VibrationEffect; older versions use vibrate
                            // with a duration.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(android.os.VibrationEffect.createOneShot(310, android.os.VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                vibrator.vibrate(310);
                            }
                        }

                        final PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
                        final PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 1.1f);

                        final ObjectAnimator scaleAnimator = ObjectAnimator
                                .ofPropertyValuesHolder(fingerPrintDialog.fingerprintImage, scaleXValuesHolder, scaleYValuesHolder);

                        scaleAnimator.setDuration(310);
                        scaleAnimator.setInterpolator(new FastOutSlowInInterpolator());
                        scaleAnimator.setRepeatCount(1);
                        scaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
                        scaleAnimator.start();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    final JSONObject obj = new JSONObject(message);
                    Integer errorCode = null;
                    Integer enrollStatus = null;
                    String statusMessage = null;

                    // The dialog's state follows the step count, so after the third update it is
                    // 3.
                    fingerPrintDialog.state = stepCount;

                    // step count
                    fingerPrintDialog.stepCountView.setText(fingerPrintDialog.getString(R.string.common_step, String.valueOf(stepCount)));


                    // An enrollStatus line shows the matching step message. An errorCode line
                    // replaces the step label with the error text, shows the result message and
                    // calls startEnrollThread with null. A line with neither key sets a null
                    // status text.
                    if (obj.has("enrollStatus")) {
                        enrollStatus = obj.getInt("enrollStatus");
                        statusMessage = fingerPrintDialog.getStepMessage(enrollStatus);

                    } else if (obj.has("errorCode")) {
                        errorCode = obj.getInt("errorCode");

                        fingerPrintDialog.stepCountView.setText(R.string.common_error);
                        statusMessage = fingerPrintDialog.getResultMessage(errorCode);

                        fingerPrintDialog.startEnrollThread(null);
                    }

                    // status message
                    fingerPrintDialog.detailView.setText(statusMessage);

                } catch (final Exception e) {
                    // If the line is not JSON, the step counter has already been incremented but
                    // the dialog text stays unchanged.
                    e.printStackTrace();
                }
            }

        }
    }


    // post execute
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            // On success the dialog shows result message 0, and an Action of type 21 carrying the
            // dialog and the fingerprint is passed to startEnrollThread.
            if (result) {
                // success
                final FingerprintEnrollDialog fingerPrintDialog = (FingerprintEnrollDialog) callback;

                final String resultMessage = fingerPrintDialog.getResultMessage(0);
                fingerPrintDialog.detailView.setText(resultMessage);

                final Action enrollSuccessAction = new Action(21, fingerPrintDialog, fingerprint, false);
                fingerPrintDialog.startEnrollThread(enrollSuccessAction);

            } else if (!hasError) {
                // doorcom error
                final int statusCode = responseCode;
                final FingerprintEnrollDialog fingerPrintDialog = (FingerprintEnrollDialog) callback;

                // update the step count
                if (fingerPrintDialog.stepCountView != null) {
                    fingerPrintDialog.stepCountView.setText(R.string.common_error);
                }

                // update description
                if (fingerPrintDialog.detailView != null) {
                    final String statusMessage = fingerPrintDialog.getResultMessage(12);
                    fingerPrintDialog.detailView.setText(statusMessage);
                }

                if (fingerPrintDialog.listener != null) {
                    // 412 selects the max-codes message. Any other status except 200, such as 0
                    // without a connection or -1 after a read error, selects the generic error; a
                    // 200 reply without an id shows no HUD.
                    if (statusCode == HttpURLConnection.HTTP_PRECON_FAILED) {
                        // max codes reached
                        HudManager.showErrorHud(fingerPrintDialog.listener.fragment.getActivity(), FenbevikUtils.getAppString(R.string.admin_configure_doorcom_fingerprint_status_reached_maxcodes));

                    } else if (statusCode != HttpURLConnection.HTTP_OK) {
                        // generic error message
                        HudManager.showErrorHud(fingerPrintDialog.listener.fragment.getActivity(), FenbevikUtils.getAppString(R.string.admin_configure_doorcom_enroll_error_generic));
                    }
                }

                // Called with null in both failure cases, after the texts have been updated.
                fingerPrintDialog.startEnrollThread(null);
            }
        }

    }
}
