package com.evrolio.zjzcamera;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.core.app.ApplicationProvider;

import com.evrolio.zjzcamera.database.DatabaseHelper;
import com.evrolio.zjzcamera.database.PhotoHistoryManager;
import com.evrolio.zjzcamera.model.PhotoHistory;
import com.evrolio.zjzcamera.model.PicSize;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** History records for the tests: real PNGs where the app keeps saved photos, added through PhotoHistoryManager. */
public final class HistoryFixture {

    private HistoryFixture() {
    }

    /**
     * The two singletons and FileProvider's path cache outlive a Robolectric test; each test gets its
     * own application, database and folders.
     */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {PhotoHistoryManager.class, DatabaseHelper.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
    }

    public static PhotoHistoryManager manager() {
        return PhotoHistoryManager.getInstance(ApplicationProvider.getApplicationContext());
    }

    /** Adds a record (type 0 electronic, 1 layout on 6 inch paper with crop lines); returns it as stored. */
    public static PhotoHistory add(String name, int type, String title) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File file = TestImages.writePng(TestImages.portrait(295, 413),
                new File(context.getFilesDir(), "idphoto-export-history/" + name + ".png"));
        Thread.sleep(3); // distinct create_time (and thumbnail name) per record
        assertTrue(manager().addPhotoHistory(file.getPath(), type,
                new PicSize(295, 413, title, title + "说明"), "6 inch", true));
        for (PhotoHistory h : manager().getAllHistory()) {
            if (h.getPhotoPath().equals(file.getPath())) {
                return h;
            }
        }
        throw new AssertionError("not stored: " + name);
    }

    /** Text of the latest toast; blankj's ToastUtils shows it in its own view. */
    public static String toast() {
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The first view under root that shows exactly this text. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
