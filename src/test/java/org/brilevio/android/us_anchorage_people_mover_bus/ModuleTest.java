/*
 * Robolectric tests that load the module's resources through a Robolectric application context and
 * check that they agree with one another: the app label, the generated R ids, the agency settings,
 * the parallel Twitter and YouTube arrays, and the bundled raw schedule files. The context and
 * resources fields feed every test and both helpers. assertParallel compares array lengths, and
 * rawLines reads a raw file as lines of text. The tests need no call order.
 */
package org.brilevio.android.us_anchorage_people_mover_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

	/**
	 * Robolectric builds this application for the test, so resources resolve from the module's
	 * merged resource set without a device.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources resources = context.getResources();

	@Test
	public void appStartsWithModuleLabel() {
		// The package manager reads the label from the manifest, so this passes only while the
		// manifest label yields the same text as app_name.
		assertEquals(context.getString(R.string.app_name), context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
		assertEquals("Anchorage People Mover Bus", context.getString(R.string.app_name));
	}

	@Test
	public void everyRFieldResolvesToItsTypeAndName() throws IllegalAccessException {
		// Each nested class of R is one resource type. Every static field in it is read as an id,
		// which must map back to that type's simple name and the field's own name.
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getDeclaredFields()) {
				int id = field.getInt(null);
				assertEquals(field.getName(), type.getSimpleName(), resources.getResourceTypeName(id));
				assertEquals(field.getName(), resources.getResourceEntryName(id));
			}
		}
	}

	@Test
	public void agencySettingsReadBack() {
		assertEquals("org.brilevio.android.us_anchorage_people_mover_bus.gtfs", resources.getString(R.string.gtfs_rts_authority));
		assertEquals(resources.getString(R.string.gtfs_rts_authority), resources.getString(R.string.gtfs_status_for_poi_authority));
		assertEquals("America/Anchorage", resources.getString(R.string.gtfs_rts_timezone));
		assertEquals(3, resources.getInteger(R.integer.gtfs_rts_agency_type));
		assertTrue(resources.getBoolean(R.bool.current_gtfs_rts_schedule_available));
		// This check is strict, so a schedule whose first and last departures are equal would
		// fail.
		assertTrue(resources.getInteger(R.integer.current_gtfs_rts_first_departure_in_sec) < resources.getInteger(R.integer.current_gtfs_rts_last_departure_in_sec));
	}

	@Test
	public void twitterArraysAreParallel() {
		String[] screenNames = resources.getStringArray(R.array.twitter_screen_names);
		// Each companion array must match the number of screen names, so index i describes the
		// same account everywhere. Adding an account means adding an entry to all six arrays.
		assertParallel(screenNames.length, R.array.twitter_screen_names_colors, R.array.twitter_screen_names_lang, R.array.twitter_screen_names_target, R.array.twitter_screen_names_severity, R.array.twitter_screen_names_noteworthy);
		assertEquals("PeopleMoverAK", screenNames[0]);
		assertEquals(resources.getString(R.string.gtfs_rts_color), resources.getStringArray(R.array.twitter_screen_names_colors)[0]);
		assertEquals(resources.getString(R.string.gtfs_rts_authority), resources.getStringArray(R.array.twitter_screen_names_target)[0]);
	}

	@Test
	public void youtubeArraysAreParallel() {
		String[] channels = resources.getStringArray(R.array.youtube_channels_id);
		assertParallel(channels.length, R.array.youtube_channels_username, R.array.youtube_channels_uploads_playlist_id, R.array.youtube_channels_author_name, R.array.youtube_channels_author_url, R.array.youtube_channels_author_icon, R.array.youtube_channels_colors, R.array.youtube_channels_lang, R.array.youtube_channels_target, R.array.youtube_channels_severity, R.array.youtube_channels_noteworthy);
		assertEquals("UCanchoragePeopleMover", channels[0]);
		assertEquals(resources.getString(R.string.gtfs_rts_short_name), resources.getStringArray(R.array.youtube_channels_author_name)[0]);
		assertEquals(resources.getString(R.string.gtfs_rts_authority), resources.getStringArray(R.array.youtube_channels_target)[0]);
	}

	@Test
	public void stopScheduleDepartsOnTripServingStop() throws IOException {
		assertEquals(2, rawLines(R.raw.current_gtfs_rts_routes).size());
		List<String> stops = rawLines(R.raw.current_gtfs_rts_stops);
		assertTrue(stops.stream().anyMatch(line -> line.startsWith("1071,'Stop 1071',")));
		// Field 1 of the first schedule line is matched against trip-stop lines and field 2 is
		// read as seconds. For example, fields 42 and 25200 would need a line starting "42,1071,"
		// and 25200 within the first and last departures.
		String[] departure = rawLines(R.raw.current_gtfs_schedule_stop_1071).get(0).split(",");
		assertTrue(rawLines(R.raw.current_gtfs_rts_trip_stops).stream().anyMatch(line -> line.startsWith(departure[1] + ",1071,")));
		int time = Integer.parseInt(departure[2]);
		assertTrue(resources.getInteger(R.integer.current_gtfs_rts_first_departure_in_sec) <= time);
		assertTrue(time <= resources.getInteger(R.integer.current_gtfs_rts_last_departure_in_sec));
	}

	private void assertParallel(int length, int... arrayIds) {
		for (int arrayId : arrayIds) {
			// The entry name is the failure message, which names the array whose length is wrong.
			assertEquals(resources.getResourceEntryName(arrayId), length, resources.obtainTypedArray(arrayId).length());
		}
	}

	private List<String> rawLines(int rawId) throws IOException {
		// Try-with-resources closes the reader and the raw stream even if reading fails. Lines
		// come back without terminators, so an empty file gives an empty list.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(resources.openRawResource(rawId), StandardCharsets.UTF_8))) {
			return reader.lines().collect(Collectors.toList());
		}
	}
}
