package com.e1c.langtool.settings;

/**
 * Stand-in for the IDE's feature settings: the kind of a text, interface or model.
 */
public final class FeatureSettings {

	public static final FeatureSettings INTERFACE = new FeatureSettings(false);
	public static final FeatureSettings MODEL = new FeatureSettings(true);

	private final boolean model;

	private FeatureSettings(boolean model) {
		this.model = model;
	}

	public boolean isInterface() {
		return !model;
	}

	public boolean isModel() {
		return model;
	}
}
