/*
 * Lists messages in a RecyclerView, fetched through ConteudoDAO once the view has been created.
 * loadMensagens stores the result and passes it to preencherLista on the UI thread. preencherLista
 * shows an empty-state view for a null or empty list and marks as inactive each message whose ID
 * is in the lista_mensagem_visto preference. It then sets the adapter and hides the progress bar.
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
import prideno.com.flapprototipo.bean.Mensagem;
import prideno.com.flapprototipo.dao.ConteudoDAO;
import prideno.com.flapprototipo.dialog.MessageDialog;
import prideno.com.flapprototipo.listadapter.MensagemListAdapter;
import prideno.com.flapprototipo.listener.BeanAdapter;

import java.util.List;

public class MensagemListFragment extends Fragment {
    private RecyclerView listView;
    private LinearLayoutManager mLayoutManager;
    private View progressBar, view, viewNoNotifications;
    private MessageDialog msgDialog;
    private List<Mensagem> listaMensagem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_mensagem_list, container, false);
        listView = (RecyclerView) view.findViewById(R.id.mensagem_listView);
        listView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLayoutManager);

        progressBar = view.findViewById(R.id.feed_progressBarM);
        viewNoNotifications = view.findViewById(R.id.msg_noNotification);

        // As in the feed screen, the thread only posts loadMensagens back to the UI thread, unless
        // the fragment has detached by then.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadMensagens();
                    }
                });
            }
        });
        thread.start();

        return view;
    }

    /**
     * The preference holds IDs separated by semicolons. For example, ";4;9;" splits into "", "4"
     * and "9"; the empty piece is skipped, and messages 4 and 9 get setATIVO(false). For each
     * stored ID, the break marks only the first message that has that ID.
     */
    private void preencherLista(List<Mensagem> lista) {
        if (lista == null || lista.size() == 0)
            viewNoNotifications.setVisibility(View.VISIBLE);
        else
            viewNoNotifications.setVisibility(View.GONE);

        if (getActivity() != null) {
            SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String listaIdMsgVista = shPref.getString("lista_mensagem_visto", "");
            String[] listaComparar = listaIdMsgVista.split(";");
            for (int i = 0; i < listaComparar.length; i++) {
                if (!listaComparar[i].equals("") && lista != null) {
                    for (int j = 0; j < lista.size(); j++) {
                        Mensagem msgTemp = lista.get(j);
                        // The ID is compared as text, so "04" in the preference would not match
                        // message 4.
                        if (listaComparar[i].equals("" + msgTemp.getID())) {
                            msgTemp.setATIVO(false);
                            break;
                        }
                    }
                }
            }

            if (getActivity() != null) {
                // A null list also goes to the adapter; in that case the empty-state view is
                // already showing.
                final MensagemListAdapter listAdapter = new MensagemListAdapter(lista, getActivity());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress bar is hidden in the same posted step that fills the list,
                        // so it never disappears before the adapter is set.
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        listView.setAdapter(listAdapter);
                    }
                });
            }
        }
    }

    public void loadMensagens() {
        ConteudoDAO conteudoDAO = new ConteudoDAO();
        conteudoDAO.getMensagem(new BeanAdapter() {
            @Override
            public void getListMensagem(final List<Mensagem> lista) {
                super.getListMensagem(lista);
                // Keeps the last result, even when it is null.
                listaMensagem = lista;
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
