package com.brineria.xxyyyft.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.TestServer;
import com.brineria.xxyyyft.user.AppMarketActivity;
import com.brineria.xxyyyft.util.ImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AppMarketActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean hasPicture(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        // Only a BitmapDrawable with a bitmap counts; any other drawable, such as a placeholder,
        // does not.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    @Test
    public void listsTheServersAppsAndDownloadsSharesAndEnlargesTheQrCode() throws Exception {
        AppMarketActivity activity = Robolectric.buildActivity(AppMarketActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.app_list);
        // Waits until both rows exist, both previews have loaded and the first row's QR hint has
        // its click listener.
        TestServer.waitFor(() -> list.getChildCount() == 2
                && hasPicture(list.getChildAt(0).findViewById(R.id.app_preview))
                && hasPicture(list.getChildAt(1).findViewById(R.id.app_preview))
                && list.getChildAt(0).findViewById(R.id.qr_hint).hasOnClickListeners());
        View row = list.getChildAt(0);
        assertEquals("单词速记", text(row, R.id.app_name));
        assertEquals("口算练习", text(list.getChildAt(1), R.id.app_name));
        // The loading dialog must already be closed once the list is filled.
        assertFalse(activity.dialog.isShowing());

        row.findViewById(R.id.download_button).performClick();
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(AppServer.root() + "media/market_words.apk",
                shadowOf(downloads.getRequest(0)).getUri().toString());
        // The progress view stays visible while the request is pending.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_container).getVisibility());

        // The system finishes the download: the file goes to the installer through the FileProvider.
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The shadow numbers downloads from 0. Eight registered bytes stand in as the content
        // behind the downloaded file's uri.
        Uri downloaded = activity.getSystemService(DownloadManager.class).getUriForDownloadedFile(0);
        shadowOf(activity.getContentResolver()).registerInputStream(downloaded, new ByteArrayInputStream(new byte[8]));
        // The broadcast the system would send, with an id of 0 matching the first request; the
        // later broadcast uses 1 for the second.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        TestServer.waitFor(() -> activity.findViewById(R.id.progress_container).getVisibility() == View.GONE);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content uri from the FileProvider authority, not a file uri.
        assertEquals("com.brineria.xxyyyft.fileprovider", install.getData().getAuthority());

        // A failed download hides the progress and says so.
        list.getChildAt(1).findViewById(R.id.download_button).performClick();
        shadowOf(downloads.getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        TestServer.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_container).getVisibility());

        // A row recycled while its picture downloads keeps the picture of the item it shows now.
        File words = new File(activity.getFilesDir() + "/app/", "market_words.png");
        // Deleting the cached picture makes the following download fetch it over the network
        // again.
        assertTrue(words.delete());
        View recycled = list.getAdapter().getView(0, null, list);
        // The row built for position 0 is reused for position 1, so it now shows the second app's
        // picture while the first app's picture downloads.
        ImageView preview = list.getAdapter().getView(1, recycled, list).findViewById(R.id.app_preview);
        Drawable math = preview.getDrawable();
        boolean[] loaded = {false};
        ImageDownloader.getInstance().download(AppServer.root() + "media/market_words.png", words.getParent(), words.getName(),
                (bitmap, size) -> loaded[0] = true);
        TestServer.waitFor(() -> loaded[0]);
        // Identity, not equality: the drawable must be the very one set for the second app.
        assertSame(math, preview.getDrawable());

        row.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the words app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.brineria.words"));

        row.findViewById(R.id.qr_hint).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        // The dialog holds a rendered QR bitmap, not a placeholder.
        assertTrue(hasPicture(qr.findViewById(R.id.qr_image)));
    }

    @Test
    public void withoutTheServerTheLoadingDialogClosesWithAMessage() throws Exception {
        TestServer.stop();
        try {
            AppMarketActivity activity = Robolectric.buildActivity(AppMarketActivity.class).setup().get();
            TestServer.waitFor(() -> !activity.dialog.isShowing());
            // Only that some toast appeared is checked, not its text.
            assertNotNull(ShadowToast.getTextOfLatestToast());
        } finally {
            TestServer.restart();
        }
    }
}
