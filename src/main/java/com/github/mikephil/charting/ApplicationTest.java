/*
 * Minimal instrumentation test that only constructs ApplicationTestCase for the base Application
 * class.
 */
package com.github.mikephil.charting;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
