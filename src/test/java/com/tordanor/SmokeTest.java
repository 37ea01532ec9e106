package com.tordanor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SmokeTest extends AppTestBase {
	@Test
	public void homeShowsModules() throws Exception {
		MainGroup group = launch(MainGroup.class, null);
		assertTrue(texts(group.getWindow().getDecorView()).contains("公告"));
	}
}
