package prideno.com.flapprototipo.listener;

import prideno.com.flapprototipo.bean.VideoItem;

import java.util.List;

/**
 * DadosListener with empty bodies, so callers override only the result they wait for.
 */
public class DadosAdapter implements DadosListener {

    /**
     * Empty bodies: a result with no override is dropped with no error.
     */
    @Override
    public void getListaVideos(List<VideoItem> lista) {

    }

    @Override
    public void getDados(String titulo, String thumbnail) {

    }

    @Override
    public void getSubscribers(int subscribers) {

    }
}
