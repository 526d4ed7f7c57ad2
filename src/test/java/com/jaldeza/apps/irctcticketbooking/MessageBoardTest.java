/*
 * Runs MenuScreen against a local backend that is started before and stopped after each test and
 * serves the message board as JSON. The banner test uses the board the backend starts with.
 * boardDialog replaces it with a board whose banner is off and whose versionUpdate field decides
 * which dialog appears. The board is fetched on a background thread, so await polls with the main
 * looper running.
 */
package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

/** MenuScreen acts on the message board the backend stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	@After
	public void stopBackend() throws Exception {
		Backend.stop();
	}

	@Test
	public void bannerTapOpensItsPage() throws Exception {
		MenuScreen menu = Robolectric.buildActivity(MenuScreen.class).setup().get();
		View banner = menu.findViewById(R.id.bannerLay);
		await(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("Plan your journey: see today's offers", ((TextView) menu.findViewById(R.id.bannerTxt)).getText().toString());
		// The starting board brings only the banner, with no version dialog.
		assertNull(ShadowDialog.getLatestDialog());

		banner.performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(BrowserScreen.class.getName(), started.getComponent().getClassName());
		assertEquals("https://www.example.com/offers", started.getStringExtra("url"));
	}

	@Test
	public void newerVersionOffersUpdate() throws Exception {
		// versionUpdate is split on "|" into a version, a message and a forced flag; an update
		// that is not forced offers the do-not-show checkbox.
		Dialog d = boardDialog("2|Version 2 is out|false");
		assertNotNull(d.findViewById(R.id.cb_do_not_show));
		assertEquals("Version 2 is out", ((TextView) d.findViewById(R.id.updateDialogTextView)).getText().toString());
	}

	@Test
	public void forcedVersionDemandsUpdate() throws Exception {
		Dialog d = boardDialog("2|Please update|true");
		assertNotNull(d.findViewById(R.id.btn_update_app));
		// A forced update has no checkbox to skip it, only the update button.
		assertNull(d.findViewById(R.id.cb_do_not_show));
	}

	private static Dialog boardDialog(String versionUpdate) throws Exception {
		Backend.setBoard("{\"status\":\"ok\",\"payload\":{\"showBanner\":false,\"bannerTxt\":\"\",\"bannerAction\":\"\","
				+ "\"dynamicText\":\"\",\"versionUpdate\":\"" + versionUpdate + "\"}}");
		Robolectric.buildActivity(MenuScreen.class).setup();
		await(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The screens' requests run on real AsyncTask threads: wait, running the main looper meanwhile. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// The loop runs at most 300 rounds of 50 ms, about fifteen seconds, and the final assert
		// fails if the condition never held.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
