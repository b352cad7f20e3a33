package com.lorrabex.scan;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.mvp.ui.activity.MainActivity;
import com.lorrabex.scan.utils.SpfManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ProjectListTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.setUpPhone();
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    private static String name(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_project_name)).getText().toString();
    }

    @Test
    public void homeMenuOpensTheCompanysProjectsNewestFirst() throws Exception {
        MainActivity list = Screens.openScanProjects();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Screens.screenshot(list, "target/project-list.png");

        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("办公楼三层", name(rows, 0));
        assertEquals("张工", ((TextView) list.findViewById(R.id.user_name_text)).getText().toString());
        Constant user = (Constant) SpfManager.deSerialization(SpfManager.getObject(app, "USER"));
        assertEquals(3001L, user.companyId);
    }
}
