/*
 * Tests watching. A tap on the channel grid or the schedule list starts PlayLive with that item's
 * LiveID. Leaving either screen before it loads must not stop the app. PlayLive sends an unknown
 * device to Login, an account without a running package to buyPackage, and otherwise plays the
 * channel's link.
 */
package com.valdelia.doballtv;

import static com.valdelia.doballtv.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {

	@Test
	public void tappingAChannelPlaysItsLiveId() {
		MainActivity main = main("launcher-device");
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		waitForItems(grid, 3);
		// In the server's data, grid position 1 is channel 102.
		tap(grid, 1);
		assertEquals("102", started(main, PlayLive.class).getStringExtra("LiveID"));
	}

	@Test
	public void scheduleShowsEachMatchAndTappingOnePlaysItsChannel() {
		MainActivity main = main("launcher-device");
		List<Runnable> loading = holdLoading();
		shadowOf(main).clickMenuItem(R.id.menu_schedule);
		// The schedule fragment's views exist only after its transaction runs, so waitFor idles
		// until the list appears.
		waitFor(() -> main.findViewById(R.id.listView) != null);
		ListView list = (ListView) main.findViewById(R.id.listView);
		loadWhileShowing(loading.get(0), list);
		waitForItems(list, 2);
		// Row 1 is the second match, shown on channel 101.
		View row = row(list, 1);
		assertEquals("Chiang Rai United", text(row, R.id.home_name));
		assertEquals("Port FC", text(row, R.id.away_name));
		assertEquals("Thai FA Cup", text(row, R.id.league_name));
		assertEquals("Sun 20 Dec", text(row, R.id.matchday));
		assertEquals("19:30", text(row, R.id.match_time));
		tap(list, 1);
		assertEquals("101", started(main, PlayLive.class).getStringExtra("LiveID"));
	}

	@Test
	public void leavingTheChannelsOrTheScheduleBeforeTheyLoadLeavesTheAppRunning() {
		// Loading is held before MainActivity opens, so the first grid's load and the schedule's
		// both wait; both screens are replaced before any load runs, and running every held load
		// afterwards must not throw.
		List<Runnable> loading = holdLoading();
		MainActivity main = main("launcher-device");
		shadowOf(main).clickMenuItem(R.id.menu_schedule);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main).clickMenuItem(R.id.menu_sporttv);
		shadowOf(Looper.getMainLooper()).idle();
		loading.forEach(Runnable::run);
		// Only the grid that is showing last needs its three channels.
		waitForItems((GridView) main.findViewById(R.id.gridView1), 3);
	}

	@Test
	public void playLiveNeedsAnAccountAndARunningPackage() {
		device("unknown-phone");
		// unknown-phone has no account, so PlayLive starts Login.
		started(open(PlayLive.class, live("101")), Login.class);

		register("no-package-phone", "nopackage@example.com");
		Intent buy = started(open(PlayLive.class, live("101")), buyPackage.class);
		// A new account has 0 points and no package, so PlayLive starts buyPackage with those
		// points and the account's userid.
		assertEquals("0", buy.getStringExtra("mypoint"));
		assertEquals(chosen(main("no-package-phone"), R.id.menu_buypackage).getStringExtra("Userid"),
				buy.getStringExtra("Userid"));

		accountWithPackage("player-phone", "player@example.com", "GOAL-1001");
		PlayLive play = open(PlayLive.class, live("102"));
		VideoView video = (VideoView) play.findViewById(R.id.videoView);
		assertEquals("http://media-server.example/live/102/playlist.m3u8", shadowOf(video).getVideoPath());

		// An id with no channel in the data ends in a toast rather than a video.
		open(PlayLive.class, live("999"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(" ไม่สามารถเล่น Video นี้ได้"));
	}

	private static Intent live(String liveId) {
		return new Intent().putExtra("LiveID", liveId);
	}
}
