/*
 * Shows a content feed in a RecyclerView, with a category bar, a text search and a purchase
 * button. loadFeed is the hub of the screen. When the static cache listaConteudo holds a list,
 * loadFeed shows it filtered by categoriaFiltro; when the cache is null, it asks ConteudoDAO for
 * contents and categories and fills the cache first. Pull-to-refresh empties the cache to force a
 * new fetch, and category buttons set categoriaFiltro and call loadFeed. Search text goes to
 * loadFeedWanted instead, which filters the same cache by substring and marks each match. Each
 * spinner stops once a list is shown; the pull spinner stops one second later through the shared
 * timer.
 */
package prideno.com.flapprototipo.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.bean.Categoria;
import prideno.com.flapprototipo.bean.Compra;
import prideno.com.flapprototipo.bean.Conteudo;
import prideno.com.flapprototipo.bean.Funcao;
import prideno.com.flapprototipo.bean.Recurso;
import prideno.com.flapprototipo.customview.CategoriaButton;
import prideno.com.flapprototipo.dao.AnalyticsDAO;
import prideno.com.flapprototipo.dao.ConteudoDAO;
import prideno.com.flapprototipo.listadapter.FeedListAdapter;
import prideno.com.flapprototipo.listener.BeanAdapter;
import prideno.com.flapprototipo.utils.Utils;

