/*
 * Callback the adapter fires so its owner redraws the grid.
 */
package br.com.jalsavex.photo.text.gallery;

public interface IFAdapterInvalidate {

	void invalidate();
	
}
