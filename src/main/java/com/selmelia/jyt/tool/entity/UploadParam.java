/*
 * Carries per-provider upload options, a Qiniu part and a Huawei part, in one object; each
 * single-argument constructor leaves the other part null, so callers must check the part for the
 * provider in use.
 */
package com.selmelia.jyt.tool.entity;

public class UploadParam {
    /**
     * Null when the object is built with the Huawei-only constructor.
     */
    private QiNiuParam qiNiuParam;
    private HuaweiParam huaweiParam;

    public UploadParam(QiNiuParam qiNiuParam) {
        this.qiNiuParam = qiNiuParam;
    }

    public UploadParam(HuaweiParam huaweiParam) {
        this.huaweiParam = huaweiParam;
    }

    public UploadParam(QiNiuParam qiNiuParam, HuaweiParam huaweiParam) {
        this.qiNiuParam = qiNiuParam;
        this.huaweiParam = huaweiParam;
    }

    public QiNiuParam getQiNiuParam() {
        return qiNiuParam;
    }

    public void setQiNiuParam(QiNiuParam qiNiuParam) {
        this.qiNiuParam = qiNiuParam;
    }

    public HuaweiParam getHuaweiParam() {
        return huaweiParam;
    }

    public void setHuaweiParam(HuaweiParam huaweiParam) {
        this.huaweiParam = huaweiParam;
    }
}
