/*
 * Looks up the service addresses configured for one area type and region in website_config. A
 * single-row mapper copies five columns into a WebsiteConfig, which a LoginedUser can carry as the
 * user's regional endpoints.
 */
package com.velvotro.landing.db;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.velvotro.landing.entity.WebsiteConfig;

/**
 * 地区服务地址，表 website_config
 */
public class WebsiteConfigDaoAdapter extends BasicDao2 {

    /**
     * Columns are read by name, so the table must keep exactly these column names.
     */
    private final SingleRowMapper<WebsiteConfig> configSingle = cursor -> {
        WebsiteConfig config = new WebsiteConfig();
        config.setAreaType(cursor.getString(cursor.getColumnIndex("area_type")));
        config.setRegion(cursor.getString(cursor.getColumnIndex("region")));
        config.setMpUrl(cursor.getString(cursor.getColumnIndex("mp_url")));
        config.setOpenApiUrl(cursor.getString(cursor.getColumnIndex("open_api_url")));
        config.setVoipUrl(cursor.getString(cursor.getColumnIndex("voip_url")));
        return config;
    };

    /**
     * 没有该地区的配置时返回null
     */
    public WebsiteConfig getWebSiteConfig(String areaType, String region) {
        // Both keys must match. A row with the right region but a different area type is not
        // returned.
        return queryForObject("SELECT * FROM website_config WHERE area_type = ? AND region = ?",
                new String[]{areaType, region}, configSingle);
    }
}
