/*
 * Process-wide helper over the Play services location APIs. One shared instance, created with a
 * 100-metre radius, registers an enter geofence around a device's coordinates, removes geofences
 * by request id, and fetches the last known location. Each request first stores its listeners or
 * callback in fields that GeofenceCallback reads when the result arrives, so a newer request
 * replaces the handler of an older one still in flight. The context field must be set before any
 * request, since getInstance never sets it and each request method checks fine-location permission
 * against it; without that permission, add and remove do nothing.
 */
package app.fenbevik.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import de.solnotia.intercomlib.services.GeofenceReceiver;

import java.util.ArrayList;

import app.callbacks.Callback;

public final class GeofenceManager
{
  public Callback callback;
  public Geofence geofence;
  public String requestId;
  public float radius;
  public Context context;
  public OnSuccessListener successListener;
  public OnFailureListener failureListener;
  public static GeofenceManager instance;

  public final void requestLocation(OnSuccessListener successListener, OnFailureListener failureListener)
  {
    this.successListener = successListener;
    this.failureListener = failureListener;
    if (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
    {
      FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this.context);
      Task location = fusedLocationProviderClient.getLastLocation();
      location.addOnCompleteListener(new GeofenceCallback(this, 2));
    }
    else
    {
      OnFailureListener failureListener2 = this.failureListener;
      if (failureListener2 != null)
      {
        // Missing permission is reported with a null exception, whereas GeofenceCallback always
        // passes one.
        failureListener2.onFailure(null);
      }

    }
  }

  public static GeofenceManager getInstance()
  {
    if (instance == null)
    {
      GeofenceManager geofenceManager = new GeofenceManager();
      // Metres, as setCircularRegion expects; addGeofence reads the value each time it builds a
      // fence.
      geofenceManager.radius = 100.0F;
      instance = geofenceManager;
    }
    return instance;
  }

  public final void addGeofence(String deviceId, double latitude, double longitude)
  {
    float radius = this.radius;
    // The request id is the fixed prefix plus deviceId, so removeGeofence must be given this full
    // string, not the bare device id.
    Geofence geofence = (new Geofence.Builder()).setRequestId("de.solnotia.intercomlib.device_geofence_" + deviceId)
        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
        .setCircularRegion(latitude, longitude, radius)
        .setExpirationDuration(-1L)
        .build();
    Callback callback = new Callback(17);
    // Stored before the permission check, so the manager keeps this fence and a fresh Callback
    // even when registration is skipped.
    this.geofence = geofence;
    this.callback = callback;
    if (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
    {
      try
      {
        // Mutable so the location service can add the triggering event to the intent.
        // FLAG_UPDATE_CURRENT with request code 0 and the same action means every registration
        // reuses one broadcast PendingIntent.
        int flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        Intent receiverIntent = new Intent(this.context, GeofenceReceiver.class);
        receiverIntent.setAction("de.solnotia.intercomlib.services.GeofenceReceiver.ACTION_RECEIVE_GEOFENCE");

        PendingIntent intent = PendingIntent.getBroadcast(this.context, 0, receiverIntent, flag);
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(this.context);
        ArrayList geofences = new ArrayList();
        geofences.add(this.geofence);
        GeofencingRequest.Builder geofencingRequestBuilder = new GeofencingRequest.Builder();
        GeofencingRequest.Builder builder = geofencingRequestBuilder;
        builder.setInitialTrigger(1);
        builder = builder.addGeofences(geofences);
        GeofencingRequest geofencingRequest = builder.build();
        geofencingClient.addGeofences(geofencingRequest, intent).addOnSuccessListener(new GeofenceCallback(this, 0)).addOnFailureListener(new Callback(16));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

    }
  }

  public final void removeGeofence(String requestId, Callback callback)
  {
    this.requestId = requestId;
    this.callback = callback;
    if (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
    {
      ArrayList<String> requestIds = new ArrayList<>();
      // One id per call; when the removal succeeds, the callback passed in here is the one
      // invoked.
      requestIds.add(this.requestId);
      try
      {
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(this.context);
        geofencingClient.removeGeofences(requestIds).addOnSuccessListener(new GeofenceCallback(this, 1)).addOnFailureListener(new Callback(16));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

    }
  }
}
