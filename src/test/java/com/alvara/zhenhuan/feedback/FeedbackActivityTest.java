/*
 * Drives the feedback form with a logged-in user and checks what the server receives.
 * pickTwoPhotos writes two small JPEGs to the cache, registers a media content provider that
 * answers queries with their paths, and grants read permissions. It then walks the gallery picker
 * activity by view position to pick both photos, which leaves three cells in the grid: the add
 * cell and two photos. The first test deletes one photo, submits, and reads the server's private
 * feedback field by reflection. The second checks the validation toasts and that a rejected upload
 * keeps both the photos and the screen.
 */
package com.alvara.zhenhuan.feedback;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import cn.finalteam.rxgalleryfinal.MediaPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;

import shopserver.ShopServer;

/** Feedback with a type, content and photos from the gallery picker. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * A new activity for each test, built after the server reset and the login.
     */
    private FeedbackActivity a;
    private GridView photos;

    @Before
    public void setUp() throws Exception {
        Support.reset();
        Support.loggedIn();
        a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        photos = a.findViewById(R.id.activity_feedback_photo);
    }

    /** Puts two images on the device, opens the picker from the add cell, picks both and confirms. */
    private void pickTwoPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One MediaStore DATA column holding file paths, which the provider returns for any query.
        MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (int i = 0; i < 2; i++) {
            File f = new File(app.getCacheDir(), "p" + i + ".jpg");
            Files.write(f.toPath(), photo());
            images.addRow(new Object[]{f.getPath()});
        }
        // Registered under the media authority so MediaStore queries through the content resolver
        // reach this provider. Only query answers with data; the other methods return null or 0.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                return images;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // Grants both the newer image permission and the older storage permission so that either
        // check passes.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_EXTERNAL_STORAGE");
        // Cell 0 is the add cell. Tapping it starts the picker, and that intent is replayed into a
        // real MediaPickerActivity.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.item_feedback_iv).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, intent).setup().get();
        // The picker's views are reached by position: child 1 of the root is the image list and
        // child 1 of child 0 is the confirm control, so a layout change breaks these indices.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        // Positions 0 and 1 match the two cursor rows, so both photos are picked.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(3, photos.getAdapter().getCount());
    }

    /**
     * Encodes a 40 by 30 bitmap as JPEG at quality 90. The same code produces the bytes that the
     * file is compared with later.
     */
    private static byte[] photo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void typeContentPhotosThenUpload() throws Exception {
        View other = a.findViewById(R.id.activity_feedback_other);
        // Choosing a type gives it the selected background and leaves the other types with the
        // unselected one.
        other.performClick();
        assertEquals(R.drawable.shape_white_ff611b, shadowOf(other.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shape_white_dbdbdb, shadowOf(a.findViewById(R.id.activity_feedback_pinzhi).getBackground()).getCreatedFromResId());
        pickTwoPhotos();
        // the photos on the device stay as they were; the upload takes reduced copies
        assertArrayEquals(photo(), Files.readAllBytes(new File(a.getCacheDir(), "p0.jpg").toPath()));
        // Position 2 is the second photo, and photo cells show a delete control; deleting it
        // leaves 2 cells.
        View second = photos.getAdapter().getView(2, null, photos);
        assertEquals(View.VISIBLE, second.findViewById(R.id.item_feedback_delete).getVisibility());
        second.findViewById(R.id.item_feedback_delete).performClick();
        assertEquals(2, photos.getAdapter().getCount());
        ((EditText) a.findViewById(R.id.activity_feedback_content)).setText("配送很快");
        a.findViewById(R.id.activity_feedback_submit).performClick();
        // A successful submit finishes the activity.
        waitFor(a::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // Reads the server's private feedback list by reflection. The one entry expected holds
        // user 1, type 6 from the chosen type, the typed content and 1 image, the photo that
        // remains.
        Field received = ShopServer.class.getDeclaredField("feedback");
        received.setAccessible(true);
        assertEquals("[{\"user\":1,\"type\":\"6\",\"content\":\"配送很快\",\"images\":1}]", received.get(Support.SERVER).toString());
    }

    @Test
    public void checksAndFailedUploadKeepsAddCell() throws Exception {
        View submit = a.findViewById(R.id.activity_feedback_submit);
        submit.performClick();
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
        // With a type chosen, the next check is the missing content.
        a.findViewById(R.id.activity_feedback_zhonglei).performClick();
        submit.performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        pickTwoPhotos();
        ((EditText) a.findViewById(R.id.activity_feedback_content)).setText("缺货");
        // With this token the submit leads the activity to start another activity, which the test
        // waits for. After that the grid still has three cells, the add cell shows no delete
        // control and the screen stays open.
        PublicInfoBean.token = "expired";
        submit.performClick();
        waitFor(() -> shadowOf(a).getNextStartedActivity() != null);
        assertEquals(3, photos.getAdapter().getCount());
        assertEquals(View.GONE, photos.getAdapter().getView(0, null, photos).findViewById(R.id.item_feedback_delete).getVisibility());
        assertTrue(!a.isFinishing());
    }
}
