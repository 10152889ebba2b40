/*
 * One row of company_space: a user's storage space within a unit, plus the upload token for it and
 * that token's expiry.
 */
package com.velvotro.landing.entity;

/**
 * 单位云盘空间，表 company_space 的一行
 */
public class CompanySpace {

    private String userId;

    private String unitId;

    private String spaceId;

    /**
     * 空间的上传token
     */
    private String spaceUploadToken;

    /**
     * token失效时间（毫秒时间戳）
     */
    private long spaceUploadTokenExpire;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getSpaceUploadToken() {
        return spaceUploadToken;
    }

    public void setSpaceUploadToken(String spaceUploadToken) {
        this.spaceUploadToken = spaceUploadToken;
    }

    /**
     * Compare this with System.currentTimeMillis(). The default of 0 is earlier than any current
     * time.
     */
    public long getSpaceUploadTokenExpire() {
        return spaceUploadTokenExpire;
    }

    /**
     * There is no check here that the value lies in the future.
     */
    public void setSpaceUploadTokenExpire(long spaceUploadTokenExpire) {
        this.spaceUploadTokenExpire = spaceUploadTokenExpire;
    }
}
