package org.syrora.neuroslice;

public interface IndexedImageListener {
	/**
	 * Called when an image event occurs, with the event kind as an int.
	 */
	public void indexedImageEvent(int imageEventType);
}
