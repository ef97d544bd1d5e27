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

import app.core.FobOperationListener;
import app.installation.Consumer;
import app.model.IntercomRegistry;
import app.ui.DeviceManager;
import app.ui.UiRunnable;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import dispatch.BackendDestination;
import dispatch.DefaultEventDispatcher;
import dispatch.Destination;
import dispatch.EncodedPayload;
import dispatch.EventDispatcher;
import dispatch.LoggedEvent;

import encoding.EventEncoders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.Executor;

import metrics.ClientEvent;

import payload.EventPayload;
import payload.EventPriority;
import payload.PayloadEncoding;

import reveal.CircularRevealWidget;
import reveal.RevealPoint;
import reveal.math.RevealMath;

import scheduling.EventScheduler;
import scheduling.ScheduleTask;

/**
 * One class that serves three uses, depending on the constructor: a persisted string queue, a
 * circular reveal painter, and a fob operation listener. Fields are cast per use, so only methods
 * that match the constructor may be called.
 */
public final class FobOperationHandler implements FobOperationListener {
    public Object host;
    public Object topic;
    public Object paint;
    public Object queue;
    public Object executor;

    public FobOperationHandler(SharedPreferences sharedPreferences, Executor executor) {
        this.executor = executor;
        this.queue = new ArrayDeque();
        this.host = sharedPreferences;
        this.topic = "topic_operation_queue";
        this.paint = ",";
    }

    /**
     * Rebuilds the queue from preferences. The stored value is a comma-joined list, so "a,,b"
     * gives a and b.
     */
    public static FobOperationHandler restoreQueue(SharedPreferences sharedPreferences, Executor executor) {
        FobOperationHandler fobOperationHandler = new FobOperationHandler(sharedPreferences, executor);
        synchronized (((ArrayDeque)fobOperationHandler.queue)) {
            ((ArrayDeque)fobOperationHandler.queue).clear();
            String string = ((SharedPreferences)fobOperationHandler.host).getString((String)fobOperationHandler.topic, "");
            // A stored value with no comma is ignored entirely, so a single entry saved without a
            // separator is not restored.
            if (!TextUtils.isEmpty((CharSequence)(Object)string) && string.contains((String)fobOperationHandler.paint)) {
                String[] stringArray;
                // A limit of -1 keeps trailing empty parts, and the loop below drops every empty
                // part anyway.
                for (String string2 : stringArray = string.split((String)fobOperationHandler.paint, -1)) {
                    if (TextUtils.isEmpty((CharSequence)(Object)string2)) continue;
                    ((ArrayDeque)fobOperationHandler.queue).add(string2);
                }
            }
        }
        return fobOperationHandler;
    }

    public void draw2(Canvas canvas) {
        RevealPoint revealPoint = (RevealPoint)this.queue;
        // bl marks a missing or fully open reveal. Both branches below test the same condition, so
        // the scrim depends only on paint alpha.
        boolean bl = revealPoint != null ? revealPoint.radius == Float.MAX_VALUE : true;
        Paint paint = (Paint)this.paint;
        CircularRevealWidget circularRevealWidget = (CircularRevealWidget)this.host;
        View view = (View)this.topic;
        circularRevealWidget.drawReveal(canvas);
        if (bl ? Color.alpha(paint.getColor()) != 0 : Color.alpha(paint.getColor()) != 0) {
            canvas.drawRect(0.0f, 0.0f, (float)view.getWidth(), (float)view.getHeight(), paint);
        }
        Drawable drawable = (Drawable)this.executor;
        if (drawable != null && (RevealPoint)this.queue != null) {
            Rect rect = drawable.getBounds();
            // The icon is centred on the reveal point. With bounds of 40 by 40 at x 100, it is
            // drawn from x 80.
            float f = ((RevealPoint)this.queue).x - (float)rect.width() / 2.0f;
            float f2 = ((RevealPoint)this.queue).y - (float)rect.height() / 2.0f;
            canvas.translate(f, f2);
            ((Drawable)this.executor).draw(canvas);
            canvas.translate(-f, -f2);
        }
    }

