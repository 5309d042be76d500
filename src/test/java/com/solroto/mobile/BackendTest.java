/*
 * Each test gets a new AppBackend on port 443, created before it runs and closed after, so no
 * instance outlives its test.
 */
package com.solroto.mobile;

import backend.AppBackend;

import org.junit.After;
import org.junit.Before;

/** Runs the backend stand-in on this machine for each test that calls the backend. */
public abstract class BackendTest extends AppTest {
    AppBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new AppBackend(443);
    }

    @After
    public void stopBackend() {
        backend.close();
    }
}
