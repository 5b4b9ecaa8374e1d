/*
 * Turns text views into category tabs that act as a single-choice group. Each button loaded
 * through loadView joins one static list shared by all instances, and its index in that list
 * becomes its id. A static selected id marks the active tab. A click stores the button's id as
 * selected, repaints the whole group through verifySelected, and then passes the click to the
 * caller's listener. clearList starts a new group.
 */
package prideno.com.flapprototipo.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.bean.Categoria;
import prideno.com.flapprototipo.utils.Utils;

import java.util.ArrayList;

public class CategoriaButton extends TextView {

    /**
     * Shared by all buttons and starts at 0, so the first button loaded shows as selected.
     * clearList does not reset it.
     */
    private static int selected = 0;
    private int id;
    private static ArrayList<CategoriaButton> lista;

    public CategoriaButton(Context context) {
        super(context);
    }

    public CategoriaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoriaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CategoriaButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void loadView(Categoria categoria, final View.OnClickListener listener){
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.badge_circle_button);
        setText(categoria.getDESCRICAO().toUpperCase());
        setTextSize(14);
        setTextColor(Color.WHITE);
        ((LinearLayout.LayoutParams)getLayoutParams()).setMargins(8, 0, 8, 0);
        setPadding(26, 10, 26, 10);
        if(lista == null){
            lista = new ArrayList<CategoriaButton>();
        }
        // The id is the list size before adding, so three buttons loaded in a row get ids 0, 1 and
        // 2.
        id = lista.size();
        lista.add(this);
        // selected changes before verifySelected runs, so the repaint already sees the new choice.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = id;
                verifySelected();
                listener.onClick(CategoriaButton.this);
            }
        });
        verifySelected();
    }


    public static void clearList(){
        lista = new ArrayList<CategoriaButton>();
    }

    /**
     * The cast needs both background drawables to be GradientDrawable shapes. In a white app the
     * shape is tinted from the primary color, with factor 0.4f when selected and 0.7f otherwise.
     */
    public void setColor(boolean dark){
        if(dark){
            setBackgroundResource(R.drawable.badge_circle_button_dark);
            if(Utils.isAWhiteApp(getContext())) {
                GradientDrawable bgShape = (GradientDrawable) getBackground();
                int newColor = Utils.manipulateColor(Utils.getColorPrimary(getContext()), 0.4f);
                bgShape.setColor(newColor);
            }
        }else {
            setBackgroundResource(R.drawable.badge_circle_button);
            if(Utils.isAWhiteApp(getContext())) {
                GradientDrawable bgShape = (GradientDrawable) getBackground();
                int newColor = Utils.manipulateColor(Utils.getColorPrimary(getContext()), 0.7f);
                bgShape.setColor(newColor);
            }
        }
    }

    /**
     * lista must be non-null, which loadView or clearList ensures. Only the button whose id equals
     * selected gets the dark look.
     */
    public static void verifySelected(){
        for (int i = 0; i < lista.size(); i++) {
            if(lista.get(i).id == selected){
                lista.get(i).setColor(true);
            }else{
                lista.get(i).setColor(false);
            }
        }
    }

}
