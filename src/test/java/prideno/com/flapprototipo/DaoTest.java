/*
 * Runs each DAO against the local backend from AppTestSupport and checks what reaches its
 * listener. Each listener stores its arguments in one shared slot, and the test thread waits on it
 * while the main looper idles. LoginDAO is checked for success, a refused login and an unreachable
 * server. FuncoesDAO and Functions are checked for the function list. YoutubeDAO is checked for
 * the channel list and oEmbed data. ConteudoDAO is checked for bonuses, the user id and the feed
 * with its like counts.
 */
package prideno.com.flapprototipo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.FlapBackend;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import prideno.com.flapprototipo.bean.Bonus;
import prideno.com.flapprototipo.bean.Categoria;
import prideno.com.flapprototipo.bean.Conteudo;
import prideno.com.flapprototipo.bean.Funcao;
import prideno.com.flapprototipo.bean.Recurso;
import prideno.com.flapprototipo.bean.UsuarioLogin;
import prideno.com.flapprototipo.bean.VideoItem;
import prideno.com.flapprototipo.dao.ConteudoDAO;
import prideno.com.flapprototipo.dao.FuncoesDAO;
import prideno.com.flapprototipo.dao.LoginDAO;
import prideno.com.flapprototipo.dao.YoutubeDAO;
import prideno.com.flapprototipo.listener.BeanAdapter;
import prideno.com.flapprototipo.listener.DadosAdapter;
import prideno.com.flapprototipo.listener.LoginListener;
import prideno.com.flapprototipo.utils.Functions;
import prideno.com.flapprototipo.utils.WebUrlAndId;

/** The DAO calls nothing in the app makes yet, called as an app would; answers come on OkHttp threads. */
public class DaoTest extends AppTestSupport {

    /**
     * This must match LoginDAO's connection-failure message character for character.
     */
    private static final String SEM_CONEXAO =
            "Não foi possível conectar ao servidor, verifique sua conexão com a internet e tente novamente.";

    /**
     * It is a one-slot hand-over from the OkHttp callback thread to the test thread.
     * AtomicReference makes the callback's write visible here.
     */
    private final AtomicReference<Object[]> resposta = new AtomicReference<Object[]>();
    /**
     * The three arguments are packed in order, so r[0] is the error flag, r[1] the message and
     * r[2] the user.
     */
    private final LoginListener login = (error, message, user) -> resposta.set(new Object[]{error, message, user});

    @Before
    public void chaveDoApp() {
        // MainActivity sets it at start; here no activity runs first
        WebUrlAndId.setAuth(FlapBackend.APP_KEY);
    }

    /**
     * getAndSet(null) empties the slot, so the next call waits for a new answer instead of
     * returning this one again.
     */
    private Object[] esperar(String what) throws Exception {
        waitUntil(what, () -> resposta.get() != null);
        return resposta.getAndSet(null);
    }

    // Log in with e-mail and password
    @Test
    public void loginCertoDevolveUsuario() throws Exception {
        new LoginDAO().tryLogin("maria@exemplo.com.br", "flap123", login);
        Object[] r = esperar("the login answer");
        // r[0] holds a boxed Boolean, so it is compared with false as an object.
        assertEquals(false, r[0]);
        assertEquals("Maria Souza", r[1]);
        UsuarioLogin user = (UsuarioLogin) r[2];
        assertEquals(5, user.getId());
        assertEquals("Maria Souza", user.getNome());
        assertEquals("maria@exemplo.com.br", user.getEmail());
        assertEquals(1, user.getSituacao());
    }

    @Test
    public void loginRecusadoOuSemServidorDaErroSemUsuario() throws Exception {
        new LoginDAO().tryLogin("maria@exemplo.com.br", "errada", login);
        // A refused login still brings a message, but never a user.
        assertArrayEquals(new Object[]{true, "E-mail ou senha inválidos.", null}, esperar("the refusal"));
        // After the backend stops, the same correct credentials must fail, which shows the second
        // error comes from the connection and not the password.
        backend.stop();
        new LoginDAO().tryLogin("maria@exemplo.com.br", "flap123", login);
        assertArrayEquals(new Object[]{true, SEM_CONEXAO, null}, esperar("the failure"));
    }

