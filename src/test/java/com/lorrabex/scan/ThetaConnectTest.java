/*
 * Drives the operation screen's btn_theta connect flow under Robolectric, with ThetaCamera and
 * Backend started by ThetaScreens.openProject and stopped again in tearDown. The four tests cover
 * the stored camera connecting with the hotspot on, a stored MAC that matches no client, a scan
 * that times out with the hotspot off, and cancelling the wait dialog while the connect task
 * sleeps. The connect task runs off the main thread and its results reach the screen through the
 * main looper. For that reason await, which the other Theta and upload tests also import, keeps
 * advancing the looper and sleeping in real time. poller() finds the connect task's thread by its
 * stack so that the cancel test can join it.
 */
package com.lorrabex.scan;

import android.widget.TextView;

import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.presenter.FactoryOperationPresenter;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;
import com.lorrabex.scan.utils.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Connect: btn_theta on the operation screen finds the stored camera among the hotspot's clients
 * and waits until the app's poller reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThetaConnectTest {

    /**
     * Each test's openProject starts the camera and the backend, so stopping both here lets the
     * next test start its own.
     */
    @After
    public void tearDown() throws Exception {
        ThetaCamera.stop();
        Backend.stop();
    }

    @Test
    public void btnThetaConnectsTheStoredCamera() throws Exception {
        // The project stores ThetaCamera.MAC, so the client on the hotspot is the project's own
        // camera.
        FactoryOperationActivity screen = ThetaScreens.openProject(ThetaCamera.MAC, ProjectType.PROJECT_TYPE_SIMPLIFIED);
        TextView state = screen.findViewById(R.id.tv_theta_state);
        assertEquals(screen.getString(R.string.not_connected), state.getText().toString());

        // The hotspot goes on before the tap; with it off, the poller never reaches the camera, as
        // the timeout test relies on.
        ThetaCamera.hotspotOn();
        screen.findViewById(R.id.btn_theta).performClick();
        // Allows up to 15 s because the poller checks the camera from a background thread between
        // sleeps.
        await(15, () -> screen.getString(R.string.connected).equals(state.getText().toString()));
        assertEquals("127.0.0.1:" + ThetaCamera.PORT, DeviceUtils.getInstance().getThetaDevice().ip);
        Screens.screenshot(screen, "target/theta-connected.png");
    }

    @Test
    public void anotherCameraOnTheHotspotIsNotMatched() throws Exception {
        // The stored MAC differs from ThetaCamera.MAC, so none of the hotspot's clients can match.
        FactoryOperationActivity screen = ThetaScreens.openProject("00:45:78:bc:99:99", ProjectType.PROJECT_TYPE_SIMPLIFIED);
        screen.findViewById(R.id.btn_theta).performClick();
        await(5, () -> Screens.snackbar(screen) != null);
        assertEquals(screen.getString(R.string.no_device_matched), Screens.snackbar(screen));
    }

    @Test
    public void aCameraThatNeverAnswersTimesOut() throws Exception {
        FactoryOperationActivity screen = ThetaScreens.openProject(ThetaCamera.MAC, ProjectType.PROJECT_TYPE_SIMPLIFIED);
        // the camera is among the clients, but the phone's hotspot is off: the poller never reaches it
        screen.findViewById(R.id.btn_theta).performClick();
        // Waits 15 s so the scan can run out its time; each await round moves the screen's clock
        // 100 ms.
        await(15, () -> Screens.snackbar(screen) != null);
        assertEquals(screen.getString(R.string.device_scan_timeout), Screens.snackbar(screen));
        assertEquals(screen.getString(R.string.not_connected), ((TextView) screen.findViewById(R.id.tv_theta_state)).getText().toString());
    }

    @Test
    public void cancellingTheWaitLeavesTheAppRunning() throws Exception {
        FactoryOperationActivity screen = ThetaScreens.openProject(ThetaCamera.MAC, ProjectType.PROJECT_TYPE_SIMPLIFIED);
        // Copy-on-write because the handler may add from the poller thread while the test thread
        // reads the list.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records uncaught exceptions from any thread instead of letting them end the run; the
        // finally block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // the hotspot is off: the poller waits for the camera until the user cancels the dialog
            screen.findViewById(R.id.btn_theta).performClick();
            // A non-null result means the connect task is inside Thread.sleep, which is the state
            // the cancel must interrupt.
            await(5, () -> poller() != null);
            Thread poller = poller();
            ShadowDialog.getLatestDialog().cancel();
            // Runs the cancel's callbacks on the main looper before joining the poller.
            ShadowLooper.idleMainLooper();
            poller.join(5000);
            assertFalse(poller.isAlive());
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The thread of the screen's connect task while it sleeps between two looks at the camera. */
    private static Thread poller() {
        // Looks at a snapshot of every live thread's stack.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] frames = thread.getValue();
            // Stops one frame early so frames[i + 1], the caller of sleep, always exists;
            // startsWith also matches the presenter's nested classes, such as
            // FactoryOperationPresenter$1.
            for (int i = 0; i + 1 < frames.length; i++) {
                if (frames[i].getClassName().equals(Thread.class.getName()) && frames[i].getMethodName().equals("sleep")
                        && frames[i + 1].getClassName().startsWith(FactoryOperationPresenter.class.getName())) {
                    return thread.getKey();
                }
            }
        }
        // Null while the task has not started yet, or while it is awake between two sleeps, so
        // callers poll it through await.
        return null;
    }

    /** Lets the screen's clock and real time run until the condition holds. */
    static void await(int seconds, Callable<Boolean> condition) throws Exception {
        // 1000L keeps the deadline arithmetic in long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round moves the main looper's clock 100 ms, then sleeps 50 ms of real time so
            // background threads can run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
