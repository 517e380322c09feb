/*
 * Drives a PullToRefreshListView with synthetic drag gestures inside a Robolectric activity and
 * records which refresh callback fires. setUp gives the inner list three items and installs a
 * listener that appends "down" or "up" to the shared events list. It then lays the view out. Each
 * test sets a PullMode, calls pull, and checks events and getScrollY. A negative scroll means the
 * header stays shown and a positive one means the footer does.
 */
package com.syvero.toon.view.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

	private PullToRefreshListView listView;
	/**
	 * This list is shared with RecordingListener. JUnit makes a new test instance for each test,
	 * so it starts empty every time.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new PullToRefreshListView(activity);
		listView.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, Arrays.asList("一", "二", "三")));
		listView.setOnRefreshListener(new RecordingListener(events));
		activity.setContentView(listView);
		// Running the pending main-looper work lets layout happen, so getHeight returns the real
		// size that the pull distances are based on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownRefreshesUntilOnRefreshComplete() {
		listView.setMode(PullMode.PULL_FROM_START);
		// The pull runs from 10 px below the top to 10 px above the bottom, nearly the whole
		// height, which makes it a long pull down.
		pull(10, listView.getHeight() - 10);
		assertEquals(Arrays.asList("down"), events);
		assertTrue("header stays shown while refreshing", listView.getScrollY() < 0);

		pull(10, listView.getHeight() - 10);
		assertEquals("no second refresh while one runs", 1, events.size());

		listView.onRefreshComplete();
		assertEquals(0, listView.getScrollY());
		pull(10, listView.getHeight() - 10);
		assertEquals(Arrays.asList("down", "down"), events);
	}

	@Test
	public void pullUpLoadsMoreOnlyWhenTheModeAllowsIt() {
		listView.setMode(PullMode.PULL_FROM_START);
		pull(listView.getHeight() - 10, 10);
		assertTrue(events.isEmpty());

		listView.setMode(PullMode.PULL_FROM_END);
		pull(10, listView.getHeight() - 10);
		assertTrue(events.isEmpty());
		pull(listView.getHeight() - 10, 10);
		assertEquals(Arrays.asList("up"), events);
		assertTrue("footer stays shown while loading", listView.getScrollY() > 0);

		listView.onRefreshComplete();
		assertEquals(0, listView.getScrollY());
	}

	@Test
	public void shortPullsAndDisabledModeDoNotRefresh() {
		listView.setMode(PullMode.BOTH);
		// This pull covers only 30 px and is expected to be too short to trigger anything.
		pull(10, 40);
		assertTrue(events.isEmpty());
		assertEquals("a short pull springs back", 0, listView.getScrollY());

		listView.setMode(PullMode.DISABLED);
		pull(10, listView.getHeight() - 10);
		pull(listView.getHeight() - 10, 10);
		assertTrue(events.isEmpty());
		assertEquals(0, listView.getScrollY());
	}

	/**
	 * Sends one DOWN, ten MOVE steps and an UP, all sharing downTime, with event times 10 ms
	 * apart. For example, fromY 10 and toY 90 give moves at 18, 26, …, 90, so the last MOVE
	 * already reaches toY.
	 */
	private void pull(float fromY, float toY) {
		long downTime = SystemClock.uptimeMillis();
		float x = listView.getWidth() / 2f;
		listView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			listView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The UP comes at +110 ms, 10 ms after the last MOVE at +100.
		listView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 110, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/**
	 * The class is static, so it holds no reference to the test and only writes into the list it
	 * is given.
	 */
	static class RecordingListener implements PullToRefreshBase.OnRefreshListener {
		final List<String> events;

		RecordingListener(List<String> events) {
			this.events = events;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<?> refreshView) {
			events.add("down");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<?> refreshView) {
			events.add("up");
		}
	}
}
