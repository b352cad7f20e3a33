/*
 * The upload services are driven by hand through StandScreens.runStarted, and Backend.waitFor
 * polls the local database until each upload shows. setUp brings up the phone, the backend and the
 * object storage. tearDown destroys the services before stopping the storage and then the backend,
 * so no service outlives its test. Each test then checks both the local rows and what the server
 * or storage now holds.
 */
package com.lorrabex.scan;

import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.StandingsDao;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FloorPlanPicture;
import com.lorrabex.scan.greendao.entity.StandingEntity;
import com.lorrabex.scan.mvp.ui.activity.SiteNewActivity;
import com.lorrabex.scan.retrofit.response.StandingPosition;
import com.lorrabex.scan.service.AutoUpPictureService;
import com.lorrabex.scan.service.AutoUploadService;
import com.lorrabex.scan.service.StandPostService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The upload services MainActivity starts: a standing point added on the site screen goes to the
 * server, and then its Theta photo to the storage and the server; a floor picture imported on the
 * phone goes first, and the point on it follows with the server's picture id; a moved point's new
 * place is sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteUploadTest {

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start();
        Oss.start();
    }

    @After
    public void tearDown() throws Exception {
        // Services are destroyed before the storage and backend are stopped.
        StandScreens.stopServices();
        Oss.stop();
        Backend.stop();
    }

    @Test
    public void aPointAddedOnTheSiteScreenIsUploadedAndThenItsPhoto() throws Exception {
        SiteNewActivity site = StandScreens.openSite();
        // The service is run before the point is added, so it already exists when the point is
        // confirmed.
        StandScreens.runStarted(StandPostService.class);
        site.findViewById(R.id.btn_add_stand).performClick();
        StandScreens.settle();
        site.findViewById(R.id.btn_ok).performClick();
        StandingsDao stands = new StandingsDao();
        // The wait ends only when the third point exists and its local-only flag has been cleared.
        Backend.waitFor(() -> stands.getStandingsByPictureId(7001L).size() == 3
                && !stands.getStandingsByPictureId(7001L).get(2).getIsLocalOnly());
        StandingEntity added = stands.getStandingsByPictureId(7001L).get(2);
        // The server-assigned id 8003 has been written back onto the local row.
        assertEquals(8003L, (long) added.getStandingPositionId());

        // The photo is tied to the new point's UUID only after the point has its server id;
        // AutoUploadService is then run to pick the photo up.
        new ThetaDao().saveTheta(StandScreens.takenPhoto(added.getStandingPositionUUID(), "THETA_5.JPG"));
        StandScreens.runStarted(AutoUploadService.class);
        // getIsOssUpdate turning true marks the storage upload; isUpload then checks the server
        // step.
        Backend.waitFor(() -> new ThetaDao().getThetasByName("THETA_5.JPG").get(0).getIsOssUpdate());
        assertTrue(Oss.object(StandScreens.PROJECT + "/thetas/THETA_5.JPG").isFile());
        assertTrue(new ThetaDao().getThetasByName("THETA_5.JPG").get(0).isUpload());
    }

    @Test
    public void anImportedFloorPictureIsUploadedBeforeThePointOnIt() throws Exception {
        StandScreens.openSite();
        // With local set to true, the picture is stored as imported on the phone rather than taken
        // from the server.
        FloorPlanPicture imported = StandScreens.savePicture(1700000000001L, "xy_plan.png", true);
        StandingEntity point = new StandingEntity();
        point.setStandingPositionUUID("d1000000000000000000000000000004");
        // The point refers to the picture by its local id and is flagged local-only, so both the
        // point and the picture are waiting to be uploaded.
        point.setFloorPlanPictureId(imported.floorPlanPictureId);
        point.setProjectId(StandScreens.PROJECT_ID);
        point.setProjectName(StandScreens.PROJECT);
        point.setPointX(50);
        point.setPointY(60);
        point.setIsLocalOnly(true);
        StandingsDao stands = new StandingsDao();
        stands.insertStand(point);

        StandScreens.runStarted(StandPostService.class);
        StandScreens.runStarted(AutoUpPictureService.class);
        // The wait ends when findLocalData returns nothing; the picture is then expected under the
        // server id 7002, with the download name made of the project name and the save file name.
        Backend.waitFor(() -> DbService.getInstance().findLocalData().isEmpty());
        FloorPlanPicture uploaded = DbService.getInstance().getFloorPlanPictureListByFloorId(7002L);
        assertEquals(StandScreens.PROJECT + "/xy_plan.png", uploaded.getDownloadName());
        assertTrue(Oss.object(StandScreens.PROJECT + "/xy_plan.png").isFile());
        // The point's upload is awaited separately because it follows the picture's upload.
        Backend.waitFor(() -> !stands.getStandingsByStandUUIDId("d1000000000000000000000000000004").get(0).getIsLocalOnly());
        // A point found under 7002 shows that its picture id was rewritten from the local id to
        // the server's id.
        List<StandingEntity> onPicture = stands.getStandingsByPictureId(7002L);
        assertEquals(1, onPicture.size());
        assertFalse(onPicture.get(0).getIsLocalOnly());
    }

    @Test
    public void aPointMovedOnThePhoneTakesItsNewPlaceOnTheServer() throws Exception {
        StandScreens.openSite();
        StandingsDao stands = new StandingsDao();
        // as the site screen leaves a point its uploader moved
        StandingEntity moved = stands.getStandingsByStandUUIDId(StandScreens.ZHANG_STAND).get(0);
        moved.setPointX(150);
        // Only pointX changes; setLocalChange(true) marks the row so that the edit is sent.
        moved.setLocalChange(true);
        stands.updateStandingEntity(moved);

        StandScreens.runStarted(StandPostService.class);
        Backend.waitFor(() -> !stands.getStandingsByStandUUIDId(StandScreens.ZHANG_STAND).get(0).getLocalChange());
        // The server's copy is read through the app's API; blockingFirst waits for the single
        // response.
        List<StandingPosition> onServer = MyAppclication.getInstance().getScanApi().getFloorPlanPicture(7001L)
                .blockingFirst().data.standingPositions;
        // A delta of 0 requires pointX to be exactly 150.
        assertEquals(150f, onServer.get(0).pointX, 0f);
        assertEquals(StandScreens.ZHANG_STAND, onServer.get(0).standingPositionUUID);
    }
}