import com.baoyz.widget.PullRefreshLayout;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedFragment extends Fragment {
    private RecyclerView listView;
    private View progressBar;
    private PullRefreshLayout refreshLayout;
    private View viewMain;
    private FloatingActionButton fabComprar;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Written by the keystroke handler on the UI thread and read by the delayed search task on the
     * timer thread.
     */
    private boolean flagListandoBusca = false;
    private LinearLayout lCategorias;
    private RelativeLayout lMain;
    /**
     * These lists are static, so the fetched feed and categories outlive this fragment instance. A
     * new FeedFragment shows the cached lists at once and fetches only when the cache is still
     * null, either because no fetch has succeeded yet or because a pull-to-refresh emptied it.
     */
    private static List<Conteudo> listaConteudo;
    private static List<Categoria> listaCategoria;
    private int categoriaFiltro = -1;
    // One timer thread runs the delayed searches and spinner resets of this screen, in order.
    private final Timer timer = new Timer();

    public FeedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        viewMain = view;
        lMain = (RelativeLayout) view.findViewById(R.id.lMain);
        listView = (RecyclerView) view.findViewById(R.id.feed_listview);
        listView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLayoutManager);
        progressBar = view.findViewById(R.id.feed_progressBar);

        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the cache makes loadFeed fetch instead of redisplaying. The pull
                // spinner keeps turning until that fetch shows its list or comes back null.
                listaConteudo = null;
                loadFeed();
            }
        });

        lCategorias = (LinearLayout) view.findViewById(R.id.feed_lCategorias);
        loadContents();
        // setHasOptionsMenu makes the host call onCreateOptionsMenu, which is where the search box
        // gets built.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        final SearchView mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
        mSearchView.setQueryHint("Procurar...");

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            String previousString = "";
            TimerTask tarefaBusca;

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters at once, without the 800 ms wait. Returning false leaves the
                // SearchView's default submit action in place.
                loadFeedWanted(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Each keystroke schedules its search 800 ms later and cancels the one still
                // pending, so typing "abc" quickly runs one search, for "abc". Expanding or
                // collapsing the search item clears this flag, so a search still pending at that
                // point does nothing.
                flagListandoBusca = true;
                if (tarefaBusca != null) tarefaBusca.cancel();
                timer.schedule(tarefaBusca = new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the timer thread; loadFeedWanted posts its adapter change
                        // back to the UI thread. previousString stays "", so an emptied box
                        // schedules no search and the last filtered list stays on screen until the
                        // item collapses.
                        if (!previousString.equals(newText) && flagListandoBusca) {
                            loadFeedWanted(newText);
                        }
                    }
                }, 800);

                // Returning false lets the SearchView show any suggestions it has.
                return false;
            }
        });

        MenuItem menuItem = menu.findItem(R.id.search);
        menuItem.setVisible(true);
        // Light themes get a black icon and black text in the search field, which is found by the
        // id search_src_text inside the SearchView.
        if (Utils.isAWhiteApp(getActivity())) {
            menuItem.setIcon(R.drawable.ic_search_black_24dp);
            EditText etSearch = (EditText) mSearchView.findViewById(R.id.search_src_text);
            etSearch.setHintTextColor(Color.GRAY);
            etSearch.setTextColor(Color.BLACK);
        }
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                flagListandoBusca = false;
                // Returning true lets the action view expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                flagListandoBusca = false;
                // Collapsing shows the cached feed again, filtered by category and with list mode
                // off.
                loadFeed();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void loadContents() {
        // The worker thread immediately posts back to the UI thread, so all of the work runs on
        // the main thread. A fragment already detached by then loads nothing.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // getActivity is read a second time here, because the fragment can detach between
                // the check and the post.
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadFeed();
                        loadFloatingButton(viewMain);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Hides the purchase button until ConteudoDAO reports at least one Compra, and then uses only
     * the first one. attachToRecyclerView ties the button to the scrolling of this list.
     */
    private void loadFloatingButton(View view) {
        fabComprar = (FloatingActionButton) view.findViewById(R.id.feed_fab);
        fabComprar.attachToRecyclerView(listView);
        fabComprar.setVisibility(View.GONE);
        if (Utils.isAWhiteApp(getContext())) {
            fabComprar.setColorNormal(Color.BLACK);
        }

        ConteudoDAO conteudoDAO = new ConteudoDAO();
        conteudoDAO.getCompra(new BeanAdapter() {
            @Override
            public void getListCompra(final List<Compra> lista) {
                super.getListCompra(lista);
                // A null list or a detached fragment leaves the button hidden.
                if (lista == null || getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lista != null && lista.size() > 0) {
                            final Compra compra = lista.get(0);
                            fabComprar.setVisibility(View.VISIBLE);

                            fabComprar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsDAO analyticsDAO = new AnalyticsDAO(getActivity());
                                    // Logs the click with the ID turned into text, then opens the
                                    // purchase link.
                                    analyticsDAO.postPurchaseClick("" + compra.getID(), compra.getTITULO());
                                    Utils.openWeb(getActivity(), compra.getLINK());
                                }
                            });
                            SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            String tutorialCompra = shPref.getString("tutorial_compra", "");
                            // Each purchase ID is kept in the preference wrapped in semicolons, so
                            // the hint bubble appears only once per ID. For example, IDs 3 and
                            // then 7 give ";3;;7;", where ";7;" is found and ";37;" is not.
                            if (!tutorialCompra.contains(";" + compra.getID() + ";")) {
                                //Se não foi apresentado a dica ainda
                                ShowcaseView showcaseView = new ShowcaseView.Builder(getActivity())
                                        .setTarget(new ViewTarget(fabComprar))
                                        .setContentText(compra.getTITULO())
                                        .hideOnTouchOutside()
                                        .setStyle(R.style.CustomShowcaseTheme)
                                        .build();
                                showcaseView.hideButton();

                                SharedPreferences.Editor editor = shPref.edit();
                                editor.putString("tutorial_compra", tutorialCompra + ";" + compra.getID() + ";");
                                // commit writes synchronously, so a later run of this callback
                                // already sees the ID.
                                editor.commit();
                            }
                        }
                    }
                });
            }
        });
    }

    private void loadBarCategorias(final List<Categoria> listaCategoria) {
        if (listaCategoria == null || listaCategoria.size() < 1 || getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lCategorias.removeAllViews();
                CategoriaButton.clearList();
                if (listaCategoria != null) {
                    final Categoria categoriaTodos = new Categoria();
                    categoriaTodos.setDESCRICAO("Todos");
                    categoriaTodos.setID(-1);
                    CategoriaButton catBtnTodos = new CategoriaButton(getContext());
                    catBtnTodos.loadView(categoriaTodos, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            categoriaFiltro = categoriaTodos.getID();
                            loadFeed();
                        }
                    });
                    lCategorias.addView(catBtnTodos);
                    for (final Categoria categoria : listaCategoria) {
                        CategoriaButton catBtn = new CategoriaButton(getContext());
                        catBtn.loadView(categoria, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                categoriaFiltro = categoria.getID();
                                loadFeed();
                            }
                        });
                        lCategorias.addView(catBtn);
                    }
                }
            }
        });
    }

    /**
     * Filters the cached list by a case-insensitive substring match. The title is tested first;
     * the description is checked only when the title does not match, so only one field gets
     * highlighted. Does nothing if no feed has loaded yet or the fragment has detached.
     */
    private void loadFeedWanted(String itemSearch) {
        // The result starts empty, so a query with no hits shows an empty list.
        List<Conteudo> listaNova = new ArrayList<>();
        if (listaConteudo != null && getActivity() != null) {
            if (TextUtils.isEmpty(itemSearch)) {
                // An empty query shows the whole cache and ignores categoriaFiltro.
                listaNova = listaConteudo;
            } else {
                for (Conteudo conteudo : listaConteudo) {
                    //seta o texto destacado qnd estiver com uma busca ativa
                    if (conteudo.getTITULO().toLowerCase().contains(itemSearch.toLowerCase())) {
                        // The marked text is set on the object from createCopy, not on the cached
                        // item.
                        Conteudo copy = conteudo.createCopy();
                        // Pattern.quote makes the query match literally and (?i) makes it ignore
                        // case, while quoteReplacement keeps any $ or \ in the query literal. Each
                        // match is replaced by the query as typed. For example, the title "Flap
                        // News" with the query "news" becomes "Flap <span>news</span>".
                        String replace = conteudo.getTITULO().replaceAll("(?i)" + Pattern.quote(itemSearch), "<span>" + Matcher.quoteReplacement(itemSearch) + "</span>");
                        copy.setTITULO(replace);
                        listaNova.add(copy);
                    } else if (conteudo.getDESCRICAO().toLowerCase().contains(itemSearch.toLowerCase())) {
                        Conteudo copy = conteudo.createCopy();
                        String replace = conteudo.getDESCRICAO().replaceAll("(?i)" + Pattern.quote(itemSearch), "<span>" + Matcher.quoteReplacement(itemSearch) + "</span>");
                        copy.setDESCRICAO(replace);
                        listaNova.add(copy);
                    }
                }
            }
            final FeedListAdapter adapter = new FeedListAdapter(listaNova, getActivity());

            // Search results use list mode true; the normal feed in loadFeed uses false.
            adapter.setListMode(true);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(adapter);
                    // The category bar is rebuilt from the cached categories after every search.
                    loadBarCategorias(listaCategoria);
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Takes one of two paths. With a cache, it changes views directly, so it must run on the UI
     * thread, as every caller in this class does. Without a cache, it posts a fetch to the UI
     * thread, and the fetch's callback fills the cache and shows the list.
     */
    private void loadFeed() {
        if (listaConteudo != null) {
            List<Conteudo> listaNova = listaConteudo;
            // For example, categoriaFiltro 5 keeps only the items whose ID_CATEGORIA is 5. A value
            // of -1 shows the cached list object itself, not a copy.
            if (categoriaFiltro != -1) {
                listaNova = new ArrayList<>();
                for (int c = 0; c < listaConteudo.size(); c++) {
                    if (listaConteudo.get(c).getID_CATEGORIA() == categoriaFiltro)
                        listaNova.add(listaConteudo.get(c));
                }
            }
            final FeedListAdapter adapter = new FeedListAdapter(listaNova, getActivity());
            adapter.setListMode(false);
            listView.setAdapter(adapter);
            loadBarCategorias(listaCategoria);
            progressBar.setVisibility(View.GONE);
            // The pull spinner is stopped one second later from the timer thread, posted to the UI
            // thread only while the fragment is attached.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            }, 1000);
        }

        // This block runs only when the cache is still null, because the first block never clears
        // it. A detached fragment fetches nothing, and the spinners stay as they are.
        if (listaConteudo == null && getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConteudoDAO conteudoDAO = new ConteudoDAO();

                    // Results arrive in getListConteudo, and each view change below is posted to
                    // the UI thread.
                    conteudoDAO.getConteudo(getActivity(), new BeanAdapter() {
                        @Override
                        public void getListConteudo(List<Conteudo> lista, List<Categoria> listaCat,
                                                    List<Recurso> recursoList, Funcao funcao) {
                            // A null result keeps the cache empty, so the next loadFeed call
                            // fetches again; the spinners stop.
                            if (lista != null) {
                                listaConteudo = lista;
                                listaCategoria = listaCat;
                                // A null or empty category list leaves the bar as it was.
                                loadBarCategorias(listaCategoria);
                                // The freshly fetched list is shown filtered by categoriaFiltro,
                                // whose button stays selected.
                                List<Conteudo> listaNova = new ArrayList<>();
                                for (Conteudo conteudo : lista)
                                    if (categoriaFiltro == -1 || conteudo.getID_CATEGORIA() == categoriaFiltro) listaNova.add(conteudo);
                                final FeedListAdapter adapter = new FeedListAdapter(listaNova, getActivity());
                                adapter.setListMode(false);
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.setAdapter(adapter);
                                            progressBar.setVisibility(View.GONE);
                                            // Same one-second delay as in the cached path, so both
                                            // paths stop the pull spinner the same way.
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                refreshLayout.setRefreshing(false);
                                                            }
                                                        });
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    });
                            } else if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        refreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        }
                    });
                }
            });
    }
}
