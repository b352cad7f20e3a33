package com.lorrabex.scan;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.CreateFactoryProjectActivity;
import com.lorrabex.scan.mvp.ui.activity.ProjectEditAddressActivity;
import com.lorrabex.scan.mvp.ui.activity.ProjectEditAddressCusActivity;
import com.lorrabex.scan.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickAddressTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.setUpPhone();
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        DeviceUtils.getInstance().clearCachedDevice();
        Backend.stop();
    }

    /**
     * Taps ll_gps and takes the intent started for a result. It then builds the address screen
     * through create, start and resume with setup().
     */
    private static ProjectEditAddressActivity openAddress(CreateFactoryProjectActivity create) {
        FactoryScreens.click(create, R.id.ll_gps);
        Intent next = shadowOf(create).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ProjectEditAddressActivity.class, next).setup().get();
    }

    /**
     * Counts the adapter's items rather than the laid-out child views, so rows off screen count
     * too.
     */
    private static int rows(ProjectEditAddressActivity address) {
        return ((RecyclerView) address.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    @Test
    public void aPlaceFoundByKeywordIsEditedAndBecomesTheProjectAddress() throws Exception {
        CreateFactoryProjectActivity create = FactoryScreens.openCreate(FactoryScreens.homeWithOwner());
        ProjectEditAddressActivity address = openAddress(create);
        // with no fix, every place of the data file, the first page of 16
        FactoryScreens.runUntil(() -> rows(address) == 16);

        ((EditText) address.findViewById(R.id.et_search)).setText("工业园");
        // Typing the keyword narrows the list from 16 places to 5; runUntil waits for the new
        // count.
        FactoryScreens.runUntil(() -> rows(address) == 5);
        RecyclerView list = address.findViewById(R.id.recyclerview);
        // Tapping the first place starts the edit screen for a result.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult toCus = shadowOf(address).getNextStartedActivityForResult();
        ProjectEditAddressCusActivity cus = Robolectric.buildActivity(ProjectEditAddressCusActivity.class, toCus.intent).setup().get();
        EditText poi = cus.findViewById(R.id.et_poi);
        assertEquals("海珠纺织工业园", poi.getText().toString());
        assertEquals("广州市海珠区南洲路128号", ((EditText) cus.findViewById(R.id.et_address)).getText().toString());
        // Only the place's name is changed, so the address line that comes back is the untouched
        // one.
        poi.setText("纺织园三号仓");
        FactoryScreens.click(cus, R.id.tv_finish);

        // Results go back in reverse order of opening: first the edit screen's to the address
        // screen, then the address screen's to the create screen. The address screen's own
        // launching intent is the one the create screen started.
        shadowOf(address).receiveResult(toCus.intent, shadowOf(cus).getResultCode(), shadowOf(cus).getResultIntent());
        shadowOf(create).receiveResult(address.getIntent(), shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertEquals("广州市海珠区南洲路128号", ((TextView) create.findViewById(R.id.tv_gps)).getText().toString());

        // Fills in the project's name and the PLAN type's ordinal, with null as the last argument.
        FactoryScreens.fill(create, "三号仓", ProjectType.PROJECT_TYPE_PLAN.ordinal(), null);
        FactoryScreens.click(create, R.id.btn_ok);
        // The create screen finishes once the project is saved, and its result intent carries the
        // new project's uid.
        Backend.waitFor(create::isFinishing);
        long uid = shadowOf(create).getResultIntent().getLongExtra("uid", 0);
        // The stored scan location is the address line, not the edited place name.
        assertEquals("广州市海珠区南洲路128号", new FactoryProjectDb().findProjectByUid(uid).getScanLocation());
    }

    @Test
    public void emptyKeywordIsRefusedAndNoNetworkShowsTheRetryRow() throws Exception {
        // The current network is kept before it is cleared, so it can be put back later to retry.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        ProjectEditAddressActivity address = openAddress(FactoryScreens.openCreate(FactoryScreens.homeWithOwner()));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View retry = address.findViewById(R.id.ll_wifi);
        // With no active network, the ll_wifi retry row must appear.
        FactoryScreens.runUntil(() -> retry.getVisibility() == View.VISIBLE);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // tv_wifi retries once the network is back; the full first page of 16 loads and the retry
        // row hides again.
        FactoryScreens.click(address, R.id.tv_wifi);
        FactoryScreens.runUntil(() -> rows(address) == 16);
        assertEquals(View.GONE, retry.getVisibility());

        EditText search = address.findViewById(R.id.et_search);
        search.setText("  ");
        // The keyboard's search action runs the search. A keyword of only spaces is refused, and
        // idling lets the snackbar show.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertEquals("请输入地址名称", Screens.snackbar(address));
    }
}