    public RevealPoint copyPosition() {
        RevealPoint revealPoint = (RevealPoint)this.queue;
        if (revealPoint == null) {
            return null;
        }
        RevealPoint revealPoint2 = new RevealPoint(revealPoint);
        // Float.MAX_VALUE marks a full reveal. The copy gets the real radius that covers the view
        // from its centre.
        if (revealPoint2.radius == Float.MAX_VALUE) {
            float f = revealPoint2.x;
            float f2 = revealPoint2.y;
            View view = (View)this.topic;
            revealPoint2.radius = RevealMath.computeRadius(f, f2, view.getWidth(), view.getHeight());
        }
        return revealPoint2;
    }

    public boolean isSettled() {
        boolean bl = ((CircularRevealWidget)this.host).isRevealing();
        boolean bl2 = false;
        if (bl) {
            RevealPoint revealPoint = (RevealPoint)this.queue;
            // Settled means the widget is revealing and the reveal is either missing or full.
            if (revealPoint != null ? revealPoint.radius == Float.MAX_VALUE : true) {
                bl2 = true;
            }
        }
        return bl2;
    }

    public String peekNext() {
        ArrayDeque arrayDeque = (ArrayDeque)this.queue;
        synchronized (arrayDeque) {
            return (String)((ArrayDeque)this.queue).peek();
        }
    }

    /**
     * The executor is notified only when an item was actually removed.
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
     * Builds a logged event and hands it to the scheduler. The null checks fail fast with the
     * field names, before any clock is read.
     */
    public void send(EventPayload eventPayload) {
        Consumer consumer = new Consumer(23);
        Destination destination = (Destination)this.host;
        if (destination == null) {
            throw new NullPointerException("Null transportContext");
        }
        String string = (String)this.topic;
        if (string == null) {
            throw new NullPointerException("Null transportName");
        }
        if ((Consumer)this.queue == null) {
            throw new NullPointerException("Null transformer");
        }
        PayloadEncoding payloadEncoding = (PayloadEncoding)this.paint;
        if (payloadEncoding == null) {
            throw new NullPointerException("Null encoding");
        }
        DefaultEventDispatcher eventDispatcher = (DefaultEventDispatcher)this.executor;
        eventDispatcher.getClass();
        EventPriority eventPriority = EventPriority.DEFAULT;
        BackendDestination backendDestination = (BackendDestination)destination;
        String backendName = backendDestination.backendName;
        if (backendName == null) {
            throw new NullPointerException("Null backendName");
        }
        byte[] extras = backendDestination.extras;
        // The destination is rebuilt with DEFAULT priority, whatever priority the stored one
        // carries.
        BackendDestination target = new BackendDestination(backendName, extras, eventPriority);
        IntercomRegistry intercomRegistry = new IntercomRegistry();
        intercomRegistry.metadata = new HashMap();
        intercomRegistry.eventMillis = eventDispatcher.eventClock.getTime();
        intercomRegistry.uptimeMillis = eventDispatcher.uptimeClock.getTime();
        intercomRegistry.transportName = string;
        ClientEvent clientEvent = (ClientEvent)eventPayload.payload;
        clientEvent.getClass();
        DeviceManager encoder = EventEncoders.encoder;
        encoder.getClass();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // An IOException is swallowed, so a failed encoding sends whatever bytes were written,
        // possibly none.
        try {
            encoder.encodeObject(clientEvent, stream);
        }
        catch (IOException iOException) {
        }
        byte[] bytes = stream.toByteArray();
        intercomRegistry.encodedPayload = new EncodedPayload(payloadEncoding, bytes);
        // The event code is always null here.
        intercomRegistry.code = null;
        LoggedEvent loggedEvent = intercomRegistry.buildEvent();
        EventScheduler eventScheduler = (EventScheduler)eventDispatcher.scheduler;
        eventScheduler.getClass();
        ScheduleTask scheduleTask = new ScheduleTask(eventScheduler, target, consumer, loggedEvent);
        eventScheduler.executor.execute(scheduleTask);
    }

