package com.lorrabex.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The steps of the working-picture tests: a factory project with pictures opened from Home's row
 * (a MASTER row only while the lease is paid and billing is on), the Bluetooth device nearby, a
 * finger on the picture view and the menus and popups the screen opens.
 */
final class PictureScreens {
    /** The projects Home lists, and a paid lease for the seed user. */
    static final String[] DATA = {"src/test/resources/data/factory_projects.json", "src/test/resources/data/paid_lease.json"};
    /** The Bluetooth MAC of the seed owner's device. */
    static final String DEVICE_MAC = "AA:BB:CC:DD:EE:01";

    private PictureScreens() {
    }

    /**
     * Stores project 5001 of the type with the pictures on the phone, logs in, fetches the owner's
     * device, turns billing on for a MASTER project and opens the project's row.
     */
    static FactoryOperationActivity open(ProjectType type, String... pictures) throws Exception {
        FactoryProject project = Screens.storeFactoryProject(5001, "一号车间", type);
        for (String name : pictures) {
            ProjectPicturesTest.storePicture(project, name, true);
        }
        HomeActivity home = Screens.loginToHome();
        Screens.setDeviceOwner(home, ProjectPicturesTest.OWNER);
        if (type == ProjectType.PROJECT_TYPE_MASTER) {
            ((Switch) home.findViewById(R.id.switch_charging)).setChecked(true);
            Backend.waitFor(() -> home.getString(R.string.start_billing).equals(Screens.snackbar(home)));
        }
        FactoryOperationActivity screen = (FactoryOperationActivity) Screens.openProject(home, project);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> list.getChildCount() == pictures.length);
        PlanScreens.idle();
        return screen;
    }

    /** Waits until the screen's snackbar shows the text. */
    static void shows(FactoryOperationActivity screen, int text) throws Exception {
        Backend.waitFor(() -> screen.getString(text).equals(Screens.snackbar(screen)));
    }

    /** A view of the list's row at the position. */
    static View row(FactoryOperationActivity screen, int position, int id) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        return list.getChildAt(position).findViewById(id);
    }

    /** Taps the row's picture: it becomes the working picture. */
    static void work(FactoryOperationActivity screen, int position) throws Exception {
        row(screen, position, R.id.imageView).performClick();
        PlanScreens.idle();
    }

    /** Taps the row's scene name and types a new one. */
    static void sceneName(FactoryOperationActivity screen, int position, String name) throws Exception {
        row(screen, position, R.id.tv_scene_name).performClick();
        PlanScreens.confirmDialog(name);
    }

    /** btn_label_select's popup: picks the style at the position (0..4). */
    static void chooseLabelStyle(FactoryOperationActivity screen, int position) throws Exception {
        screen.findViewById(R.id.btn_label_select).performClick();
        pickFromPopup(position);
    }

    /** Picks the row at the position of the drop-down popup in front. */
    static void pickFromPopup(int position) throws Exception {
        PlanScreens.idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView rows = popup.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout).performClick();
        PlanScreens.idle();
    }

    /** Answers the question dialog in front with its positive button. */
    static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlanScreens.idle();
    }

    /** btn_bluetooth searches and the owner's device answers: the screen shows it online. */
    static void bluetoothOnline(FactoryOperationActivity screen) throws Exception {
        screen.findViewById(R.id.btn_bluetooth).performClick();
        bluetoothDeviceNearby(screen, DEVICE_MAC);
    }

    /** The Bluetooth device with the MAC answers the phone's search (the system's found broadcast). */
    static void bluetoothDeviceNearby(FactoryOperationActivity screen, String mac) throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        PlanScreens.idle();
    }

    /** A finger on the view's centre, moved by (dx, dy) and lifted after holdMillis. */
    static void touchCentre(View view, float dx, float dy, long holdMillis) throws Exception {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4 && (dx != 0 || dy != 0); i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMillis, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        PlanScreens.idle();
    }

    /** Holds a finger on the label at the view's centre until its menu shows and picks an item. */
    static void labelMenu(View view, int item) throws Exception {
        touchCentre(view, 0, 0, 1500);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                menu.performItemClick(null, i, item);
            }
        }
        PlanScreens.idle();
    }
}
