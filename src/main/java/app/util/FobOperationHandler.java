/*
 * Holds four unrelated jobs in one class, chosen by the constructor, and reuses the same five
 * Object fields for each. The queue job loads comma-joined entries from SharedPreferences and
 * serves them under a lock. The reveal job stores a CircularRevealInfo, treats Float.MAX_VALUE as
 * a fully open circle, and paints the reveal, an optional scrim and a centered icon. The fob job
 * reports connect, disconnect and timeout through FobDeviceHandler and BleFobController. The event
 * job builds a transport on each call and sends one event.
 */
package app.util;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import app.fenbevik.core.ConnectionListener;
import app.ui.UiRunnable;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.material.math.MathUtils;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import reveal.CircularRevealInfo;
import reveal.RevealableView;

/**
 * One class that serves four uses, depending on the constructor: a persisted string queue, a
 * circular reveal painter, a fob operation listener and a client event sender. Fields are cast per use, so only methods
 * that match the constructor may be called.
 */
public final class FobOperationHandler implements ConnectionListener {
    /**
     * Queue: the SharedPreferences. Reveal: the RevealableView. Fob: the BleFob. Event: the
     * backend name.
     */
    public Object host;
    /**
     * Queue: the preference key. Reveal: the same widget as a View. Fob: the DeviceBondCallback,
     * which may be null. Event: the transport name.
     */
    public Object topic;
    /**
     * Queue: the separator. Reveal: the scrim Paint. Fob: the BluetoothDevice. Event: the
     * Encoding.
     */
    public Object paint;
    /**
     * Queue: the ArrayDeque, which is also the lock object. Reveal: the current CircularRevealInfo
     * or null. Fob: the CompletionCallback. Event: the Transformer.
     */
    public Object queue;
    /**
     * Queue: the Executor for change notices. Reveal: the icon Drawable or null. Fob: the
     * FobDeviceHandler. Event: the TransportRuntime.
     */
    public Object executor;

    public FobOperationHandler(SharedPreferences sharedPreferences, Executor executor) {
        this.executor = executor;
        this.queue = new ArrayDeque();
        this.host = sharedPreferences;
        // Entries are stored under this key as one string joined by the separator set below.
        this.topic = "topic_operation_queue";
        this.paint = ",";
    }

    /**
     * Builds a queue handler and fills it from preferences under the deque's lock. The split uses
     * limit -1, so trailing separators give empty pieces, and those pieces are skipped: "a,,b,"
     * loads a, then b, in stored order. Nothing loads when the stored value is empty or has no
     * comma.
     */
    public static FobOperationHandler restoreQueue(SharedPreferences sharedPreferences, Executor executor) {
        FobOperationHandler fobOperationHandler = new FobOperationHandler(sharedPreferences, executor);
        synchronized (((ArrayDeque)fobOperationHandler.queue)) {
            ((ArrayDeque)fobOperationHandler.queue).clear();
            String string = ((SharedPreferences)fobOperationHandler.host).getString((String)fobOperationHandler.topic, "");
            if (!TextUtils.isEmpty((CharSequence)(Object)string) && string.contains((String)fobOperationHandler.paint)) {
                String[] stringArray;
                for (String string2 : stringArray = string.split((String)fobOperationHandler.paint, -1)) {
                    if (TextUtils.isEmpty((CharSequence)(Object)string2)) continue;
                    ((ArrayDeque)fobOperationHandler.queue).add(string2);
                }
            }
        }
        return fobOperationHandler;
    }

