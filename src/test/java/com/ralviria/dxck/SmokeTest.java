package com.ralviria.dxck;

import com.ralviria.dxck.ui.activity.IndexActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class SmokeTest extends AppTestBase {
    @Test
    public void logsIn() {
        assertTrue(login("demo", "Demo1234") instanceof IndexActivity);
    }
}
