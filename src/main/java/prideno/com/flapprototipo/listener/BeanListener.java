/*
 * ConteudoDAO reports each kind of request through its own method, so one listener type serves
 * every request. Implementations that touch views must move back to the UI thread themselves.
 */
package prideno.com.flapprototipo.listener;

import prideno.com.flapprototipo.bean.Bonus;
import prideno.com.flapprototipo.bean.Categoria;
import prideno.com.flapprototipo.bean.Compra;
import prideno.com.flapprototipo.bean.Conteudo;
import prideno.com.flapprototipo.bean.Funcao;
import prideno.com.flapprototipo.bean.Mensagem;
import prideno.com.flapprototipo.bean.Recurso;

import java.util.List;

import org.json.JSONObject;

/**
 * Results of ConteudoDAO requests. The calls arrive on OkHttp worker threads, not the UI thread.
 */
public interface BeanListener {

    /**
     * DaoTest shows 0 arriving when the server can't be reached, so 0 does not name a real user.
     */
    void getUserId(int id);

    /**
     * One answer delivers the feed, its categories, the resource links and a Funcao together.
     */
    void getListConteudo(List<Conteudo> lista, List<Categoria> listaCategoria,
                         List<Recurso> listaRecurso, Funcao funcao);

    void getListBonus(List<Bonus> lista);

    void getListMensagem(List<Mensagem> lista);

    void getListCompra(List<Compra> lista);

    void getResponseEmail(boolean enviado, JSONObject jsonObject);

    /**
     * idCurtida pairs with the Conteudo field of the same name that marks a like by this user.
     */
    void getCurtir(boolean enviado, int idCurtida);
}