    /**
     * Draws the widget's own reveal first. A full-size scrim follows only when the paint color has
     * nonzero alpha, and the icon comes last.
     */
    public void draw2(Canvas canvas) {
        CircularRevealInfo revealPoint = (CircularRevealInfo)this.queue;
        boolean bl = revealPoint != null ? revealPoint.radius == Float.MAX_VALUE : true;
        Paint paint = (Paint)this.paint;
        RevealableView circularRevealWidget = (RevealableView)this.host;
        View view = (View)this.topic;
        circularRevealWidget.drawReveal(canvas);
        if (bl ? Color.alpha(paint.getColor()) != 0 : Color.alpha(paint.getColor()) != 0) {
            canvas.drawRect(0.0f, 0.0f, (float)view.getWidth(), (float)view.getHeight(), paint);
        }
        Drawable drawable = (Drawable)this.executor;
        // The icon is centered on the reveal center. With center (100, 80) and 40 by 20 bounds,
        // the canvas moves by (80, 70) and is moved back afterwards, so later drawing is not
        // shifted.
        if (drawable != null && (CircularRevealInfo)this.queue != null) {
            Rect rect = drawable.getBounds();
            float f = ((CircularRevealInfo)this.queue).centerX - (float)rect.width() / 2.0f;
            float f2 = ((CircularRevealInfo)this.queue).centerY - (float)rect.height() / 2.0f;
            canvas.translate(f, f2);
            ((Drawable)this.executor).draw(canvas);
            canvas.translate(-f, -f2);
        }
    }

    /**
     * Returns a copy, so callers never hold the stored instance. The Float.MAX_VALUE marker is
     * replaced by a real radius, the distance from the center to the farthest view corner: center
     * (0, 0) in a 300 by 400 view gives 500.
     */
    public CircularRevealInfo copyPosition() {
        CircularRevealInfo revealPoint = (CircularRevealInfo)this.queue;
        if (revealPoint == null) {
            return null;
        }
        CircularRevealInfo revealPoint2 = new CircularRevealInfo(revealPoint);
        if (revealPoint2.radius == Float.MAX_VALUE) {
            float f = revealPoint2.centerX;
            float f2 = revealPoint2.centerY;
            View view = (View)this.topic;
            revealPoint2.radius = MathUtils.distanceToFurthestCorner(f, f2, 0, 0, view.getWidth(), view.getHeight());
        }
        return revealPoint2;
    }

    /**
     * True only while the widget reports it is revealing and the circle is absent or marked fully
     * open.
     */
    public boolean isSettled() {
        boolean bl = ((RevealableView)this.host).isRevealing();
        boolean bl2 = false;
        if (bl) {
            CircularRevealInfo revealPoint = (CircularRevealInfo)this.queue;
            if (revealPoint != null ? revealPoint.radius == Float.MAX_VALUE : true) {
                bl2 = true;
            }
        }
        return bl2;
    }

    /**
     * Returns the head entry without removing it, or null when the queue is empty, under the same
     * lock as the other queue methods.
     */
    public String peekNext() {
        ArrayDeque arrayDeque = (ArrayDeque)this.queue;
        synchronized (arrayDeque) {
            return (String)((ArrayDeque)this.queue).peek();
        }
    }

    /**
     * Removes the first matching entry. Only if one was removed does it post UiRunnable kind 15 to
     * the executor, still inside the lock.
     */
    public boolean removeAndNotify(Object object) {
        ArrayDeque arrayDeque = (ArrayDeque)this.queue;
        synchronized (arrayDeque) {
            boolean bl = ((ArrayDeque)this.queue).remove(object);
            if (bl) {
                ((Executor)this.executor).execute(new UiRunnable(this, 15));
            }
            return bl;
        }
    }

    /**
     * Sends a client event through Firebase's transport runtime: to the backend of this handler,
     * under its transport name, with the handler's encoding and transformer and DEFAULT
     * priority. The null checks fail fast with the field names.
     */
    public void send(Object clientEvent) {
        // Throws NullPointerException naming the first missing field, checked in the order
        // backend, transport name, transformer, encoding, before any transport is built.
        String backendName = (String)this.host;
        if (backendName == null) {
            throw new NullPointerException("Null backendName");
        }
        String string = (String)this.topic;
        if (string == null) {
            throw new NullPointerException("Null transportName");
        }
        if ((Transformer)this.queue == null) {
            throw new NullPointerException("Null transformer");
        }
        Encoding encoding = (Encoding)this.paint;
        if (encoding == null) {
            throw new NullPointerException("Null encoding");
        }
        // A new factory and transport are obtained on every send.
        TransportFactory factory = ((TransportRuntime)this.executor).newFactory(backendName);
        Transport<Object> transport = factory.getTransport(string, Object.class, encoding, (Transformer<Object, byte[]>)this.queue);
        transport.send(Event.ofData(clientEvent));
    }

    /**
     * Setting the drawable or the color invalidates the view, so the next draw uses the new value.
     */
    public void setDrawable(Drawable drawable) {
        this.executor = drawable;
        ((View)this.topic).invalidate();
    }

