/*
 * Checks the composition screen's tv_composite action on a project whose image counter is stored
 * as 2. The success test places materials in slots 0 and 3 and composes them. It then checks the
 * composite's name, width, strip colours and EXIF artist, that the materials are gone from the
 * database and the disk, and that the project is flagged for a profile update. The other test
 * composes with no material and expects the empty-material snackbar and no composite.
 */
package com.lorrabex.scan;

import android.support.media.ExifInterface;
import android.support.v7.widget.RecyclerView;

import com.jalnevo.bean.ImageRow;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.ui.activity.CompositionOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** tv_composite: the materials cut into strips and saved as one composite of the project. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeTest {
    private FactoryProject project;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(CompositionScreens.DATA);
        project = CompositionScreens.storeProject();
        // A stored counter of 2 makes the composite's expected name 3.JPG.
        project.setImageCounter(2);
        new FactoryProjectDb().saveProject(project);
    }

    @After
    public void tearDown() throws Exception {
        CompositionScreens.close();
        Backend.stop();
    }

    @Test
    public void theMaterialsBecomeOneCompositeOfStrips() throws Exception {
        // The number is the slot counted from 1: 1 and 4 fill slots 0 and 3, which is why the
        // screen is awaited until slot 3 is filled.
        ImageRow left = CompositionScreens.picture(project, "1.JPG", 1, false);
        ImageRow right = CompositionScreens.picture(project, "2.JPG", 4, false);
        CompositionOperationActivity screen = CompositionScreens.open(project);
        Backend.waitFor(() -> CompositionScreens.filled(screen, 3));

        screen.findViewById(R.id.tv_composite).performClick();
        RecyclerView composites = screen.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> composites.getChildCount() == 1 && !CompositionScreens.filled(screen, 0));
        ImageRow composite = new ThetaDao().getCompositeThetasByProjectUid(project.getUid()).get(0);
        assertEquals("3.JPG", composite.getSaveFileName());
        assertFalse(composite.getIsOssUpdate());
        BufferedImage image = ImageIO.read(new File(composite.getFilePath()));
        // In a 64-pixel-wide composite of two strips, the left strip covers x 0–31 and the right
        // covers 32–63. x 16 and x 48 are their middles.
        assertEquals(64, image.getWidth());
        // the left strip is the first material's middle, the right strip the second's
        assertEquals("1.JPG".hashCode() & 0xFF, (image.getRGB(16, 16) >> 16) & 0xFF, 8);
        assertEquals("2.JPG".hashCode() & 0xFF, (image.getRGB(48, 16) >> 16) & 0xFF, 8);
        assertEquals("Acme", new ExifInterface(composite.getFilePath()).getAttribute(ExifInterface.TAG_ARTIST));
        assertNull(new ThetaDao().getThetaById(left.getId()));
        assertNull(new ThetaDao().getThetaById(right.getId()));
        assertFalse(new File(right.getFilePath()).exists());
        assertFalse(CompositionScreens.filled(screen, 3));
        assertTrue(new FactoryProjectDb().findProjectByUid(project.getUid()).getIsProfileNeedUpdate());
    }

    @Test
    public void noMaterialShowsItsMessage() throws Exception {
        CompositionOperationActivity screen = CompositionScreens.open(project);
        screen.findViewById(R.id.tv_composite).performClick();
        Backend.waitFor(() -> "素材不能为空".equals(Screens.snackbar(screen)));
        assertTrue(new ThetaDao().getCompositeThetasByProjectUid(project.getUid()).isEmpty());
    }
}
