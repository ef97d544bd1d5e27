/*
 * Holds an ArchiveFragment as owner to serve as ImageViewListener and ImageViewCallback; it
 * declares no methods itself.
 */
package app.ui;

import de.solnotia.intercomlib.view.ImageViewCallback;
import de.solnotia.intercomlib.view.ImageViewListener;

public final class ViewCallbackHolder implements ImageViewListener, ImageViewCallback {
    public final ArchiveFragment owner;

    public ViewCallbackHolder(ArchiveFragment owner) {
        this.owner = owner;
    }
}
