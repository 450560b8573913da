/*
 * Handles a download-complete broadcast. If the intent's download id equals the id kept by
 * AppUpdateUtil, it gets the file's Uri from DownloadManager and opens it with a package-archive
 * VIEW intent.
 */
package com.valdevio.im.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valdevio.im.util.AppUpdateUtil;

public class DownLoadBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any exception raised here is printed and swallowed, so the receiver returns normally.
        try {
            // A missing extra yields -1, which matches only if the stored id is also -1.
            long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            long refernece = AppUpdateUtil.getInstance().getDownloadId();
            if (refernece == myDwonloadID) {
                DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Intent install = new Intent(Intent.ACTION_VIEW);
                Uri downloadFileUri = dManager.getUriForDownloadedFile(myDwonloadID);
                install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Starting only when some activity resolves the intent avoids
                // ActivityNotFoundException; otherwise nothing happens.
                if (install.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(install);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
