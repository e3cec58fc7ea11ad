// Stand-in for Google Maps' Marker (a plain renderer, no real map): a placed marker; its map draws it and its info window.
package com.google.android.gms.maps.model;

public final class Marker {
	/** What a marker asks of the map that drew it. */
	public interface Owner {
		void showInfoWindow(Marker m);

		void hideInfoWindow(Marker m);

		boolean isInfoWindowShown(Marker m);

		void remove(Marker m);
	}

	private final Owner owner;
	private final LatLng position;
	private final String title;
	private final String snippet;

	public Marker(MarkerOptions options, Owner owner) {
		this.owner = owner;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Shows this marker's info window, closing any other; does nothing once the marker is removed. */
	public void showInfoWindow() {
		owner.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		owner.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return owner.isInfoWindowShown(this);
	}

	public void remove() {
		owner.remove(this);
	}
}
