/*
 * Callback that receives a DeviceModule with untyped page and content lists and a title.
 */
package app.enroll;

import java.util.List;

import app.device2.DeviceModule;

public interface FinishListener {
    void onFinished(DeviceModule module, List pages, List content, String title);
}
