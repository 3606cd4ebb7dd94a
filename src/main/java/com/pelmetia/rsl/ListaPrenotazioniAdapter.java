/*
 * Renders each booking as one row of item_lista_prenotazioni using the view-holder pattern. A row
 * is inflated only when no recycled view is passed; its child views are looked up once and kept in
 * the row's tag, and every call refills them from the booking at that position. getItem and
 * getCount read the list the adapter was built with. In driver mode, as RslModel reports it, the
 * row title puts the customer name before the booking number.
 */
package com.pelmetia.rsl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ListaPrenotazioniAdapter extends ArrayAdapter<RslObjPrenotazione> {
    private final Activity context;
    private final List<RslObjPrenotazione> prenotazioni;

    
    public ListaPrenotazioniAdapter(Activity context, List<RslObjPrenotazione> prenotazioni) {
        super(context, R.layout.item_lista_prenotazioni, prenotazioni);
        this.context = context;
        this.prenotazioni = prenotazioni;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        public ImageView image;
        public TextView textId;
        public TextView textQuotazione;
        public TextView textStato;
        public TextView textData;
        public TextView textOra;
        public ImageView immaginePartenza;
        public ImageView immagineDestinazione;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.item_lista_prenotazioni, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textId = (TextView) rowView.findViewById(R.id.textViewNuova);
            viewHolder.image = (ImageView) rowView.findViewById(R.id.imageView1);
            viewHolder.textQuotazione = (TextView) rowView.findViewById(R.id.textImporto);
            viewHolder.textStato = (TextView) rowView.findViewById(R.id.textStato);
            viewHolder.textData= (TextView) rowView.findViewById(R.id.textData);
            viewHolder.textOra = (TextView) rowView.findViewById(R.id.textOra);
            viewHolder.immaginePartenza = (ImageView) rowView.findViewById(R.id.imageIconaPartenza);
            viewHolder.immagineDestinazione = (ImageView) rowView.findViewById(R.id.imageIconaDestinazione);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        RslObjPrenotazione s = prenotazioni.get(position);
        if (!RslModel.getInstance().getIsAutista()) {
            holder.textId.setText(s.getNumero());
        } else {
            holder.textId.setText(s.getAnagrafica()+" ("+s.getNumero()+")");
        }
        // The cost goes through Float.valueOf and a two-decimal String.format in the default
        // locale after the localized cost prefix, e.g. 12.5 becomes 12.50, or 12,50 in a comma
        // locale.
        holder.textQuotazione.setText(context.getResources().getString(R.string.lista_prenotazioni_prefix_costo) +" "+String.format("%.2f", Float.valueOf(s.getCosto())));

        holder.textStato.setText(s.getStatoDescrizione(s.getStato(), context));

        holder.textData.setText(s.getDataLocalized(context));
        holder.textOra.setText(s.getOrarioLocalized(context));

        // The booking object maps the icon name for each end to a drawable id.
        holder.immaginePartenza.setImageResource(s.getIconaId(s.getImgpart(),context));
        holder.immagineDestinazione.setImageResource(s.getIconaId(s.getImgdest(),context));

        return rowView;
    }

    @Override
    public RslObjPrenotazione getItem(int position) {
        return prenotazioni.get(position);
    }


    @Override
    public int getCount() {
        return prenotazioni.size();
    }
   

}
