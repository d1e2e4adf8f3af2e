package com.e1c.langtool.collector;

/**
 * Stand-in for the IDE's collecting parameters: which kinds of texts to collect. The stand-in has
 * no cache, child objects or sub-resources, so those settings change nothing.
 */
public final class CollectingParameters {
	private final boolean collectInterface;
	private final boolean collectModel;

	private CollectingParameters(boolean collectInterface, boolean collectModel) {
		this.collectInterface = collectInterface;
		this.collectModel = collectModel;
	}

	public static Builder builder() {
		return new Builder();
	}

	public boolean isCollectInterface() {
		return collectInterface;
	}

	public boolean isCollectModel() {
		return collectModel;
	}

	public static final class Builder {
		private boolean collectInterface;
		private boolean collectModel;

		public Builder enableCache() {
			return this;
		}

		public Builder collectChildObjects() {
			return this;
		}

		public Builder collectSubResources() {
			return this;
		}

		public Builder collectInterface() {
			collectInterface = true;
			return this;
		}

		public Builder collectModel() {
			collectModel = true;
			return this;
		}

		public CollectingParameters build() {
			return new CollectingParameters(collectInterface, collectModel);
		}
	}
}
