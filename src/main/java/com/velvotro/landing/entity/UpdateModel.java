/*
 * Describes the newest version on the server: a numeric build number, a display name, release
 * notes, a package hash, a download address and a force-update flag. All fields are plain values
 * filled by setters, with no checks.
 */
package com.velvotro.landing.entity;

/**
 * 服务器上的最新版本
 */
public class UpdateModel {

    /**
     * 内部版本号，与安装的versionCode比较
     */
    private int innerVerNo;

    /**
     * 版本名称
     */
    private String versionNo;

    /**
     * 更新说明
     */
    private String content;

    /**
     * 安装包的MD5
     */
    private String md5;

    private String downloadUrl;

    /**
     * 是否强制更新
     */
    private boolean needUpdate;

    /**
     * Compared numerically with the installed versionCode. For example, 12 against an installed 11
     * means a newer build is available.
     */
    public int getInnerVerNo() {
        return innerVerNo;
    }

    public void setInnerVerNo(int innerVerNo) {
        this.innerVerNo = innerVerNo;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Kept exactly as the server sent it. A check of a downloaded package has to compute the same
     * MD5 and compare it against this string.
     */
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
