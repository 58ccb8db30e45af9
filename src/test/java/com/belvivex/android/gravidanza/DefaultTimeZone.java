package com.belvivex.android.gravidanza;

import java.util.TimeZone;

import org.junit.rules.ExternalResource;

/**
 * The JVM's default time zone for each test of a class, and the one it was put back after it:
 * {@code @Rule public final DefaultTimeZone zone = new DefaultTimeZone("UTC");}
 */
public class DefaultTimeZone extends ExternalResource {

	private final String id;
	private TimeZone saved;

	public DefaultTimeZone(String id) {
		this.id = id;
	}

	@Override
	protected void before() {
		// The earlier zone is kept and put back after each test, whether or not it passes.
		saved = TimeZone.getDefault();
		// An unknown id gives GMT.
		TimeZone.setDefault(TimeZone.getTimeZone(id));
	}

	@Override
	protected void after() {
		TimeZone.setDefault(saved);
	}
}
