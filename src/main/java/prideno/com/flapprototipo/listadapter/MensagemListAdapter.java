/*
 * Lists Mensagem titles in a RecyclerView, with the background showing whether each message is
 * still active. Tapping a row adds the message ID to a semicolon-delimited list stored in default
 * SharedPreferences and asks MainActivity to refresh its alerts. It then starts MessageActivity
 * with the Mensagem serialized into the Intent under the key "mensagem". Unlike the bonus adapter,
 * a tap does not change ATIVO or redraw the list. The host Activity must be a MainActivity because
 * of the cast in the click path.
 */
package prideno.com.flapprototipo.listadapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.act.MainActivity;
import prideno.com.flapprototipo.act.MessageActivity;
import prideno.com.flapprototipo.bean.Mensagem;

import java.util.List;

public class MensagemListAdapter extends RecyclerView.Adapter<MensagemListAdapter.MensagemViewHolder>  {

    private List<Mensagem> list;
    private Activity activity;
    private LayoutInflater inflater;


    public MensagemListAdapter(List<Mensagem> list, Activity activity) {
        this.list = list;
        this.activity = activity;

    }

    @Override
    public MensagemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.view_msg_item, parent, false);
        return new MensagemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MensagemViewHolder holder, int position) {
        // Final so the click listener can capture this row's message.
        final Mensagem mensagem = list.get(position);
        holder.tvDescricao.setText(mensagem.getTITULO());
        // Inactive messages get a white background. Active ones get the layout's background back,
        // since the holder may have shown an inactive one.
        if(!mensagem.isATIVO()) {
            holder.layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.layout.setBackgroundResource(R.color.colorItemNovo);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               loadMensagem(mensagem);

            }
        });

    }

    /**
     * The ID is committed before updateAlerts runs, and both happen before MessageActivity is
     * started.
     */
    private void loadMensagem(Mensagem msg){
        salvarVistos(msg);
        ((MainActivity)activity).updateAlerts();
        Intent it = new Intent(activity, MessageActivity.class);
        Bundle b = new Bundle();
        // putSerializable accepts only Serializable values, so Mensagem must implement
        // Serializable for this to compile.
        b.putSerializable("mensagem", msg);
        it.putExtras(b);
        activity.startActivity(it);


    }

    /**
     * Works like the bonus version but under its own key. Stored "" plus ID 5 becomes ";5;", and a
     * second tap on 5 finds ";5;" and writes nothing.
     */
    private void salvarVistos(Mensagem msg){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        String listaMV = sharedPref.getString("lista_mensagem_visto", "");
        if(!listaMV.contains(";"+msg.getID()+";")){
            listaMV = listaMV + ";"+msg.getID()+";";
            SharedPreferences.Editor edit = sharedPref.edit();
            edit.putString("lista_mensagem_visto", listaMV);
            edit.commit();
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns the message's own ID, so each row's item id follows the Mensagem rather than its
        // position.
        return list.get(position).getID();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return list != null ? list.size() : 0;
    }

    /**
     * Holds the title view and the clickable row layout from view_msg_item, each looked up once
     * per inflated row.
     */
    public static class MensagemViewHolder extends RecyclerView.ViewHolder{
        private final TextView tvDescricao;
        private final LinearLayout layout;


        public MensagemViewHolder(View itemView) {
            super(itemView);
            tvDescricao = (TextView) itemView.findViewById(R.id.msg_item_tvDescicao);
            layout = (LinearLayout) itemView.findViewById(R.id.l_msg);
        }
    }

}
