package org.syrora.neuroslice;

public interface IndexedImageListener {
	/**
	 * Called when the image is tapped, with the number of the region under the finger, or -1
	 * where there is none.
	 */
	public void indexedImageEvent(int regionNumber);
}