    public void setColor2(int n) {
        ((Paint)this.paint).setColor(n);
        ((View)this.topic).invalidate();
    }

    /**
     * Null clears the circle. Otherwise the values are copied into the stored instance, or a new
     * copy is made, so the caller's object is not kept. A radius within 1e-4 of the
     * farthest-corner distance is stored as Float.MAX_VALUE: for center (0, 0) in a 300 by 400
     * view, a radius of 500 becomes the fully open marker.
     */
    public void setPosition(CircularRevealInfo revealPoint) {
        View view = (View)this.topic;
        if (revealPoint == null) {
            this.queue = null;
        } else {
            CircularRevealInfo revealPoint2 = (CircularRevealInfo)this.queue;
            if (revealPoint2 == null) {
                this.queue = new CircularRevealInfo(revealPoint);
            } else {
                float f = revealPoint.centerX;
                float f2 = revealPoint.centerY;
                float f3 = revealPoint.radius;
                revealPoint2.centerX = f;
                revealPoint2.centerY = f2;
                revealPoint2.radius = f3;
            }
            if (revealPoint.radius + 1.0E-4f >= MathUtils.distanceToFurthestCorner(revealPoint.centerX, revealPoint.centerY, 0, 0, view.getWidth(), view.getHeight())) {
                ((CircularRevealInfo)this.queue).radius = Float.MAX_VALUE;
            }
        }
        view.invalidate();
    }

    @Override
    public void onDisconnected() {
        // finish runs only for the first caller that finds the shared handler unlocked; later
        // disconnects do nothing.
        FobDeviceHandler fobDeviceHandler = (FobDeviceHandler)this.executor;
        if (!fobDeviceHandler.locked) {
            fobDeviceHandler.locked = true;
            fobDeviceHandler.manager.finish((CompletionCallback)this.queue);
        }
    }

    /**
     * Like onDisconnected, but every pairing connection is dropped even when the handler was
     * already locked.
     */
    @Override
    public void onTimeout() {
        FobDeviceHandler fobDeviceHandler = (FobDeviceHandler)this.executor;
        boolean bl = fobDeviceHandler.locked;
        BleFobController bleFobController = fobDeviceHandler.manager;
        if (!bl) {
            fobDeviceHandler.locked = true;
            bleFobController.finish((CompletionCallback)this.queue);
        }
        bleFobController.pairing.disconnectAll();
    }

    @Override
    public void onConnected() {
        // In the fob job, host holds the BleFob, topic the optional callback and paint the device.
        BleFobController.onFobUpdated((BleFob)this.host);
        BleFobController.onFobConnected(((FobDeviceHandler)this.executor).manager);
        DeviceBondCallback deviceBondCallback = (DeviceBondCallback)this.topic;
        if (deviceBondCallback != null) {
            deviceBondCallback.onDeviceBond((BluetoothDevice)this.paint, true, false);
        }
    }

    public FobOperationHandler(FobDeviceHandler fobDeviceHandler, BleFob bleFob, DeviceBondCallback deviceBondCallback, BluetoothDevice bluetoothDevice, CompletionCallback completionCallback) {
        this.executor = fobDeviceHandler;
        this.host = bleFob;
        this.topic = deviceBondCallback;
        this.paint = bluetoothDevice;
        this.queue = completionCallback;
    }

    public FobOperationHandler(RevealableView circularRevealWidget) {
        this.host = circularRevealWidget;
        this.topic = circularRevealWidget;
        ((View)this.topic).setWillNotDraw(false);
        new Path();
        new Paint(7);
        // Anti-aliased scrim paint that starts fully transparent, so no scrim is drawn until
        // setColor2 gives it alpha.
        this.paint = new Paint(1);
        ((Paint)this.paint).setColor(0);
    }

    public FobOperationHandler(String backendName, Encoding encoding, Transformer transformer, TransportRuntime runtime) {
        this.host = backendName;
        // The transport name is fixed; only the backend, encoding, transformer and runtime come
        // from the caller.
        this.topic = "FCM_CLIENT_EVENT_LOGGING";
        this.paint = encoding;
        this.queue = transformer;
        this.executor = runtime;
    }
}
