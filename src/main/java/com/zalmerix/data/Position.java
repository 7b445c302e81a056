package com.zalmerix.data;

import java.io.Serializable;

/**
 * A place handed to the address look-up services: the address text in, and once found its
 * coordinates in latLan = {latitude, longitude}.
 */
public class Position implements Serializable {
	public final String address;
	public double[] latLan;

	/** Every caller passes "" as the first and the third text; nothing reads them. */
	public Position(String name, String address, String city) {
		this.address = address;
	}
}
