/*
 * Parses per-group new-post counts and writes them straight into the shared album list held by
 * GroupAlbumListHelper, so the response object itself keeps no result. Each key of data.groups is
 * a group id, and its integer value becomes newPostNum on the album with the same albumId.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.dataproxy.GroupAlbumListHelper;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 记录每个相册新增数量的response
public class GetGroupAlbumNewPostNumResponse extends HttpJSONResponse {

    public GetGroupAlbumNewPostNumResponse(byte[] response, Object passData) {
        super(response, passData);
    }

    @Override
    protected void parse(JSONObject rstJson) throws JSONException {
        if (rstJson != null) {
            JSONObject data = rstJson.getJSONObject("data");
            if( data != null ) {
                JSONObject groupsJObj = data.optJSONObject("groups");
                if( groupsJObj != null ) {
                    Iterator<String> iter = groupsJObj.keys();
                    if( iter != null ) {
                        List<AlbumObj> list = GroupAlbumListHelper.getInstance().getGroupAlbumList();
                        // Only the first 99 albums are scanned. With 150 albums, length is 99, and
                        // the albums at index 99 to 149 keep their old newPostNum.
                        int length = list.size() > 99 ? 99 : list.size();
                        while( iter.hasNext() ) {
                            String key = iter.next();
                            for( int i = 0; i < length; i++) {
                                AlbumObj albumObj = list.get(i);
                                // Keys with no matching album are ignored. If two albums shared an
                                // id, both would get the count.
                                if( albumObj.albumId.equals(key) ) {
                                    albumObj.newPostNum = groupsJObj.getInt(key);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
