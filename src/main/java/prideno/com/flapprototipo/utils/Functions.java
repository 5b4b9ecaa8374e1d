package prideno.com.flapprototipo.utils;

import prideno.com.flapprototipo.bean.Funcao;
import prideno.com.flapprototipo.dao.FuncoesDAO;
import prideno.com.flapprototipo.listener.FuncoesListener;

import java.util.List;

/**
 * The app's function list (appfuncoes), loaded once per process. The first getInstance() starts
 * the request; until the answer arrives, or if it fails, the list is null and nothing is enabled.
 * A failed load is not retried.
 */
public class Functions {

    private static Functions instance;
    // Written by the OkHttp worker thread, read on the UI thread.
    private volatile List<Funcao> funcoes;

    private Functions() {
        // The request starts in the constructor, so only the first getInstance call sends it.
        new FuncoesDAO().getFuncoes(new FuncoesListener() {
            @Override
            public void getFunctions(List<Funcao> lista) {
                // Whatever arrives replaces the list, including null on failure.
                funcoes = lista;
            }
        });
    }

    /**
     * Synchronized so two threads cannot each build an instance and send two requests.
     */
    public static synchronized Functions getInstance() {
        if (instance == null) {
            instance = new Functions();
        }
        return instance;
    }

    /**
     * True when an active entry is named "LOGIN"; false while the list is not loaded.
     */
    public boolean hasLogin() {
        // Read once into a local so a concurrent write cannot swap the list mid-loop.
        List<Funcao> lista = funcoes;
        if (lista == null) return false;
        for (Funcao funcao : lista) {
            // The name must be exactly "LOGIN", case included. A null name does not match.
            if (funcao.isATIVO() && "LOGIN".equals(funcao.getNOME())) {
                return true;
            }
        }
        return false;
    }
}