    // The app's function list, with LOGIN active
    @Test
    @SuppressWarnings("unchecked")
    public void funcoesTrazemConfiguracaoELoginAtivo() throws Exception {
        new FuncoesDAO().getFuncoes(lista -> resposta.set(new Object[]{lista}));
        List<Funcao> lista = (List<Funcao>) esperar("the functions")[0];
        assertEquals(3, lista.size());
        assertEquals("LOGIN", lista.get(0).getNOME());
        assertEquals("Área de membros", lista.get(0).getCONFIGURACAO().getString("TITULO"));
        // An entry without settings still brings an empty configuration of length 0 rather than
        // null.
        assertEquals(0, lista.get(1).getCONFIGURACAO().length());
        assertFalse(lista.get(2).isATIVO());
        // AppTestSupport reset the singleton, so this starts a new request. hasLogin stays false
        // until that answer lands, hence the wait.
        final Functions functions = Functions.getInstance();
        waitUntil("hasLogin", () -> functions.hasLogin());
    }

    // The channel's videos, then a video's title and thumbnail from oEmbed
    @Test
    @SuppressWarnings("unchecked")
    public void videosEDadosDoVideo() throws Exception {
        new YoutubeDAO().getListaYoutube(new DadosAdapter() {
            @Override
            public void getListaVideos(List<VideoItem> lista) {
                resposta.set(new Object[]{lista});
            }
        });
        List<VideoItem> videos = (List<VideoItem>) esperar("the videos")[0];
        assertEquals(2, videos.size());
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", videos.get(0).getUrl());
        // The id is the value of the URL's "v" parameter.
        assertEquals("M7lc1UVf-VE", videos.get(0).getId());
        assertEquals("ScMzIvxBSi4", videos.get(1).getId());

        new YoutubeDAO().getDadosVideo(videos.get(1).getUrl(), new DadosAdapter() {
            @Override
            public void getDados(String titulo, String thumbnail) {
                resposta.set(new Object[]{titulo, thumbnail});
            }
        });
        // The oEmbed call goes through the backend, so the thumbnail URL starts with its base URL.
        assertArrayEquals(new Object[]{"Vídeo ScMzIvxBSi4", backend.getBaseUrl() + "img/ScMzIvxBSi4_hqdefault.png"},
                esperar("the oEmbed answer"));
    }

    // The main bonus list, and the user id, reported as 0 when the server can't be reached
    @Test
    @SuppressWarnings("unchecked")
    public void bonusPrincipalEUserId() throws Exception {
        new ConteudoDAO().getBonusPrincipal(new BeanAdapter() {
            @Override
            public void getListBonus(List<Bonus> lista) {
                resposta.set(new Object[]{lista});
            }
        });
        List<Bonus> bonus = (List<Bonus>) esperar("the bonuses")[0];
        assertEquals(3, bonus.size());
        for (Bonus b : bonus) {
            // Only bonus 1 may be principal; the message names the bonus id that fails.
            assertEquals("bonus " + b.getID(), b.getID() == 1, b.isPRINCIPAL());
        }
        BeanAdapter userId = new BeanAdapter() {
            @Override
            public void getUserId(int id) {
                resposta.set(new Object[]{id});
            }
        };
        new ConteudoDAO().getUserId(userId);
        assertEquals(7, esperar("the user id")[0]);
        // With the server down, the same listener must receive 0 instead of no call at all.
        backend.stop();
        new ConteudoDAO().getUserId(userId);
        assertEquals(0, esperar("the user id")[0]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feedContaCurtidasMarcaAsDoUsuarioEPassaAPrimeiraFuncao() throws Exception {
        // The feed request gets a running Activity. Realm's default configuration and user_id 5 in
        // the default preferences are set before it, because that user's likes are the ones the
        // assertions expect to be marked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(activity).build());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("user_id", 5).commit();
        new ConteudoDAO().getConteudo(activity, new BeanAdapter() {
            @Override
            public void getListConteudo(List<Conteudo> lista, List<Categoria> listaCategoria,
                                        List<Recurso> listaRecurso, Funcao funcao) {
                resposta.set(new Object[]{lista, funcao});
            }
        });
        Object[] r = esperar("the feed");
        List<Conteudo> lista = (List<Conteudo>) r[0];
        Conteudo um = lista.get(0);
        Conteudo dois = lista.get(1);
        assertEquals(1, um.getID());
        // Item 1 has two likes, one by user 5 with like id 1. Item 2 has one like by someone else.
        // The fourth item has none.
        assertEquals(2, um.getCURTIDAS());
        assertTrue(um.isCURTIDO());
        assertEquals(1, um.getIdCurtida());
        assertEquals(2, dois.getID());
        assertEquals(1, dois.getCURTIDAS());
        assertFalse(dois.isCURTIDO());
        assertEquals(0, lista.get(3).getCURTIDAS());
        // The Funcao passed with the feed is identified by its AdMob value.
        assertEquals("ca-app-pub-3940256099942544/6300978111", ((Funcao) r[1]).getADMOB_ANDROID());
    }
}
