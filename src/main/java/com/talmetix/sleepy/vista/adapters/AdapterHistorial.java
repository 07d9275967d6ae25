/*
 * Lists Registro history entries in a RecyclerView, each row showing its date with a cycle count,
 * and its time. Only the delete button in a row listens for taps, and a tap reports the row's
 * adapter position through OnItemClickListener. updateList swaps the backing list and redraws
 * every row; a null list shows as empty.
 */
package com.talmetix.sleepy.vista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetix.sleepy.R;
import com.talmetix.sleepy.modelo.Registro;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterHistorial extends RecyclerView.Adapter<AdapterHistorial.ViewHolder> {

    private ArrayList<Registro> dataList;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public AdapterHistorial(Context context, ArrayList<Registro> dataList, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.dataList = dataList;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_historial_list, null, false);
        return new ViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list, from the constructor or from updateList, shows zero rows.
        if (dataList != null) return dataList.size();
        return 0;
    }

    public Registro getItem(int position) {
        return dataList.get(position);
    }

    public void updateList(ArrayList<Registro> newList) {
        dataList = newList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtHistorialFecha, txtHistorialHora, btnEliminar;

        public ViewHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);
            txtHistorialFecha = itemView.findViewById(R.id.txtHistorialFecha);
            txtHistorialHora = itemView.findViewById(R.id.txtHistorialHora);
            btnEliminar = itemView.findViewById(R.id.btnHistorialEliminar);
            btnEliminar.setOnClickListener(this);
        }

        public void bind(Registro registro) {
            // Parsing and formatting with the same pattern rewrites the stored date in fixed
            // yyyy-MM-dd form. A lenient input, such as a one-digit month, therefore comes out
            // padded to two digits.
            SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdfTime.parse(registro.getDate());
                txtHistorialFecha.setText(sdfTime.format(date) + ". " + registro.getNoCiclos() + " " + context.getResources().getString(R.string.historyListCycles));
                txtHistorialHora.setText(registro.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            // Only the delete button has this listener, so the id check passes for every call made
            // through it.
            if (view.getId() == R.id.btnHistorialEliminar) {
                onItemClickListener.onClick(getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * Gets the adapter position of the row whose delete button was tapped; getItem returns its
         * Registro.
         */
        void onClick(int position);
    }
}
