/*
 * Tests AndroidExt against a plain Activity whose content container holds an empty FrameLayout.
 * Creating an AndroidExt counts a launch: the first launch opens a download dialog and the sixth
 * opens a rate dialog. The add methods put image buttons into the content container or into a
 * given group, and return null when the gravity is 0 or the text is null. Dialogs are read through
 * takeDialog, which resets the record, and started intents through the activity shadow, so each
 * check sees only what its own step produced. The remaining tests cover the ad views, the tracker
 * log calls and the pixel conversions.
 */
package com.syleno.tools.general.android.development;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.menue.ad.MenueAdLayout;

import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-port-hdpi")
public class AndroidExtTest {
	/**
	 * Nonzero on purpose, because a gravity of 0 yields no button.
	 */
	private static final int GRAVITY = Gravity.TOP | Gravity.LEFT;
	private Activity activity;
	private ViewGroup content;

	@Before
	public void setUp() {
		// setup runs create, start and resume, so the window and its content container exist
		// before any button is added.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new FrameLayout(activity));
		// The window's content container, parent of the FrameLayout set above; buttons added
		// without a group are expected here.
		content = activity.findViewById(android.R.id.content);
	}

	private static AlertDialog takeDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// After the reset, the next call returns null unless a new dialog has opened; the launch
		// test relies on this.
		ShadowAlertDialog.reset();
		return dialog;
	}

	private Intent clickAndTakeIntent(Button button) {
		button.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Rate, download, share and more-apps intents may come wrapped in a chooser; the inner
		// intent is unwrapped, otherwise the intent is returned as it is.
		return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
	}

	private Intent yes(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launchesShowTheDownloadDialogFirstAndTheRateDialogSixth() {
		new AndroidExt(activity);
		AlertDialog download = takeDialog();
		assertEquals(AndroidExtConstants.DOWNLOAD_TITLE, shadowOf(download).getTitle().toString());
		assertEquals("market://details?id=" + AndroidExtConstants.PROMOTED_APP_PACKAGE, yes(download).getDataString());
		// Launches two to five show no dialog, so the launch count must carry across AndroidExt
		// instances within one test.
		for (int launch = 2; launch <= 5; launch++) {
			new AndroidExt(activity);
			assertNull(takeDialog());
		}
		new AndroidExt(activity);
		AlertDialog rate = takeDialog();
		assertEquals(AndroidExtConstants.RATE_TITLE, shadowOf(rate).getTitle().toString());
		assertEquals("market://details?id=" + activity.getPackageName(), yes(rate).getDataString());
		// The seventh launch shows nothing again.
		new AndroidExt(activity);
		assertNull(takeDialog());
	}

	@Test
	public void eachButtonShowsItsImageAndItsClickDoesItsJob() {
		AndroidExt ext = new AndroidExt(activity);
		// Discards the launch dialog so that the next takeDialog returns the feedback dialog.
		takeDialog();
		Button feedback = ext.addFeedBackBtn("Sneak", GRAVITY);
		assertSame(content, feedback.getParent());
		assertEquals(R.drawable.btn_info, shadowOf(feedback.getBackground()).getCreatedFromResId());
		feedback.performClick();
		AlertDialog ask = takeDialog();
		assertEquals("Feedback", shadowOf(ask).getTitle().toString());
		// Confirming feedback starts the chooser itself, so it is read directly here and not
		// unwrapped.
		Intent chooser = yes(ask);
		assertEquals("Send feedback with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Sneak feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(AndroidExtConstants.FEEDBACK_EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		Button help = ext.addHelpBtn("How to play", GRAVITY);
		assertEquals(R.drawable.btn_help, shadowOf(help.getBackground()).getCreatedFromResId());
		help.performClick();
		assertEquals("How to play", shadowOf(takeDialog()).getMessage().toString());

		Button rate = ext.addRateBtn(GRAVITY);
		assertEquals(R.drawable.logo_mgray, shadowOf(rate.getBackground()).getCreatedFromResId());
		assertEquals("market://details?id=" + activity.getPackageName(), clickAndTakeIntent(rate).getDataString());
		Button download = ext.addDownloadAppBtn(GRAVITY);
		assertEquals(R.drawable.logo_mgreen, shadowOf(download.getBackground()).getCreatedFromResId());
		assertEquals("market://details?id=" + AndroidExtConstants.PROMOTED_APP_PACKAGE, clickAndTakeIntent(download).getDataString());
		Button share = ext.addShareAppBtn(GRAVITY);
		assertEquals(R.drawable.logo_menue, shadowOf(share.getBackground()).getCreatedFromResId());
		String text = clickAndTakeIntent(share).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + " " + AndroidExtConstants.WEB_DETAILS + activity.getPackageName(), text);
		// This overload uses the given drawable in place of the default image.
		Button more = ext.addMoreAppsBtn(GRAVITY, R.drawable.btn_help);
		assertEquals(R.drawable.btn_help, shadowOf(more.getBackground()).getCreatedFromResId());
		assertEquals("market://search?q=pub:" + AndroidExtConstants.PUBLISHER, clickAndTakeIntent(more).getDataString());
	}

	@Test
	public void feedbackWithoutAMailAppShowsAToast() {
		// With activity checking on, starting an intent nothing can handle throws, as on a device
		// with no mail app; a toast is expected instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		AndroidExt ext = new AndroidExt(activity);
		takeDialog();
		ext.addFeedBackBtn("Sneak", GRAVITY).performClick();
		yes(takeDialog());
		assertEquals("No app here can send email.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noGravityOrNoTextGivesNoButton() {
		AndroidExt ext = new AndroidExt(activity);
		// The final check shows that none of the refused calls added a view.
		int children = content.getChildCount();
		assertNull(ext.addFeedBackBtn(null, GRAVITY));
		assertNull(ext.addFeedBackBtn("Sneak", 0, content));
		assertNull(ext.addHelpBtn(null, GRAVITY, R.drawable.btn_m));
		assertNull(ext.addHelpBtn("Help", 0));
		assertNull(ext.addRateBtn(0, R.drawable.btn_m, content));
		assertNull(ext.addDownloadAppBtn(0));
		assertNull(ext.addShareAppBtn(0, content));
		assertNull(ext.addMoreAppsBtn(0, R.drawable.btn_m));
		assertNull(ext.addMopubBtn(null, GRAVITY));
		assertNull(ext.addMenueAdLayoutBtn(0));
		assertEquals(children, content.getChildCount());
	}

	@Test
	public void groupOverloadsAddToTheGroupAndANullGroupToTheScreen() {
		AndroidExt ext = new AndroidExt(activity);
		FrameLayout group = new FrameLayout(activity);
		content.addView(group);
		assertSame(group, ext.addFeedBackBtn("Sneak", GRAVITY, R.drawable.btn_m, group).getParent());
		assertSame(group, ext.addHelpBtn("Help", GRAVITY, group).getParent());
		assertSame(group, ext.addRateBtn(GRAVITY, group).getParent());
		assertSame(group, ext.addDownloadAppBtn(GRAVITY, R.drawable.btn_m, group).getParent());
		assertSame(group, ext.addShareAppBtn(GRAVITY, group).getParent());
		Button more = ext.addMoreAppsBtn(GRAVITY, group);
		assertSame(group, more.getParent());
		assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) more.getLayoutParams()).gravity);
		assertSame(group, ext.addMenueAdLayoutBtn(Gravity.BOTTOM, group).getParent());
		// A null group falls back to the content container.
		assertSame(content, ext.addFeedBackBtn("Sneak", GRAVITY, null).getParent());
		assertSame(content, ext.addMoreAppsBtn(GRAVITY, R.drawable.btn_m, null).getParent());
	}

	@Test
	public void translateMovesOnlyTheLatestButtonOfItsKind() {
		AndroidExt ext = new AndroidExt(activity);
		// No feedback button exists yet, so this call only has to complete without throwing.
		ext.translateFeedBack(5, 5);
		Button first = ext.addFeedBackBtn("Sneak", GRAVITY);
		Button latest = ext.addFeedBackBtn("Sneak", GRAVITY);
		Button help = ext.addHelpBtn("Help", GRAVITY);
		ext.translateFeedBack(10, 20);
		// The earlier feedback button keeps its zero offset; only the latest one moves.
		assertEquals(0f, first.getTranslationX(), 0);
		assertEquals(10f, latest.getTranslationX(), 0);
		assertEquals(20f, latest.getTranslationY(), 0);
		assertEquals(0f, help.getTranslationY(), 0);
		// Placed in the order of the translate calls below, so button i is expected at offset i +
		// 1; for example, download at index 2 is moved by 3.
		View[] buttons = { help, ext.addRateBtn(GRAVITY), ext.addDownloadAppBtn(GRAVITY), ext.addShareAppBtn(GRAVITY), ext.addMoreAppsBtn(GRAVITY) };
		ext.translateHelp(1, 1);
		ext.translateRate(2, 2);
		ext.translateDownload(3, 3);
		ext.translateShare(4, 4);
		ext.translateMoreApps(5, 5);
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(i + 1f, buttons[i].getTranslationY(), 0);
		}
	}

	@Test
	public void theThankYouToastShowsOncePerProcess() {
		// The counter is static and process-wide, so it is reset in case another test has already
		// set it.
		AndroidExtConstants.s_stateShare = 0;
		AndroidExt ext = new AndroidExt(activity);
		ext.sayArigatoShare();
		ext.sayArigatoShare();
		// The second call shows nothing, so only one toast is counted.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(AndroidExtConstants.SHARE_REPLY, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adViewsAreAddedAndDestroyedAndTrackersCalled() {
		AndroidExt ext = new AndroidExt(activity);
		MoPubView mopub = ext.addMopubBtn("unit-7", Gravity.BOTTOM);
		assertSame(content, mopub.getParent());
		assertTrue(mopub.getText().toString().contains("unit-7"));
		ext.destroyMopubBtn();
		assertEquals("", mopub.getText().toString());
		MenueAdLayout bar = ext.addMenueAdLayoutBtn(Gravity.BOTTOM);
		assertSame(content, bar.getParent());
		ext.destroyMenueAdLayoutBtn();
		assertEquals("", bar.getText().toString());
		// Exactly one AdManager log entry is expected from the two ad views.
		assertEquals(1, ShadowLog.getLogsForTag("AdManager").size());
		ext.startFlurry(activity, "key-1");
		ext.endFlurry(activity);
		ext.startUmeng(activity);
		ext.endUmeng(activity);
		// Each start and each end call logs once, two entries per tracker.
		assertEquals(2, ShadowLog.getLogsForTag("FlurryAgent").size());
		assertEquals(2, ShadowLog.getLogsForTag("MobclickAgent").size());
	}

	@Test
	@Config(qualifiers = "w480dp-h854dp-port-hdpi")
	public void sizesConvertFromDpAndFromThe480x800Reference() {
		AndroidExt ext = new AndroidExt(activity);
		// At hdpi, 1.5 px per dp, 10 dp gives 15 and 11 dp gives 16.5, expected as 17. The 720 px
		// width over the 480 reference turns 100 into 150, and the 1281 px height over 800 turns
		// 100 into 160.
		assertEquals(15, ext.getDP(10));
		assertEquals(17, ext.getDP(11));
		assertEquals(150, ext.normalizeX(100));
		assertEquals(160, ext.normalizeY(100));
	}
}
