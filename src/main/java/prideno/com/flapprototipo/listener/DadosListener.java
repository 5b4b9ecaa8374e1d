package prideno.com.flapprototipo.listener;

import prideno.com.flapprototipo.bean.VideoItem;

import java.util.List;

/**
 * Results of YoutubeDAO requests, delivered on OkHttp worker threads.
 */
public interface DadosListener {

    void getListaVideos(List<VideoItem> lista);

    /**
     * A video's title and thumbnail URL, as given by oEmbed.
     */
    void getDados(String titulo, String thumbnail);

    void getSubscribers(int subscribers);
}
