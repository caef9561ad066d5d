/*
 * Shows a server-supplied list of apps, each with a preview image, a name, a QR code and buttons
 * to download, share or open a link. onCreate shows a loading dialog and asks the shared fetcher
 * for the list with this activity as callback. onFetchComplete turns each JSON row into an
 * AppItem, keeps rows whose preview file can live under appDirectory, starts preloading those
 * previews and installs the adapter. getView then reads each preview from that directory or
 * downloads it again. The download button goes through downloadUpdate, which keeps at most one
 * UpdateAppManager and drives the progress views; onDestroy dismisses the dialog and cancels that
 * download.
 */
package com.brineria.xxyyyft.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.brineria.xxyyyft.BaseActivity;
import com.brineria.xxyyyft.application.MyApplication;
import com.brineria.xxyyyft.http.HttpConcurrentFetcher;
import com.brineria.xxyyyft.util.DisplayUtils;
import com.brineria.xxyyyft.util.ImageDownloader;
import com.brineria.xxyyyft.util.ShareUtils;
import com.brineria.xxyyyft.util.UpdateAppManager;

import com.brineria.xxyyyft.R;

import com.gyf.immersionbar.ImmersionBar;

import qrcode.QrCodeEncoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AppMarketActivity extends BaseActivity implements HttpConcurrentFetcher.FetchCallback{

    /**
     * Ends with "/app/", so getView and the downloader can append a bare file name to it without
     * adding a separator.
     */
    private String appDirectory;
    private Dialog loadingDialog;
    /**
     * The only live download; downloadUpdate cancels it before starting another, and onDestroy
     * cancels it.
     */
    private UpdateAppManager updateManager;
    private ProgressBar progressBar;
    private TextView progressText;
    private FrameLayout progressContainer;
    private Toolbar toolbar;
    /**
     * Used only to size the QR dialog; falls back to 720 by 1280 when no WindowManager is
     * available.
     */
    int screenWidth;
    int screenHeight;

    /**
     * One row of the market list, filled by position from a JSON array in onFetchComplete;
     * fileName and previewUrl keep only the part before the first "##".
     */
    private static class AppItem {
        private String appId = "";
        private String appName = "";
        private String fileName;
        private String previewUrl;
        private String iconUrl = "";
        private String packageName = "";
        private String downloadUrl = "";
        private int downloadCount;
        private int fileSize;
        private int versionCode;
        private int sortOrder;
        private int type;

        public int getFileSize() { return fileSize;}
        public int getVersionCode() { return versionCode;}
        public String getAppId() { return appId;}
        public int getSortOrder() { return sortOrder;}
        public int getType(){ return type;}
        public int getDownloadCount(){ return downloadCount;}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When shouldRun is false, the layout is never set and no fetch starts, so the rest of the
        // activity stays inert.
        if(!shouldRun()) return;
        setContentView(R.layout.activity_app_market);

        progressContainer = findViewById(R.id.progress_container);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        LinearLayout navContainer = toolbar.findViewById(R.id.toolbar_back);
        toolbarTitle.setText("示例应用商店");
        navContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Stays up until the list is shown or the fetch fails; both onFetchComplete and
        // onFetchError dismiss it and null the field.
        loadingDialog = showLoadingDialog("加载中...",true,null);
        HttpConcurrentFetcher fetcher = HttpConcurrentFetcher.getInstance();
        // 把当前 Activity 作为回调对象 (this) 传入
        fetcher.checkExecutor();
        // The id passed here is the same 123 that onFetchComplete checks, so only this request's
        // result builds the list.
        fetcher.marketapp(String.valueOf(123) ,this);

        // 获取屏幕宽高（宽度用于二维码对话框尺寸）
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } else {
            // Fallback
            screenWidth = 720;
            screenHeight = 1280;
        }
        // 确保目录存在
        appDirectory = getFilesDir() + "/app/";
        File dir = new File(appDirectory);
        if (!dir.exists()) dir.mkdirs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog and download cleanup below is skipped when shouldRun is false.
        if(!shouldRun()) return;
        // 关闭加载对话框
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // 取消正在进行的下载
        if (updateManager != null) {
            updateManager.cancel();
            updateManager = null;
        }
    }

    @Override
    public void onFetchComplete(int fetchId, String urlString, JSONArray jsonArray, String listString, byte[] imageStream) {
        // Results for any other fetch id, or with no array, are ignored and leave the loading
        // dialog showing.
        if (fetchId == 123 && jsonArray != null) {//123 = 应用市场接口
            final ArrayList<AppItem> apps = new ArrayList<>();
            ImageDownloader imageDownloader=ImageDownloader.getInstance();
            // Called once before this pass queues its downloads; getView calls it again before
            // each retry.
            imageDownloader.reset();
            for (int i = 0; i < jsonArray.length(); i++) {
                AppItem app = new AppItem();
                JSONArray item = jsonArray.optJSONArray(i);//返回由索引指定的值的 JSONArr，如果不是 JSONArr ，则为 null 。此方法不会抛出异常
                // Indexes 2 and 3 are not read; missing strings default to "" and missing numbers
                // to 0.
                app.appId = item.optString(0, "");
                app.appName = item.optString(1, "");
                app.packageName = item.optString(4, "");
                app.downloadUrl = item.optString(5, "");
                String fileNameOrigin = item.optString(6,"");
                String previewUrlOrigin= item.optString(7, "");
                app.iconUrl = item.optString(8, "");
                app.downloadCount=item.optInt(9, 0);
                app.fileSize=item.optInt(10, 0);
                app.versionCode=item.optInt(11, 0);
                app.sortOrder=item.optInt(12, 0);
                app.type=item.optInt(13, 0);
                // For "a.png##b.png" the name becomes "a.png"; for "##b.png" it becomes "", which
                // the check below then drops.
                app.fileName=fileNameOrigin.split("##").length>0?fileNameOrigin.split("##")[0]:"";
                app.previewUrl=previewUrlOrigin.split("##").length>0?previewUrlOrigin.split("##")[0]:"";

                // A row is kept only if it has a preview URL and a file name that resolves inside
                // appDirectory, since getView loads exactly appDirectory + fileName.
                if (!TextUtils.isEmpty(app.previewUrl) && !TextUtils.isEmpty(app.fileName) && isInsideAppDirectory(app.fileName)) {
                    // 预加载图片到本地文件
                    imageDownloader.download(app.previewUrl, appDirectory, app.fileName);
                    apps.add(app);
                }
            }
            // If no row passes the filter, no adapter is set and the loading dialog is not
            // dismissed here.
            if (!apps.isEmpty()) {
                ListView appListView = findViewById(R.id.app_list);
                AppListAdapter appsAdapter = new AppListAdapter(this, apps);
                appListView.setAdapter(appsAdapter);
                appListView.setOnItemClickListener(new IgnoreItemClickListener());
                // Posting to the list view delays the dismiss until the view's queued work has
                // run, after setting the adapter.
                appListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog=null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds AppItems to rows of item_app_market, reusing row views through a ViewHolder kept in
     * the view's tag.
     */
    private class AppListAdapter extends BaseAdapter {
        private final ArrayList<AppItem> items;
        private LayoutInflater inflater;

        public AppListAdapter(Context context, ArrayList<AppItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because items carry no numeric id used by the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_app_market, parent, false);
                holder = new ViewHolder();
                holder.nameText = convertView.findViewById(R.id.app_name);
                holder.previewView = convertView.findViewById(R.id.app_preview);
                holder.browserButton = convertView.findViewById(R.id.browser_button);
                holder.downloadButton = convertView.findViewById(R.id.download_button);
                holder.shareButton = convertView.findViewById(R.id.share_button);//分享
                // 获取二维码提示文本
                holder.qrHintText = convertView.findViewById(R.id.qr_hint);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 按宽高比 1:1.5 设置图片高度
            final ViewHolder finalHolder = holder; // 使用 final 修饰传递给 runnable
            // Run after layout so the preview has a real width; a 400 px wide preview gets a 600
            // px height.
            finalHolder.previewView.post(new Runnable() {
                @Override
                public void run() {
                    // 获取 ImageView 的当前宽度，目标高度为宽度*1.5
                    int width = finalHolder.previewView.getWidth();
                    // Replaces the layout params with LinearLayout ones, so this assumes the preview
                    // sits directly in a LinearLayout.
                    finalHolder.previewView.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * 1.5)));
                }
            });
            AppItem app = items.get(position);
            // Same path that onFetchComplete gave the downloader, so a finished preload is found
            // here.
            File imageFile = new File(appDirectory + app.fileName);//图标文件（已预加载）
            // The tag names the row's current picture, so a late download for an earlier item is
            // not shown on a recycled row.
            holder.previewView.setTag(app.fileName);
            // Decoding happens on this call when the file exists; otherwise the same file is
            // requested again.
            if (imageFile.exists() && imageFile.isFile()) {//检查图片是否存在
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                holder.previewView.setImageBitmap(bitmap);//设置到previewView上
            } else {//图片不存在则重新下载
                // Clears the image a recycled row kept from its previous item while the new one
                // downloads.
                holder.previewView.setImageBitmap(null);
                ImageDownloader imageDownloader=ImageDownloader.getInstance();
                imageDownloader.reset();
                imageDownloader.download(app.previewUrl, appDirectory, app.fileName, new ImageDownloader.ImageCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, int size) {
                        // The download can finish after the activity is gone or the row is bound to
                        // another item, so the image is only set while both still hold.
                        if (!ShareUtils.isActivityValid(AppMarketActivity.this) || !app.fileName.equals(finalHolder.previewView.getTag())) {//活动已失效则不再设置图片
                            return;
                        }
                        finalHolder.previewView.setImageBitmap(bitmap);//设置到previewView上
                    }
                });
            }
            holder.nameText.setText(app.appName);
            // The listeners read the AppItem, or the URL string, back from the button's tag, so
            // each bind must reset the tag for the row's current item.
            holder.downloadButton.setTag(app);
            holder.downloadButton.setOnClickListener(new UpdateClickListener());
            // 设置分享按钮的点击监听器
            holder.shareButton.setTag(app);//分享，同样把app的数据存入shareButton的标签
            holder.shareButton.setOnClickListener(new ShareClickListener());
            holder.browserButton.setTag(app.iconUrl);
            holder.browserButton.setOnClickListener(new BrowserClickListener());
            // Runs after layout because the QR size depends on the hint text's measured width.
            holder.qrHintText.post(new Runnable() {
                @Override
                public void run() {
                    finalHolder.qrHintText.setText("扫码下载（点击放大）");
                    // 二维码大小：TextView 的宽度减去边距
                    int qrSize = finalHolder.qrHintText.getWidth() - DisplayUtils.dpToPx(AppMarketActivity.this, 24.0F);
                    final String downloadLink = "https://downloads.example/Ufiles/wxlink?appid=com.brineria.xxyyyft&source=com.brineria.xxyyyft";
                    Bitmap qrBitmap = QrCodeEncoder.encode(downloadLink, qrSize, 0xFF000000, BitmapFactory.decodeResource(getResources(), R.drawable.qr_logo));
                    final Drawable qrDrawable = new BitmapDrawable(getResources(), qrBitmap);
                    // setCompoundDrawables draws nothing without bounds, unlike
                    // setCompoundDrawablesWithIntrinsicBounds.
                    qrDrawable.setBounds(0, 0, qrSize, qrSize); // 这行设置是单独用在TextView上的
                    finalHolder.qrHintText.setCompoundDrawables(null, null, null, qrDrawable);
                    finalHolder.qrHintText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog qrDialog = new Dialog(AppMarketActivity.this, R.style.qr_dialog);
                            qrDialog.setContentView(R.layout.dialog_qr_code);
                            Window dialogWindow = qrDialog.getWindow();
                            if (dialogWindow != null) {
                                // The enlarged QR dialog is a square 90% of the screen width, e.g.
                                // 648 by 648 px for a 720 px wide screen.
                                dialogWindow.setLayout((int) (screenWidth * 0.9), (int) (screenWidth * 0.9));
                                dialogWindow.setGravity(Gravity.CENTER);
                                dialogWindow.setDimAmount(0.7f);
                            }
                            qrDialog.setCanceledOnTouchOutside(true);
                            qrDialog.setCancelable(true);
                            ImageView qrCodeImageView = qrDialog.findViewById(R.id.qr_image);
                            // Reuses the drawable already built for the row, so the dialog shows
                            // the same QR without encoding it again.
                            qrCodeImageView.setImageDrawable(qrDrawable);
                            qrDialog.show();
                        }
                    });
                }
            });
            return convertView;
        }

        /**
         * Holds one row's views so getView looks them up only when a row is first inflated.
         */
        private class ViewHolder {
            TextView nameText;
            ImageView previewView;
            Button browserButton;
            Button downloadButton;
            Button shareButton;
            TextView qrHintText;
        }

        private class UpdateClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                AppItem app = (AppItem) v.getTag();
                // The package name is passed as downloadUpdate's fileName argument.
                downloadUpdate(app.downloadUrl, app.packageName);
            }
        }

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                AppItem app=(AppItem) v.getTag();
                ShareUtils.shareApp(AppMarketActivity.this,app.getAppId(),app.getDownloadCount(),app.getFileSize(),app.getVersionCode(),app.getSortOrder(),app.getType());
            }
        }

        private class BrowserClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // The tag holds the item's iconUrl, which is what gets opened.
                String url=(String) v.getTag();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                PackageManager packageManager = MyApplication.getInstance().getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // Starting the intent only when some activity resolves it avoids
                // ActivityNotFoundException; otherwise a toast explains that no browser is
                // available.
                if (!activities.isEmpty()) startActivity(intent);
                else Toast.makeText(AppMarketActivity.this, "您的系统没有可用浏览器。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Row taps do nothing; every action on a row goes through its buttons or its QR hint.
     */
    private static class IgnoreItemClickListener implements AdapterView.OnItemClickListener {//空实现
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

        }
    }
    /**
     * Canonicalizes both paths so ".." and links are resolved before comparing. "a.png" gives
     * base/a.png and passes; "../x" resolves outside and fails; an empty name resolves to base
     * itself, which lacks the trailing separator and fails. Any IOException counts as outside.
     */
    private boolean isInsideAppDirectory(String name) {
        try {
            File base = new File(appDirectory).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Starts one download, cancelling any earlier one, and shows the progress views until the
     * callback hides them.
     */
    private void downloadUpdate(String downloadUrl, String fileName) {
        // An empty URL only shows a toast; no manager is created and no progress is shown.
        if (TextUtils.isEmpty(downloadUrl)) {
            Toast.makeText(this, "更新地址无效", Toast.LENGTH_SHORT).show();
            return;
        }
        if (updateManager != null) {//如果manager非空，先取消
            updateManager.cancel();
            updateManager = null;//置空
        }
        updateManager = new UpdateAppManager(this, downloadUrl, fileName);
        updateManager.setListener(new UpdateAppManager.DownloadCallback() {
            @Override
            public void onSuccess() {
                // Forces the bar to 100% even if the last progress call reported less.
                progressBar.setProgress(100);
                progressText.setText("100%");
                progressContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable e) {
                progressContainer.setVisibility(View.GONE);
                Toast.makeText(AppMarketActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int progress) {
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
                //onSuccess()里面，自带了隐藏布局的动作
                if(progress>=100) progressContainer.setVisibility(View.GONE);
            }
        });
        // Shown before startDownload so early progress callbacks update views that are already
        // visible.
        progressContainer.setVisibility(View.VISIBLE);
        updateManager.startDownload(true);
    }

	   @Override
	   public void applyStatusBarInset() {
		   super.applyStatusBarInset();
		   // Lets ImmersionBar pad the toolbar for the status bar; toolbar is only assigned in
		   // onCreate.
		   ImmersionBar.setTitleBar(this, toolbar);
	   }

	   @Override
	   public void onFetchError(HttpConcurrentFetcher.HttpFetcherError error, String urlString) {
		   // Dismisses the loading dialog on any fetch error, whatever request the error belongs
		   // to, then shows the error message.
		   if (loadingDialog != null) {
			   loadingDialog.dismiss();
			   loadingDialog = null;
		   }
		   Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show();
	   }
}
