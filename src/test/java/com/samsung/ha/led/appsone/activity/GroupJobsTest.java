/*
 * Robolectric tests that drive the group screens through their views and then read back what the
 * app stored. Each test starts the host, empties the background image folder, writes the default
 * settings and seeds three lightings; Desk and Lamp each get a bulb. Tests then add groups through
 * Home.group and tap lists, dialogs and popups, checking the stored group slots, where 100 marks
 * an empty slot or group entry. Camera, gallery and crop apps are played by answering the single
 * pending outside request with Host.answer.
 */
package com.samsung.ha.led.appsone.activity;

import static com.samsung.ha.led.Home.group;
import static com.samsung.ha.led.Home.lighting;
import static com.samsung.ha.led.Screens.click;
import static com.samsung.ha.led.Screens.on;
import static com.samsung.ha.led.Screens.popup;
import static com.samsung.ha.led.Screens.store;
import static com.samsung.ha.led.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.ha.led.Host;
import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.dto.DTOBulb;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.samsung.activity.ActivityOptionGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import SYVOLIO.HImageButton;
import SYVOLIO.HManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Groups: create one, edit its name and lightings, delete it when left without lightings, add, choose
 * and delete background images, and list and delete groups in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
	/**
	 * Settings access shared by the seeds and the checks, created in setUp after Host.start.
	 */
	private AccessSharedPreference mPm;
	/**
	 * Lighting ids returned by Home.lighting: Desk has bulb slot 0, Lamp has slot 1 and Hall has
	 * none.
	 */
	private int mDesk;
	private int mLamp;
	private int mHall;

	@Before
	public void setUp() {
		Host.start(RuntimeEnvironment.getApplication());
		freshBackgroundFolder();
		mPm = new AccessSharedPreference(RuntimeEnvironment.getApplication());
		mPm.setDefaultValuesMake();
		mDesk = lighting("Desk", 0);
		mLamp = lighting("Lamp", 0);
		mHall = lighting("Hall", 0);
		// Hall is left without a bulb, so the tests can show that a group reaches only the chosen
		// lightings and their bulbs.
		bulb(0, mDesk);
		bulb(1, mLamp);
	}

	@After
	public void tearDown() {
		Host.finishAll();
	}

	@Test
	public void aNewGroupTakesTheFirstFreeUserSlotAndJoinsTheChosenLightingsAndTheirBulbs() {
		// Study takes slot 5, the first user slot, so the group made through the screens below
		// must take 6.
		assertEquals(5, group("Study", mHall));
		Host.launch(ActivityOptionGroup.class);
		click(R.id.btn_add);
		assertTrue(on(AddGroup_Activity.class));

		((EditText) Host.top().findViewById(R.id.edit_group_name)).setText("Reading");
		click(R.id.layout_selected_lighting);
		// Tapping a row in the lighting dialog ticks it; after OK, the ticked lightings are shown
		// comma-joined.
		tapRow(dialogList(), "Desk");
		tapRow(dialogList(), "Lamp");
		clickInDialog(R.id.btn_ok);
		assertEquals("Desk,Lamp", text(Host.top().getWindow().getDecorView(), R.id.text_selected_lighting_name));
		click(R.id.btn_action_save);

		assertTrue(on(ActivityOptionGroup.class));
		// Group<n>Group holds n itself while slot n is used and reads as the default 100 when
		// empty.
		assertEquals(6, store().readtoInt("Group6Group", 100));
		assertEquals("Reading", store().readtoString("Group6GroupName"));
		assertEquals("User Created", store().readtoString("Group6GroupIcon"));
		// Joining reaches the chosen lightings and, through them, their bulbs; Hall was not chosen
		// and stays out.
		assertTrue(groupsOf(mDesk).contains(6));
		assertTrue(groupsOf(mLamp).contains(6));
		assertFalse(groupsOf(mHall).contains(6));
		assertTrue(groupsOfBulb(0).contains(6));
		assertTrue(groupsOfBulb(1).contains(6));
		assertTrue(listShows(R.id.lv_group, "Reading"));
	}

	@Test
	public void aGroupNeedsANameAndALightingAndNothingIsStoredWithoutThem() {
		Host.launch(ActivityOptionGroup.class);
		click(R.id.btn_add);
		click(R.id.layout_selected_lighting);
		tapRow(dialogList(), "Desk");
		clickInDialog(R.id.btn_ok);
		click(R.id.btn_action_save);
		// Saving without a name is refused with the app's own toast popup, which toast() reads,
		// and the screen stays.
		assertEquals(string(R.string.option_group_add_insert_group_name_error), toast());

		Host.run(2500);
		((EditText) Host.top().findViewById(R.id.edit_group_name)).setText("Reading");
		click(R.id.layout_selected_lighting);
		tapRow(dialogList(), "Desk"); // ticked before: now unticked
		clickInDialog(R.id.btn_ok);
		Host.top().onBackPressed(); // hardware Back saves too
		Host.settle();
		assertEquals(string(R.string.option_group_add_select_lighting_error), toast());

		assertTrue(on(AddGroup_Activity.class));
		// No user slot from 5 to 16 was filled: each one reads as the default 100.
		for (int g = 5; g < 17; g++) {
			assertEquals(100, store().readtoInt("Group" + g + "Group", 100));
		}
		// Desk keeps only the group 0 entry it was seeded with.
		assertEquals(1, groupsOf(mDesk).size());
	}

	@Test
	public void editingAGroupRenamesItAndMovesItToTheNewlyChosenLightings() {
		int study = group("Study", mDesk);
		Host.launch(ActivityOptionGroup.class);
		// Tapping a group's row opens its settings with its lightings preselected.
		tapRow((ListView) Host.top().findViewById(R.id.lv_group), "Study");
		assertTrue(on(GroupSetting_Activity.class));
		assertEquals("Desk", text(Host.top().getWindow().getDecorView(), R.id.text_selected_lighting_name));

		((EditText) Host.top().findViewById(R.id.edit_group_name)).setText("Office");
		click(R.id.layout_selected_lighting);
		// Desk was preselected, so this tap unticks it and leaves Lamp alone, as the label then
		// shows.
		tapRow(dialogList(), "Desk");
		tapRow(dialogList(), "Lamp");
		clickInDialog(R.id.btn_ok);
		assertEquals("Lamp", text(Host.top().getWindow().getDecorView(), R.id.text_selected_lighting_name));
		// Back saves the edits: the new name and the move from Desk to Lamp, down to each
		// lighting's bulb.
		click(R.id.btn_action_back);

		assertTrue(on(ActivityOptionGroup.class));
		assertEquals("Office", store().readtoString("Group" + study + "GroupName"));
		assertFalse(groupsOf(mDesk).contains(study));
		assertTrue(groupsOf(mLamp).contains(study));
		assertFalse(groupsOfBulb(0).contains(study));
		assertTrue(groupsOfBulb(1).contains(study));
		assertTrue(listShows(R.id.lv_group, "Office"));
	}

	@Test
	public void aUserGroupLeftWithoutLightingsIsDeletedOnceTheUserConfirms() {
		int study = group("Study", mDesk);
		Host.launch(ActivityOptionGroup.class);
		tapRow((ListView) Host.top().findViewById(R.id.lv_group), "Study");
		click(R.id.layout_selected_lighting);
		tapRow(dialogList(), "Desk");
		clickInDialog(R.id.btn_ok);
		// Leaving with no lightings keeps the screen and the stored slot, and shows a confirmation
		// popup instead.
		click(R.id.btn_action_back);

		assertTrue(on(GroupSetting_Activity.class));
		assertEquals(study, store().readtoInt("Group" + study + "Group", 100));
		clickInDialog(buttonLabelled("OK")); // the popup's labels sit on the other buttons' ids

		assertTrue(on(ActivityOptionGroup.class));
		assertEquals(100, store().readtoInt("Group" + study + "Group", 100));
		assertFalse(groupsOf(mDesk).contains(study));
		assertFalse(groupsOfBulb(0).contains(study));
		assertFalse(listShows(R.id.lv_group, "Study"));
	}

	@Test
	public void aGroupWithNoStoredEntrySaysSoAndCloses() {
		// Slot 9 was never seeded, so the screen shows the toast; after settling, no activity is
		// left.
		Host.launch(new Intent(RuntimeEnvironment.getApplication(), GroupSetting_Activity.class).putExtra("group_id", 9));
		assertEquals("There is no groups", toast());
		Host.settle();
		assertNull(Host.top());
	}

	@Test
	public void aCameraPictureIsCroppedIntoANewBackgroundThatTheNewGroupKeeps() throws IOException {
		Host.launch(ActivityOptionGroup.class);
		click(R.id.btn_add);
		((EditText) Host.top().findViewById(R.id.edit_group_name)).setText("Reading");
		click(R.id.layout_selected_lighting);
		tapRow(dialogList(), "Desk");
		clickInDialog(R.id.btn_ok);

		// No group is seeded in this test, so the new group is stored in slot 5. The cropped
		// picture is kept as 1042.png, after the last part of its media address, and tapping its
		// strip button chooses it.
		addBackground(R.id.linear_take_a_picture, MediaStore.ACTION_IMAGE_CAPTURE, "content://media/external/images/media/1042");
		assertTrue(backgroundFile("1042.png").exists());
		background("1042.png").performClick();
		click(R.id.btn_action_save);

		assertEquals("1042.png", store().readtoString("Group5GroupImageResource"));
	}

	@Test
	public void aGalleryPictureBecomesTheGroupsBackgroundAndALongPressDeletesIt() throws IOException {
		int study = group("Study", mDesk);
		Host.launch(ActivityOptionGroup.class);
		tapRow((ListView) Host.top().findViewById(R.id.lv_group), "Study");
		addBackground(R.id.linear_select_from_gallery, Intent.ACTION_PICK, "content://media/external/images/media/2077");
		background("2077.png").performClick();
		// Back stores the chosen background's file name under GroupImageResource.
		click(R.id.btn_action_back);
		assertEquals("2077.png", store().readtoString("Group" + study + "GroupImageResource"));

		tapRow((ListView) Host.top().findViewById(R.id.lv_group), "Study");
		// Reopening the group marks its stored background as selected.
		assertTrue(background("2077.png").getSelected());
		background("2077.png").performLongClick();
		// The long press asks for confirmation. OK deletes both the file and its strip button, and
		// the group's background falls back to the default image named below.
		clickInDialog(R.id.btn_ok);

		assertFalse(backgroundFile("2077.png").exists());
		assertNull(findBackground("2077.png"));
		assertEquals("bulb_add_bed_room_normal.png", store().readtoString("Group" + study + "GroupImageResource"));
	}

	@Test
	public void theSamePictureTwiceIsRefusedWithADuplicateNameMessage() throws IOException {
		group("Study", mDesk);
		Host.launch(ActivityOptionGroup.class);
		tapRow((ListView) Host.top().findViewById(R.id.lv_group), "Study");
		addBackground(R.id.linear_select_from_gallery, Intent.ACTION_PICK, "content://media/external/images/media/2077");
		// Counts the strip after the first add, so the second add can be shown to add nothing.
		int images = strip().getChildCount();

		addBackground(R.id.linear_select_from_gallery, Intent.ACTION_PICK, "content://media/external/images/media/2077");
		// This refusal comes as a platform Toast, hence ShadowToast, not as the app popup that
		// toast() reads.
		assertEquals(string(R.string.common_duplicate_image_name), ShadowToast.getTextOfLatestToast());
		assertEquals(images, strip().getChildCount());
	}

	@Test
	public void theGroupListShowsEveryGroupAndItsDeletePageRemovesTheTickedUserGroups() {
		int study = group("Study", mDesk);
		int porch = group("Porch", mLamp);
		int attic = group("Attic", mHall, mDesk);
		Host.launch(ActivityOptionGroup.class);
		// Seven rows: the three seeded groups plus four that exist without seeding, such as Living
		// room.
		assertEquals(7, rows(R.id.lv_group));
		assertTrue(listShows(R.id.lv_group, "Living room"));
		assertTrue(listShows(R.id.lv_group, "Attic"));

		// The list screen's save button opens the delete page, which lists only the three user
		// groups.
		click(R.id.btn_action_save);
		assertEquals(3, rows(R.id.lv_groupdelete));
		tapRow((ListView) Host.top().findViewById(R.id.lv_groupdelete), "Study");
		tapRow((ListView) Host.top().findViewById(R.id.lv_groupdelete), "Attic");
		// Saving on the delete page removes the ticked Study and Attic. Their slots empty, Desk
		// and Hall keep only group 0, and Lamp keeps Porch.
		click(R.id.btn_action_save);

		assertEquals(1, rows(R.id.lv_groupdelete));
		assertEquals(100, store().readtoInt("Group" + study + "Group", 100));
		assertEquals(100, store().readtoInt("Group" + attic + "Group", 100));
		assertEquals(porch, store().readtoInt("Group" + porch + "Group", 100));
		assertEquals(Arrays.asList(0), groupsOf(mDesk));
		assertEquals(Arrays.asList(0), groupsOf(mHall));
		assertEquals(Arrays.asList(0, porch), groupsOf(mLamp));

		click(R.id.btn_action_back);
		// Back on the list, 7 − 2 = 5 rows remain.
		assertEquals(5, rows(R.id.lv_group));
		assertFalse(listShows(R.id.lv_group, "Study"));
		assertTrue(listShows(R.id.lv_group, "Porch"));
	}

	// ---- seeds, as the app stores them ----

	/** A registered bulb assigned to a lighting, as the bulb screen and AddLighting_Activity leave it. */
	private void bulb(int slot, int lighting) {
		DTOBulb b = new DTOBulb();
		b.BulbName = "Bulb " + slot;
		b.BulbLighting = lighting;
		b.BulbGroup[0] = 0;
		// Stored under the given slot, which groupsOfBulb later matches against DTOBulb.Bulb.
		mPm.modifyBulbWithID(b, slot);
		// The device id differs per slot, so each seeded bulb has its own.
		store().writetoInt("Bulb" + slot + "DeviceId", 0x8001 + slot);
	}

	private List<Integer> groupsOf(int lighting) {
		return present(mPm.loadLightingItem(lighting).LightingGroup);
	}

	/**
	 * Finds the bulb stored in that slot and fails the test if there is none.
	 */
	private List<Integer> groupsOfBulb(int slot) {
		for (DTOBulb b : mPm.loadBulb()) {
			if (b.Bulb == slot) {
				return present(b.BulbGroup);
			}
		}
		throw new AssertionError("no bulb " + slot);
	}

	/**
	 * Keeps every group entry except the empty marker 100, in stored order.
	 */
	private static List<Integer> present(int[] groups) {
		List<Integer> list = new ArrayList<Integer>();
		for (int g : groups) {
			if (g != 100) {
				list.add(g);
			}
		}
		return list;
	}

	/**
	 * External storage with no background folder yet. HManager fixes the folder's path when its class
	 * loads, so the folder outlives one test's storage: it is emptied here.
	 */
	private static void freshBackgroundFolder() {
		// pullImagePath with an empty name yields the folder itself; listFiles returns null when
		// the folder does not exist yet.
		File root = new File(new HManager(RuntimeEnvironment.getApplication(), 0, 0, "", "").pullImagePath(""));
		File[] files = root.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		// The folder is deleted only after its files, since File.delete does not remove a
		// non-empty directory. Its parent is recreated, so only the background folder itself is
		// missing.
		root.delete();
		root.getParentFile().mkdirs();
	}

	// ---- what the user sees and touches ----

	private static Dialog dialog() {
		// The latest dialog, which must exist and still be showing; the other dialog helpers look
		// up their views through it.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		return d;
	}

	private static ListView dialogList() {
		return (ListView) dialog().findViewById(R.id.list);
	}

	private static void clickInDialog(int id) {
		dialog().findViewById(id).performClick();
		Host.settle();
	}

	private static int buttonLabelled(String label) {
		// Checks OK and then Cancel, matching by shown text rather than by id.
		for (int id : new int[] {R.id.btn_ok, R.id.btn_cancel}) {
			if (label.equals(((Button) dialog().findViewById(id)).getText().toString())) {
				return id;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** Taps the list row that shows the text. */
	private static void tapRow(ListView list, String label) {
		// getChildAt counts only the rows laid out on screen, so a row's adapter position is the
		// first visible position plus its child index. A label that is not on screen fails the
		// test.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), label)) {
				int pos = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), pos, list.getAdapter().getItemId(pos));
				Host.settle();
				return;
			}
		}
		throw new AssertionError("no row " + label + " among " + list.getChildCount());
	}

	/** Whether one of the list's rows, shown or scrolled away, shows the text. */
	private static boolean listShows(int listId, String label) {
		ListView list = (ListView) Host.top().findViewById(listId);
		for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
			// getView with a null convertView builds each row afresh, so rows scrolled out of
			// sight are checked too.
			if (shows(list.getAdapter().getView(pos, null, list), label)) {
				return true;
			}
		}
		return false;
	}

	private static int rows(int listId) {
		return ((ListView) Host.top().findViewById(listId)).getAdapter().getCount();
	}

	/**
	 * Depth-first search for a TextView, including a Button or EditText, whose whole text equals
	 * the label.
	 */
	private static boolean shows(View view, String label) {
		if (view instanceof TextView) {
			return label.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), label)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The background strip: one button per image file, then the "+" button. */
	private static ViewGroup strip() {
		// The scroll view's only child is the row of buttons.
		return (ViewGroup) ((HorizontalScrollView) Host.top().findViewById(R.id.scrollView_background)).getChildAt(0);
	}

	private static HImageButton findBackground(String name) {
		for (int i = 0; i < strip().getChildCount(); i++) {
			View v = strip().getChildAt(i);
			// Backgrounds are matched by the file name that HImageButton.getName gives.
			if (v instanceof HImageButton && name.equals(((HImageButton) v).getName())) {
				return (HImageButton) v;
			}
		}
		return null;
	}

	private static HImageButton background(String name) {
		HImageButton b = findBackground(name);
		assertNotNull("no background " + name, b);
		return b;
	}

	private static File backgroundFile(String name) {
		// The path where HManager keeps a background image of that name.
		return new File(new HManager(RuntimeEnvironment.getApplication(), 0, 0, "", "").pullImagePath(name));
	}

	/**
	 * "+", then the camera or gallery row of the popup; the camera or gallery app answers with the
	 * picture's address, and the crop app writes its cut where the screen asked.
	 */
	private static void addBackground(int row, String action, String picture) throws IOException {
		// The strip's last child is "+", which opens the popup that holds the camera and gallery
		// rows.
		strip().getChildAt(strip().getChildCount() - 1).performClick();
		Host.settle();
		clickInDialog(row);
		// Answering the pick with the picture's content address makes the screen ask for a crop of
		// that same address.
		IntentForResult pick = outside(action);
		Host.answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(picture)));

		IntentForResult crop = outside("com.android.camera.action.CROP");
		assertEquals(Uri.parse(picture), crop.intent.getData());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The size comes from the crop request's outputX and outputY, or 260 by 200 when they are
		// absent; the solid colour just gives a non-empty image.
		Bitmap cut = Bitmap.createBitmap(crop.intent.getIntExtra("outputX", 260), crop.intent.getIntExtra("outputY", 200),
				Bitmap.Config.ARGB_8888);
		cut.eraseColor(Color.rgb(200, 120, 40));
		// The picture is written to the file address the screen passed as EXTRA_OUTPUT, and only
		// then is the crop answered.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			cut.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Host.answer(crop, Activity.RESULT_OK, new Intent());
	}

	private static IntentForResult outside(String action) {
		// Fails unless Host.outside holds exactly one request and that request carries the
		// expected action.
		assertEquals(1, Host.outside().size());
		IntentForResult request = Host.outside().get(0);
		assertEquals(action, request.intent.getAction());
		return request;
	}

	private static String toast() {
		// The app's own toast popup, found among the shown windows by its text view.
		View p = popup(R.id.tv_popup_toast_text);
		assertNotNull(p);
		return text(p, R.id.tv_popup_toast_text);
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