    public void setDrawable(Drawable drawable) {
        this.executor = drawable;
        ((View)this.topic).invalidate();
    }

    public void setColor2(int n) {
        ((Paint)this.paint).setColor(n);
        ((View)this.topic).invalidate();
    }

    public void setPosition(RevealPoint revealPoint) {
        View view = (View)this.topic;
        if (revealPoint == null) {
            this.queue = null;
        } else {
            RevealPoint revealPoint2 = (RevealPoint)this.queue;
            if (revealPoint2 == null) {
                // The first point is copied, and later ones update that copy in place, so the
                // caller's object is never kept.
                this.queue = new RevealPoint(revealPoint);
            } else {
                float f = revealPoint.x;
                float f2 = revealPoint.y;
                float f3 = revealPoint.radius;
                revealPoint2.x = f;
                revealPoint2.y = f2;
                revealPoint2.radius = f3;
            }
            // A radius within 1e-4 of the covering radius snaps to the full-reveal marker, so
            // rounding does not leave a thin gap.
            if (revealPoint.radius + 1.0E-4f >= RevealMath.computeRadius(revealPoint.x, revealPoint.y, view.getWidth(), view.getHeight())) {
                ((RevealPoint)this.queue).radius = Float.MAX_VALUE;
            }
        }
        view.invalidate();
    }

    @Override
    public void onDisconnected() {
        // The locked flag ensures finish runs once across disconnect, timeout and BondingCallback.
        FobDeviceHandler fobDeviceHandler = (FobDeviceHandler)this.executor;
        if (!fobDeviceHandler.locked) {
            fobDeviceHandler.locked = true;
            fobDeviceHandler.manager.finish((CompletionCallback)this.queue);
        }
    }

    @Override
    public void onTimeout() {
        FobDeviceHandler fobDeviceHandler = (FobDeviceHandler)this.executor;
        boolean bl = fobDeviceHandler.locked;
        BleFobController bleFobController = fobDeviceHandler.manager;
        if (!bl) {
            fobDeviceHandler.locked = true;
            bleFobController.finish((CompletionCallback)this.queue);
        }
        // A timeout always disconnects, even when finish has already run.
        bleFobController.pairing.disconnect();
    }

    @Override
    public void onConnected() {
        // The fob model is refreshed before the controller and callback are told of the
        // connection.
        BleFobController.onFobUpdated((BleFob)this.host);
        BleFobController.onFobConnected(((FobDeviceHandler)this.executor).manager);
        DeviceBondCallback deviceBondCallback = (DeviceBondCallback)this.topic;
        if (deviceBondCallback != null) {
            deviceBondCallback.onDeviceBond((BluetoothDevice)this.paint, true, false);
        }
    }

    /**
     * Fob listener use: executor holds the handler, queue the completion, paint the device.
     */
    public FobOperationHandler(FobDeviceHandler fobDeviceHandler, BleFob bleFob, DeviceBondCallback deviceBondCallback, BluetoothDevice bluetoothDevice, CompletionCallback completionCallback) {
        this.executor = fobDeviceHandler;
        this.host = bleFob;
        this.topic = deviceBondCallback;
        this.paint = bluetoothDevice;
        this.queue = completionCallback;
    }

    public FobOperationHandler(CircularRevealWidget circularRevealWidget) {
        this.host = circularRevealWidget;
        this.topic = circularRevealWidget;
        ((View)this.topic).setWillNotDraw(false);
        new Path();
        // The Path and the paint with flags 7 are created and dropped; only the anti-aliased scrim
        // paint is kept, starting transparent.
        new Paint(7);
        this.paint = new Paint(1);
        ((Paint)this.paint).setColor(0);
    }

    public FobOperationHandler(BackendDestination backendDestination, PayloadEncoding payloadEncoding, Consumer consumer, EventDispatcher eventDispatcher) {
        this.host = backendDestination;
        this.topic = "FCM_CLIENT_EVENT_LOGGING";
        this.paint = payloadEncoding;
        this.queue = consumer;
        this.executor = eventDispatcher;
    }
}
