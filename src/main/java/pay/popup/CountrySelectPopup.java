/*
 * Pop-up with a search field and a wheel of country names. Typed text filters the wheel through
 * CountryDatabase, and the confirm button looks up the chosen name's code and passes both to the
 * registered listener. The wheel, search view and buttons are assigned only in createContentView,
 * so setCountries depends on that having run. The countries field keeps the full list so that an
 * empty search can restore it.
 */
package pay.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.db.CountryDatabase;
import app.wheel.listener.ItemSelectListener;
import base.popup.BasePopupWindow;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.widget.search.XaidSearchView;
import com.lorriren.xaid.common.widget.wheelview.WheelView;

import java.util.List;

public class CountrySelectPopup extends BasePopupWindow implements PopupWindow.OnDismissListener, ItemSelectListener {

    public View contentView;

    public XaidSearchView searchView;

    public TextView searchButton;

    public TextView sureView;

    public WheelView wheelView;

    public OnCountrySelectedListener itemListener;

    /**
     * Full, unfiltered list, put back whenever the search text is empty.
     */
    public List<String> countries;

    /**
     * Context kept for the database query in onItemSelected, which gets no context parameter.
     */
    public Context context2;

    public interface OnCountrySelectedListener{

        /**
         * 点击item的处理
         * */
        void onSelected(View v, String country, String code);

    }

    public void setOnItemClickListener(OnCountrySelectedListener itemListener){
        this.itemListener = itemListener;
    }

    public CountrySelectPopup(Context context) {
        super(context);
        context2 = context;
    }

    public void setCountries(List<String> countries) {
        this.countries = countries;
        wheelView.setWheelGravity(354);
        wheelView.setItems(this.countries,0);
    }

    @Override
    public View createContentView(final Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.xaid_popwindow_select_country_layout, null, false);
        sureView = contentView.findViewById(R.id.tv_popwindow_sure);
        wheelView = contentView.findViewById(R.id.wv_popwindow_id_type);
        searchView = contentView.findViewById(R.id.xaid_sv_country_search);
        searchButton = contentView.findViewById(R.id.xaid_tv_country_search);

        // The popup itself is the search listener, so search results arrive in onItemSelected.
        searchView.setOnSearchListener(this);

        // The button runs the same search as the field itself.
        searchButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                searchView.performSearch();
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm action reads the wheel's name, resolves its code through
                // CountryDatabase and reports both. itemListener is called without a null check,
                // so it must be set before the first tap.
                String selectedItem = wheelView.getSelectedItem();
                String code = CountryDatabase.queryValue(context, selectedItem);
                itemListener.onSelected(v, selectedItem, code);
                searchView.reset();
            }
        });

        return contentView;
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onItemSelected(String country) {
        List<String> result = null;

        // Empty text puts the full countries list back at index 0. Otherwise the wheel shows only
        // the database matches, or gets null when there are none.
        if(TextUtils.isEmpty(country)) {
            wheelView.setItems(countries,0);
        }else{
            result = CountryDatabase.queryCountry(context2, country);

            if(result.size() > 0){
                wheelView.setItems(result,0);
            }else{
                wheelView.setItems(null,0);
            }
        }

        setFocusable(true);
    }
}
