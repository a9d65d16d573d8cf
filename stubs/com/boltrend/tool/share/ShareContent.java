/*
 * Stand-in for the Boltrend share tool (a share service, not rebuilt here): Facebook is not here,
 * so the page goes to Android's share sheet. Only what NeteaseSdkWrapper calls.
 */
package com.boltrend.tool.share;

import android.graphics.Bitmap;

public class ShareContent {
    private String url;
    private String title;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
    }

    public void setThumbmail(String thumbmail) {
    }

    public void setImg(Bitmap img) {
    }
}
