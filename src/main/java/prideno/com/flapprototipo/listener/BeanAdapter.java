/*
 * Lets a caller of ConteudoDAO override only the one BeanListener method it waits for, as DaoTest
 * does with getListBonus, getUserId or getListConteudo. Any result the subclass does not override
 * is dropped without effect.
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
 * BeanListener with empty bodies, so callers override only the result they wait for.
 */
public class BeanAdapter implements BeanListener {

    @Override
    public void getUserId(int id) {

    }

    @Override
    public void getListConteudo(List<Conteudo> lista, List<Categoria> listaCategoria,
                                List<Recurso> listaRecurso, Funcao funcao) {

    }

    @Override
    public void getListBonus(List<Bonus> lista) {

    }

    @Override
    public void getListMensagem(List<Mensagem> lista) {

    }

    @Override
    public void getListCompra(List<Compra> lista) {

    }

    /**
     * Both the sent flag and the raw JSON answer are ignored unless a subclass overrides this.
     */
    @Override
    public void getResponseEmail(boolean enviado, JSONObject jsonObject) {

    }

    /**
     * Ignored by default, including the case where sending the like failed.
     */
    @Override
    public void getCurtir(boolean enviado, int idCurtida) {

    }
}
