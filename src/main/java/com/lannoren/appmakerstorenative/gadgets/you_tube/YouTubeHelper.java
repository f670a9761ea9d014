/*
 * Wraps a YouTube Data API client that is authorized with an API key rather than user credentials.
 * It resolves a channel name to its id, and then a channel id to the playlist that holds its
 * uploads. The two lookups chain, since getUploadsPlaylistId needs the id that getChannelIdByName
 * returns. Each call makes a blocking network request through execute() and lets IOException reach
 * the caller.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import java.io.IOException;
import java.util.List;

public class YouTubeHelper {
    public static final long MAX_VIDEOS_PER_REQUEST = 50;

    private final YouTube youTube;
    private final String apiKey;

    public static YouTubeHelper newHelper(Context context) {
        return new YouTubeHelper(newYoutube(), context.getString(R.string.google_maps_key));
    }

    private YouTubeHelper(YouTube youTube, String apiKey) {
        this.youTube = youTube;
        this.apiKey = apiKey;
    }

    private static YouTube newYoutube() {
        // No HttpRequestInitializer is set, so requests carry no credentials beyond the key added
        // through setKey.
        return new YouTube.Builder(new NetHttpTransport(), new AndroidJsonFactory(), null/* HttpRequestInitializer */).build();
    }

    YouTube getYouTube() {
        return youTube;
    }

    String getApiKey() {
        return apiKey;
    }

    /**
     * Searches only channels and asks for one result, taking the channel id from the first hit's
     * snippet; a null item list raises a RuntimeException that names the channel.
     */
    public String getChannelIdByName(String channelName) throws IOException {
        SearchListResponse searchListResponse = youTube.search()
                .list("id,snippet").setType("channel")
                .setQ(channelName)
                .setMaxResults(1L)
                .setKey(apiKey).execute();
        List<SearchResult> searchResultList = searchListResponse.getItems();
        if (searchResultList == null) {
            throw new RuntimeException("Couldn't found channelId for channelName=" + channelName);
        }
        return searchResultList.get(0).getSnippet().getChannelId();
    }

    public String getUploadsPlaylistId(String channelId) throws IOException {
        // Requests only contentDetails, which holds the related playlists, and returns the uploads
        // entry as the playlist id.
        ChannelListResponse channelResponse = youTube.channels()
                .list("contentDetails").setId(channelId).setMaxResults(1L)
                .setKey(apiKey).execute();
        List<Channel> channelsList = channelResponse.getItems();
        if (channelsList == null) {
            throw new RuntimeException("Couldn't found uploadsPlaylistId for channelId=" + channelId);
        }
        return channelsList.get(0).getContentDetails().getRelatedPlaylists().getUploads();
    }
}
