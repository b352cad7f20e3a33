/*
 * Tests the housing detail screens reached from a project's tags. setUp opens project settings
 * with ProjectContactSettingTest's data and project, opens the tags screen, taps the second
 * category row and the housing entry, then builds HousingInfoActivity from the started intent.
 * open taps a housing row and builds the child screen from the intent it started for result. pick
 * drives the NumberPicker dialog and confirms it. Each test saves a detail through the child
 * screen, then reopens that screen and checks that the saved values are loaded again.
 */
package com.lorrabex.scan;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorrabex.scan.mvp.ui.activity.FactoryProjectSettingActivity;
import com.lorrabex.scan.mvp.ui.activity.HousingInfoActivity;
import com.lorrabex.scan.mvp.ui.activity.ProjectEditTagsActivity;
import com.lorrabex.scan.mvp.ui.activity.RentingHouseActivity;
import com.lorrabex.scan.mvp.ui.activity.SecondHandHouseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Housing details, reached from the renting category of the tags screen. */
@RunWith(RobolectricTestRunner.class)
public class HousingInfoTest {
    private HousingInfoActivity housing;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(ProjectContactSettingTest.DATA);
        FactoryProjectSettingActivity settings = Screens.openProjectSettings("13800000009", "settings9", ProjectContactSettingTest.project());
        ProjectEditTagsActivity tags = ProjectTagsTest.openTags(settings);
        ((android.support.v7.widget.RecyclerView) tags.findViewById(R.id.categories_recyclerview)).getChildAt(1).performClick();
        tags.findViewById(R.id.ll_housing_info).performClick();
        housing = Robolectric.buildActivity(HousingInfoActivity.class, shadowOf(tags).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    private <T extends Activity> T open(int row, Class<T> screen) throws Exception {
        housing.findViewById(row).performClick();
        // peek leaves the request queued; only its intent is needed to build the child screen.
        return Robolectric.buildActivity(screen, shadowOf(housing).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Picks the given positions in the picker dialog the row opens once the details are loaded, and confirms. */
    private static void pick(Activity screen, int row, int... positions) throws Exception {
        // The row is clicked again on each poll, because its dialog opens only once the details
        // have loaded.
        Backend.waitFor(() -> {
            screen.findViewById(row).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A single position selects the one-picker dialog; otherwise the three pickers are set in
        // order. For example, 1, 1, 1 on the house type later reads "2室1厅1卫", and 2, 1, 1 reads
        // "3室1厅1卫".
        int[] ids = positions.length == 1 ? new int[]{R.id.picker} : new int[]{R.id.picker1, R.id.picker2, R.id.picker3};
        for (int i = 0; i < ids.length; i++) {
            ((NumberPicker) dialog.findViewById(ids[i])).setValue(positions[i]);
        }
        dialog.findViewById(R.id.tv_confirm).performClick();
        // the screen's buttons take the next tap once the looper has run
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void rentalDetailIsSavedWithThePickersAndLoadedAgain() throws Exception {
        RentingHouseActivity renting = open(R.id.tv_renting_house, RentingHouseActivity.class);
        // Positions 1, 1, 1 are checked after reopening as "2室1厅1卫".
        pick(renting, R.id.ll_house_type, 1, 1, 1);
        ((EditText) renting.findViewById(R.id.et_monthly_price)).setText("2500");
        // Position 1 of the renting type is checked after reopening as "整套出租".
        pick(renting, R.id.ll_renting_type, 1);
        // With house type, price and renting type all filled, confirm is enabled.
        assertTrue(renting.findViewById(R.id.tv_confirm).isEnabled());
        renting.findViewById(R.id.tv_confirm).performClick();
        Backend.waitFor(renting::isFinishing);

        // The saved detail is reported back to the housing screen through this result code.
        assertEquals(RentingHouseActivity.RENTING_HOUSE_RESULT_CODE, shadowOf(renting).getResultCode());
        // The result is handed to the housing screen by the test itself, and the housing screen
        // then finishes.
        Screens.returnResult(housing, renting);
        assertTrue(housing.isFinishing());
        RentingHouseActivity again = open(R.id.tv_renting_house, RentingHouseActivity.class);
        // The reopened screen fills its fields asynchronously, so the test waits for the price
        // before checking the pickers' text.
        Backend.waitFor(() -> text(again, R.id.et_monthly_price).equals("2500"));
        assertEquals("2室1厅1卫", text(again, R.id.tv_house_type));
        assertEquals("整套出租", text(again, R.id.tv_renting_type));
    }

    @Test
    public void secondHandDetailIsSavedAndAnInvalidPriceIsRefused() throws Exception {
        SecondHandHouseActivity secondHand = open(R.id.tv_second_hand_house, SecondHandHouseActivity.class);
        pick(secondHand, R.id.ll_house_type, 2, 1, 1);
        ((EditText) secondHand.findViewById(R.id.et_area)).setText("88.5");
        ((EditText) secondHand.findViewById(R.id.et_total_price)).setText("0");
        // A total price of "0" is refused with the "无效的价格，请重新输入" snackbar, and the screen stays
        // open.
        secondHand.findViewById(R.id.tv_confirm).performClick();
        // Idling runs the click's posted work, so the snackbar exists before the wait reads it.
        ShadowLooper.idleMainLooper();
        Backend.waitFor(() -> "无效的价格，请重新输入".equals(Screens.snackbar(secondHand)));
        assertFalse(secondHand.isFinishing());

        ((EditText) secondHand.findViewById(R.id.et_total_price)).setText("320");
        // With a price of 320 the same confirm saves the detail and finishes the screen.
        secondHand.findViewById(R.id.tv_confirm).performClick();
        Backend.waitFor(secondHand::isFinishing);
        assertEquals(SecondHandHouseActivity.SECOND_HAND_HOUSE_RESULT_CODE, shadowOf(secondHand).getResultCode());
        SecondHandHouseActivity again = open(R.id.tv_second_hand_house, SecondHandHouseActivity.class);
        Backend.waitFor(() -> text(again, R.id.et_total_price).equals("320"));
        // House type positions 2, 1, 1 read back as "3室1厅1卫".
        assertEquals("3室1厅1卫", text(again, R.id.tv_house_type));
    }
}
