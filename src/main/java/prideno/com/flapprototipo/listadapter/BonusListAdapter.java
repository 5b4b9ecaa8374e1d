/*
 * Shows Bonus titles in a RecyclerView and marks each row as active or inactive through its
 * background colour. Tapping a row clears the bonus's ATIVO flag and adds its ID to a
 * semicolon-delimited list in default SharedPreferences. It then opens a full-screen EmailDialog
 * for the bonus, posts a view event through AnalyticsDAO, redraws the list and asks MainActivity
 * to refresh its alerts. The click handler casts the Activity passed in to MainActivity, so this
 * adapter only works when that is the host.
 */
package prideno.com.flapprototipo.listadapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.act.MainActivity;
import prideno.com.flapprototipo.bean.Bonus;
import prideno.com.flapprototipo.dao.AnalyticsDAO;
import prideno.com.flapprototipo.dialog.EmailDialog;

import java.util.List;

public class BonusListAdapter extends RecyclerView.Adapter<BonusListAdapter.BonusViewHolder>  {

    /**
     * Items are changed in place on click, so the same Bonus objects seen by the caller carry the
     * new ATIVO value.
     */
    private List<Bonus> list;
    private Activity activity;
    private LayoutInflater inflater;


    public BonusListAdapter(List<Bonus> list, Activity activity) {
        this.list = list;
        this.activity = activity;

    }

    @Override
    public BonusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.view_bonus, parent, false);
        return new BonusViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BonusViewHolder holder, int position) {
        // Final so the click listener below can capture this row's bonus.
        final Bonus bonus = list.get(position);
        holder.tvDescricao.setText(bonus.getTITULO());
        // Inactive bonuses get a white background. Active ones get the layout's background back,
        // since the holder may have shown an inactive one.
        if(!bonus.isATIVO()) {
            holder.layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.layout.setBackgroundResource(R.color.colorItemNovo);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before notifyDataSetChanged so that the rebind paints this
                // row with the inactive white background.
                bonus.setATIVO(false);
               loadDialogEmail(bonus);
                BonusListAdapter.this.notifyDataSetChanged();
                ((MainActivity)activity).updateAlerts();
            }
        });

    }

    /**
     * Records the bonus as seen before showing the dialog, then sends the analytics event with the
     * ID turned into a string.
     */
    private void loadDialogEmail(Bonus b){
        salvarVistos(b);
        EmailDialog dialog = new EmailDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.loadItens(b, activity);
        dialog.show();
        new AnalyticsDAO(activity).postBonusView(b.getID()+"", b.getTITULO());
    }

    /**
     * Appends the ID wrapped in semicolons, so a stored ";3;" plus ID 13 becomes ";3;;13;". The
     * check for ";13;" keeps ID 3 from matching inside 13, and a repeated tap writes nothing.
     */
    private void salvarVistos(Bonus b){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        String listaBV = sharedPref.getString("lista_bonus_visto", "");
        if(!listaBV.contains(";"+b.getID()+";")){
            listaBV = listaBV + ";"+b.getID()+";";
            SharedPreferences.Editor edit = sharedPref.edit();
            edit.putString("lista_bonus_visto", listaBV);
            // commit writes synchronously, so the new list is stored before the dialog opens.
            edit.commit();
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    /**
     * Holds the row's title view and the clickable layout, each looked up once when the row is
     * inflated.
     */
    public static class BonusViewHolder extends RecyclerView.ViewHolder{
        private final TextView tvDescricao;
        private final LinearLayout layout;


        public BonusViewHolder(View itemView) {
            super(itemView);
            tvDescricao = (TextView) itemView.findViewById(R.id.bonus_item_tvDescicao);
            layout = (LinearLayout)itemView.findViewById(R.id.l_bonus);
        }
    }

}
