/*
 * Shows the bonus list in a RecyclerView, with a progress bar until data arrives and an
 * empty-state view when there are none. onCreateView sets up the list, then posts loadBonus to the
 * UI thread. ConteudoDAO delivers the list to a BeanAdapter callback, which hops to the UI thread
 * for preencherLista. preencherLista marks each bonus whose ID is in the "lista_bonus_visto"
 * preference as inactive and installs a new adapter. Each hop checks getActivity() first, so
 * results that arrive after the fragment is detached are dropped.
 */
package prideno.com.flapprototipo.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.bean.Bonus;
import prideno.com.flapprototipo.dao.ConteudoDAO;
import prideno.com.flapprototipo.listadapter.BonusListAdapter;
import prideno.com.flapprototipo.listener.BeanAdapter;

import java.util.List;

public class BonusListFragment extends Fragment {

    private RecyclerView listView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Holds the last list delivered by ConteudoDAO.
     */
    private List<Bonus> listaBonus;
    private View progressBar;
    private View viewNoNotifications;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bonus_list, container, false);
        listView = (RecyclerView) view.findViewById(R.id.bonus_listView);

        // Item changes never resize the RecyclerView itself, which lets it skip full relayouts.
        listView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLayoutManager);

        progressBar = view.findViewById(R.id.feed_progressBarB);
        viewNoNotifications = view.findViewById(R.id.bonus_noNotification);

        // The worker thread does no work itself. It only posts loadBonus to the UI thread, so
        // loading starts after onCreateView has returned the view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadBonus();
                    }
                });
            }
        }).start();
        return view;
    }

    private void preencherLista(final List<Bonus> lista) {
        if (getActivity() != null) {
            // A null or empty list shows the empty-state view, but an adapter is still built from
            // that list below.
            if (lista == null || lista.size() == 0) {
                viewNoNotifications.setVisibility(View.VISIBLE);
            } else
                viewNoNotifications.setVisibility(View.GONE);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The IDs are stored as one string joined by ";". For example, "12;7;" splits to
            // ["12", "7"], because split drops trailing empty parts. The default "" splits to
            // [""], and the empty check below skips that entry.
            String listaVistos = sharedPref.getString("lista_bonus_visto", "");
            String[] split = listaVistos.split(";");

            // Bonuses whose ID is in the seen list are marked inactive
            if(lista != null) {

                // Each seen ID is matched against the list, and the loop stops at the first match.
                // Only the first bonus with that ID is marked inactive, and the work grows as seen
                // count times list size.
                for (int i = 0; i < split.length; i++) {
                    if (!split[i].equals(""))
                        for (int j = 0; j < lista.size(); j++) {
                            Bonus bonusTemp = lista.get(j);
                            if (split[i].equals(bonusTemp.getID() + "")) {
                                bonusTemp.setATIVO(false);
                                break;
                            }
                        }
                }
            }

            // The adapter receives the list as given, which may be null.
            final BonusListAdapter listAdapter = new BonusListAdapter(lista, getActivity());
            if (getActivity() != null) {
                // preencherLista is reached through runOnUiThread, so this runnable runs at once
                // on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress bar is optional, so a layout without that view still works.
                        if(progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        listView.setAdapter(listAdapter);
                    }
                });
            }
        }
    }

    public void loadBonus() {
        // The callback's thread is not known here, so results are posted back to the UI thread
        // before any view is touched.
        new ConteudoDAO().getBonus(new BeanAdapter() {
            @Override
            public void getListBonus(final List<Bonus> lista) {
                // The superclass call keeps the BeanAdapter base behaviour before the list is
                // stored.
                super.getListBonus(lista);
                listaBonus = lista;
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            preencherLista(lista);
                        }
                    });
            }
        });
    }

}
