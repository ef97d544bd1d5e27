/*
 * Receives the ImageItem the user picked.
 */
package app.admin;

public interface ImageSelectListener {
	void onImageSelected(ImageItem item);
}
