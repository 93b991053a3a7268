/*
 * Checks the main screen's list of works, its links to the store, the reader and the settings, and
 * two static helpers of MainActivity, all under Robolectric. Each test gets a freshly set-up main
 * activity from the fields. Helpers turn list rows into "name/author" strings, find an entry by
 * name, and open the reader from a started intent to capture the HTML it loads. Settings are
 * changed through the preference objects before a work is clicked, so the reader built afterwards
 * sees them.
 */
package com.jaltevel.shortlitfree;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * JUnit makes a new instance for each test, so every test starts with a newly set-up activity
	 * and its own queue of started activities.
	 */
	private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
	private final LinearLayout works = main.findViewById(R.id.works);

	/**
	 * The path is relative to the working directory, so tests must run from the module folder; the
	 * expected texts come straight from the raw resource files.
	 */
	private static String raw(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("src/main/res/raw", name)), UTF_8);
	}

	/** A title, "name/author" for an entry, "line" for a divider. */
	private static String shown(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		// Only the first two children count, with the name before the author.
		if (v instanceof LinearLayout) return shown(((LinearLayout) v).getChildAt(0)) + "/" + shown(((LinearLayout) v).getChildAt(1));
		return "line";
	}

	/**
	 * The added slash keeps a title that merely begins with the name from matching, and the first
	 * matching row wins.
	 */
	private View entry(String name) {
		for (int i = 0; i < works.getChildCount(); i++)
			if (shown(works.getChildAt(i)).startsWith(name + "/")) return works.getChildAt(i);
		throw new AssertionError(name);
	}

	private ShadowWebView.LoadDataWithBaseURL read(Intent intent) {
		WebViewActivity reader = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The title is checked right after setup, before the loaded page can replace it.
		assertEquals("Загрузка...", reader.getTitle());
		// Only the last load is returned; any earlier loads are ignored.
		return shadowOf((WebView) reader.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
	}

	@Test
	public void mainScreenListsWorksUnderTheirGrades() throws Exception {
		List<String> expected = new ArrayList<>();
		for (String stage : new String[] {"9", "10", "11"}) {
			expected.add(stage + " КЛАСС");
			for (String line : raw("db_lite").split("\n")) {
				String[] f = line.split("\\|");
				// Field 3 is the grade, field 1 the name and field 0 the author; a row "A|B|x|10"
				// adds "line" and then "B/A" under the 10 heading, in file order.
				if (f[3].equals(stage)) { expected.add("line"); expected.add(f[1] + "/" + f[0]); }
			}
		}
		List<String> actual = new ArrayList<>();
		// Starts at 1 because child 0 is the full-version entry, which is checked on its own.
		for (int i = 1; i < works.getChildCount(); i++) actual.add(shown(works.getChildAt(i)));
		assertTrue(shown(works.getChildAt(0)).startsWith("Скачать полную версию/"));
		assertEquals(expected, actual);
	}

	@Test
	public void fullVersionEntryOpensTheStore() {
		works.getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.jaltevel.shortlitplus", intent.getDataString());
	}

	@Test
	public void tappingAWorkShowsItsText() throws Exception {
		entry("Гроза").performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("102", intent.getStringExtra("res"));
		ShadowWebView.LoadDataWithBaseURL page = read(intent);
		assertEquals("file:///android_asset/", page.baseUrl);
		assertTrue(page.data.startsWith("<html><body><style>"));
		// The work's text must follow the style block unchanged, exactly as raw file r102, which
		// matches the "res" extra.
		assertTrue(page.data.endsWith("</style>" + raw("r102") + "</body></html>"));
		assertTrue(page.data.contains("font-size: 100%"));
		// With default settings, no night colours appear.
		assertFalse(page.data.contains("black"));
	}

	private SettingsActivity openSettings() {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		MenuItem item = menu.getItem(0);
		assertEquals("Настройки", item.getTitle());
		assertEquals(SettingsActivity.class.getName(), item.getIntent().getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, item.getIntent()).setup().get();
	}

	@Test
	public void menuOpensSettings() {
		PreferenceScreen screen = openSettings().getPreferenceScreen();
		assertEquals(3, screen.getPreferenceCount());
		assertEquals("night_mode", screen.getPreference(0).getKey());
		assertEquals("font_size", screen.getPreference(1).getKey());
		assertEquals("is_magn", screen.getPreference(2).getKey());
	}

	@Test
	public void settingsChangeThePage() {
		SettingsActivity settings = openSettings();
		((CheckBoxPreference) settings.findPreference("night_mode")).setChecked(true);
		((ListPreference) settings.findPreference("font_size")).setValue("150");
		entry("Гроза").performClick();
		String page = read(shadowOf(main).getNextStartedActivity()).data;
		assertTrue(page.contains("background: black !important; color: white !important"));
		assertTrue(page.contains("font-size: 150%"));
	}

	@Test
	public void lookupAndLineRules() throws Exception {
		MainActivity.Works list = new MainActivity.Works(32);
		// Entries 5 and 7 share key 500, and every other key is 1000 plus the index, so no entry
		// has key 42.
		for (int i = 0; i < 32; i++) list.writeWork("a", "n" + i, 9, i == 5 || i == 7 ? 500 : 1000 + i, i);
		// With a duplicate key, the later entry, n7, is returned.
		assertEquals("n7", list.getWork(500).name);
		// A key with no entry falls back to the first entry, n0.
		assertEquals("n0", list.getWork(42).name);

		InputStream in = new ByteArrayInputStream("Пушкин|1\r\nx".getBytes(UTF_8));
		// Lines end only at \n, so a \r before it stays in the result.
		assertEquals("Пушкин|1\r", MainActivity.readLine(in));
		assertEquals("x", MainActivity.readLine(in));
		// Once the stream is exhausted, the result is an empty string, not null.
		assertEquals("", MainActivity.readLine(in));
	}
}
