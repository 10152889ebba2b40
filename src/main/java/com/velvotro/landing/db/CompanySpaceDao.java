/*
 * Reads one cloud space record, with its upload token and expiry, for a given user, unit and space
 * from company_space, using BasicDao2's queryForObject.
 */
package com.velvotro.landing.db;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.velvotro.landing.entity.CompanySpace;

/**
 * 单位云盘空间，表 company_space
 */
public class CompanySpaceDao extends BasicDao2 {

    /**
     * 没有该空间（或未给出用户、单位、空间）时返回null
     */
    public CompanySpace getCompanySpaceById(String userId, String unitId, String spaceId) {
        // Checked first because SQLite argument binding rejects null strings.
        if (userId == null || unitId == null || spaceId == null) {
            return null;
        }
        return queryForObject("SELECT * FROM company_space WHERE user_id = ? AND unit_id = ? AND space_id = ?",
                new String[]{userId, unitId, spaceId}, cursor -> {
                    CompanySpace space = new CompanySpace();
                    space.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                    space.setUnitId(cursor.getString(cursor.getColumnIndex("unit_id")));
                    space.setSpaceId(cursor.getString(cursor.getColumnIndex("space_id")));
                    space.setSpaceUploadToken(cursor.getString(cursor.getColumnIndex("space_upload_token")));
                    // The expiry is read as a long, unlike the other columns, which are read as
                    // strings.
                    space.setSpaceUploadTokenExpire(cursor.getLong(cursor.getColumnIndex("space_upload_token_expire")));
                    return space;
                });
    }
}
