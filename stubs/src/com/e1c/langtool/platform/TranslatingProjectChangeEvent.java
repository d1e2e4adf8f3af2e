package com.e1c.langtool.platform;

/**
 * Stand-in for the IDE's translating-project change: a project's {@code langtool.properties}
 * appeared (REGISTERED), changed (CHANGED) or went (DEREGISTERED).
 */
public final class TranslatingProjectChangeEvent {

	public enum EventType {
		REGISTERED, CHANGED, DEREGISTERED
	}

	private final EventType type;
	private final ITranslatingProject project;

	public TranslatingProjectChangeEvent(EventType type, ITranslatingProject project) {
		this.type = type;
		this.project = project;
	}

	public EventType getType() {
		return type;
	}

	public ITranslatingProject getProject() {
		return project;
	}
}
