package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Fabric crash reporting SDK: it keeps the kits it is given and sends nothing.
 */
public class Fabric {

	/** A reporting kit that Fabric.with sets up. */
	public static abstract class Kit {
	}

	private static Fabric singleton;
	private final List<Kit> kits;

	private Fabric(Kit[] kits) {
		this.kits = Arrays.asList(kits);
	}

	public static Fabric with(Context context, Kit... kits) {
		singleton = new Fabric(kits);
		return singleton;
	}

	public static boolean isInitialized() {
		return singleton != null && !singleton.kits.isEmpty();
	}
}
