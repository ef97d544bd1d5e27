/*
 * Receives Play services task results for GeofenceManager and reads the manager's listeners and
 * callback when a result arrives, not when the request was made. On completion it forwards a
 * last-known location to the success listener or reports a failure; on success it invokes the
 * manager's current callback.
 */
package app.fenbevik.core;

import android.location.Location;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.callbacks.Callback;

public final class GeofenceCallback implements OnSuccessListener, OnCompleteListener
{
  public final int requestCode;
  public final GeofenceManager manager;

  public GeofenceCallback(GeofenceManager manager, int requestCode)
  {
    this.requestCode = requestCode;
    this.manager = manager;
  }

  @Override
  public void onComplete(Task task)
  {
    GeofenceManager geofenceManager = this.manager;

    try
    {
      // getResult throws when the task failed, which sends that exception to the failure listener
      // below. A null location, as when none is known, or a missing success listener reports a new
      // Exception that carries no message.
      Location location = (Location)task.getResult();

      if (geofenceManager.successListener != null && location != null)
      {
        geofenceManager.successListener.onSuccess(location);
      }
      else
      {
        OnFailureListener failureListener = geofenceManager.failureListener;

        if (failureListener != null)
          failureListener.onFailure(new Exception());
      }
    }
    catch (Exception e)
    {
      OnFailureListener failureListener = geofenceManager.failureListener;
      if (failureListener != null)
      {
        failureListener.onFailure(e);
      }
      e.printStackTrace();
    }
  }

  @Override
  public void onSuccess(Object result)
  {
    int requestCode = this.requestCode;
    Callback callback;

    switch (requestCode)
    {
      case 0:
        callback = manager.callback;

        if (callback != null)
          callback.invoke();

        break;
      default:
        callback = manager.callback;

        if (callback != null)
          callback.invoke();
    }
  }
}
