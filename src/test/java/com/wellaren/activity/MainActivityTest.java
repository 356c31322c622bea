package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.wellaren.App;
import com.wellaren.web.WebFragment;
import com.saban.power.rangers.bakar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void listsModulesAndOpensTheTappedOne() {
		MainActivity activity = App.open("Website");
		ListView modules = (ListView) activity.findViewById(R.id.modules);
		assertEquals(3, modules.getCount());
		assertEquals("About", modules.getItemAtPosition(1).toString());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WebFragment);
		WebView web = (WebView) activity.findViewById(R.id.web);
		assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
	}
}
